package renvaza.visual;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import renvaza.util.UtilFunctions;

/** <h1><code>TrendLine</code> Class</h1>
*	
* Represents trend line in the TREND component.
*
*/
public class TrendLine {

	/**
	 * HORIZONTAL lines are drawn as vertical strokes stepped along the time scale. VERTICAL lines
	 * are drawn as horizontal strokes stepped along the value range.
	 */
	public static final boolean VERTICAL = false; 
	public static final boolean HORIZONTAL = true; 


	protected boolean m_bType; /**< VERTICAL or HORIZONTAL */ 
	protected boolean m_bVisible;		/**<visiblity of the trend line> */
	protected int m_nLineType; 			/**< line style, 0 - solid> */
	protected Color m_cColor;			/**< color of the trend line> */
	protected double m_dDivisions;		/**< distance between two trend line> */

/** <h3>Constructor</h3>
*
* Constructs <code>TrendLine</code> object. 
*
*	@param type is the type of the line - vertical or horizontal
*/
	public TrendLine(boolean type) {
		m_bType = type;
	}

/** <h3>Set Attribute</h3>
*
* Initializes attributes for this class
*
*	@param stName is the name of the attribute
*	@param stValue is the value of the attribute
*/
	public void setAttribute(String stName,String stValue) {
		if (stName.equalsIgnoreCase("visible")) m_bVisible = new Boolean(stValue).booleanValue();
		else if (stName.equalsIgnoreCase("line-type")) m_nLineType = new Integer(stValue).intValue();
		else if (stName.equalsIgnoreCase("color")) m_cColor = UtilFunctions.readColor(stValue);
		else if (stName.equalsIgnoreCase("line-divisions")) m_dDivisions = new Double(stValue).doubleValue();
	}

/** <h3>Clone</h3>
*
* This method is responsible to copy values of all attributes of this class to <code>tl</code> object  
*
*	@param tl is the destination <code>TrendLine</code> object that inherits attributes from this object 
*/
	protected void clone(TrendLine tl) {
		// m_bType is not copied; it keeps the value given to the constructor.
		tl.m_bVisible = m_bVisible;
		tl.m_nLineType = m_nLineType;
		tl.m_cColor = m_cColor;
		tl.m_dDivisions = m_dDivisions;
	}

/** <h3>Paint</h3>
*
* This method draws trend line
*
*	@param g is the graphics context
*	@param vtParent is the <code>VisualTrend</code> object
*/
	public void paint(Graphics g, VisualTrend vtParent) {

		int nDivisions, uNumber,uIndex;
		double dCheck, dIndex;

		if (!m_bVisible) return;
		g.setColor(m_cColor);
		TrendVAxis tva = vtParent.getTrendVAxis();
		TrendHAxis hAxis = vtParent.getTrendHAxis();
		Rectangle rTrend = vtParent.getCurrentRect();
		TrendWorldCoord twc = vtParent.getTrendWorldCoord();

		if (m_bType) { 
			// The division is truncated to whole scale units; below one unit no line is drawn.
			nDivisions = (int)m_dDivisions;
			if (nDivisions == 0) return;
			// Lines start at i=1, so none is drawn at 0 or at the exact end. For example, length
			// 100 with division 30 gives lines at 30, 60 and 90, while length 90 gives lines at 30
			// and 60.
			uNumber = hAxis.getScaleLength()/nDivisions;
			uIndex = 0;
			if (hAxis.getScaleLength() % nDivisions != 0) uNumber++;
			for (int i=1; i < uNumber; i++) {	
				uIndex = i*nDivisions;
				// Line type 0 uses a plain drawLine; other types go through
				// UtilFunctions.drawLine.
				if (m_nLineType == 0) 
				 g.drawLine(twc.getXCoord(uIndex),rTrend.y+1,twc.getXCoord(uIndex),
				 rTrend.y+rTrend.height);
				else UtilFunctions.drawLine(g,twc.getXCoord(uIndex),rTrend.y+1,twc.getXCoord(uIndex), 
				 rTrend.y+rTrend.height, m_nLineType);
			}
		}
		else {
			// Any fractional remainder rounds the count up. For example, range 10 with division 4
			// gives 2.5, then 3, so lines are drawn at 4 and 8.
			dCheck = (tva.getEnd() - tva.getStart())/m_dDivisions;
			uNumber = (int)(dCheck);
			dCheck = dCheck - uNumber;
			if (dCheck != 0) uNumber++;
			for (int i = 1; i < uNumber; i++) {
				dIndex = i*m_dDivisions;
				if (m_nLineType == 0) g.drawLine(rTrend.x + 1, twc.getYCoord(dIndex), 
				 rTrend.x+rTrend.width, twc.getYCoord(dIndex));
				else UtilFunctions.drawLine(g,rTrend.x + 1, twc.getYCoord(dIndex), 
				 rTrend.x+rTrend.width, twc.getYCoord(dIndex), m_nLineType);
			}
		}
	}
}
