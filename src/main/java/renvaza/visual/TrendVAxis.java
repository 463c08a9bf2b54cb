/*
 * Draws the vertical value axis of a trend diagram. setAttribute stores the configured range, tick
 * spacing and side, and init turns the range into a scaled range using the zoom and offset. Before
 * each paint, paintScale and paintLabels reload the parent's shared TrendWorldCoord so that value
 * offsets from m_dStart map to pixel rows. calculateCurrentRect narrows the trend area and places
 * the axis strip beside it, left or right. calculateLabelDimension must run after scaling, because
 * the label texts depend on m_dStart and m_dEnd.
 */
package renvaza.visual;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.DecimalFormat;

import renvaza.RenvaZa;
import renvaza.util.UtilFunctions;

public class TrendVAxis extends TrendAxis {
	
	protected double 	m_dStartInit;					// configured vertical start value of diagram
	protected double 	m_dEndInit; 					// configured vertical end value of diagram
	protected int		m_nPrecision = 0;				// the number of decimal places
	protected double 	m_dStart;						// scaled vertical start value of diagram
	protected double 	m_dEnd; 						// scaled vertical end value of diagram
	protected double 	m_dDivisions;					// distance between the divisions of the scale
	protected double	m_dSubDivisions; 				// distance between the subdivisions of the scale
	protected boolean	m_bLR;							// the position of the scale (left or right)
	protected int		m_nLastYValue = 0;				// the last Y-position for the labels
	

	
	// returns the number of decimal places of d (decimal separator ',')
	public int getPrecision(double d) {
		// Formats with up to 17 fraction digits and strips trailing zeros. It counts digits only
		// after a ',' separator, so where the default locale uses '.', the result is 0. Example
		// with a comma locale: 2.5 gives "2,5", so the result is 1.
		String st = "#################.#################";
		DecimalFormat decimalFormat = new DecimalFormat(st);
		try
		{
		    StringBuffer strBuf = new StringBuffer();
		    strBuf.append(decimalFormat.format(d));
		    st = strBuf.toString();
		}
		catch (Exception e ) 
		{
		    st = d+"";
		}
		// Also trims the fallback text, where toString would give "2.0" for 2.0.
		for(;st.endsWith("0");st=st.substring(0,st.length()-1));
		
		int pos = st.indexOf(',');
		if (pos != -1) {
			return st.length()-(pos+1);
		}
		return 0;
	}
	public void calculateLabelDimension(Graphics g) {
		g.setFont(m_fFont);
		FontMetrics fm = g.getFontMetrics();
		
		// track over all labels and calculate the size of the biggest one.
		int	nMaxSize = 0;
		String	stFormat;
		// The cast truncates, so labels stop at or below m_dEnd. Example: range 0..100 with
		// spacing 25 gives 5 labels, at 0, 25, 50, 75 and 100.
		int uNumber = (int)((m_dEnd-m_dStart)/m_dLabelDivisions)+1;
		int i = 0;
		for(i=0;i<uNumber;i++) {
			double d= m_dStart+m_dLabelDivisions*i;
			int nPrec = getPrecision(d);
			// Caps the digits at two more than the configured precision, so floating-point residue
			// such as 0.30000000000000004 does not produce very long labels.
			nPrec = Math.min(nPrec, m_nPrecision+2);
			stFormat = "%1."+nPrec+"f";
			String str = VisualElem.doPrintf(stFormat, d + "");
			nMaxSize = Math.max(fm.stringWidth(str), nMaxSize);
		}
		// Stores the widest label and the full font height; calculateCurrentRect and paintLabels
		// read this size.
		m_dLabel.setSize(nMaxSize, fm.getMaxAscent() + fm.getMaxDescent());

	}


