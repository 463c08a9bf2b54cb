/*
 * SAX handler that reads an ini document into a shared table, receipts and display settings.
 * startElement records a variable's name and optional default value from its attributes and resets
 * the text buffer, and characters collects the element's text. endElement acts on the tag that
 * closes: it parses a variable's comma-separated definition into a VarLocation, which goes into
 * the current receipt or into the table under its lowercase name. The table passed to the
 * constructor is cleared at startDocument, so it holds only the last parsed document.
 */
package renvaza.parser;

import java.util.Hashtable;
import java.util.StringTokenizer;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.wilson.xml.MinML;

import renvaza.VarLocation;
import renvaza.RenvaZa;
import renvaza.util.DataType;
import renvaza.util.Receipt;

/**
 * SAX handler for the ini file. It fills the passed table with VarLocations keyed by lowercase
 * name, and hands receipts and display settings to RenvaZa.
 */
public class XMLIniFileParser extends MinML {
    private Hashtable m_htUserLevelPasswords = null;
    /**
     * Text of the current element; it is replaced at every startElement, so it holds only the
     * characters after the most recent opening tag.
     */
    private StringBuffer stCurWert = new StringBuffer();
    private VarLocation curVarLocation;
    private String stCurVar, stCurVal;
    private Receipt     m_rReceipt = null;
    private RenvaZa     m_renvaZa;
    /**
     * True between a "receipt" start and end tag; it decides where variables are stored and
     * whether VarLocation receives the receipt flag.
     */
    private boolean     m_bInReceipt = false;

    public XMLIniFileParser(RenvaZa renvaZa, Hashtable htUserLevelPasswords)    {
            m_renvaZa = renvaZa;
            m_htUserLevelPasswords = htUserLevelPasswords;
    }

    public void startDocument() {
        m_htUserLevelPasswords.clear();
    }

    public void endDocument() {

    }

    @Override
    public void startElement(String name, AttributeList attributes) {
        if (name.equalsIgnoreCase("variable")) {
            // One attribute gives the default value "0", and two make the second attribute the
            // value; with any other count, stCurVar and stCurVal keep the values of the previous
            // variable.
            if (attributes.getLength() == 1) {
                stCurVar = new String(attributes.getValue(0));
                stCurVal = "0";
            } else if (attributes.getLength() == 2) {
                stCurVar = new String(attributes.getValue(0));
                stCurVal = new String(attributes.getValue(1));
            }
        } else if (name.equalsIgnoreCase("receipt")) {
            m_rReceipt = new Receipt();
            m_bInReceipt = true;
        }

        stCurWert = new StringBuffer();
    }

    @Override
    public void characters(char ch[], int start, int length) {
        if (RenvaZa.DEBUG)
        System.out.println("Wert: \"" + new String(ch, start, length) + "\"");
        stCurWert.append(ch, start, length);
    }

    @Override
    public void endElement(String name) {
        if (name.equalsIgnoreCase("variable"))         // Variable found
        {
            if (stCurWert.length() > 0 && stCurVar.length() > 0)  // variable name & value found
            {
                String variable = stCurVar.trim();
                if (variable.startsWith("."))
                    variable =  variable.substring(1);
                // In a definition such as "0,0,0,5", the fourth token is the type. Too few tokens
                // make nextToken throw NoSuchElementException, and a non-numeric token makes the
                // Integer constructor throw NumberFormatException.
                StringTokenizer st = new StringTokenizer(stCurWert.toString().trim(), ",");
                // the first three fields are only checked to be numbers
                new Integer(st.nextToken()).intValue();
                new Integer(st.nextToken()).intValue();
                new Integer(st.nextToken()).intValue();
                int type = (new Integer(st.nextToken())).intValue();

                // Strip surrounding single quotes from the value
                if (type == DataType.TYPE_STRING && stCurVal.startsWith("'") && stCurVal.endsWith("'")) {
                    stCurVal = stCurVal.substring(1, stCurVal.length() - 1);
                }

                // An enumeration's entries are set only below, so its receipt value is stored
                // as written; the receipt check needs the entries.
                curVarLocation = new VarLocation(type, stCurVal, variable, m_bInReceipt && type != DataType.TYPE_ENUM);

                if (type == DataType.TYPE_ENUM)  // Parse Enum
                {
                    Hashtable htHelp = new Hashtable();
                    // Each remaining token, such as "1=On" or "1:On", is split on ':' or '=' into
                    // a key and a value; a later duplicate key replaces the earlier one, and a
                    // token without a separator throws.
                    while (st.hasMoreTokens())
                    {
                        StringTokenizer st2 = new StringTokenizer(st.nextToken(), ":=");
                        htHelp.put(st2.nextToken(), st2.nextToken());
                    }
                    curVarLocation.setEnumValues(htHelp);
                }

                // Receipt variables go only into the receipt and are not looked up in the table.
                if (m_bInReceipt)
                    m_rReceipt.addVarLocation(curVarLocation);
                else
                    m_htUserLevelPasswords.put(variable.toLowerCase(), curVarLocation);
            }
        } else if (name.equalsIgnoreCase("receipt")) {
            m_renvaZa.addReceipt(m_rReceipt);
            m_bInReceipt = false;
        } else if (name.equalsIgnoreCase("best-fit")) {
            // Any text other than "true" in any letter case, including empty text, turns the
            // setting off.
            if (stCurWert.toString().trim().toLowerCase().equals("true"))
                m_renvaZa.setBestFit(true);
            else
                m_renvaZa.setBestFit(false);
        } else if (name.equalsIgnoreCase("compression")) {
            if (stCurWert.toString().trim().toLowerCase().equals("true"))
                m_renvaZa.setCompression(true);
            else
                m_renvaZa.setCompression(false);
        } else if (name.equalsIgnoreCase("name")) {
            // Works only after a receipt element has started, because m_rReceipt is null before
            // the first one.
            m_rReceipt.setName(stCurWert.toString().trim());
        } else if (name.equalsIgnoreCase("download-id")) {
            // An id that does not parse is ignored and SetCurrentDownloadId is not called; this
            // branch goes through RenvaZa.getInstance(), not the instance given to the
            // constructor.
            try {
                long lId = Long.parseLong(stCurWert.toString().trim());

                RenvaZa.getInstance().SetCurrentDownloadId(lId);
            }
            catch(Exception ex) {

            }
        } else if (name.equalsIgnoreCase("use-time-formats")) {
            RenvaZa.setUseTimeFormat(stCurWert.toString().trim().toLowerCase().equalsIgnoreCase("true"));
        } else if (name.equalsIgnoreCase("time-format")) {
            // The format strings are passed without trimming, unlike the other settings.
            RenvaZa.setTimeFormat(stCurWert.toString());
        } else if (name.equalsIgnoreCase("date-format")) {
            RenvaZa.setDateFormat(stCurWert.toString());
        } else if (name.equalsIgnoreCase("dt-format")) {
            RenvaZa.setDTFormat(stCurWert.toString());
        }

    }

    /**
     * Prints and rethrows the exception, so parsing stops at the first fatal error.
     */
    public void fatalError(SAXParseException e) throws SAXException {
            System.out.println ("Error: " + e);
            throw e;
    }

}
