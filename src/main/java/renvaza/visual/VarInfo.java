package renvaza.visual;

import java.awt.Color;
import java.util.Vector;

import renvaza.VarLocation;
import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;
import renvaza.expression.Variable;
import renvaza.util.UtilFunctions;

/**
 * One trend curve: its variable, an optional slider variable, the line style, and a live buffer
 * and a history buffer of equal size.
 */
class VarInfo {
	
	private int					m_nLineType;	  	// line type

	private Color    		    m_cLineColor;	  	// the color of the trend
	
	private double				m_dLastValue = 0.0;	// last value received
	
	private Variable			m_vVar = null;		// the variable
	private Variable			m_vSliderVar = null;// the slider variable
	private TrendBuffer			m_tbBuffer;			// internal Buffer for the trend line
	private TrendBuffer			m_tbHistory;		// buffer for history
	private int					m_nPoints;			// number of points the viewer is showing

	public VarInfo(int size) {
		m_tbBuffer = new TrendBuffer(size);			// create new buffer with the size
		m_tbHistory = new TrendBuffer(size);	    // create new buffer with the size
		m_nPoints = size;		
	}
	public Object clone(VisualTrend vtParent) {
		VarInfo vi = new VarInfo(m_nPoints);

		vi.m_nLineType = m_nLineType;
		vi.m_cLineColor = m_cLineColor;
		vi.m_dLastValue = 0.0;
		// m_vVar must be set before cloning. The clone's buffers start empty and its last value
		// starts at 0.
		vi.m_vVar = (Variable)m_vVar.clone(vtParent);
		vi.m_vSliderVar = m_vSliderVar != null ? (Variable)m_vSliderVar.clone(vtParent) : null;
		return vi;	
	}
	public String getTrendEventString() {
		// Format is "name;value;".
		return	m_vVar.getVariable()+";"+
				m_vVar.getNumberValue()+";";
	}

	public boolean hasSliderVar() {
		return m_vSliderVar != null;
	}
	public Color getColor() {
		return m_cLineColor; 
	}
	public int getLineType() {
		return m_nLineType; 
	}
	public TrendBuffer getBuffer() {
		return m_tbBuffer;
	}
	public TrendBuffer getHistory() {
		return m_tbHistory;
	}
	/** registers the current variable for recording */
	public void registerVariable(OnlineLayer ol) {
		// *** find the current variable and register it at the TrendRegistry
		VarLocation varLoc = ol.getVarLocation(m_vVar.getVariable());
      	if (varLoc != null)
      		ol.getTrendRegistry().registerVariable(m_vVar.getVariable(),varLoc);
      	else
      		if (RenvaZa.DEBUG) System.out.println("Registering trendvariable permanantly failed because of missing varlocation");
	}
	
