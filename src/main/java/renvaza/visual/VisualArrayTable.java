package renvaza.visual;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import renvaza.VisualList;
import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;
import renvaza.expression.Constant;
import renvaza.expression.ExpressionType;
import renvaza.expression.Operator;
import renvaza.expression.Variable;
import renvaza.util.Action;
import renvaza.util.MyInt;
import renvaza.util.UtilFunctions;

/**
 * A table whose rows are indices of an array, starting at m_iLowerArrayBound. Its columns are
 * VisualArrayTableColumns built from per-row expressions.
 */
public class VisualArrayTable extends VisualTable
{
	// Variables of the previously and the currently visible cells
	protected Vector m_vPrevVariables = new Vector();
	protected Vector m_vNextVariables = new Vector();

	// Name of the expression for the table variable
	protected String m_stExprTableVar;
	// These expressions contain information about which row/column in the table
	// is selected
	protected String m_stExprXSelection;
	protected String m_stExprYSelection;
	// The expression of the current ArrayColumn from which new columns are to
	// be initialized
	protected String m_stCurExprColVar;

	// These specify from what index the arrays in this table start
	protected int m_iLowerArrayBound;
	/**
	 * This bound is only added to the column index written to the processor.
	 */
	protected int m_iLowerColumnBound;

	// Index of selected row (-1 if none selected)
	protected int m_iSelectedRow;
	// Index of selected column (-1 if none selected)
	protected int m_iSelectedCol;

	// Indicating that when a column/row is selected, the row/column has to be
	// selected too
	protected boolean m_bForceSelColumn;
	protected boolean m_bForceSelRow;

	// Whether the visible variables still have to be collected after the
	// first paint
	boolean m_bFirstTimeCollectVariables = true;

	/**
	 * Constructor for VisualArrayTable. The selection indices start with -1
	 * (nothing selected).
	 * 
	 * @param vlParent
	 *            VisualList to which this object is added
	 */
	public VisualArrayTable(VisualList vlParent)
	{
		super(vlParent);

		m_bForceSelColumn = false;
		m_bForceSelRow = false;
		m_iLowerArrayBound = 0;
		m_iLowerColumnBound = 0;
		m_iSelectedCol = -1;
		m_iSelectedRow = -1;
	}

	/**
	 * Replaces in all expressions in every VisualArrayTableColumn the
	 * placeholder by the current parameter value.<br>
	 * Also adds all the expressions to the allExpressions vector so they can be
	 * transfered to the processor.
	 * 
	 * @param htAllVariables
	 *            the hashtable containing all variables and expressions
	 * @param htPlaceholders
	 *            the hashtable containing all placeholders for this
	 *            VisualElement
	 */
	public void replacePlaceholdersAndFillWatchList(Hashtable htAllVariables,
			Hashtable htPlaceholders)
	{
		super.replacePlaceholdersAndFillWatchList(htAllVariables,
				htPlaceholders);

		for (int i = 0; i < m_iColumnCount; i++)
		{
			getArrayColumn(i).replacePlaceholdersAndFillWatchList(
					htAllVariables, htPlaceholders);
		}
	}

	/**
	 * Creates a copy of this table.
	 * 
	 * @return a clone of this object
	 */
	public Object clone()
	{
		// The clone has no parent and starts with empty variable lists.
		// m_bFirstTimeCollectVariables is left true, so the clone collects its variables on its
		// first paint.
		VisualArrayTable tmp = new VisualArrayTable(null);

		// --- clone own attributes ---
		tmp.m_stExprTableVar = this.m_stExprTableVar;
		tmp.m_stExprXSelection = this.m_stExprXSelection;
		tmp.m_stExprYSelection = this.m_stExprYSelection;
		tmp.m_stCurExprColVar = this.m_stCurExprColVar;
		tmp.m_iLowerArrayBound = this.m_iLowerArrayBound;
		tmp.m_iSelectedRow = this.m_iSelectedRow;
		tmp.m_iSelectedCol = this.m_iSelectedCol;
		tmp.m_bForceSelColumn = this.m_bForceSelColumn;
		tmp.m_bForceSelRow = this.m_bForceSelRow;
		tmp.m_iLowerColumnBound = this.m_iLowerColumnBound;

		// --- clone parents' attributes ---
		cloneVisualTable(tmp);
		cloneVisualRectElem(tmp);
		cloneVisualElem(tmp);

		return tmp;
	}

