/*
 * A trend chart element that draws axes, scales, grid lines, variable curves and an optional
 * history slider inside its rectangle, and fills per-variable value stores from a database through
 * a background TrendHistoryLoader. Configuration arrives as named groups: a group name toggles a
 * flag, and later attributes and expressions go to the sub-object whose flag is open. The first
 * qualifying paint clears the online buffers and starts a loader at the current time.
 * changeHistory starts a loader for a shifted start time into the history stores.
 * loadHistoryEntries, which receives the loader, parses semicolon-separated records whose first
 * field is a millisecond timestamp and writes their values into either store.
 */
package renvaza.visual;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Shape;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.VisualList;
import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;
import renvaza.util.MyInt;
import renvaza.util.TrendHistoryLoader;
import renvaza.visual.database.Database;
import renvaza.visual.database.PLCDatabase;

public class VisualTrend extends VisualRectElem
{
	/**
	 * Tick lengths used by paint when sizing the scales: SCALE_LARGE is added to both scale sizes,
	 * SCALE_SMALL only to the vertical one.
	 */
	public static final int SCALE_SMALL=5;
	public static final int SCALE_LARGE=10;
	public static final boolean ONLINE=false;
	public static final boolean HISTORY=true;
	public static final boolean RIGHT_TO_LEFT=false;
	public static final boolean LEFT_TO_RIGHT=true;
	
	/**
	 * Set by the curve-type, adjustment-type and record-type attributes, where only the exact
	 * value "1" gives true; the constructor starts all three as true.
	 */
	protected boolean m_bCurveType;
	protected boolean m_bAdjustmentType;
	protected boolean m_bRecordType;

	protected TrendHAxis       m_TrendHAxis;						// horizontal axis with time unit
	protected TrendVAxis       m_TrendVAxis;						// vertical axis with number axes
	protected TrendCurve      m_TrendCurve;						// the type (line,record, etc.)
	protected VarInfoList      m_VarInfoList;						// list of TrendVarInfos

	private Database            m_Database = null;			    // database layer 
	protected TrendModification m_TrendModification;				// shifting of window
	protected TrendWorldCoord m_TrendWorldCoord;					// world coordinates
	protected HistoryReader m_HistoryReader = null;					// time selector for history file
	private int m_iDatabaseType=Database.DB_PLC;
	/**
	 * Set when changeHistory starts a history load; cleared when the start time falls outside the
	 * valid range or a starting load gets fewer than two records.
	 */
	private boolean m_bReadFromHistory=false;									// set while history values are displayed
	// used to determine which object should be set
	private boolean m_bHAxis=false;
	private boolean m_bVAxis=false;
	private boolean m_bCurve=false;
	private boolean m_bVarInfoList=false;
	private boolean m_bDatabase=false;
	// size of the horizontal and vertical scales
	private int m_nTrendHScaleSize=0;
	private int m_nTrendVScaleSize=0;
	/**
	 * Cleared once the initial buffer load has been started, so paint starts that load only once.
	 */
	private boolean m_bFirstPaint=true;
	/**
	 * Zero means online mode; otherwise it is the history start in milliseconds, moved by
	 * changeHistory.
	 */
	private long m_lBeginningTimeOfHistory;
	private boolean m_bLoadingHistory;
	private boolean m_bLoadingBuffer;
	private TrendHistoryLoader m_TrendHistoryLoader=null;
	
	public VisualTrend(VisualList visuList)
	{
		super(visuList);
		m_bAdjustmentType=true;
		m_bCurveType=true;
		m_bRecordType=true;
		
		m_TrendHAxis = new TrendHAxis();
		m_TrendVAxis = new TrendVAxis();

		m_TrendCurve = new TrendCurve();

		m_VarInfoList = new VarInfoList(this);
		m_TrendWorldCoord = new TrendWorldCoord();
		m_TrendModification = new TrendModification();
		m_lBeginningTimeOfHistory=0;
		m_bFirstPaint=true;
	}
	