	public double getStart() {
		return m_dStart;
	}
	public double getEnd() {
		return m_dEnd;
	}
	public void setAttribute(String stName, String stValue) {
		if (stName.equalsIgnoreCase("scale-start")) {
			m_dStartInit = new Double(stValue).doubleValue();
			// Takes precision from the fraction written in the string. Example: "12.25" becomes
			// "0.25", which gives 2 digits. A fraction within 1e-5 of zero, as in "5.0", is
			// ignored, and m_nPrecision only ever grows.
			int pos = stValue.indexOf('.');
			if (pos > 0) {				
				double d = new Double("0"+stValue.substring(pos)).doubleValue(); 
				if (d >1e-5 || d < -1e-5) {
					int prec = getPrecision(d);
					m_nPrecision = Math.max(m_nPrecision, prec);
				}
			}
		} else if (stName.equalsIgnoreCase("scale-end")) {
			m_dEndInit = new Double(stValue).doubleValue();
			int pos = stValue.indexOf('.');
			if (pos > 0) {				
				double d = new Double("0"+stValue.substring(pos)).doubleValue(); 
				if (d >1e-5 || d < -1e-5) {
					int prec = getPrecision(d);
					m_nPrecision = Math.max(m_nPrecision, prec);
				}
			}
		} else if (stName.equalsIgnoreCase("scale-divisions")) {
			m_dDivisions = new Double(stValue).doubleValue();
		} else if (stName.equalsIgnoreCase("scale-subdivisions")) {
			m_dSubDivisions = new Double(stValue).doubleValue();
		} else if (stName.equalsIgnoreCase("direction")) {
			// "1" puts the axis to the right of the trend area; any other value puts it on the
			// left.
			m_bLR = stValue.equals("1");
		} else
			super.setAttribute(stName, stValue);
	}
	
	public void init(Graphics g, TrendModification tm, VisualTrend vtParent) {
		super.init(g, tm, vtParent);
		
		if (m_bSymbolBar) 
		{
			// With a symbol bar, the zoom comes from the TrendModification and is floored at 10.
			// Example: range 0..100, modification 0, zoom 500 gives 0..50.
			double dZoom = tm.getZoomV();
			if (dZoom<= 10.0) dZoom = 10.0;
			m_dStart = ((m_dStartInit+tm.getModV())/1000.0)*dZoom;
			m_dEnd = ((m_dEndInit+tm.getModV())/1000.0)*dZoom;			
		} else {
			double dOffset = 0.0;
			// A zoom of 1000 leaves the configured range unchanged; the zoom and offset variables
			// override it when present.
			double dZoom = 1000.0;
			if (m_vZoom != null)
				dZoom = m_vZoom.getNumberValue().doubleValue();
			if (m_vOffset != null)
				dOffset += m_vOffset.getNumberValue().doubleValue();
			m_dStart = ((m_dStartInit+dOffset)/1000.0)*dZoom;
			m_dEnd = ((m_dEndInit+dOffset)/1000.0)*dZoom;
		}
		// Runs after scaling because the label texts come from the scaled range.
		calculateLabelDimension(g);
	}
	public int getScaleWidth() {
		return 50;
	}
	
	public void drawSymbolBar(Graphics g, VisualTrend vtParent) {
		if (m_bSymbolBar) 
			m_sbSymbolBar.paint(g, vtParent);
	}
	