	/**
	 * Collects the variables of the previously and the currently visible cells
	 * and registers this table as VarListProvider at the OnlineLayer.
	 * 
	 * @param iPrevFirstShownRow
	 *            the index of the previous first shown row
	 * @param iPrevFirstShownCol
	 *            the index of the previous first shown column
	 */
	public void notifyVisibleAreaChanged(int iPrevFirstShownRow,
			int iPrevFirstShownCol)
	{
		try
		{
			// Both lists are cleared first, so they only describe the current scroll position.
			m_vPrevVariables.removeAllElements();
			m_vNextVariables.removeAllElements();

			// Need to iterate over all columns (check if it is visible)
			for (int i = 0; i < m_iColumnCount; i++)
			{
				boolean bVisibleColumn = true;
				// A column is visible when its index is in [m_iFirstShownCol, m_iFirstShownCol +
				// m_iShownCols). With first 2 and 3 shown, that is columns 2 to 4. Every column is
				// still passed to collectVariables, with this flag.
				if (i < m_iFirstShownCol || i >= m_iFirstShownCol
						+ m_iShownCols)
					bVisibleColumn = false;

				getArrayColumn(i).collectVariables(m_vPrevVariables,
						m_vNextVariables, iPrevFirstShownRow,
						m_iFirstShownRow, m_iShownRows, bVisibleColumn);
			}

			// If collection throws, the catch skips this registration.
			RenvaZa.getOnlineLayer().addVarListProvider(this);
		}
		catch (Exception ex)
		{
			// ignored
		}
	}

	/**
	 * Updates the state of the variables.<br>
	 * This will only update the state of the "next" variables.
	 * 
	 * @param vVarLocations
	 *            the vector storing all VarLocations for one VarListProvider
	 */
	public void updateVarLocationState(Vector vVarLocations)
	{
		// Only the next list is reported. The previous list is collected but not handed out here.
		for (int i = 0; i < m_vNextVariables.size(); i++)
			vVarLocations.addElement(m_vNextVariables.elementAt(i));
	}