	/**
	 * Uses the default locale and time zone.
	 */
	private String getTime(long lTime)
	{
		SimpleDateFormat sdf=new SimpleDateFormat("EE MMM d yyyy HH:mm:ss");
		return sdf.format(new Date(lTime));
	}
	
	public Database getDatabase()
	{
		return m_Database;
	}
	
	public boolean useHistory()
	{
		return m_bReadFromHistory;
	}
	
	public int getTrendHScaleSize()
	{
		return m_nTrendHScaleSize;
	}
	
	public int getTrendVScaleSize()
	{
		return m_nTrendVScaleSize;
	}
	
	public long getBeginningTimeOfHistory()
	{
		return m_lBeginningTimeOfHistory;
	}
	
	public boolean getLoadingOfHistory()
	{
		return m_bLoadingHistory;
	}
	
	public boolean getLoadingOfBuffer()
	{
		return m_bLoadingBuffer;
	}
	
	public void setLoadingOfHistoryFinished()
	{
		m_bLoadingHistory=false;
	}
	
	/**
	 * Each variable's buffer is reverted and its write pointer reset to 0 before the loading flag
	 * is cleared.
	 */
	public void setLoadingOfBufferFinished()
	{
		int nValues=m_VarInfoList.getSize();
		for(int i=0;i<nValues;i++)
		{
			m_VarInfoList.getVarInfo(i).getBuffer().revert();
			m_VarInfoList.getVarInfo(i).getBuffer().setWritePointer(0);
		}
		m_bLoadingBuffer=false;
	}
	
	public boolean isLoadingBuffer()
	{
	    return m_bLoadingBuffer;
	}
	
	public boolean getAdjustmentType()
	{
		return m_bAdjustmentType;
	}
	
	public boolean getRecordType()
	{
		return m_bRecordType;
	}
	
	public TrendVAxis getTrendVAxis()
	{
		return m_TrendVAxis;
	}
	
	public TrendHAxis getTrendHAxis()
	{
		return m_TrendHAxis;
	}
	
	public TrendWorldCoord getTrendWorldCoord()
	{
		return m_TrendWorldCoord;
	}
	
	public TrendModification getTrendModification()
	{
		return m_TrendModification;
	}
	
	public HistoryReader getHistoryReader()
	{
		return m_HistoryReader;
	}
	
	public TrendCurve getTrendCurve()
	{
		return m_TrendCurve;
	}

	/**
	 * Starts the variable list timer and registers every variable with the online layer; a
	 * HistoryReader exists only when the list has slider variables, and paint and the mouse
	 * handlers skip it otherwise.
	 */
	public void visuLoaded()
	{
		m_VarInfoList.startTimer();
		for(int j=0;j<m_VarInfoList.getSize();j++)
			m_VarInfoList.getVarInfo(j).registerVariable(RenvaZa.getOnlineLayer());
		if(m_VarInfoList.hasSliderVars() )		// only slider variable
			m_HistoryReader = new HistoryReader(this);
	}

	public void visuUnloaded()
	{
		if(m_HistoryReader!=null) m_HistoryReader = null;
	}

	/**
	 * Besides toggling its own flag, a group name is itself forwarded to the first open group,
	 * which can be the group that was just opened. The first database group creates the PLC
	 * database, so later database attributes and expressions have a target; the database itself
	 * never gets start attributes.
	 */
	public void setStartAttribute(String stName, String stValue)
	{
		if (stName.equalsIgnoreCase("horizontal-axis"))
			m_bHAxis=!m_bHAxis;
		else if (stName.equalsIgnoreCase("vertical-axis"))
			m_bVAxis=!m_bVAxis;
		else if (stName.equalsIgnoreCase("curve"))
			m_bCurve=!m_bCurve;
		else if (stName.equalsIgnoreCase("variable-info-list"))
			m_bVarInfoList=!m_bVarInfoList;
		else if (stName.equalsIgnoreCase("database"))
		{
			if(m_Database==null)
				m_Database=new PLCDatabase(Database.FSDB_TREND);
			m_bDatabase=!m_bDatabase;
		}
		
		if (m_bHAxis)
			m_TrendHAxis.setStartAttribute(stName);
		else if (m_bVAxis)
			m_TrendVAxis.setStartAttribute(stName);
		else if (m_bCurve)
			m_TrendCurve.setStartAttribute(stName);
		else if (m_bVarInfoList)
			m_VarInfoList.setStartAttribute(stName);
	}
	
