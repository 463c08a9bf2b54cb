/*
 * Shows the alarms of one alarm group, found by the path from the alarm-group attribute, as a
 * table with an optional heading row, an optional numbered selection column and an optional status
 * line. Each paint first rebuilds the shown list. That list is the group's active alarms, or the
 * loaded history while any is held, filtered by alarm class and priority range and sorted by one
 * column. Row indexes used by mouse and tooltip code refer to that list. Selected alarms are kept
 * as IDs and acknowledged through the group, either from status-line buttons or from expressions
 * watched by a variable monitor, which is built instead of the status line when has-status-line is
 * not true. History is paged from the group's database in batches and kept newest first, and newer
 * entries are added at the front while a start flag is set.
 */
package renvaza.visual;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.VisualList;
import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;
import renvaza.util.MyInt;
import renvaza.util.UtilFunctions;
import renvaza.visual.alarm.Alarm;
import renvaza.visual.alarm.AlarmGroup;
import renvaza.visual.alarm.AlarmGroupAccessor;
import renvaza.visual.alarm.AlarmGroupStore;
import renvaza.visual.alarm.AlarmList;
import renvaza.visual.alarm.PassiveAlarm;
import renvaza.visual.database.Database;

/**
 * Implements AlarmGroupStore by naming its single group path in FillAlarmGroupLists and looking it
 * up in loadAlarmGroup; getAlarmGroup goes through an AlarmGroupAccessor built with this table.
 */
public class VisualAlarmTable  extends VisualTable implements AlarmGroupStore
{
	/**
	 * Unscaled height of the status line; createStatusLine takes this plus one from the table
	 * rectangle.
	 */
	public static final int VAT_STATUSHEIGHT = 30;

	/**
	 * Set when the alarm table font parameter is non-empty; from then on the font and
	 * text-alignment attributes in setAttribute are dropped, so the parameter wins.
	 */
	private boolean m_bFontFromParam = false;	
	private boolean m_bUseColumnAlignment = false;
	private boolean m_bUseColumnAlignmentForHeading = false;
	/**
	 * Per-column horizontal alignments from the tenth and later tokens of the font parameter:
	 * token 9 is column 0, token 10 is column 1. Used only while m_bUseColumnAlignment is set and
	 * an entry exists for that absolute column index.
	 */
	private Vector m_vAlignment = new Vector();

	/**
	 * Holds alarm IDs, not row numbers, so a selection stays on the same alarm when the list is
	 * re-sorted or refiltered; handleMouseOnline toggles IDs, so each appears at most once.
	 */
	protected Vector m_vecSelectedAlarms;	// Vector of Integer
	/**
	 * Class filter; each alarm-class-id attribute appends one ID, duplicates included.
	 */
	protected Vector m_vecAlarmClasses; 	// Vector of Integer
	protected boolean m_bSortAscending;
	protected int m_iSortTableColumn;
	/**
	 * Priority range passed with the class filter to getFilteredAlarmList on every rebuild.
	 */
	protected int m_iPriorityFrom;
	protected int m_iPriorityTo;

  	private AlarmGroupAccessor m_agAccess;
  	/**
  	 * The list built by the last updateAlarmContent; paint, isMoved and handleMouseOnline index
  	 * into it by row, and it stays null until a group is available.
  	 */
  	private AlarmList m_ShownAlarms;
  	/**
  	 * Loaded history, kept newest first; while it holds any entry it is shown instead of the
  	 * active alarms.
  	 */
  	private AlarmList m_HistoryAlarms;
 
  	private String m_stAlarmGroup;
  	private StatusBarAlarm m_StatusLine;
  	/**
  	 * When true, each history fill also puts entries newer than the current head at the front.
  	 */
  	private boolean m_bHistoryStart;
  	/**
  	 * Set once a batch request returns nothing; stops paging into older history until history is
  	 * activated again.
  	 */
  	private boolean m_bHistoryEndReached;