	public boolean handleMouseOnline(RenvaZa wv, int iMessage, int x, int y, VisualTrend vtParent) {
		if (m_bSymbolBar) 
			return m_sbSymbolBar.handleMouseOnline(wv, iMessage, x, y, vtParent);
		else
			return false;		
	}
	protected void calculateCurrentRect(VisualTrend vtParent) {
			// *** calculate the current two rectangles
			Rectangle rTrend = vtParent.getCurrentRect();
			Dimension sizeH = vtParent.getTrendHAxis().getLabelDimension();
			Dimension sizeV = m_dLabel;
			int nTrendHScaleSize = vtParent.getTrendHScaleSize();
			int nTrendVScaleSize = vtParent.getTrendVScaleSize();

			// Lowers the top by half a label height, so the label at the top tick is centred on it
			// without being clipped.
			rTrend.y += (sizeV.height)/2;
			rTrend.height -= (sizeV.height)/2;

			UtilFunctions.copyRect(m_rCurrentRect, rTrend);
			// The axis strip stops above the horizontal scale.
			m_rCurrentRect.height -= nTrendHScaleSize;

			
			// Left axis: reserves the larger of the vertical scale size and half the widest
			// horizontal label, trims half a label width on the right, and puts the strip just
			// left of the trend area.
			if (!m_bLR) {				
				if (nTrendVScaleSize > (sizeH.width)/2) {
					rTrend.x += nTrendVScaleSize;
					rTrend.width -= nTrendVScaleSize;
				}
				else	{
					rTrend.x += (sizeH.width)/2;	    		
					rTrend.width -= (sizeH.width)/2;
				}
				rTrend.width -= (sizeH.width)/2;

				m_rCurrentRect.x = rTrend.x - nTrendVScaleSize;
				m_rCurrentRect.width = nTrendVScaleSize;			
			} else {
				// Right axis: the same reservations mirrored, with the strip starting at the trend
				// area's right edge.
				if (nTrendVScaleSize > (sizeH.width)/2) {
					rTrend.width -= nTrendVScaleSize;
				}
				else	{
					rTrend.width -= (sizeH.width)/2;
				}
				rTrend.x += (sizeH.width)/2;	    		
				rTrend.width -= (sizeH.width)/2;

				m_rCurrentRect.x = rTrend.x + rTrend.width;
				m_rCurrentRect.width = nTrendVScaleSize;
			}	    
	}

	public void paintScale(Graphics g, VisualTrend vtParent) {
		int iNumber; 			// number of lines to paint
		double dIndex = 0;			// line index
	
		TrendWorldCoord twc = vtParent.getTrendWorldCoord();
		TrendHAxis tha = vtParent.getTrendHAxis();
		
		// The y range runs from 0 to the span, so callers pass offsets from m_dStart. 0 maps to
		// the bottom pixel row, and the span maps to the top.
		twc.setCoord(tha.getScaleLength(), 0, 0, m_dEnd-m_dStart, 
						m_rCurrentRect.width, m_rCurrentRect.height,
						m_rCurrentRect.x, m_rCurrentRect.y);
	
		if (m_dSubDivisions != 0) {
			iNumber = (int)((m_dEnd-m_dStart)/m_dSubDivisions)+1;
			// Ticks sit on the strip edge next to the trend area. Subdivision ticks use
			// SCALE_SMALL and divisions use SCALE_LARGE, and a spacing of zero skips that tick
			// set.
			if (!m_bLR) {
				for(int i=0;i<iNumber;i++) {
					dIndex = i*m_dSubDivisions;
					g.drawLine(m_rCurrentRect.x + m_rCurrentRect.width-VisualTrend.SCALE_SMALL,
								twc.getYCoord(dIndex), m_rCurrentRect.x + m_rCurrentRect.width,
								twc.getYCoord(dIndex)); 

				}
			} else {
				for(int i=0;i<iNumber;i++) {
					dIndex = i*m_dSubDivisions;
					g.drawLine(m_rCurrentRect.x, twc.getYCoord(dIndex), m_rCurrentRect.x+VisualTrend.SCALE_SMALL, 
								twc.getYCoord(dIndex));
				}
			}
		}
		if (m_dDivisions != 0) {
			iNumber = (int)((m_dEnd-m_dStart)/m_dDivisions)+1;
			if (!m_bLR) {
				for(int i=0;i<iNumber;i++) {
					dIndex = i*m_dDivisions;
					g.drawLine(m_rCurrentRect.x+m_rCurrentRect.width-VisualTrend.SCALE_LARGE, twc.getYCoord(dIndex),
									m_rCurrentRect.x+m_rCurrentRect.width, twc.getYCoord(dIndex));
				}
			} else {
				for(int i=0;i<iNumber;i++) {
					dIndex = i*m_dDivisions;
					g.drawLine(m_rCurrentRect.x, twc.getYCoord(dIndex),
									m_rCurrentRect.x+VisualTrend.SCALE_LARGE, twc.getYCoord(dIndex));
								
				}
			}
		}
	}

