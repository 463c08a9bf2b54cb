/*
 * Holds one table column's title, width, number, parent table and text alignment, all set by the
 * constructor; only the width can be changed afterwards, through setSize.
 */
package renvaza.visual;

public class VisualTableColumn
{
	protected String	m_stColumnText;
	protected VisualTable	m_ParentTable;
	protected int m_iColumnNumber;
	protected int m_iColumnSize;

	protected String m_stTextHorzAlignCol = "left";
	protected String m_stTextVertAlignCol = "top";
	protected boolean m_bUseColumnAlignment = false;

	public VisualTableColumn(String colText, int colSize, int colNr,VisualTable parent, String stTextHorzAlignCol,String stTextVertAlignCol, boolean bUseColumnAlignment)
	{
		// The title is stored padded, so "Name" comes back from getTitle as " Name ", and a null
		// colText becomes " null ".
		m_stColumnText = " "+colText+" ";
		m_ParentTable = parent;
		m_iColumnNumber = colNr;
		m_iColumnSize = colSize;
	

		m_stTextHorzAlignCol = stTextHorzAlignCol;
		m_stTextVertAlignCol = stTextVertAlignCol;
		m_bUseColumnAlignment = bUseColumnAlignment;

	}
	
	public int getSize()
	{
		return m_iColumnSize;
	}
	
	public String getTitle()
	{
		return m_stColumnText;
	}


	public void setSize(int size)
	{
		m_iColumnSize = size;
	}
	
	public String getHorzAlign() { return m_stTextHorzAlignCol; }
	public String getVertAlign() { return m_stTextVertAlignCol; }
	
	/**
	 * Only reports the flag passed to the constructor; this class never checks it itself.
	 */
	public boolean useColumnAlignment()
	{
		return m_bUseColumnAlignment;
	}
	
}
