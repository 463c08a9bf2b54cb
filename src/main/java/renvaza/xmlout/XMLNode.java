package renvaza.xmlout;

abstract public class XMLNode
// an abstract base class from which all the rest derives
{
    /**
     * normalize casts by these codes: XMLNT_DATA nodes must be XMLDataNode, and all others
     * XMLTagNode.
     */
    public final static int XMLNT_DATA = 0;
    public final static int XMLNT_TAG = 1;

    abstract public void dump(StringBuffer stBuf, int nIndent);

    abstract public int getType();

    protected static void lineFeed(StringBuffer stBuf, int nIndent)
    {
        // no line feeds or indentation are written: the whole document ends up on one line
    }
}