	/**
	 * Paints this VisualTable on the Graphics objects.
	 * 
	 * @param g
	 *            the Graphics object into which should be painted
	 * @param onlLayer
	 *            the OnlineLayer responsible for getting the values of the
	 *            processor variables
	 * @param group
	 *            the VisualGroup this VisualElement belongs to
	 * @param vUpdateRects
	 *            here the VisualElement stores in which rectangles it did paint
	 *            into
	 */
	public void paint(Graphics g, OnlineLayer onlLayer, VisualGroup group,
			Vector vUpdateRects)
	{
		Shape oldClip = g.getClip();

		// rescale as we must set the clipping to a rectangle...
		int x = (int) (m_currentRect.x * ScaleXMul / ScaleXDiv + XOffset);
		int y = (int) (m_currentRect.y * ScaleYMul / ScaleYDiv + YOffset);
		int x2 = (int) ((m_currentRect.x + m_currentRect.width) * ScaleXMul
				/ ScaleXDiv + XOffset);
		int y2 = (int) ((m_currentRect.y + m_currentRect.height) * ScaleYMul
				/ ScaleYDiv + YOffset);

		Rectangle scaledCurrentRect = new Rectangle(x, y, x2 - x, y2 - y);

		g.setClip(scaledCurrentRect.x, scaledCurrentRect.y,
				scaledCurrentRect.width, scaledCurrentRect.height);

		calculateShown();

		// Set the color to gray
		g.setColor(GrayWindows);
		// The width and height are reduced by one so the button's right and bottom lines fall
		// inside the clip.
		drawUnscaledButton(g, scaledCurrentRect.x, scaledCurrentRect.y,
				scaledCurrentRect.width - 1, scaledCurrentRect.height - 1,
				false);

		g.setColor(m_cCurrentFrameColor);

		// Set the clipping so the user can NOT draw outside of the allocated
		// Rectangle!
		g.setClip(scaledCurrentRect.x, scaledCurrentRect.y,
				scaledCurrentRect.width - 2, scaledCurrentRect.height - 2);

		int left = RoundInt(m_TableRect.x * ScaleXMul / ScaleXDiv
				+ XOffset) + 2;
		int top = RoundInt(m_TableRect.y * ScaleYMul / ScaleYDiv
				+ YOffset) + 2;

		// Draw the first row and first column
		int nScaledColsize = COLSIZE;
		int nScaledRowsize = m_iRowSize;
		if (ScaleXMul != 1.0 || ScaleXDiv != 1.0)
		{
			nScaledColsize = (int) Math.floor(COLSIZE
					* (ScaleXMul / ScaleXDiv) * 0.95);
			nScaledRowsize = (int) Math.floor(((float)m_iRowSize)
					* (ScaleYMul / ScaleYDiv) * 1.0);
		}

		// Draw the subtitle column/row
		if (m_bFirstColumn)
		{
			// Set the color to gray
			g.setColor(GrayWindows);

			// Draw One button
			if (m_bFirstRow)
				drawUnscaledButton(g, left, top, nScaledColsize,
						nScaledRowsize, false);

			// Draw A Button per subtitle
			for (int i = 0; i < m_iShownRows
					&& (i + m_iFirstShownRow) < m_iRowCount; i++)
			{
				// Set the color to gray
				g.setColor(GrayWindows);

				// Header buttons move down one row when a title row exists. Their text is
				// m_iLowerArrayBound + i + m_iFirstShownRow: bound 1, first shown row 4 and i=0
				// give "5".
				drawUnscaledButton(
						g,
						left,
						top
								+ (i + (m_bFirstRow ? 1 : 0)) * nScaledRowsize,
						nScaledColsize, nScaledRowsize, false);

				// Draw The text on the button
				String stTemp = Integer.toString(m_iLowerArrayBound + i
						+ m_iFirstShownRow);

				drawTableText(g, stTemp, new Rectangle(left, top
						+ (i + (m_bFirstRow ? 1 : 0)) * nScaledRowsize,
						nScaledColsize, nScaledRowsize), m_cFontColor, true,
						false, null, null);
			}
		}

		// Unlike left/top, this point is in unscaled table coordinates, offset by the same 40
		// units and the 2-unit border.
		Point ptTL = new Point(m_TableRect.x + (m_bFirstColumn ? 1 : 0)
				* COLSIZE + 2, m_TableRect.y + 2);

		// Draw all Columns
		for (int i = m_iFirstShownCol; i < m_iFirstShownCol + m_iShownCols
				&& i < m_iColumnCount; i++)
		{
			getArrayColumn(i).paint(this, g, onlLayer, group, vUpdateRects,
					ptTL, m_iRowSize, m_iFirstShownRow, m_iShownRows,
					m_iRowCount, m_bFirstRow, m_iSelectedRow,
					m_iSelectedCol == i, m_bForceSelColumn, m_bForceSelRow,
					m_cSelectionColor, m_bDrawSelectionFrame);
		}

		// restore the oldClip
		super.paint(g, onlLayer, group, vUpdateRects);
		// super.paint runs before the old clip is restored, so it still draws within the table
		// clip.
		g.setClip(oldClip);

		// reset update-flag :-)
		resetUpdateFlagFromPaint();

		// Collect and register the visible variables once after the first
		// paint
		if (m_bFirstTimeCollectVariables)
		{
			// This runs after the first paint, when calculateShown has set the visible range.
			notifyVisibleAreaChanged(0, 0);
			m_bFirstTimeCollectVariables = false;
		}
	}