	public VisualAlarmTable(VisualList list)
	{
		super(list);
		
	 	m_vecSelectedAlarms = new Vector();
	 	m_vecAlarmClasses = new Vector();
	  	m_bSortAscending = false;
	  	m_iSortTableColumn = 0;
	  	m_iPriorityFrom = 0;
	  	m_iPriorityTo = 0;
		m_agAccess=new AlarmGroupAccessor(this);
		m_stAlarmGroup = "";
		m_StatusLine=null;
		
		m_ShownAlarms=null;
		m_HistoryAlarms=new AlarmList();
		m_bHistoryStart = false;
		
		m_StatusMonitor=null;

		// The parameter is a pipe-separated list read by position: name, height, weight, character
		// set, italic flag, horizontal and vertical alignment, the two column-alignment flags,
		// then one alignment per column. StringTokenizer skips empty tokens, so two adjacent pipes
		// shift every later position. A non-numeric height, weight or character set throws
		// NumberFormatException.
		String stFont = RenvaZa.getInstance().GetAlarmTableFont();
		if (stFont.length() > 0)
		{
			m_bFontFromParam = true;
			StringTokenizer strTok = new StringTokenizer(stFont, "|", false);
			int nPos = 0;
			String stToken;
			
			while (strTok.hasMoreTokens())
			{
				stToken = strTok.nextToken();
				switch (nPos)
				{
					case 0: m_stFontName = stToken; break;
					case 1: m_nFontHeight = new Integer(stToken); break;
					case 2: m_nFontWeight = new Integer(stToken); break;
					case 3: m_nFontCharSet = new Integer(stToken); break;
					case 4: m_bFontItalic = new Boolean(stToken); break;
					case 5: m_stTextHorzAlign = stToken; break;
					case 6: m_stTextVertAlign = stToken; break;
					case 7: m_bUseColumnAlignment = new Boolean(stToken); break;
					case 8: m_bUseColumnAlignmentForHeading = new Boolean(stToken); break;
					default: 
						m_vAlignment.addElement(stToken);
						break;
				}
				nPos++;
			}
		}
	}
	
	public Object clone()
	{
		// The copy starts as a fresh table with no list, so it gets new empty selection and
		// class-filter vectors and no status line or monitor. Only history state, group path, sort
		// and priority settings are copied here, before the base classes copy theirs.
		VisualAlarmTable tmp=new VisualAlarmTable(null);
		tmp.m_bHistoryStart = m_bHistoryStart;
		tmp.m_bHistoryEndReached = m_bHistoryEndReached;
		tmp.m_lLastHistoryDate = m_lLastHistoryDate;
		tmp.m_stAlarmGroup=m_stAlarmGroup;
		tmp.m_bSortAscending = m_bSortAscending;
		tmp.m_iSortTableColumn = m_iSortTableColumn;
		tmp.m_iPriorityFrom = m_iPriorityFrom;
		tmp.m_iPriorityTo = m_iPriorityTo;
		cloneVisualTable(tmp);
		cloneVisualRectElem(tmp);
		cloneVisualElem(tmp);
		return tmp;
	}
		
	public void FillAlarmGroupLists(Vector vGroupNames)
	{
		vGroupNames.addElement(m_stAlarmGroup);
	}
	
	public boolean isUpdateElement()
	{
		return true;
	}

	public AlarmGroup loadAlarmGroup()
	{
  		// Looks up the stored path in the global alarm configuration; with no alarm-group
  		// attribute the path is the empty string.
  		return RenvaZa.getAlarmConfig().getAlarmGroups().getAlarmGroupByPath(m_stAlarmGroup);
	}
	
	public void createStatusLine()
	{
		// Takes the status line's height plus one from the bottom of the table area. Example: a
		// table at y 0 with height 200 becomes height 169, and the status rectangle starts at y
		// 168 with height 31, overlapping the table's last pixel row.
		m_TableRect.height -= (VAT_STATUSHEIGHT+1);
		Rectangle rStatus = new Rectangle(m_TableRect.x, m_TableRect.y + m_TableRect.height-1, m_TableRect.width - 1, 
								  		 VAT_STATUSHEIGHT+1);
		m_StatusLine = new StatusBarAlarm(this, rStatus);
	}		
	
	
	private boolean hasHistoryAlarms()
	{
		// An empty history counts as none, so clearing it switches the table back to active
		// alarms.
		return m_HistoryAlarms != null && m_HistoryAlarms.getCount() != 0;
	}
	