	/**
	 * Group names toggle the same flags as in setStartAttribute. Any other pair goes to the first
	 * open group, and only when none is open are the trend's own type attributes or the superclass
	 * handled.
	 */
	public void setAttribute(String stName, String stValue)
	{
		if (stName.equalsIgnoreCase("horizontal-axis"))
			m_bHAxis=!m_bHAxis;
		else if (stName.equalsIgnoreCase("vertical-axis"))
			m_bVAxis=!m_bVAxis;
		else if (stName.equalsIgnoreCase("curve"))
			m_bCurve=!m_bCurve;
		else if (stName.equalsIgnoreCase("variable-info-list"))
			m_bVarInfoList=!m_bVarInfoList;
		else if (stName.equalsIgnoreCase("database"))
			// structure has to have been set prior
			m_bDatabase=!m_bDatabase;
		else if (m_bHAxis)
			m_TrendHAxis.setAttribute(stName, stValue);
		else if (m_bVAxis)
			m_TrendVAxis.setAttribute(stName, stValue);
		else if (m_bCurve)
			m_TrendCurve.setAttribute(stName, stValue);
		else if (m_bVarInfoList)
			m_VarInfoList.setAttribute(stName, stValue);
		else if (m_bDatabase)
			m_Database.setAttribute(stName,stValue);
		else if (stName.equalsIgnoreCase("curve-type"))
			m_bCurveType = stValue.equals("1");
		else if (stName.equalsIgnoreCase("adjustment-type"))
			m_bAdjustmentType = stValue.equals("1");
		else if (stName.equalsIgnoreCase("record-type"))
			m_bRecordType = stValue.equals("1");
		else super.setAttribute(stName, stValue);
	}

	/**
	 * Expressions reach only the axes, the variable list or the database; the curve gets none, and
	 * with no group open the expression is dropped.
	 */
	public void setCurrentExpression(String stExpr, Vector vExpr)
	{
		if (m_bHAxis)
			m_TrendHAxis.setCurrentExpression(stExpr, vExpr);
		else if (m_bVAxis)
			m_TrendVAxis.setCurrentExpression(stExpr, vExpr);
		else if (m_bVarInfoList)
			m_VarInfoList.setCurrentExpression(stExpr, vExpr);
		else if (m_bDatabase)
			m_Database.setCurrentExpression(stExpr,vExpr);
	}
    