	/**
	 * sets an attribute for this VisualElement
	 * 
	 * @param stName
	 *            the name of the attribute to set
	 * @param stValue
	 *            the value of the attribute
	 */
	public void setAttribute(String stName, String stValue)
	{

		// Boolean yields false for anything but "true" in any case. A non-numeric bound throws
		// NumberFormatException out of this method.
		if (stName.equalsIgnoreCase("has-force-select-column"))
			m_bForceSelColumn = new Boolean(stValue).booleanValue();

		else if (stName.equalsIgnoreCase("has-force-select-row"))
			m_bForceSelRow = new Boolean(stValue).booleanValue();

		else if (stName.equalsIgnoreCase("lower-bound"))
			m_iLowerArrayBound = new Integer(stValue).intValue();

		else if (stName.equalsIgnoreCase("lower-column-bound"))
			m_iLowerColumnBound = new Integer(stValue).intValue();

		else if (stName.equalsIgnoreCase("expr-x-selection"))
			m_stExprXSelection = stValue;

		else if (stName.equalsIgnoreCase("expr-y-selection"))
			m_stExprYSelection = stValue;

		else if (stName.equalsIgnoreCase("expr-table-var"))
			m_stExprTableVar = stValue;

		else if (stName.equalsIgnoreCase("expr-column-var"))
			m_stCurExprColVar = stValue;

		else
			super.setAttribute(stName, stValue);
	}

	/**
	 * Adds a new VisualArrayTableColumn to this VisualArrayTable, built from
	 * the expression of the current column variable.
	 * 
	 * @param colText
	 *            the text for the column heading
	 * @param colSize
	 *            the size of the column
	 * @param veAnim
	 *            if the column itself is not animated but has some animated
	 *            elements, then here is the VisualElement containing this
	 *            animation
	 * @param stTextHorzAlignCol
	 *            the string representing the horizontal alignment for the
	 *            column's heading
	 * @param stTextVertAlignCol
	 *            the string representing the vertical aligment for the column's
	 *            heading
	 * @param bUseColumnAlignment
	 *            if text or SymbolDescription should be aligned by column
	 */
	public void addColumn(String colText, int colSize, VisualElem veAnim,
			String stTextHorzAlignCol, String stTextVertAlignCol,
			boolean bUseColumnAlignment)
	{
		// Replace the Indices of all Formulas
		Vector colExprTmp = (Vector) m_htExpressions
				.remove(m_stCurExprColVar);
		// The expression list is removed from m_htExpressions, so each key builds one column only.
		// If the key is absent, colExprTmp is null, every row's substitution throws and is
		// skipped, and colExpr ends up empty. The current m_iColumnCount is passed as the new
		// column's index.
		Vector colExpr = replaceRowIndex(colExprTmp, m_iLowerArrayBound,
				m_iRowCount, m_iColumnCount);

		super.addColumn(new VisualArrayTableColumn(colText, colSize, colExpr,
				colExprTmp, m_stCurExprColVar, veAnim, m_iColumnCount, this,
				stTextHorzAlignCol, stTextVertAlignCol, bUseColumnAlignment,
				m_iLowerArrayBound));
	}