	private void updateAlarmContent()
	{
  		// Without a group, the previous shown list is kept and paint still draws it.
  		if (getAlarmGroup() == null) 
  			return;
	  		
		m_ShownAlarms = getAlarmGroup().getActiveAlarms();
		
		if (hasHistoryAlarms())
		{
			// Each rebuild pages one more batch of older history unless the end was reached, and
			// adds newer entries while m_bHistoryStart is set, so repaints keep growing the
			// history.
			fillHistoryAlarms(m_bHistoryStart);
			m_ShownAlarms = m_HistoryAlarms;
		}
				
		// History, when present, replaces the active alarms. The class and priority filter and the
		// sort apply to whichever list is shown. Sorted as a copy: unfiltered, it is the group's active
		// list, which other tables share, or the history, which fillHistoryAlarms keeps newest first.
		m_ShownAlarms = new AlarmList(m_ShownAlarms.getFilteredAlarmList(m_vecAlarmClasses,
												  		   m_iPriorityFrom,
												  		   m_iPriorityTo), new AlarmList());
 		
		m_ShownAlarms.insertionSort(m_iSortTableColumn, m_bSortAscending);
		
		m_iRowCount = m_ShownAlarms.getCount();
 		
 		// Check whether first row to show makes sense
 		if (m_iRowCount < m_iShownRows)
 			m_iFirstShownRow = 0;
 		// Example: with 5 rows and 10 shown rows the view resets to row 0; with 50 rows and a
 		// first shown row of 60 after a refilter, it also resets to 0.
 		if (m_iFirstShownRow > m_iRowCount)
 			m_iFirstShownRow = 0;
	}
	