	public void paint(Graphics g, OnlineLayer onlineLayer, VisualGroup vc, Vector insideElemRects)
	{
		// Outside a group the element updates its own colors and transform; inside one, moveElem
		// applies the group's offset instead.
		if (vc == null)
			setCurrentColors(onlineLayer);
		if (m_bVisible)
		{
			if (vc == null) 					// not in a group
				moveAndTransformElem();
			else							// in a group, take offset into account
				moveElem(vc);
			if (m_bHasInsideColor)
			{
				g.setColor(m_cCurrentFillColor);
				fillRect(g, m_currentRect.x, m_currentRect.y, (m_currentRect.width-1), (m_currentRect.height-1));
			}
			if (m_bHasFrameColor)
			{
				g.setColor(m_cCurrentFrameColor);
				drawRect(g, m_currentRect.x, m_currentRect.y, (m_currentRect.width-1), (m_currentRect.height-1));
			}
			g.setColor(new Color(0,0,0));

			m_TrendVAxis.init(g,m_TrendModification,this);
			m_TrendHAxis.init(g,m_TrendModification,this);
		
			Dimension sizeH=m_TrendHAxis.getLabelDimension();
			Dimension sizeV=m_TrendVAxis.getLabelDimension();

			// Example: a label height of 12 gives 10+12+2 = 24 pixels, and a second line for time
			// and date adds another 14, giving 38.
			m_nTrendHScaleSize=SCALE_LARGE+sizeH.height+2;
			if(m_TrendHAxis.hasTimeAndDate())
				m_nTrendHScaleSize+=sizeH.height+2;
			
			// Example: a label width of 30 gives 10+30+5 = 45 pixels.
			m_nTrendVScaleSize=SCALE_LARGE+sizeV.width+SCALE_SMALL;
				
			m_TrendVAxis.drawSymbolBar(g, this);
			m_TrendHAxis.drawSymbolBar(g, this); 
						
			// The previous clip is saved here and restored after the slider, so scales, lines,
			// curves and slider stay within the element rectangle.
			Shape clip = g.getClip();
			g.setClip(m_currentRect.x, m_currentRect.y, m_currentRect.width, m_currentRect.height);
			// Runs after the scale sizes are stored, because the axes receive this element and can
			// read those sizes through the getters.
			m_TrendVAxis.calculateCurrentRect(this);
			m_TrendHAxis.calculateCurrentRect(this);
						
			m_TrendHAxis.paintScale(g,this);
			m_TrendVAxis.paintScale(g,this);
			m_TrendHAxis.paintLines(g,this);
			m_TrendVAxis.paintLines(g,this);
						
			g.setColor(new Color(0,0,0));
			g.drawRect(m_currentRect.x,m_currentRect.y,m_currentRect.width,m_currentRect.height);
						
			m_TrendHAxis.paint(g,this);
			m_TrendVAxis.paint(g,this);
						
			// Curves are drawn after the axes and frame, so they appear on top of the grid.
			m_VarInfoList.paint(g);
			
			if (m_HistoryReader != null)
			{
				m_HistoryReader.setExtension(m_currentRect);
				m_HistoryReader.paint(g);
			}
			g.setClip(clip);
		}
		
		// Runs even when the element is invisible, and so does the initial load check below.
		resetUpdateFlagFromPaint();
		if(m_bFirstPaint && m_Database!=null && m_VarInfoList.getSize()>0 && !m_bLoadingBuffer)
		{
			int nValues=m_VarInfoList.getSize();
			for(int i=0;i<nValues;i++)
				m_VarInfoList.getVarInfo(i).getBuffer().clear();
			// One slot per accuracy step plus one for the end point; for example, a scale length
			// of 60000 and an accuracy of 1000 give 61.
			int nSize=m_TrendHAxis.getScaleLength()/m_TrendHAxis.getAccuracy()+1;
			m_TrendHistoryLoader=new TrendHistoryLoader(this,nSize,false,System.currentTimeMillis());
			m_TrendHistoryLoader.start();
			m_bLoadingBuffer=true;
			m_bFirstPaint=false;
		}
	}
	public boolean isUpdateElement()
	{
		return true;
	}
	
	/**
	 * Tests against m_rect, not the transformed m_currentRect used for painting.
	 */
	public boolean isClicked(int xLog, int yLog)
	{
		return m_rect.contains(xLog, yLog);
	}
    
	/**
	 * Only the history slider reacts to movement; the result is always false.
	 */
	public boolean isMoved(int nXLog, int nYLog, RenvaZa renvaZa)
	{
		if (m_HistoryReader != null && m_HistoryReader.isMoved(nXLog, nYLog))
			invalidate();
		return false;
	}

	public boolean isDragged(int nXLog, int nYLog, RenvaZa renvaZa)
	{
		if (m_HistoryReader != null && m_HistoryReader.isMoved(nXLog, nYLog))
			invalidate();
		return false;
	}

