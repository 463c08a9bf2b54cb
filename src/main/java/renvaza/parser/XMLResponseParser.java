/*
 * Copies values from a response document into an existing symbol table. For each "var" element
 * that has attributes, the first attribute's value is used as the key, and a VarLocation found
 * under it gets the second attribute's value.
 */
package renvaza.parser;

import java.util.Hashtable;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.wilson.xml.MinML;

import renvaza.VarLocation;

public class XMLResponseParser extends MinML
{
    // Hash Table of all Symbols
    @SuppressWarnings("rawtypes")
    protected Hashtable m_htSymbols = new Hashtable();

    // constructor
    @SuppressWarnings("rawtypes")
    public XMLResponseParser (Hashtable htSymbols)
    {
        m_htSymbols = htSymbols;
    }

    public void startElement (String name, AttributeList attributes)
    {
        if (name.equalsIgnoreCase("var") && attributes.getLength() > 0)
        {
            // The key is used exactly as written, so it matches only when it has the same case as
            // the keys in the table.
            VarLocation varLocation = (VarLocation) m_htSymbols.get(attributes.getValue(0));
            if (varLocation != null)
            {
                varLocation.setValue(attributes.getValue(1));
            }
        }


    }

    public void fatalError (SAXParseException e) throws SAXException
    {
            System.out.println ("Error: " + e);
            throw e;
    }

}