	/**
	 * Depending on the iMessage, handles a mouse press, release or drag.
	 * 
	 * @param x
	 *            the x position of the mouse
	 * @param y
	 *            the y position of the mouse
	 * @param iMessage
	 *            the Message caught (0 = pressed, 1 = released, 2 = dragged)
	 * @param stInitText
	 *            the text for an input dialog for slider scrolling.
	 * @return true if this VisualElement processed the input from the mouse,
	 *         otherwise false
	 */
	public boolean handleMouseOnline(RenvaZa wv, int iMessage, int x, int y,
			String stInitText)
	{
		if (isInputDisabled())
			return false;

		boolean bRet = false;

		// watch out for clicking in the main table
		switch (iMessage)
		{
		case 0: // mouse pressed
		{
			MyInt selRow = new MyInt(y);
			MyInt selCol = new MyInt(x);

			// First check if the click was in this part of the ArrayTable
			if (!findClickedCell(selCol, selRow))
				return super.handleMouseOnline(wv, iMessage, x, y, stInitText);

			// Then delegate up the chain
			bRet = super.handleMouseOnline(wv, iMessage, x, y, stInitText);

			try
			{
				// just in case someone clicked on a animated child?! A click on the row headers,
				// or right of the last column, selects no column, so there is no column to ask.
				if (m_iSelectedCol != -1 && getArrayColumn(m_iSelectedCol).isAnimated() && !bRet)
					bRet = bRet
							|| getArrayColumn(m_iSelectedCol).handleMouseOnline(
									wv, iMessage, x, y, stInitText);

				// forcing select row
				if (m_bForceSelColumn && !m_bForceSelRow)
					m_iSelectedRow = -1;
				// or forcing select col
				else if (!m_bForceSelColumn && m_bForceSelRow)
					m_iSelectedCol = -1;

				String stXVar = null;
				String stYVar = null;
				if (m_stExprXSelection != null)
					stXVar = Action
							.getFirstVariable((Vector)
                                    m_htExpressions
									.get(m_stExprXSelection));

				if (m_stExprYSelection != null)
					stYVar = Action
							.getFirstVariable((Vector)
                                    m_htExpressions
									.get(m_stExprYSelection));

				OnlineLayer ol = RenvaZa.getOnlineLayer();

				// write the selected column/row (or -1) to the processor
				if (stXVar != null)
				{
					// The processor gets external indices. With a lower column bound of 1, column
					// 0 is written as "1". Nothing selected is written as -1, without the bound
					// added.
					if (m_iSelectedCol != -1)
						ol.writeValue(stXVar, Integer.toString(m_iSelectedCol
								+ m_iLowerColumnBound));
					else
						ol.writeValue(stXVar, Integer.toString(-1));
				}

				if (stYVar != null)
				{
					// Row indices are shifted by the array's lower bound, the same bound used for
					// the row headers.
					if (m_iSelectedRow != -1)
						ol
								.writeValue(stYVar, Integer
										.toString(m_iSelectedRow
												+ m_iLowerArrayBound));
					else
						ol.writeValue(stYVar, Integer.toString(-1));
				}
			}
			catch (ArrayIndexOutOfBoundsException ex)
			{
				if (RenvaZa.DEBUG)
					System.out.println(ex.toString());
			}
		}
			break;

		case 1: // mouse released
		{
			MyInt selRow = new MyInt(y);
			MyInt selCol = new MyInt(x);

			// First check if the click was in this part of the ArrayTable
			if (!findClickedCell(selCol, selRow))
				return super.handleMouseOnline(wv, iMessage, x, y, stInitText);

			// Then delegate up the chain
			bRet = super.handleMouseOnline(wv, iMessage, x, y, stInitText);

			try
			{
				// just in case someone clicked on a animated child?!
				if (m_iSelectedCol != -1 && getArrayColumn(m_iSelectedCol).isAnimated() && !bRet)
					bRet = bRet
							|| getArrayColumn(m_iSelectedCol).handleMouseOnline(
									wv, iMessage, x, y, stInitText);

			}
			catch (ArrayIndexOutOfBoundsException ex)
			{
				if (RenvaZa.DEBUG)
					System.out.println(ex.toString());
			}
		}

			break;

		// Unlike a press, a drag reaches an animated column only when a column is selected. It
		// always reports the event as handled once it lands inside the cells.
		case 2: // mouse dragged
		{
			MyInt selRow = new MyInt(y);
			MyInt selCol = new MyInt(x);

			// First check if the click was in this part of the ArrayTable
			if (!findClickedCell(selCol, selRow))
				return super.handleMouseOnline(wv, iMessage, x, y, stInitText);

			// Then delegate down the chain
			if (m_iSelectedCol != -1)
				try
				{
					if (getArrayColumn(m_iSelectedCol).isAnimated())
						getArrayColumn(m_iSelectedCol).handleMouseOnline(wv,
								iMessage, x, y, stInitText);
				}
				catch (ArrayIndexOutOfBoundsException ex)
				{
					if (RenvaZa.DEBUG)
						System.out.println(ex.toString());
				}

			// forcing select row
			if (m_bForceSelColumn && !m_bForceSelRow)
				m_iSelectedRow = -1;
			// or forcing select col
			else if (!m_bForceSelColumn && m_bForceSelRow)
				m_iSelectedCol = -1;

			String stXVar = null;
			String stYVar = null;
			if (m_stExprXSelection != null)
				stXVar = Action
						.getFirstVariable((Vector)
                                m_htExpressions
								.get(m_stExprXSelection));

			if (m_stExprYSelection != null)
				stYVar = Action
						.getFirstVariable((Vector)
                                m_htExpressions
								.get(m_stExprYSelection));

			OnlineLayer ol = RenvaZa.getOnlineLayer();

			if (stXVar != null)
			{
				if (m_iSelectedCol != -1)
					ol.writeValue(stXVar, Integer.toString(m_iSelectedCol
							+ m_iLowerColumnBound));
				else
					ol.writeValue(stXVar, Integer.toString(-1));
			}

			if (stYVar != null)
			{
				if (m_iSelectedRow != -1)
					ol.writeValue(stYVar, Integer.toString(m_iSelectedRow
							+ m_iLowerArrayBound));
				else
					ol.writeValue(stYVar, Integer.toString(-1));
			}

			bRet = true;
		}

			break;

		}

		return bRet;
	}

