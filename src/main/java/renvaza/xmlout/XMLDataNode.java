package renvaza.xmlout;

public class XMLDataNode extends XMLNode
{
    /**
     * Constructor om een lege datanode te maken. Daarna kan de data worden
     * gezet m.b.v. setData
     */
    public XMLDataNode()
    {

    }

    /**
     * Constructor waarbij gelijk een dataveld voor deze node kan worden
     * opgegeven
     * 
     * @param stData	de data van deze node
     */
    public XMLDataNode(String stData)
    {
        m_stData = stData;
    }

    /**
     * nIndent is not used. An empty data field writes nothing, and after setData(null) this throws
     * NullPointerException.
     */
    public void dump(StringBuffer stBuf, int nIndent)
    {
        for (int i = 0; i < m_stData.length(); i++)
        {
            char ch = m_stData.charAt(i);

            // very simple. Only handle the spaces and control characters (≤ 32)
            // and everything above 127. the rest is written as is
            if (ch < 33 || ch > 127)
            {
                // For example, "é" (233) becomes "&#233;" and a space becomes "&#32;". DEL (127)
                // is written as is because the upper bound is exclusive.
                StringBuffer stTemp = new StringBuffer();

                stTemp.append("&#");
                stTemp.append(new Integer((int)ch).toString());
                stTemp.append(";");

                stBuf.append(stTemp);
            }
            else
            {
                stBuf.append(ch);

            }
        }

    }

    public int getType()
    {
        return (XMLNode.XMLNT_DATA);
    }

    public void setData(String stData)
    {
        m_stData = stData;
    }

    public void setData(int nData)
    {
        m_stData = new Integer(nData).toString();
    }

    public String getData()
    {
        return (m_stData);
    }

    /** Hier wordt (in essentie) het datagedeelte opgeslagen */
    protected String m_stData = "";

}