	/**
	 * Message 0 is a press and 1 a release for the slider. Both axes get every message. One
	 * repaint is requested if any handler reports a change, and the method always returns true.
	 */
	public boolean handleMouseOnline(RenvaZa renvaZa, int nMessage, int nXLog, int nYLog, final String stInitText)
	{
		boolean bInvalidate = false;
		if (m_HistoryReader != null)
		{
			switch (nMessage)
			{
				case 0:		// pressed
				    m_HistoryReader.isClicked(nXLog, nYLog);
					break;
				case 1:		// released
					if(m_HistoryReader.isReleased(nXLog, nYLog))
						bInvalidate=true;
					break;
			}
		}
		if(m_TrendHAxis.handleMouseOnline(renvaZa,nMessage,nXLog,nYLog,this))
			bInvalidate=true;
		if(m_TrendVAxis.handleMouseOnline(renvaZa,nMessage,nXLog,nYLog,this))
			bInvalidate=true;	
		
		if(bInvalidate) invalidate();
		return true;
	}
	
	/**
	 * Both branches compute the same straight line through the two points. Example: (1000, 2) and
	 * (2000, 6) at 1500 give 2+4*500/1000 = 4; swapping the values, 2+4*(2000-1500)/1000 = 4.
	 * Equal dates divide by zero and give a non-finite result.
	 */
	private double getInterpolation(long prevDate, long nextDate, long lTimeWanted,
	double prevValue, double nextValue)
	{
		
		if(prevValue<nextValue)
		{
			double yDiff=nextValue-prevValue;
			double xDiff=nextDate-prevDate;			
			return prevValue+yDiff*(lTimeWanted-prevDate)/xDiff;
		}
		else
		{
			double yDiff=prevValue-nextValue;
			double xDiff=nextDate-prevDate;
			return nextValue+yDiff*(nextDate-lTimeWanted)/xDiff;
		}
	}
	
	/**
	 * Parses both neighbouring records and fills values with one interpolated entry per variable
	 * slot.
	 */
	private void CalculateInterpolatedPoints(long lTimeWanted,String stPrev,String stNext,double[] values,int length)
	{
		double[] prevValues=new double[length];
		double[] nextValues=new double[length];
		long prevDate=GetDateFromString(stPrev);
		long nextDate=GetDateFromString(stNext);
		GetValuesFromString(stPrev,prevValues,length);
		GetValuesFromString(stNext,nextValues,length);
		for(int i=0;i<length;i++)
			values[i]=getInterpolation(prevDate,nextDate,lTimeWanted,prevValues[i],nextValues[i]);
	}
	
	/**
	 * The timestamp is the text before the first ';'. Without a ';' substring throws, and
	 * non-numeric text throws NumberFormatException.
	 */
	private long GetDateFromString(String st)
	{
		return new Long(st.substring(0, st.indexOf(';'))).longValue();
	}
	
	/**
	 * The second field decides where values start. If it begins with a digit, it and the third
	 * field are skipped, and values are every second field from the fifth on: "5000;1;2;3;4;5;6"
	 * gives 4 and 6. Otherwise values are every second field from the third on: "5000;x;7;s;8"
	 * gives 7 and 8. The first two reads are outside the try, so a record with fewer than two
	 * fields throws.
	 */
	private void GetValuesFromString(String st,double[] values,int length)
	{
		StringTokenizer strTok=new StringTokenizer(st,";");
		String stHelp;
		boolean bIgnore=false;
		
		strTok.nextToken(); // getDate
		stHelp=strTok.nextToken();
		if(stHelp.charAt(0)>='0' && stHelp.charAt(0)<='9')
			// rewind (there is no "last-hour-value"
			strTok.nextToken();
		else
			// don't rewind
			bIgnore=true;
		
		for(int iWritePos=0;iWritePos<length;iWritePos++)
		{
			try{
				if(!bIgnore)
					strTok.nextToken();		// don't use the value
				else
					bIgnore=false;
				// Missing tokens and a token that fails to parse give 0.0, so no entry keeps
				// the previous record's value.
				if(strTok.hasMoreTokens())	// valid token
					values[iWritePos]=new Double(strTok.nextToken()).doubleValue();
				else						// no more valid tokens, but don't give an exception	
					values[iWritePos]=0.0;
			}
			catch(Exception ex){values[iWritePos]=0.0;}
		}
	}
	
