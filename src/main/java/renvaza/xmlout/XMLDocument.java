package renvaza.xmlout;

public class XMLDocument
{

    public XMLTagNode getRootNode()
    {
        return (m_Root);
    }
    /**
     * @param stBuf						gevuld met de dump van het XML document. De parameter moet
     * 									gevuld zijn met een bestaande StringBuffer
     * @return                              true als succes
     */
    public boolean dump(StringBuffer stBuf)
    {
        // Merges adjacent data nodes in place, so dumping changes the tree. Output is appended to
        // stBuf, which is never cleared.
        m_Root.normalize();
        
        m_Root.dump(stBuf, 0);

        return (true);
    }

    /**
     * Named XMLTagNode.ROOT_NODE so that only the children of this wrapper are written.
     */
    protected XMLTagNode m_Root = new XMLTagNode(XMLTagNode.ROOT_NODE);

}
