package renvaza.visual;

//*************************************************************************
// handles the coordinate conversion of the trend
//*************************************************************************


class TrendWorldCoord {

	private int    m_nMaxXPixel = 0;        // maximum of x pixels
	private int	   m_nMaxYPixel = 0;		// maximum of y pixels
	private double m_dMaxX = 0;             // maximum of x coordinate
	private double m_dMinX = 0;	            // minimum of x coordinate
	private double m_dMinY = 0;		        // minimum of y coordinate
	private int    m_nXOffset = 0;          // x pixel offset
	private int    m_nYOffset = 0;          // y pixel offset
	private double m_dMaxY = 0;             // maximum of y coordinate

		public TrendWorldCoord() {
		}

		/**
		 * Always returns 0. Equal minimum and maximum make the conversions below divide by zero.
		 */
		public int setCoord(double xmax, double xmin, double ymin, double ymax, int maxxpix, int maxypix, 
									int xoffset, int yoffset) {
    		m_nMaxXPixel = maxxpix;
    		m_nMaxYPixel = maxypix;
    		m_dMaxX      = xmax;
    		m_dMinX      = xmin;
    		m_dMaxY      = ymax;
    		m_dMinY      = ymin;
    		m_nXOffset   = xoffset;
    		m_nYOffset   = yoffset;
    		return 0;
		}
	
		public int getXCoord(double x) {
	  		// xmax maps to the left edge and xmin to the right. For example, xmax 100, xmin 0 and
	  		// 200 px put x 25 at offset+150. The result is not clamped.
	  		int nWorldXCoord = (int)(m_nMaxXPixel * (m_dMaxX - x)/(m_dMaxX-m_dMinX));
	  		return m_nXOffset + nWorldXCoord;
		}
	
		public int getYCoord(double y) {
	  		// ymax maps to the top and ymin to the bottom, clamped into the pixel range. For
	  		// example, ymin 0, ymax 100 and 200 px give 150 for y 25, and 0 for y 150.
	  		int nWorldYCoord = (int)(m_nMaxYPixel * (m_dMaxY - y)/(m_dMaxY-m_dMinY));
	  		
	  		return m_nYOffset + (nWorldYCoord < 0 ? 0 : (nWorldYCoord > m_nMaxYPixel ? m_nMaxYPixel : nWorldYCoord));
		}
}