	/**
	 * Scans forward from the current iPrevPos for the first adjacent pair whose timestamps enclose
	 * lTimeWanted, ends included; if none does, both positions stay unchanged.
	 */
	private void GetPrevNextPosition(Vector vRecords,long lTimeWanted,MyInt iPrevPos,MyInt iNextPos)
	{
		long lPrevDate,lNextDate;
		for(int iPos=iPrevPos.getValue();iPos<vRecords.size()-1;iPos++)
		{
			lPrevDate=GetDateFromString((String)vRecords.elementAt(iPos));
			lNextDate=GetDateFromString((String)vRecords.elementAt(iPos+1));
			if(lPrevDate<=lTimeWanted && lNextDate>=lTimeWanted)
			{
				iPrevPos.setValue(iPos);
				iNextPos.setValue(iPos+1);
				return;
			}
		}
	}
	
	public int loadHistoryEntries(TrendHistoryLoader loader,boolean bHistoryBuffer,
		boolean bStart,long ulStart,int nSize,long lLength)
	{
		// loads the records from the database and writes them into the history or the buffer
		getTime(ulStart);
		Vector vRecords=m_Database.load(ulStart,nSize,true);
		// Returns the raw count here, so the caller sees 0 or 1; only a starting load falls back
		// to online mode.
		if(vRecords.size()<2)
		{
			if(bStart)
			{
				// too few records received, reset the history mode
				m_lBeginningTimeOfHistory=0;
				m_bReadFromHistory=false;
			}	
			return vRecords.size();
		}
		
		// drop entries newer than the start time
		while(vRecords.size()>0 && GetDateFromString((String)vRecords.elementAt(0))>ulStart)
			vRecords.remove(0);
		
		// The last record left after the newer records are dropped gives the loader its last
		// history time.
		if(vRecords.size()==0) return 0;
		
		String stLastEntry=(String)vRecords.elementAt(vRecords.size()-1);
		long lLastHistoryTime=GetDateFromString(stLastEntry);
		loader.setLastHistoryTime(lLastHistoryTime);
		
		int nValues=m_VarInfoList.getSize();
		double[] values=new double[nValues];
		int nWritePointer=0;

		int nLoadedRecords=loader.getLoadedRecords();
		// set the new write pointer, because there might be leftover values from the last
		// loading-cycle. 
		for(int i=0;i<nValues;i++)
		{
			if(bHistoryBuffer)
				m_VarInfoList.getVarInfo(i).getHistory().setWritePointer(nLoadedRecords);
			else
				m_VarInfoList.getVarInfo(i).getBuffer().setWritePointer(nLoadedRecords);
		}
		// The pointer is raised before the bound check, so with nSize 61 and no earlier records,
		// at most 60 records are written and the 61st breaks the loop. The loaded count below
		// still adds every record left after trimming.
		nWritePointer=loader.getLoadedRecords();
		long date=0;
		for(int i=0;i<vRecords.size();i++)
		{
			date=GetDateFromString((String)vRecords.elementAt(i));
			GetValuesFromString((String)vRecords.elementAt(i),values,nValues);
			nWritePointer++;
			if(nWritePointer>=nSize)
				break;	
			for(int j=0;j<nValues;j++)
			{
				if(bHistoryBuffer)
					m_VarInfoList.getVarInfo(j).getHistory().writeValue(values[j],date);
				else
					m_VarInfoList.getVarInfo(j).getBuffer().writeValue(values[j],date);
			}
		}
		loader.setLoadedRecords(nLoadedRecords+vRecords.size());

		int i,j;
		// Example: a length of 60000 over 61 slots gives a step of 983 by integer division. If
		// only 10 slots were filled, 51 zero entries follow, timed from the last record's date
		// downward in 983 ms steps.
		long ulDiff=lLength/nSize;
		if(nWritePointer<nSize)
		{
			for(i=nWritePointer;i<nSize;i++)
			{
				for(j=0;j<nValues;j++)
				{
					// fill the missing values with zero; the timestamp is lowered by
					// (i-nWritePointer) times the length of the timestep of the scale (=ulDiff)
					if(bHistoryBuffer)
						m_VarInfoList.getVarInfo(j).getHistory().writeValue(0.0,date-(i-nWritePointer)*ulDiff);
					else
						m_VarInfoList.getVarInfo(j).getBuffer().writeValue(0.0,date-(i-nWritePointer)*ulDiff);
				}
			}
		}
		// Counts the records left after trimming, not only the ones written.
		return vRecords.size();
	}
	
