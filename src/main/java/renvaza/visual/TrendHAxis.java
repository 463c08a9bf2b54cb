package renvaza.visual;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.SimpleDateFormat;
import java.util.Date;

import renvaza.RenvaZa;
import renvaza.util.UtilFunctions;

/** <h1><code>TrendHAxis</code> Class</h1>
*	
* This class is derived from <code>Trend Axis</code> class. It represents horizontal axis for TREND component
*
*/
public class TrendHAxis extends TrendAxis {

	protected String m_stTimeFormat;	/**<format for time> */
	protected String m_stDateFormat;	/**<format for date> */
	protected boolean m_bTime;					/**<is time included in the label> */
	protected boolean m_bDate;					/**<is date included in the label> */
	protected int m_nAccuracy;					/**<when data for the label should be snapshot> */ 
	private int m_nScaleLength;					/**<length of the scale> */
	protected int m_nDivisions;					/**<length of one division in scale> */
	protected int m_nSubDivisions;				/**<length of one subdivision in scale> */
	private long m_lLastOffset = 0;					/**<used for managing scroll bar> */
	
/** <h3>Constructor</h3>
*
* Constructs TrendHAxis object
*/	
	public TrendHAxis() {
		m_dLabel = new Dimension(0,0);
	}

/** <h3>Calculate Label Dimension</h3>
*
* Determines the dimension of the label
*
*	@param g is the graphics context
*/	
	public void calculateLabelDimension(Graphics g) {
		// The current time is only a sample for measuring the formatted width. The labels
		// themselves use other times.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter;
		String stTime = "";
		String stDate = "";

		if (m_bDate) {
			formatter = new SimpleDateFormat(m_stDateFormat);
			stDate = formatter.format(date); 
		}
		if (m_bTime) {
			formatter = new SimpleDateFormat(m_stTimeFormat);
			stTime = formatter.format(date); 
		}
	
		g.setFont(m_fFont);
		FontMetrics fm = g.getFontMetrics();
		 // Width is the wider of the date and time strings plus 25%; height is one text line. For
		 // example, strings of 40 and 60 px give a 75 px wide label.
		 m_dLabel.setSize((int)(Math.max(fm.stringWidth(stDate),fm.stringWidth(stTime)) * 1.25),
		  fm.getMaxAscent()+fm.getMaxDescent());
	}

/** <h3>Time And Date Has Format</h3>
*
* Determines if time and date should be part of the label
*
*	@return true if time and date should be included in the label
*/	
	public boolean hasTimeAndDate() {
		return m_bTime && m_bDate;
	}

/** <h3>Get Accuracy</h3>
*
* Returns value of <code>m_nAccuracy</code>. 
*
*	@return value of <code>m_nAccuracy</code> 
*/	
	public int getAccuracy() {
		return m_nAccuracy;
	}
	
/** <h3>Set Attribute</h3>
*
* Overrides <code>setAttribute</code> method in <code>TrendAxis</code> class. 
* Initializes attributes for this class.
*
*	@param stName is the name of the attribute
*	@param stValue is the value of the attribute
*/	
	@Override
	public void setAttribute(String stName,String stValue) {
		
		if (stName.equalsIgnoreCase("time-format"))  {
			// 't' is mapped to the AM/PM marker of SimpleDateFormat
			StringBuffer strBuf = new StringBuffer();
			// Every 't' is replaced, including any inside quoted literal text. For example, "hh:mm
			// t" becomes "hh:mm a".
			for(int i=0; i<stValue.length();i++) {
				if (stValue.charAt(i)=='t') strBuf.append('a');
				else strBuf.append(stValue.charAt(i));
			}
			m_stTimeFormat = strBuf.toString();
		}
		else if (stName.equalsIgnoreCase("date-format")) m_stDateFormat = stValue;
		else if (stName.equalsIgnoreCase("has-time-format")) m_bTime = new Boolean(stValue).booleanValue();
		else if (stName.equalsIgnoreCase("has-date-format")) m_bDate = new Boolean(stValue).booleanValue();
		else if (stName.equalsIgnoreCase("accuracy")) m_nAccuracy = new Integer(stValue).intValue();
		
		
		// This chain is separate from the one above, so names handled there (time-format and the
		// rest) also reach TrendAxis.setAttribute.
		if (stName.equalsIgnoreCase("scale-length")) m_nScaleLength = new Integer(stValue).intValue();
		else if (stName.equalsIgnoreCase("scale-divisions")) m_nDivisions = new Integer(stValue).intValue();
		else if (stName.equalsIgnoreCase("scale-subdivisions")) m_nSubDivisions = new Integer(stValue).intValue();	
		else super.setAttribute(stName,stValue);
	}

/** <h3>Initialize</h3>
*
* Overrides <code>init</code> method in <code>TrendAxis</code> class. This method updates current 
* rectangle of the axis after some change has occured in the trend. It also updates scroll bar
* when new data should be displayed in the trend.
*
*	@param g is the graphics context
*	@param tm is the <code>TrendModification</code> object
*	@param vtParent is the <code>VisualTrend</code> object
*/	
	@Override
	public void init(Graphics g, TrendModification tm, VisualTrend vtParent) {
		
		super.init(g,tm,vtParent);
		if (!m_bSymbolBar) {
			// Zoom is clamped even when m_vZoom is null. Values above 1000 become 1000, and zero
			// or negative values fall back to 100.
			if (m_vZoom != null) m_nZoom = (int)m_vZoom.getNumberValue().doubleValue();
			if (m_nZoom > 1000) m_nZoom = 1000;
			if (m_nZoom <= 0) m_nZoom = 100;
			if (m_vOffset != null) {
				// m_lLastOffset keeps the last offset seen, so a change shifts the history only once and
				// not on every init.
				long lOffset = (long )m_vOffset.getNumberValue().doubleValue();
				if (m_lLastOffset != lOffset) {
					// An offset of 0 resets the history. Otherwise, once history has a start time,
					// the shift is the difference from the previous offset. For example, going
					// from 5 to 8 calls changeHistory(-3, false).
					if (lOffset == 0) vtParent.changeHistory(0, true);
					else {
						if (vtParent.getBeginningTimeOfHistory() != 0) vtParent.changeHistory(m_lLastOffset-lOffset,false);
						else vtParent.changeHistory(-lOffset, false);
					}
				}
				m_lLastOffset = lOffset;
			}
		}
		// The label size is recomputed on every init, after the superclass init and the zoom and
		// offset handling.
		calculateLabelDimension(g);
	}

/** <h3>Get Scale Length</h3>
*
* Returns value of <code>m_nScaleLength</code>. 
*
*	@return value of <code>m_nScaleLength</code> 
*/
	public int getScaleLength() {
		return m_nScaleLength;
	}

/** <h3>Draw Symbol Bar</h3>
*
* Draws symbol bar below the horizontal axis
*
*	@param g is the graphics context
*	@param vtParent is the <code>VisualTrend</code> object
*/
	public void drawSymbolBar(Graphics g, VisualTrend vtParent) {
		if (m_bSymbolBar) m_sbSymbolBar.paint(g,vtParent);
	}

/** <h3>Handle Mouse Online</h3>
*
* Handles mouse online event
*
*	@param wv is the <code>RenvaZa</code> object
*	@param iMessage is the type of mouse event
*	@param x is x coordinate of the mouse
*	@param y is y coordinate of the mouse
*	@param vtParent is the <code>VisualTrend</code> object
*
*	@return result of the symbol bar, false if there is no symbol bar
*/	
	public boolean handleMouseOnline(RenvaZa wv, int iMessage, int x, int y, VisualTrend vtParent) {
		if (m_bSymbolBar) return m_sbSymbolBar.handleMouseOnline(wv,iMessage,x,y,vtParent);
		return false;
	}

/** <h3>Calculate Current Rectangle</h3>
*
* Overrides <code>calculateCurrentRect</code> method in <code>TrendAxis</code> class. 
*
*	@param vtParent is the <code>VisualTrend</code> object
*/	
	@Override
	protected void calculateCurrentRect(VisualTrend vtParent) {

		Rectangle rTrend = vtParent.getCurrentRect();
		int nTrendHScaleSize = vtParent.getTrendHScaleSize();		

		UtilFunctions.copyRect(m_rCurrentRect,rTrend);
		// The axis takes the bottom band of the trend rectangle. For example, y 10, height 200 and
		// scale size 30 give a trend height of 170 and an axis at y 180 with height 30.
		rTrend.height -= nTrendHScaleSize;
		m_rCurrentRect.y = rTrend.y + rTrend.height;
		m_rCurrentRect.height = nTrendHScaleSize;
	}

/** <h3>Paint Scale</h3>
*
* Overrides <code>paintScale</code> method in <code>TrendAxis</code> class. 
* This method displays division of the horizontal axis
*
*	@param g is the graphics context
*	@param vtParent is the <code>VisualTrend</code> object
*/	
	@Override
	public void paintScale(Graphics g, VisualTrend vtParent) {
		int uNumber;
		int uIndex;

		TrendWorldCoord twc = vtParent.getTrendWorldCoord();
		TrendVAxis tva = vtParent.getTrendVAxis();

		// World width is 1000*width/zoom in integer arithmetic. For example, width 400 at zoom 200
		// gives 2000, and zoom 1000 gives 400.
		twc.setCoord(m_nScaleLength, 0,tva.getStart(),tva.getEnd(),1000*m_rCurrentRect.width/m_nZoom
		 ,m_rCurrentRect.height, m_rCurrentRect.x, m_rCurrentRect.y);

		// One tick more than whole subdivisions, plus one more when the length is not a multiple,
		// so the last tick lies at or past the end. For example, length 100 with subdivisions of
		// 30 gives 5 ticks at 0, 30, 60, 90 and 120.
		// A subdivision length of 0 draws no subdivision ticks.
		uNumber = m_nSubDivisions == 0 ? 0 : m_nScaleLength/m_nSubDivisions + 1;
		uIndex = 0;
		if (m_nSubDivisions != 0 && m_nScaleLength % m_nSubDivisions != 0) uNumber++;
		for (int i = 0; i < uNumber; i++) {
			uIndex = i * m_nSubDivisions;
			// Subdivision ticks are 5 px long and division ticks 10 px.
			g.drawLine(twc.getXCoord(uIndex),m_rCurrentRect.y,twc.getXCoord(uIndex), m_rCurrentRect.y + VisualTrend.SCALE_SMALL); 
		}
		// A division length of 0 draws only the subdivision ticks.
		if (m_nDivisions != 0) {
			uNumber = m_nScaleLength/m_nDivisions + 1;
			uIndex = 0;
			if (m_nScaleLength % m_nDivisions != 0) uNumber++;
			for (int i = 0; i < uNumber; i++) {
				uIndex = i * m_nDivisions;
				g.drawLine(twc.getXCoord(uIndex),m_rCurrentRect.y,twc.getXCoord(uIndex), m_rCurrentRect.y + VisualTrend.SCALE_LARGE); 
			}
		}
	}

/** <h3>Paint Labels</h3>
*
* Overrides <code>paintLabels</code> method in <code>TrendAxis</code> class. 
* This method is responsible for displaying label on the horizontal axis.
*
*	@param g is the graphics context
*	@param vtParent is the <code>VisualTrend</code> object
*/	
	@Override
	public void paintLabels(Graphics g, VisualTrend vtParent) {
		int uNumber;
		long uIndex;
		Date date;
		
		TrendVAxis tva = vtParent.getTrendVAxis();
		TrendWorldCoord twc = vtParent.getTrendWorldCoord();

		// For labels the vertical range is rebased to run from 0 to end minus start.
		twc.setCoord(m_nScaleLength, 0,0,tva.getEnd() - tva.getStart(),1000*m_rCurrentRect.width/m_nZoom
		 ,m_rCurrentRect.height,m_rCurrentRect.x,m_rCurrentRect.y);

		if (m_dLabelDivisions != 0) {
			g.setColor(m_cFontColor);
			g.setFont(m_fFont);
			boolean bAdjustmentType = vtParent.getAdjustmentType();
			uNumber = (int)(m_nScaleLength/m_dLabelDivisions) + 1;
			long ulTime = 0;
			long dwBeginningTimeOfHistory = vtParent.getBeginningTimeOfHistory();
			long dwDate = System.currentTimeMillis();

			// Labels count back from the start of the history when one is set, otherwise from now.
			if (dwBeginningTimeOfHistory != 0) dwDate = dwBeginningTimeOfHistory;
			for (int i = 0; i < uNumber; i++) {
				ulTime = dwDate;
				// Label times step back by m_dLabelDivisions milliseconds. When true, the label
				// with the highest index shows the reference time and lower indexes are older.
				// When false, index 0 shows it and higher indexes are older.
				if (bAdjustmentType) {
					if (i != uNumber - 1) ulTime = (long )(ulTime - m_dLabelDivisions*(uNumber - i - 1));
				}
				else if (i != 0) ulTime = (long )(ulTime - m_dLabelDivisions*i);
				date = new Date(ulTime);
				// Only the formats the label shows are built; the other one may be unset.
				String stTime = m_bTime ? new SimpleDateFormat(m_stTimeFormat).format(date) : "";
				String stDate = m_bDate ? new SimpleDateFormat(m_stDateFormat).format(date) : "";
				
				// The x position uses the truncated division, while the time above uses the full
				// double.
				uIndex = i*(int)m_dLabelDivisions;
				FontMetrics fm = g.getFontMetrics();
				int nstWidth;
				if (m_bTime && m_bDate) {
					nstWidth = fm.stringWidth(stTime);
					int maxAscent = fm.getMaxAscent();
					// The test does not depend on the label, so either every label is drawn or
					// none is.
					if (maxAscent*uNumber < m_rCurrentRect.width)
					 g.drawString(stTime, twc.getXCoord((m_nScaleLength - uIndex)) -    nstWidth/2,
					 m_rCurrentRect.y + VisualTrend.SCALE_LARGE + maxAscent);

					nstWidth = fm.stringWidth(stDate);
					// The date row sits one ascent plus 2 px below the time row.
					if (maxAscent*uNumber < m_rCurrentRect.width)
					 g.drawString(stDate, twc.getXCoord(m_nScaleLength - uIndex) - nstWidth/2, 
					 m_rCurrentRect.y + VisualTrend.SCALE_LARGE + 2*maxAscent + 2);
				}
				else if (m_bTime) {
					nstWidth = fm.stringWidth(stTime);
					int maxAscent = fm.getMaxAscent();
					if (maxAscent*uNumber < m_rCurrentRect.width)
					 g.drawString(stTime, twc.getXCoord(m_nScaleLength - uIndex) - nstWidth/2,
					 m_rCurrentRect.y + VisualTrend.SCALE_LARGE + maxAscent);
				}
				else if (m_bDate) {
					nstWidth = fm.stringWidth(stDate);
					int maxAscent = fm.getMaxAscent();
					if (maxAscent*uNumber < m_rCurrentRect.width)
					 g.drawString(stDate, twc.getXCoord(m_nScaleLength - uIndex) - nstWidth/2, 
					 m_rCurrentRect.y + VisualTrend.SCALE_LARGE + maxAscent);
				}
			}
		}
	}

/** <h3>Paint Lines</h3>
*
* Overrides <code>paintLines</code> method in <code>TrendAxis</code> class. 
* This method is responsible for displaying lines and curves on the trend. 
*
*	@param g is the graphics context
*	@param vtParent is the <code>VisualTrend</code> object
*/	
	@Override
	public void paintLines(Graphics g, VisualTrend vtParent) {
		TrendVAxis tva = vtParent.getTrendVAxis();
		TrendHAxis hAxis = vtParent.getTrendHAxis();
		Rectangle rTrend = vtParent.getCurrentRect();

		TrendWorldCoord twc = vtParent.getTrendWorldCoord();

		// Grid lines span the whole trend rectangle, not the axis band, and take the zoom from
		// getZoom.
		twc.setCoord(hAxis.getScaleLength(), 0,0,tva.getEnd() - tva.getStart(),1000*rTrend.width/hAxis.getZoom()
		 ,rTrend.height,rTrend.x,rTrend.y);

		m_tlTrendLine.paint(g,vtParent);
	}

/** <h3>Clone</h3>
*
* Copies all attributes of this axis to the horizontal axis of <code>tmp</code>. 
*
*	@param tmp is the <code>VisualTrend</code> object that should inherit all data from this object
*/
	protected void clone(VisualTrend tmp) {
		TrendHAxis hAxis = tmp.getTrendHAxis();
		hAxis.m_stTimeFormat = m_stTimeFormat;
		hAxis.m_stDateFormat = m_stDateFormat;
		hAxis.m_bTime = m_bTime;
		hAxis.m_bDate = m_bDate;
		hAxis.m_nAccuracy = m_nAccuracy;
		hAxis.m_nScaleLength = m_nScaleLength;
		hAxis.m_nDivisions = m_nDivisions;
		hAxis.m_nSubDivisions = m_nSubDivisions;
		// The superclass fields are copied after this class's own fields.
		super.clone(hAxis);
	}

}