	public void paint(Graphics g, OnlineLayer onlLayer, VisualGroup group, Vector vUpdateRects)
	{
		// With no enclosing group the table takes its colors from the online layer; otherwise the
		// colors already set stay.
		if (group == null)
			setCurrentColors(onlLayer);

		if (!m_bVisible ||
			!isInUpdateRects(vUpdateRects, m_currentRect))
				return;
				
		// The variable monitor exists only when no status line was requested, and it checks its
		// variables on every repaint that gets past the visibility test.
		if (m_StatusMonitor != null)
			m_StatusMonitor.checkStatus();

 		// Content is rebuilt before calculateShown, so the shown row and column counts match the
 		// current list.
 		updateAlarmContent();
 		// only for conversion to shown row/col values
 		calculateShown();

 		g.setColor(GrayWindows);
    	
     	Shape oldClip  = g.getClip();

     	// the scaled rectangle of the whole element
      	int x = (int)(m_currentRect.x * ScaleXMul / ScaleXDiv + XOffset);
 		int y = (int)(m_currentRect.y * ScaleYMul / ScaleYDiv + YOffset);
 		int x2 = (int)((m_currentRect.x + m_currentRect.width) * ScaleXMul / ScaleXDiv + XOffset);
    	int y2 = (int)((m_currentRect.y + m_currentRect.height)  * ScaleYMul / ScaleYDiv + YOffset);
    	Rectangle scaledCurrentRect = new Rectangle(x, y, x2 -x,
   			y2 - y);
     	
     	//	draw border button
     	drawButton(g, m_currentRect.x - 1, m_currentRect.y - 1, 
     		m_currentRect.width, m_currentRect.height, false);

       	// Clip for the heading and the status line: the scaled element, two pixels narrower.
       	g.clipRect(scaledCurrentRect.x, scaledCurrentRect.y,
	    	scaledCurrentRect.width - 2, scaledCurrentRect.height);
  		
  		int left, right, top;
  	   	// Without scaling or offset the table rectangle is used as is; otherwise its edges are
  	   	// scaled like the element and both x edges move 3 pixels left. Example: scale 2/1, offset
  	   	// 0, table x 10, width 100 gives left 17 and right 217.
  	   	if (ScaleXMul == 1 && ScaleXDiv == 1 &&
  	   		ScaleYMul == 1 && ScaleYDiv == 1 &&
  	   		XOffset == 0 && YOffset == 0)
  		{
  			left = m_TableRect.x;
  	
  			right = m_TableRect.x + m_TableRect.width;
  			top = m_TableRect.y;
  		}
  		else
  		{
  			left = RoundInt(m_TableRect.x * ScaleXMul / ScaleXDiv + XOffset) - 3;
  	
  			right = RoundInt((m_TableRect.x + m_TableRect.width) * ScaleXMul 
  				/ ScaleXDiv + XOffset) - 3;
  			top = RoundInt(m_TableRect.y * ScaleYMul / ScaleYDiv + YOffset);
  		}
  		
		if (m_bFirstRow) 
		{ 				
			// Draw buttons for columns
			g.setColor(GrayWindows);
			// The heading starts one pixel in; with a selection column, a 39-pixel button fills a
			// 40-pixel slot, matching the row-number column below.
			int iColLeft = left+1;
						
			if (this.m_bFirstColumn)
			{
		         // Draw selection button
         		 drawUnscaledButton(g, iColLeft, top+1, 39, this.m_iRowSize - 1, false);
         		 iColLeft += 40;
			}
			
			int iWidth;
 			// Only columns in the shown window are drawn; column widths are stored unscaled and
 			// scaled one by one.
 			for (int i = m_iFirstShownCol; i < m_iColumnCount && i < m_iFirstShownCol + m_iShownCols; i++) 
        	{
				iWidth = getAlarmColumn(i).getSize();
				int nScaledColsize = scaleXInt(iWidth, false);

          		drawUnscaledButton(g, iColLeft, top+1, nScaledColsize - 1, this.m_iRowSize - 1, false);

          		String stTitle = getAlarmColumn(i).getTitle();
          		String horzAlign = m_stTextHorzAlign;
          		boolean bUseColumnAlignment = m_bUseColumnAlignmentForHeading;
          		// The parameter's alignment for this column is used together with the heading
          		// flag; otherwise the column's own alignment and flag apply.
          		if (m_bUseColumnAlignment && m_vAlignment.size() > i)
					horzAlign = (String) m_vAlignment.elementAt(i);
				else
				{
					horzAlign = getAlarmColumn(i).getHorzAlign();
					bUseColumnAlignment = getAlarmColumn(i).useColumnAlignment();
				}
				  
				drawTableText(g, stTitle, new Rectangle(iColLeft, top, nScaledColsize, m_iRowSize), 
							  getFontColor(), false, bUseColumnAlignment, horzAlign, null);
				
				iColLeft += nScaledColsize;
        	}
        	
			// Data rows start one row below the heading.
			top += m_iRowSize;
		}
		
		// Status line
		if (hasStatusLine())
			m_StatusLine.paint(g);

		//the rectangle for data rows
    	x = (int)(m_TableRect.x * ScaleXMul / ScaleXDiv + XOffset);
		y = (int)(m_TableRect.y  * ScaleYMul / ScaleYDiv + YOffset);
		x2 = (int)((m_TableRect.x + m_TableRect.width) * ScaleXMul / ScaleXDiv + XOffset);
    	y2 = (int)((m_TableRect.y + m_TableRect.height)  * ScaleYMul / ScaleYDiv + YOffset);
    	Rectangle scaledTableRect = new Rectangle(x, y, x2 -x,
   			y2 - y);
    	
       	// setClip replaces the element clip, limiting data rows to the table rectangle, which
       	// createStatusLine shrank to make room for the status line.
       	g.setClip(scaledTableRect.x, scaledTableRect.y,
	    	scaledTableRect.width - 2, scaledTableRect.height);
	  
    	int iCurLeft;

        // Draw ''real'' table rows
        for (int i = m_iFirstShownRow; i < m_iRowCount && i < m_iFirstShownRow + m_iShownRows; i++) 
        {
          	// Row i indexes m_ShownAlarms directly, so the numbers in the selection column are
          	// positions in the filtered, sorted list, starting at 0.
          	Alarm curAlarm = m_ShownAlarms.getAlarm(i);

			iCurLeft = left;
        	
        	//  Selection column
        	if (m_bFirstColumn && m_iShownCols > 0) 
        	{
        		// Draw first column with row numbers
            	g.setColor(GrayWindows);
          		drawUnscaledButton(g, iCurLeft+1, top, 39, m_iRowSize, false);  
          		
          		drawTableText(g, Integer.toString(i), 
          					  new Rectangle(iCurLeft, top, 40, m_iRowSize), 
          					  getFontColor(), true, false, null, null);
 
          		iCurLeft += 40;
        	}
        	  
           	// A selected alarm's background is replaced by m_cAlarmFillColor; the text color
           	// always comes from the alarm.
           	Color curTextColor = getCurrentTextColor(curAlarm);
           	Color curBgColor = getCurrentBGColor(curAlarm);
		   
           	if (m_iColumnCount > 0)
        	{
        		for (int j = m_iFirstShownCol; j < m_iColumnCount && j < m_iFirstShownCol + m_iShownCols; j++) 
          		{
            		g.setColor(curBgColor);
            		VisualAlarmTableColumn vatc = getAlarmColumn(j);

            		int iCorrValue = 0;
            		
            		// Shift the first shown column when there is no selection column
           			if (j == m_iFirstShownCol && !m_bFirstColumn)
           				iCorrValue = 2;

					int nScaledColsize = scaleXInt(vatc.getSize(), false);
					// With no selection column, the first shown column moves 2 pixels right and
					// loses 2 pixels of width. Example: a 100-pixel column is drawn from left+2
					// with width 98.
					int iWidth = nScaledColsize - iCorrValue;

            		iCurLeft += iCorrValue;

            		//  Text column
            		if (vatc.getType() != VisualAlarmTableColumn.ATC_BMP)
            		{
		        		// The background fills the full scaled width, not the corrected width.
		        		g.fillRect(iCurLeft, top, nScaledColsize, m_iRowSize);

            			String horzAlign = m_stTextHorzAlign;
						if (m_bUseColumnAlignment && m_vAlignment.size() > j)
							horzAlign = (String) m_vAlignment.elementAt(j);
						else
							horzAlign = vatc.getHorzAlign();	
            				
						// One space pads each side of the cell text.
						String stHelp = " "+ vatc.getTypeText(curAlarm) + " ";
						drawTableText(g, stHelp, 
									  new Rectangle(iCurLeft, top, iWidth, m_iRowSize), 
									  curTextColor, false, true, horzAlign, null);	
            		}
             		//	Color column
	            	else 
	           		{
	              		// Bitmap columns stretch the alarm's current image over the cell, or fill
	              		// it with the background color when there is no image.
	              		Image im = curAlarm.getCurrentImage();
		              	if (im != null)
		                	g.drawImage(im, iCurLeft, top, iWidth, m_iRowSize, null);
	              		else
		              		g.fillRect(iCurLeft, top, iWidth, m_iRowSize);
	            	}
						             			          		
	          		// cell lines
	          		g.setColor(Color.black);
	          		
	          		// Every cell gets a black frame; a selected alarm also gets an inner frame one
	          		// pixel in from top and bottom when m_bDrawSelectionFrame is set.
	          		g.drawRect(iCurLeft, top, iWidth, m_iRowSize);
			 
	        		// When row selection is possible, indicate selection in this way:
		  			if (isSelected(curAlarm.getAlarmID()) && m_bDrawSelectionFrame)
		          		g.drawRect(iCurLeft, top+1, iWidth, m_iRowSize-2);
					
          			iCurLeft += iWidth;
          		}
          		top += m_iRowSize;
        	}
    	}
      	// The saved clip is restored before the base class paints, so its drawing is not limited
      	// to the data area.
      	g.setClip(oldClip);
      	
      	super.paint(g, onlLayer, group, vUpdateRects);

      	int[] iX = new int[3];
        int[] iY = new int[3];
        // White line from near the bottom-left of the element up to the top of the table, then
        // across to 3 pixels short of the right edge.
        iX[0] = left + 1;
        iY[0] = scaledCurrentRect.y + scaledCurrentRect.height - 3; 
        iX[1] = left + 1;
        iY[1] = scaledTableRect.y + 1;
        iX[2] = right - 3;
        iY[2] = scaledTableRect.y + 1;
        g.setColor(Color.white);
        drawPolyline(g, iX, iY, 3);
       
       resetUpdateFlagFromPaint();
	}
		