	/**
	 * Returns false when there is no database or no variables, when the new start lies outside the
	 * valid range, or when bForceEnd forces online mode. Returns true when a history load is
	 * already running (nothing shifts then) or a new one starts.
	 */
	public boolean changeHistory(long OffsetChange,boolean bForceEnd)
	{
		// shifts the beginning of the history by OffsetChange and starts loading it
		if(m_Database==null) return false;
		
		if(m_VarInfoList.getSize()<=0) return false;
		
		int nSize=m_TrendHAxis.getScaleLength()/m_TrendHAxis.getAccuracy()+1;
		
		// finish a loader that is still running
		if(m_TrendHistoryLoader!=null)
			m_TrendHistoryLoader.setLoadedFinished();
		
		if(m_bLoadingHistory) return true;
		
		int lLength=m_TrendHAxis.getScaleLength();
		// When the scale length is below the accuracy, nSize-1 is 0 and this division throws
		// ArithmeticException.
		int iStep=lLength/(nSize-1);
		
		long lCurrentDate=System.currentTimeMillis();
		
		// the to be calculated new time:
		if(m_lBeginningTimeOfHistory!=0)
			m_lBeginningTimeOfHistory+=OffsetChange;
		else
			m_lBeginningTimeOfHistory=lCurrentDate;
		
		// forced return to online mode
		if(bForceEnd)
			m_lBeginningTimeOfHistory=0;
			
		// Example: a start one hour back moved forward by two hours lies in the future, so the
		// trend returns to online mode.
		if(m_lBeginningTimeOfHistory<=0 || m_lBeginningTimeOfHistory>lCurrentDate)
		{
			m_lBeginningTimeOfHistory=0;
			m_bReadFromHistory=false;		// do not use history
			return false;
		}
		
		int nValues=m_VarInfoList.getSize();
		for(int i=0;i<nValues;i++)
			m_VarInfoList.getVarInfo(i).getHistory().clear();	
		
		// The true flag and the shifted start time distinguish this load from the buffer load in
		// paint, which passes false and the current time.
		m_TrendHistoryLoader=new TrendHistoryLoader(this,nSize,true,m_lBeginningTimeOfHistory);
		m_TrendHistoryLoader.start();
		m_bLoadingHistory=true;
		m_bReadFromHistory=true;
		return true;
	}
	
	/**
	 * The axes, curve and database are shared with the original, not copied. The variable list is
	 * cloned with the new trend as its owner. Loading and history state start from the
	 * constructor's defaults.
	 */
	public Object clone()
	{
		VisualTrend tmp = new VisualTrend(null);
		tmp.m_bCurveType = m_bCurveType;
		tmp.m_bAdjustmentType = m_bAdjustmentType;
		tmp.m_bRecordType = m_bRecordType;
	   
		if (m_TrendHAxis != null)
			tmp.m_TrendHAxis = m_TrendHAxis;
		if (m_TrendVAxis != null)
		 	tmp.m_TrendVAxis = m_TrendVAxis;
		if (m_TrendCurve != null)			
		  	tmp.m_TrendCurve = m_TrendCurve;
		if (m_VarInfoList != null)
			tmp.m_VarInfoList = (VarInfoList)m_VarInfoList.clone(tmp);		// pointer to Trend required
		if (m_Database != null)								// database
			tmp.m_Database=m_Database;
		cloneVisualRectElem(tmp);
		cloneVisualElem(tmp);
		return tmp;
	}

}//end class
