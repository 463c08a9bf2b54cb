package renvaza.visual;

class TrendModification {
	
/****** modification in vertical direction *******/
	private double m_dZoomV = 1000; // zoom for vertical component in %*****
	private double m_dStepV = 1;	// vertical step in value
	private double m_dPageV = 10;	// vertical page in value
	private double m_dModV = 0;		// vertical mod

/****** modification in horizontal direction *******/
	private double m_dZoomH = 1000; // zoom in s
	private int m_nStepH = 1000;	// horozintal step in ms
	private int m_nPageH = 10000;	// horozintal page in ms
	private double m_dModH = 0;		// horizontal mod
	private double m_dStepH = 1;
	private double m_dPageH = 10;

/** <h3>Constructor</h3>
*
* Constructs <code>TrendModification</code> object. 
*/	
	public TrendModification() {
		
	}

/** <h3>Set Vertical Zoom</h3>
*
* Sets vertical zoom to <code>dZoomV</code> value 
*
*	@param dZoomV is the new value for vertical zoom
*/	
	public void setZoomV(double dZoomV) {m_dZoomV = dZoomV;}

/** <h3>Set Vertical mod</h3>
*
* Sets vertical mod to <code>dModV</code> value 
*
*	@param dModV is the new value for vertical mod
*/	
	public void setModV(double dModV) {m_dModV = dModV;}

/** <h3>Modify Vertical</h3>
*
* Modifies vertical zoom or mod
*
*	@param iType determines if zoom or mod is modified. 1 - zoom, 2 - mod
*	@param bPlusMinus if it is equal to true zoom or mod is increased otherwise it is decreased
*	@param bPageStep determines if <code>m_dStepV</code> or <code>m_dPageV</code> should be used for modification
*/
	public void modifyVert(int iType,boolean bPlusMinus, boolean bPageStep) {
		// iType values other than 1 and 2 leave the state unchanged.
		switch(iType) {
			case 1:
				// The zoom moves by 100 per call, with no bounds, and bPlusMinus true lowers it.
				if (bPlusMinus) m_dZoomV -= 100;
				else m_dZoomV += 100;
				break;
			case 2:
				if (bPlusMinus) {
					// A page step uses m_dPageV and a single step uses m_dStepV.
					if (bPageStep) m_dModV += m_dPageV;
					else m_dModV += m_dStepV;
				}
				else {
					if (bPageStep) m_dModV -= m_dPageV;
					else m_dModV -= m_dStepV;
				}
				break;
			
		}
	}

	void modifyH() {}
	/**
	 * These values must match the field initializers so that a reset object equals a new one.
	 */
	public void reset() {
		m_dZoomV = 1000; // zoom for vertical component in %*****
		m_dStepV = 1;	// vertical step in value
		m_dPageV = 10;	// vertical page in value
		m_dModV = 0;	// vertical mod

		m_dZoomH = 1000; // zoom in s
		m_nStepH = 1000;	// horozintal step in ms
		m_nPageH = 10000;	// horozintal page in ms
		m_dModH = 0;		// horizontal mod
		m_dStepH = 1;
		m_dPageH = 10;
	}


/** <h3>Get Vertical Mod</h3>
*
* Returns vertical mod
*
*	@return value of <code>m_dModV</code>
*/
	public double getModV() {return m_dModV;}

/** <h3>Get Vertical Zoom</h3>
*
* Returns vertical zoom
*
*	@return value of <code>m_dZoomV</code>
*/
	public double getZoomV() {return m_dZoomV;}

/** <h3>Get Horizontal Mod</h3>
*
* Returns horizontal mod
*
*	@return value of <code>m_dModH</code>
*/
	public double getModH() {return m_dModH;}

/** <h3>Get Horizontal Zoom</h3>
*
* Returns horizontal zoom
*
*	@return value of <code>m_dZoomH</code>
*/
	public double getZoomH() {return m_dZoomH;}


	public boolean setPage(double dHeight,double dStep) {
		m_dPageV = dHeight;
		// A step of 0 defaults to one fifth of the page and returns false. For example, a page of
		// 10 gives a step of 2.
		if (dStep == 0) {
			m_dStepV = m_dPageV/5;
			return false;
		}
		else m_dStepV = dStep;
		return true;
	}


}