	private Color getCurrentBGColor(Alarm alarm)
	{
		if (isSelected(alarm.getAlarmID()))
			return m_cAlarmFillColor;
		
		return alarm.getCurrentBGColor();
	}
	
	private Color getCurrentTextColor(Alarm alarm)
	{
		return alarm.getCurrentFGColor();
	}
		
	public void addColumn(String stColTitle, int iColSize, int iColType, String stTextHorzAlignCol, 
		String stTextVertAlignCol, boolean bUseColumnAlignment)
	{
		// The new column receives the current column count as its index.
		super.addColumn(new VisualAlarmTableColumn(stColTitle, iColSize, m_iColumnCount, this,
                                             iColType, stTextHorzAlignCol, stTextVertAlignCol, 
											 bUseColumnAlignment));
	}

	/**
	 * sort-ascending is parsed as a Boolean, so any value other than true, in any letter case,
	 * means false. The numeric attributes throw NumberFormatException on bad input. Font and
	 * alignment attributes reach the base class only when the font parameter was empty.
	 */
	public void setAttribute(String stName, String stValue)
	{
    	// A value of true builds the status line; any other value builds the variable monitor
    	// instead, and putExpression needs that monitor.
    	if(stName.equalsIgnoreCase("has-status-line"))
    	{
			if (stValue.equalsIgnoreCase("true"))
				createStatusLine();
			else
				createVarMonitor();
		}
		else if(stName.equalsIgnoreCase("sort-ascending"))
			m_bSortAscending = new Boolean(stValue).booleanValue();
		else if(stName.equalsIgnoreCase("sort-table-column"))
			m_iSortTableColumn = new Integer(stValue).intValue();
		else if(stName.equalsIgnoreCase("priority-from"))
			m_iPriorityFrom = new Integer(stValue).intValue();
		else if(stName.equalsIgnoreCase("priority-to"))
			m_iPriorityTo = new Integer(stValue).intValue();
		else if(stName.equalsIgnoreCase("alarm-class-id"))
			m_vecAlarmClasses.addElement(new Integer(stValue));
		else if (stName.equalsIgnoreCase("rect"))
            super.setAttribute(stName, stValue);
		else if (stName.equalsIgnoreCase("alarm-group"))
		{
   			// The path is trimmed before use, and the table registers with the alarm configuration
   			// each time this attribute arrives.
   			m_stAlarmGroup= stValue.trim();
			RenvaZa.getAlarmConfig().registerAlarmTable(this);
		}
		else if (!stName.equalsIgnoreCase("font-name") && !stName.equalsIgnoreCase("font-height") &&
				 !stName.equalsIgnoreCase("font-weight") && !stName.equalsIgnoreCase("font-char-set") &&
				 !stName.equalsIgnoreCase("font-italic") && !stName.equalsIgnoreCase("text-align-horz") && 
				 !stName.equalsIgnoreCase("text-align-vert"))
			super.setAttribute(stName, stValue);
		else if (!m_bFontFromParam)
			super.setAttribute(stName, stValue);
	}