	/**
	 * Notifies the VisualElement that is done with the initialization of the
	 * visu and it can now check if all settings are ok.
	 */
	public void finishInit()
	{
		// update all animations if we have some
		for (int i = 0; i < m_iColumnCount; i++)
		{
			// Animations are built from the lower bound and row count, so those attributes must be
			// set before this runs.
			VisualArrayTableColumn vtcTemp = getArrayColumn(i);

			if (vtcTemp.isAnimated())
				vtcTemp.createAnimation(this, m_iLowerArrayBound, m_iRowCount);
		}
	}

	/**
	 * Returns if this VisualElement is an UpdateElement.
	 * 
	 * @return if the VisualElement is currently part of the visu-update
	 *         procedure or not
	 */
	public boolean isUpdateElement()
	{
		// The table always takes part in the update procedure.
		return true;
	}

	/**
	 * This method gets called when the visualization has loaded completly. this
	 * will call the calculate shown method and tell our visual array columns to
	 * register with the online layer.
	 */
	public void visuLoaded()
	{
		// make sure all dynamic texts are "off"
		m_nDynamicTextCount = 0;

		m_bDynamicTextFirstTime = false;

		calculateShown();

		// register the visible variables with the OnlineLayer
		notifyVisibleAreaChanged(0, 0);

	}

	/**
	 * Finds out in which row and column a click occured.<br>
	 * This changes the given coordinates to cell indices, so if x=2, y=3, then
	 * the user has clicked in the column with index 2 and row with index 3.
	 * (This method takes care of the scrolling, as well!)
	 * 
	 * @param x
	 *            the column index
	 * @param y
	 *            the row index
	 * @return false if the click was not inside the table cells
	 */
	protected boolean findClickedCell(MyInt x, MyInt y)
	{
		if (!super.findClickedCell(x, y))
			return false;

		// The super call yields indices relative to the first shown row and column. Adding the
		// scroll offset gives absolute indices: first shown row 10 plus visible row 2 gives row
		// 12.
		if (x.getValue() != -1)
			m_iSelectedCol = x.getValue() + m_iFirstShownCol;
		else
			m_iSelectedCol = -1;

		if (y.getValue() != -1)
			m_iSelectedRow = y.getValue() + m_iFirstShownRow;
		else
			m_iSelectedRow = -1;

		// wrong row selected if the rows don't fill the screen
		if (m_iSelectedRow >= m_iRowCount)
			m_iSelectedRow = -1;

		return true;
	}

