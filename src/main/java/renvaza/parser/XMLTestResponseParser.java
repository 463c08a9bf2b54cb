/*
 * Shows a response as text in a TextArea: a "response" start tag clears it, and each "var" element
 * whose first attribute is named "name" appends a line of the form "first value : second value".
 * The symbol table is stored but not read here.
 */
package renvaza.parser;

import java.awt.TextArea;
import java.util.Hashtable;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.wilson.xml.MinML;

public class XMLTestResponseParser extends MinML
{
    TextArea textArea;
    Hashtable m_htSymbols;

    public XMLTestResponseParser(Hashtable htSymbols, TextArea text)
    {
        m_htSymbols = htSymbols;
        textArea = text;
    }

    public void startDocument() { }

    public void endDocument() { }

    public void startElement (String name, AttributeList attributes)
    {
        if (name.equalsIgnoreCase("response"))
        {
            textArea.setText("");
        }
        else if (name.equalsIgnoreCase("var") && attributes.getLength() > 0 && attributes.getName(0).equalsIgnoreCase("name"))
        {
            // The text is rebuilt from the current contents each time, so lines build up until the
            // next response element.
            StringBuffer buffer = new StringBuffer(textArea.getText());
            buffer.append(attributes.getValue(0) + " : " + attributes.getValue(1) + "\n");

            textArea.setText(buffer.toString());
        }


    }

    public void fatalError (SAXParseException e) throws SAXException
    {
            System.out.println ("Error: " + e);
            throw e;
    }

}