	private void createVarMonitor()
	{
		m_StatusMonitor = new VisualAlarmTableVariableMonitor(this);
	}

	public void putExpression(String stExpression, Vector vExpr)
	{
		// Each named expression goes to the variable monitor under its event constant, so
		// has-status-line with a value other than true must come first; all other names go to the
		// base class.
		if(stExpression.equalsIgnoreCase("expr-commit-all"))
			m_StatusMonitor.setVariable(VisualAlarmTableVariableMonitor.EV_COMMITALL, vExpr);
		else if(stExpression.equalsIgnoreCase("expr-commit-selection"))
			m_StatusMonitor.setVariable(VisualAlarmTableVariableMonitor.EV_COMMITSEL, vExpr);
		else if(stExpression.equalsIgnoreCase("expr-history"))
			m_StatusMonitor.setVariable(VisualAlarmTableVariableMonitor.EV_HISTORY, vExpr);
		else if(stExpression.equalsIgnoreCase("expr-table-stop"))
			m_StatusMonitor.setVariable(VisualAlarmTableVariableMonitor.EV_STOP, vExpr);
		else if(stExpression.equalsIgnoreCase("expr-table-start"))
			m_StatusMonitor.setVariable(VisualAlarmTableVariableMonitor.EV_START, vExpr);
		else 
			super.putExpression(stExpression, vExpr);		
	}

	public AlarmGroup getAlarmGroup()
	{
  		return m_agAccess.getAlarmGroup();
	}
	
	protected boolean isSelected(int iNr)
	{
 		return UtilFunctions.IntVectorContainsInt(m_vecSelectedAlarms, iNr);
	}
	
	private boolean hasStatusLine()
	{
		return (m_StatusLine != null);
	}
		
	public void reactToStatusBar(int iEvent, boolean currentStatus)
	{
		// The stop and start buttons both toggle the live-update flag, while the variable events
		// below set it from the variable's state.
		switch (iEvent)
		{
			case StatusBarAlarm.BTN_COMMITSEL:
				acknowledgeAlarms(false);
				break;
			case StatusBarAlarm.BTN_COMMITALL:
				acknowledgeAlarms(true);
				break;
			case StatusBarAlarm.BTN_HISTORY:
				handleHistoryEvent(currentStatus);
				break;			
			case StatusBarAlarm.BTN_STOP:
			case StatusBarAlarm.BTN_START:
				m_bHistoryStart = !m_bHistoryStart;
				break;			
		}
	}
		