	public void paintLabels(Graphics g, VisualTrend vtParent) {

		String stFormat;

		TrendHAxis tha = vtParent.getTrendHAxis();
		TrendWorldCoord twc = vtParent.getTrendWorldCoord();
		
		twc.setCoord(tha.getScaleLength(), 0, 0, m_dEnd-m_dStart, 
						m_rCurrentRect.width, m_rCurrentRect.height,
						m_rCurrentRect.x, m_rCurrentRect.y);

		if (m_dLabelDivisions != 0) {
			Rectangle		r = null;
			g.setColor(m_cFontColor);
			g.setFont(m_fFont);
			Dimension sizeV = m_dLabel;
			// *** paint the labels
			int nTrendVScaleSize = vtParent.getTrendVScaleSize();
	
			String stVertAlign = "center";
			String stHorzAlign;
			if (!m_bLR)
				stHorzAlign = "right";
			else
				stHorzAlign = "left";

			// Uses the same count and formatting as calculateLabelDimension, so the measured width
			// fits every label.
			int uNumber = (int)((m_dEnd-m_dStart)/m_dLabelDivisions)+1;
			int i = 0;
			for(i=0;i<uNumber;i++) {
				double d= m_dStart+m_dLabelDivisions*i;
				int nPrec = getPrecision(d);
				nPrec = Math.min(nPrec, m_nPrecision+2);
				stFormat = "%1."+nPrec+"f";
				String str = VisualElem.doPrintf(stFormat, d + "");
				double dIndex = i*m_dLabelDivisions;
				
				FontMetrics fm = g.getFontMetrics();
				double dLabelHeight = (fm.getMaxAscent() + fm.getMaxDescent())*0.95;

				// The top of a label box centred on its tick.
				int nYValue = twc.getYCoord(dIndex)-sizeV.height/2;				
				// Skips a label closer than 95% of a label height to the last one drawn, so labels
				// do not overlap on dense scales. m_nLastYValue keeps its value between calls.
				if ( Math.abs(m_nLastYValue - nYValue) >= dLabelHeight) {
					// The box is shifted past the large ticks by 2 pixels, and text is aligned
					// toward the trend area.
					if (!m_bLR)
						r = new Rectangle(m_rCurrentRect.x-VisualTrend.SCALE_LARGE-2, nYValue, m_rCurrentRect.width, (int)dLabelHeight);
					else
						r = new Rectangle(m_rCurrentRect.x+VisualTrend.SCALE_LARGE+2, nYValue, nTrendVScaleSize, (int)dLabelHeight);
					
					
					Point rc = VisualElem.getTextPosition(g, r, str, 
									stHorzAlign, stVertAlign);

					g.drawString(str, rc.x, rc.y);
					m_nLastYValue = nYValue;
				}
			}
		}
	}
	
	public void paintLines(Graphics g, VisualTrend vtParent) {
		m_tlTrendLine.paint(g, vtParent);

	}
	
	/**
	 * Copies only the configured values; init recomputes the scaled range on the copy.
	 */
	protected void clone(VisualTrend tmp) {
		TrendVAxis vAxis = tmp.getTrendVAxis();
		vAxis.m_dStartInit = m_dStartInit;
		vAxis.m_dEndInit = m_dEndInit; 
		vAxis.m_nPrecision = m_nPrecision;
		vAxis.m_dDivisions = m_dDivisions;
		vAxis.m_dSubDivisions = m_dSubDivisions;
		vAxis.m_bLR = m_bLR;

		super.clone(vAxis);
	}

}