	/**
	 * The expressions for arrays are not in a direct correspondance to the
	 * elements (i.e. elements per row of the table). Therefor we have to
	 * replace all INDEX tags in the row expressions until we have one for each
	 * index.
	 * 
	 * @param vecExpr
	 *            the vector containing the parsed row expressions of this
	 *            column
	 * @param iRow
	 *            the row to substitute for in the expression
	 * @param iCol
	 *            the column to substitute for in the expression (only for
	 *            multidimensional arrays); a col of -1 leaves the column
	 *            tokens untouched
	 * @return a vector containing all expressions (row expressions) for this
	 *         column (number of elements must be same as single column height)
	 */
	public static Vector replaceExprIndices(Vector vecExpr, int iRow,
			int iCol)
	{
		// Create new expression vector for this column
		Vector colReplacedExpr = new Vector();

		// Get all expressions currently in this column
		Enumeration myEnum = vecExpr.elements();
		while (myEnum.hasMoreElements())
		{
			ExpressionType et = ((ExpressionType) myEnum.nextElement());
			int etType = et.getType();

			// Get a copy of the expression string
			String stTemp = et.toString();

			// look for special multi-dimensional array constants
			if (etType == ExpressionType.PLACEHOLDER)
			{
				String stOld = new String(stTemp);
				stTemp = UtilFunctions.replaceString(stTemp,
						"$rowconst$", Integer
								.toString(iRow));

				if (iCol != -1)
					stTemp = UtilFunctions.replaceString(stTemp,
							"$colconst$", Integer
									.toString(iCol));

				// new constant evaluated? create it if so...
				if (!stOld.equals(stTemp))
				{
					try
					{
						Integer.parseInt(stTemp);
						colReplacedExpr.addElement(new Constant(stTemp));
						continue;
					}
					catch (Exception ex)
					{
						// global-var?!
						colReplacedExpr.addElement(new Variable(stTemp, true,
								true));
						continue;
					}
				}
			}
			// regular row case, substitute INDEX properly
			String stRep = Integer.toString(iRow);
			stTemp = UtilFunctions.replaceString(stTemp, "INDEX",
					stRep, true);

			// COLNR is replaced only when iCol is not -1, so single-column callers passing -1
			// leave those tokens untouched.
			stRep = Integer.toString(iCol);
			// 2D array, substitute column accordingly
			if (iCol != -1)
				stTemp = UtilFunctions.replaceString(stTemp,
						"COLNR", stRep, true);

			// create the new expression element depending on its type
			switch (etType)
			{
			case ExpressionType.CONSTANT:
				colReplacedExpr.addElement(new Constant(stTemp));
				break;
			case ExpressionType.OPERATOR:
			{
				colReplacedExpr.addElement(new Operator(stTemp));
				break;
			}
			case ExpressionType.VARIABLE:
				colReplacedExpr.addElement(new Variable(stTemp));
				break;
			case ExpressionType.PLACEHOLDER:
				colReplacedExpr.addElement(new Variable(stTemp));
			}
		}

		return colReplacedExpr;
	}