	public void reactToStatusVarChange(int iEvent, boolean bCurStatus)
	{
		switch (iEvent)
		{
			case VisualAlarmTableVariableMonitor.EV_COMMITSEL:
				acknowledgeAlarms(false);
				break;
			case VisualAlarmTableVariableMonitor.EV_COMMITALL:
				acknowledgeAlarms(true);
				break;
			case VisualAlarmTableVariableMonitor.EV_HISTORY:
				handleHistoryEvent(bCurStatus);
				break;
			case VisualAlarmTableVariableMonitor.EV_STOP:
				// EV_STOP true clears the flag; EV_START true sets it.
				m_bHistoryStart = !bCurStatus;
				break;
			case VisualAlarmTableVariableMonitor.EV_START:
				m_bHistoryStart = bCurStatus;
				break;
		}
	}
	
	
	private void handleHistoryEvent(boolean bActivated)
	{
	  	// Activation restarts paging and fills at once with live update on; deactivation empties
	  	// the history, so the table shows active alarms again.
	  	if (bActivated)
  		{
			m_lLastHistoryDate = 0;
			m_bHistoryEndReached = false;
			fillHistoryAlarms(true);
		}
  		else		
  			m_HistoryAlarms.clear();
  			
  		// Live update stays off after any history change until a start event.
  		m_bHistoryStart = false;
	}
				
	private void acknowledgeAlarms(boolean bAll)
	{
		AlarmGroup ag = getAlarmGroup();
		if (bAll)
			ag.acknowledgeAlarm(0, true);
		else
		{
			Enumeration myEnum = m_vecSelectedAlarms.elements();
			while (myEnum.hasMoreElements()) 
				ag.acknowledgeAlarm(((Integer)myEnum.nextElement()).intValue(), false);
		}

		ag.fillActiveAlarms();
	}

	/**
	 * Start time of the last request for older history.
	 */
	private long m_lLastHistoryDate = 0;
	
	private void fillHistoryAlarms(boolean bUpdate)
	{
		// Needs a group; with no database nothing is loaded.
		Database db = m_agAccess.getAlarmGroup().getDatabase();
		
		if (db != null)
		{
			// Load some history alarms
			if (!m_bHistoryEndReached)
			{
				// The list is newest first, so its last entry is the oldest, and the next batch
				// starts 1 ms before it. Example: an oldest entry at 5000 ms asks from 4999.
				if (m_HistoryAlarms.getCount() == 0)
					m_lLastHistoryDate = System.currentTimeMillis();
				else
					// Don't load same alarm twice!
					m_lLastHistoryDate = m_HistoryAlarms.getAlarm(m_HistoryAlarms.getCount() - 1).getDate().getTime() - 1;

				// Asks for a batch of 20 from that time; an empty batch marks the end, so later
				// fills skip this paging.
				Vector vStrings = db.load(m_lLastHistoryDate, 20, false);	

				if (vStrings.size() == 0)
					m_bHistoryEndReached = true;
			
				for (int i = 0; i < vStrings.size(); i++)
				{
					PassiveAlarm pa = new PassiveAlarm();
					pa.parseStoredString((String)vStrings.elementAt(i));
					
					// An entry is appended only if it is strictly older than the current last
					// entry, which keeps the list newest first with no repeated timestamps.
					if (m_HistoryAlarms.getCount() == 0 ||
				  		pa.getDate().getTime() < m_HistoryAlarms.getAlarm(m_HistoryAlarms.getCount() - 1).getDate().getTime())
						m_HistoryAlarms.addAlarm(pa);
				}
			}
			
			// check whether there are some new alarms
			if (bUpdate)
			{
				long lTime = 0; 
	
				lTime = System.currentTimeMillis();
				// Fetches the batch from the current time to look for entries newer than the head.
				Vector vStrings = db.load(lTime, 20, false);
			
				// An entry goes in only when it is newer than the current head, so each insert at
				// index 0 keeps the list newest first; nothing is added to an empty list here.
				for (int i = vStrings.size() - 1; i >= 0; i--)
				{
					PassiveAlarm pa = new PassiveAlarm();
					pa.parseStoredString((String)vStrings.elementAt(i));
					
					if (m_HistoryAlarms.getCount() > 0 && 
						pa.getDate().getTime() > m_HistoryAlarms.getAlarm(0).getDate().getTime())
						m_HistoryAlarms.insertAlarmAt(pa, 0);
				}
			}
		}
	}
	
