package renvaza.xmlout;

import java.util.Vector;

public class XMLTagNode extends XMLNode
{

    public XMLTagNode(String stTag)
    {
        m_stTag = stTag;
    }

    public void dump(StringBuffer stBuf, int nIndent)
    {

        // Any tag with this name, at any depth, is written without its own tags, so only its
        // children appear.
        boolean bRootNode = (m_stTag.compareTo(ROOT_NODE) == 0);

        // This is also true when there are no children. It only decides two lineFeed calls, which
        // write nothing.
        boolean bDataOnly = true;

        for (int i = 0; i < m_vecXMLNodes.size(); i++)
        {
            XMLNode zNode = (XMLNode) m_vecXMLNodes.elementAt(i);

            if (zNode.getType() != XMLNT_DATA)
            {
            	bDataOnly = false;
            	break;
            }
        }

        if (!bRootNode)
        {
            lineFeed(stBuf, nIndent);

            stBuf.append('<');

            stBuf.append(m_stTag);

            // Relies on m_vecValues having at least as many elements as m_vecAttributes.
            // addAttribute keeps both in step.
            for (int i = 0; i < m_vecAttributes.size(); i++)
            {
                // space before the attribute name:
                stBuf.append(' ');

                stBuf.append((String) m_vecAttributes.elementAt(i));

                // the = sign
                stBuf.append("=\"");

                stBuf.append((String) m_vecValues.elementAt(i));

                // and close of the value with a "
                stBuf.append('"');

            }

            // For example, tag "x" with attribute n=5 and data "ab" gives <x n="5"> ab </x>,
            // including the spaces.
            stBuf.append("> ");
        }

        for (int i = 0; i < m_vecXMLNodes.size(); i++)
        {
            XMLNode zNode = (XMLNode) m_vecXMLNodes.elementAt(i);
            if (!bDataOnly && (zNode.getType() == XMLNode.XMLNT_DATA))
            {
                lineFeed(stBuf, nIndent + 1);
            }
            zNode.dump(stBuf, nIndent + 1);
        }

        if (!bRootNode)
        {
        	if (!bDataOnly)
        	{
        		lineFeed(stBuf, nIndent);
        	}
            stBuf.append(" </");
            stBuf.append(m_stTag);
            stBuf.append('>');
        }

    }


    public int getType()
    {
        return (XMLNT_TAG);
    }

    /**
     * Voeg een attribuut, met waarde bij een node
     * 
     * @param stAttribute	naam van het attribuut
     * @param stValue		waarde ervan (een String)
     */
    public void addAttribute(String stAttribute, String stValue)
    {
        m_vecAttributes.addElement(stAttribute);
        m_vecValues.addElement(stValue);
    }

    /**
     * Voeg een attribuut, met waarde bij een node
     * 
     * @param stAttribute	naam van het attribuut
     * @param nValue		waarde ervan (een integer)
     */
    public void addAttribute(String stAttribute, int nValue)
    {
        String stValue = new Integer(nValue).toString();

        addAttribute(stAttribute, stValue);
    }

    /**
     * Voeg een XMLNode toe aan deze node
     * 
     * @param zNode	de toe te voegen node
     */
    public void addNode(XMLNode zNode)
    {
        m_vecXMLNodes.addElement(zNode);
    }
    
    /**
     * Normaliseert de childs: opeenvolgende datanodes worden samengevoegd tot
     * een enkele datanode, tagnodes worden recursief genormaliseerd.
     *
     */
    void normalize()
    {
    	// merge each run of sequential datanodes into its first node
    	for (int i = 0; i < m_vecXMLNodes.size(); i++)
    	{
    		// Each pass handles one run of data nodes. Removals shrink the vector, so i+1 then
    		// lands on the node after the merged run.
    		XMLNode zNode = (XMLNode)m_vecXMLNodes.elementAt(i);
    		
    		int nStart = i, nEnd = i;
    		
    		if (zNode.getType() == XMLNode.XMLNT_DATA)
    		{
    			int j;
    			for (j = i+1; j < m_vecXMLNodes.size(); j++)
    			{
		    		XMLNode zNode2 = (XMLNode)m_vecXMLNodes.elementAt(j);
		    		
		    		if (zNode2.getType() != XMLNode.XMLNT_DATA)
		    		{
		    			break;
		    		}
    			}
    			
    			// then j-1 is the index of the last datanode in the run...
    			nEnd = j-1;
    			
    			StringBuffer stConcat = new StringBuffer();
    			// For example, children [D"a", D"b", T, D"c"] become [D"ab", T, D"c"], and T is
    			// normalized on the next pass. A single data node is rewritten with its own text.
    			for (int j1 = nStart; j1 <= nEnd; j1++)
    			{
    				// merged nodes are removed, so the next one always sits right after nStart
    				int nIndex = (j1 > nStart) ? nStart + 1 : nStart;
		    		// The cast depends on every XMLNT_DATA node being an XMLDataNode. A null data
		    		// field is appended as the text "null".
		    		stConcat.append(((XMLDataNode)m_vecXMLNodes.elementAt(nIndex)).getData());
		    		
		    		if (j1 > nStart)
		    		{
		    			m_vecXMLNodes.removeElementAt(nStart + 1);
		    		}
    			}
    			
    			((XMLDataNode)m_vecXMLNodes.elementAt(nStart)).setData(stConcat.toString());
    			
    		}
    		else
    		{
    			// recursion:
    			((XMLTagNode)zNode).normalize();
    		}
    		
    	}
    }

    /** Tagname zelf. De node aan zich dus. "<"+m_stTag+">" */
    protected String m_stTag = "";

    /**
     * The (string)vectors are split up, in order to make things a bit easier to handle, and
     * search down the line. So, m_vecAttributes contains only the attributes, m_vecValues
     * the values. Both have the same number of elements
     */
    protected Vector m_vecAttributes = new Vector();
    protected Vector m_vecValues = new Vector();

    /**
     *  De childs (data- en tagnodes) van deze node
     */
    protected Vector m_vecXMLNodes = new Vector();

    // attributen van deze laag (values) worden opgeslagen in twee stringvectoren:
    // 	m_vecAttributes	- de namen
    //	m_vecValues		- values
    // Deze zijn parallel: dezelfde attribuutnaam is van dezelfde knoop (tag) ook bekend...

    static final String ROOT_NODE = " r o o t ";
}