	/**
	 * Substitutes all INDEX tags in the row expressions until we have one for
	 * each index
	 * 
	 * @param vecColExpr
	 *            the vector containing the parsed row expressions
	 * @param iLowerBound
	 *            the index to begin with
	 * @param iRowCount
	 *            the count of indices to evaluate
	 * @param iColumn
	 *            the column index (not used for the substitution)
	 * @return a vector containing all expressions for this column (number of
	 *         elements must be same as the column height)
	 */
	private Vector replaceRowIndex(Vector vecColExpr, int iLowerBound,
			int iRowCount, int iColumn)
	{
		// Create new expression vector for this column
		// The index to the vector will be row index (external), and the vector
		// elements will be vectors of variables (internal)
		Vector colExpr = new Vector();

		// Loop through all the index vars
		for (int i = iLowerBound; i < iLowerBound + iRowCount; i++)
		{
			try
			{
				// colExpr is vector of vectors, the internal vector will contain
				// variables
				colExpr.addElement(
						replaceExprIndices(vecColExpr, i, -1)
				);
			}
			catch (Exception e)
			{
				if(RenvaZa.DEBUG)
					System.out.println(e.toString());
			}
		}

		return colExpr;
	}

	/**
	 * Returns the total number of sub-elements in this VisualTable, counting
	 * each drawn slider button and text
	 * 
	 * @return number of subelements
	 */
	protected int getSubElementCountForKeyboardInput()
	{
		int iCount = getSliderSubElementCount();

		// One row fewer is counted when a horizontal slider exists, capped by the rows left after
		// scrolling. With 10 shown rows and a slider that gives 9, but with 15 rows starting at
		// row 12 only 3 remain.
		int iDrawnRowCount = Math.min(
				m_HoriSlider != null ? m_iShownRows - 1 : m_iShownRows,
				m_iRowCount - m_iFirstShownRow);
		// Columns likewise: one fewer of the shown ones with a vertical slider, capped by the
		// columns left. This must match getSubSelectionRect, which repeats the same formula.
		int iDrawnColCount = Math.min(m_VertSlider != null ? m_iShownCols - 1
				: m_iShownCols, m_iColumnCount - m_iFirstShownCol);

		iCount += iDrawnRowCount * iDrawnColCount;

		return iCount;
	}

	/**
	 * Returns the selection rectange of the specified sub element
	 * 
	 * @param iIndex
	 *            the index of the sub element
	 * @return rectangle
	 */
	protected Rectangle getSubSelectionRect(int iIndex)
	{
		// see if we're dealing with the slider
		int iSliderCount = getSliderSubElementCount();
		if (iIndex < iSliderCount)
			return getSliderSubElementRectangle(iIndex);

		iIndex -= iSliderCount;
		// now we're in a table's cell
		int iDrawnRowCount = Math.min(
				m_HoriSlider != null ? m_iShownRows - 1 : m_iShownRows,
				m_iRowCount - m_iFirstShownRow);
		int iDrawnColCount = Math.min(m_VertSlider != null ? m_iShownCols - 1
				: m_iShownCols, m_iColumnCount - m_iFirstShownCol);

		// check for nothing drawn
		Rectangle rRet = null;
		// This guard also keeps the modulo and division below from dividing by zero.
		if (iDrawnRowCount == 0 || iDrawnColCount == 0)
			return rRet;

		// now do it...this code is similiar to finding a clicked cell inside a
		// VisualTable
		int iSelectedRow = iIndex % iDrawnRowCount;
		int iSelectedCol = iIndex / iDrawnRowCount;

		// compute the rectangle now
		rRet = (Rectangle) m_TableRect.clone();
		// The 40 unscaled units skip the index column. Widths here are unscaled table coordinates.
		rRet.x += m_bFirstColumn ? COLSIZE : 0;

		// sum all widths for columns (except for current selected)
		for (int i = 0; i < iSelectedCol; i++)
			rRet.x += getArrayColumn(i + m_iFirstShownCol).getSize();

		rRet.width = getArrayColumn(iSelectedCol + m_iFirstShownCol).getSize();
		// now rows
		rRet.y += (m_bFirstRow ? m_iRowSize : 0) + iSelectedRow * m_iRowSize;

		rRet.height = m_iRowSize;

		return rRet;
	}
}