	public boolean isMoved(int x, int y, int xOrg, int yOrg, RenvaZa renvaZa)
	{
		// Tooltips depend on a global setting; returning true means the pointer is over this
		// element.
		if (!RenvaZa.getInstance().GetSupportTooltipsInAlarmTable())
			return false;
			
		if (isInputDisabled())
			return false;
		
		if (getAlarmGroup() == null)
			return false;
			
		if (elementContains(x, y))
		{
			String stToolTip = "";
			int nWidth = 0;
			
			if (!hasStatusLine() || !m_StatusLine.isMouseTarget(x, y))
			{
				// findClickedCell gets the pixel values and leaves a row and column that are then
				// offset by the first shown row and column.
				MyInt selRow = new MyInt(y);
				MyInt selCol = new MyInt(x);

				if (findClickedCell(selCol, selRow))
				{
					int iAlarmNr = selRow.getValue() + m_iFirstShownRow;
					int iAlarmCol = selCol.getValue() + m_iFirstShownCol;
					
					if (iAlarmNr >= 0 && iAlarmCol >= 0)
					{
						Alarm alarm = m_ShownAlarms.getAlarm(iAlarmNr);
						VisualAlarmTableColumn vatc = getAlarmColumn(iAlarmCol);
						
						if ((alarm != null) && (vatc != null))
						{
							stToolTip = vatc.getTypeText(alarm);
							// The tooltip width is the column's unscaled size.
							nWidth = vatc.getSize();
						}
					}
				}
			}
			if ( (stToolTip != null) && (stToolTip.length() > 0) )
			{
				// A tooltip owned by this table is closed before a new one opens 20 pixels right
				// of and below the original pointer position.
				if (toolTip.isMe(this))
					toolTip.dispose();

				toolTip.init(stToolTip, new Point(xOrg + 20, yOrg + 20), this, nWidth);
			}
			else
				toolTip.dispose();
				
			return true;
		}
		
		if (toolTip != null && toolTip.isMe(this))
			toolTip.dispose();
		
		return false;
	}
	
	public boolean handleMouseOnline(RenvaZa renvaZa, int iMessage, int x, int y, String stInitText)
	{
		if (isInputDisabled())
			return false;
		
		if (getAlarmGroup() == null)
			return false;
			
		boolean bRet = false;
		
		// The status line gets the event first whenever it covers the point.
		if (hasStatusLine() && m_StatusLine.isMouseTarget(x, y))
			bRet = m_StatusLine.handleMouse(iMessage, x, y);
		else
		{
			switch(iMessage)
			{
   				case 0:
      				bRet = bRet || super.handleMouseOnline(renvaZa, iMessage, x, y, stInitText);
      				break;
   				case 1:
      				bRet = bRet || super.handleMouseOnline(renvaZa, iMessage, x, y, stInitText);
      				break;
   				case 2:
					// Message 2 toggles the selection of the alarm at that row; it is ignored
					// while history is shown, so only active alarms can be selected.
					if (hasHistoryAlarms())
						break;
      				MyInt selRow = new MyInt(y);
      				MyInt selCol = new MyInt(x);
      				if (!findClickedCell(selCol ,selRow))
						// Don't handle this event in alarm list, if clicked pixel is outside of alarm list
						return super.handleMouseOnline(renvaZa, iMessage, x, y, stInitText);
					int iClickedAlarmNr = selRow.getValue()+m_iFirstShownRow;

					Alarm clickedAlarm = m_ShownAlarms.getAlarm(iClickedAlarmNr);
					if (clickedAlarm != null)
					{
   						Integer iAlarmID = new Integer(clickedAlarm.getAlarmID());
    					if (isSelected(iAlarmID.intValue()))
        					m_vecSelectedAlarms.removeElement(iAlarmID);
    	 				else 
        					m_vecSelectedAlarms.addElement(iAlarmID);
 	    				bRet = true;
					}
      				break;		
			}
  		}
  		// Any handled event invalidates the element so that it repaints.
  		if (bRet)
  			invalidate();
  			
	 	return bRet;
	}

	protected int getSubElementCountForKeyboardInput()
	{
		// Keyboard sub-elements count the slider parts first, then the status-line rectangles.
		int iCount = getSliderSubElementCount();
		
		if (m_StatusLine != null)
			iCount += m_StatusLine.getKeyboardSelectableRectCount();
			
		return iCount;
	}

	protected Rectangle getSubSelectionRect(int iIndex)
	{
		int iSliderCount = getSliderSubElementCount();
		
		// Example: with 2 slider parts and a status line, index 3 maps to status-line rectangle 1;
		// without a status line the result is null.
		if (iIndex < iSliderCount)
			return getSliderSubElementRectangle(iIndex);
	
		iIndex -= iSliderCount;
		
		if (m_StatusLine != null)
			return m_StatusLine.getKeyboardSelectableRect(iIndex);
		else
			return null;
	}

	/**
	 * Built only when has-status-line is not true; paint checks it on each repaint and
	 * putExpression feeds it.
	 */
	private VisualAlarmTableVariableMonitor m_StatusMonitor;
  }