	public void setCurrentExpression(String stName, Vector vExpr) {
		// Only a single Variable expression is accepted, and unknown names are ignored.
		if (vExpr.size()!=1) {
			System.out.println("Trend variable error");
			return;
		}
		if (!(vExpr.elementAt(0) instanceof Variable)) {
			System.out.println("Trend variable error");
			return;
		}
		if (stName.equalsIgnoreCase("trend-variable"))
			m_vVar = (Variable)vExpr.elementAt(0); 
		else if (stName.equalsIgnoreCase("slider-variable")) 
			m_vSliderVar = (Variable)vExpr.elementAt(0);
	}
	public void setAttribute(String stName, String stValue) {	
		if (stName.equalsIgnoreCase("line-type"))
			m_nLineType = new Integer(stValue).intValue();
		else if (stName.equalsIgnoreCase("color"))
			m_cLineColor = UtilFunctions.readColor(stValue);
	}
	/** updates the variable into the trendbuffer */
	public boolean updateVariable(VisualTrend vtParent) {
		if (m_vVar == null || m_vVar.getNumberValue() == null) return false;// sanity check
		
		double dNew = m_vVar.getNumberValue().doubleValue();
		boolean bReturn = false;			
		
		// insert the current value into buffer 
		// but only if buffer is not loading data from database
		if (!vtParent.isLoadingBuffer())
			m_tbBuffer.writeValue(dNew, 0L);
		
		// calculate this flag to issue a redraw
		if (m_dLastValue != dNew) bReturn = true;
		m_dLastValue = dNew;		

		// *** determine the slider setting
		
		HistoryReader hr = vtParent.getHistoryReader();
		if (hr == null || hr.getSize() == 0) return bReturn;
		// if a sliderVar is active, set the value according to the slider 			
		// *** calculate the amount of current points in scale workspace
		int nPos;
		double dCurrentTimePos = 0;
		// size is the number of points on the scale: length 200 and accuracy 10 give 21.
		int iStep = vtParent.getTrendHAxis().getAccuracy();			
		double uLengthH = vtParent.getTrendHAxis().getScaleLength();// length of scale workspace
				
		// this is the number of shown points in the scale
		int size = (int)(uLengthH / (double)iStep)+1;
		
		// The slider position is scaled to buffer capacity. With capacity 100, history size 50 and
		// position 10, a right slider gives 20 and a left one gives 100-20-1 = 79. The result is
		// then measured from the right end of the scale.
		if (vtParent.getAdjustmentType()) { // Right Slider
			nPos = (int)(m_tbBuffer.getCapacity()*hr.getPosition()/hr.getSize());
		} else { // left Slider
			nPos = m_tbBuffer.getCapacity()-(int)(m_tbBuffer.getCapacity()*hr.getPosition()/hr.getSize())-1; 
		}
		// this is the current point if scale is full
		nPos = (size-1)-nPos;

		if (m_vSliderVar == null) return bReturn; /// in case there is no sliderVar, we return
		/**
		 * There are now two possibilities:
		 * 1. Variable is already logged
		 * 2. Variable is historical
		 */
		// *** now look at this position in the buffer and get the time
		// at which point the data were written
		TrendBuffer tb = null; 
		if (vtParent.useHistory())
			tb = m_tbHistory;
		else
			tb = m_tbBuffer;
		// With no buffer this returns false, even if the value changed.
		if (tb == null) return false;

		// try to find a point which is closer to this actual position
		// *** go to the next point and try to approach the time to the position
		// try out which value is closer to the current timepos

			
		long tick = System.currentTimeMillis();	    			
		
		// this is the current position at this time
		if (vtParent.useHistory())
			dCurrentTimePos = vtParent.getBeginningTimeOfHistory();
		else
			dCurrentTimePos = tick;
			    			
		// The target time lies nPos steps of iStep before the reference time, which is the current
		// time in ms or the start of the history.
		dCurrentTimePos -= (double)(nPos*iStep);
	    			
	    			
        // *** go to the actual read point and get the time
        double value = 0, dPrevValue = 0;
        // 1e21 stands for "no previous point yet".
        double prevTimeDiff= 1e21;
 	    			
	    // *** go from right to left to find a 'good' value for this position
	    tb.resetReadPointer();
	    			
	    for(int j=m_nPoints-1;j>=0;j--) {
	        value = tb.readValue();
			    			
			double dDateTime = tb.readTime();
			double timediff = dCurrentTimePos - dDateTime;
			if (timediff <0.0) timediff*=-1.0;
			// The search stops when the difference grows again, which relies on ordered buffer
			// times. dPrevValue then holds the closest value, or the last value read if the
			// difference never grows.
			if (prevTimeDiff < timediff && timediff < 1e21) {
					// the time difference grows again, so the previous
					// point was the closest one
					break;
			}
			prevTimeDiff = timediff;
			dPrevValue = value;
			tb.incrementReadPointer();
		}   			
	    OnlineLayer ol = RenvaZa.getOnlineLayer();
	    			
	    			
        // *** now we have to set the value ;
		VarLocation varLoc = ol.getVarLocation(m_vSliderVar.getVariable());
      	if (varLoc != null)	{
      		// *** write the value.
	    	String stValue;
		    // The type code selects the text form: int cast, long cast or plain double. Any other
		    // type writes an empty string.
		    switch (varLoc.getType())
		    {
		    	// *** write out as integer
				case 1:
				case 4:
				case 14:
		    		stValue = (int)dPrevValue + "";
		    		break;
	    			    		
				// *** write out as long
				case 2:
				case 3:
				case 5:
				case 15:
				case 16:
				case 17:
		    		stValue = (long)dPrevValue + "";
		    		break;
	    			    		
				// *** write out as float
				case 6:
				case 22:
		    		stValue = dPrevValue + "";
		    		break;
	    			    		
				default:
		    		stValue = "";
		    		break;
		    } 
      		ol.writeValue(varLoc.getName(), stValue);
		}
      	return bReturn;
    }
}
