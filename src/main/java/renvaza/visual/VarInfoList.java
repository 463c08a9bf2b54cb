/*
 * Keeps the list of variables shown by a trend view: it builds them from parsed attributes,
 * samples them on a timer and paints their buffered values as lines, points, steps or bars. During
 * parsing, a "variable-info" start attribute opens a VarInfo. Later attributes go to that VarInfo,
 * and a second "variable-info" attribute closes it and adds it to the list. startTimer creates one
 * MyTimer. Each callTimerEvent updates every variable and, when recording is on and an update
 * returns true, stores a date-prefixed string in the parent's database. paint turns each buffer or
 * history into m_nPoints screen points, fills gaps and draws them, colouring parts by the
 * tolerance bands.
 */
package renvaza.visual;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Vector;

import renvaza.util.MyTimer;
import renvaza.util.TimerClient;
import renvaza.util.UtilFunctions;

class VarInfoList implements TimerClient
{
	/**
	 * Toggled by each "variable-info" name; true while the attributes of one variable are being
	 * read.
	 */
	private boolean m_bVariableInfo = false;
	/**
	 * The variable being built; created by the opening "variable-info" start attribute and
	 * appended to the list when the flag toggles back.
	 */
	private VarInfo m_vi = null;
	/**
	 * Null whenever no timer runs; startTimer and stopTimer test it, so repeated calls create or
	 * destroy at most one timer.
	 */
	private MyTimer m_mtTimer;
	private VisualTrend m_vtParent;
	private String m_stStore = "";
	/**
	 * Milliseconds of the latest timer event; written at the head of the store string.
	 */
	private long m_lDate = 0;
	/**
	 * Samples per curve, shared by every VarInfo; -1 until the first "variable-info" start
	 * attribute computes it from the horizontal axis.
	 */
	private int m_nPoints;

	public VarInfoList(VisualTrend vtParent)
	{
		m_vtParent = vtParent;
		m_vVarInfos = new Vector();
		m_mtTimer = null;
		m_nPoints = -1;
	}

	/**
	 * Copies the list for another parent by cloning each VarInfo against vtParent and keeping the
	 * point count. The running timer of this list is stopped and destroyed first. The copy has no
	 * timer, no open variable and a zero date, so startTimer must be called on it.
	 */
	public Object clone(VisualTrend vtParent)
	{
		if(m_mtTimer != null)
		{
			m_mtTimer.stopTimer();
			m_mtTimer.destroyTimer();
			m_mtTimer = null;
		}
			
		VarInfoList vil = new VarInfoList(vtParent);
		
		for(int i=0;i<m_vVarInfos.size();i++)
		{
			VarInfo vi = (VarInfo) m_vVarInfos.elementAt(i);
			vil.m_vVarInfos.addElement(vi.clone(vtParent));
		}
		vil.m_nPoints = m_nPoints;
		
		return vil;
	}

	public long getStoreDate()
	{
		return m_lDate;
	}
	
	public void setStoreDate(long dwDate)
	{
		return;
	}
	
	public String getStoreString()
	{
		// The last event date, a semicolon, then each variable's trend event string in list order
		// with no separator between them; an empty list gives just "date;".
		StringBuffer stBufStore = new StringBuffer(m_lDate + ";");
		
		for(int i=0;i<m_vVarInfos.size();i++)
			stBufStore.append(getVarInfo(i).getTrendEventString());

		return stBufStore.toString();
	}
	
	public int parseStoredString(String stStore)
	{
		return 0;
	}
	
	public boolean hasSliderVars()
	{
		// Returns true at the first variable that reports a slider variable; an empty list gives
		// false.
		for(int i=0;i<m_vVarInfos.size();i++)
		{
			if(getVarInfo(i).hasSliderVar())
				return true;
		}
		return false;
	}

	public void startTimer()
	{
		if(m_mtTimer == null)
		{
			// The timer interval is the horizontal axis accuracy, the same value that divides the
			// scale length when m_nPoints is computed.
			m_mtTimer = new MyTimer(this,m_vtParent.getTrendHAxis().getAccuracy(),0);
			m_mtTimer.start();	
			m_mtTimer.startTimer();
		}
	}

	public void stopTimer()
	{
		if(m_mtTimer != null)
		{
			m_mtTimer.stopTimer();
			m_mtTimer.destroyTimer();
			m_mtTimer = null;
		}
	}

	public int getSize()
	{
		return m_vVarInfos.size();	
	}	
	
	public VarInfo getVarInfo(int i)
	{
		// Vector.elementAt throws ArrayIndexOutOfBoundsException for i outside 0..getSize()-1.
		return (VarInfo) m_vVarInfos.elementAt(i);
	}
			
	public void setStartAttribute(String stName)
	{
		if(stName.equalsIgnoreCase("variable-info"))
		{
			// setAttribute toggles the same flag again, so a start attribute and an attribute both
			// named "variable-info" open and close one variable.
			m_bVariableInfo = !m_bVariableInfo;

			if(m_nPoints == -1)
				m_nPoints = m_vtParent.getTrendHAxis().getScaleLength() / m_vtParent.getTrendHAxis().getAccuracy() + 1;

			if(m_bVariableInfo)
			{
				m_vi = new VarInfo(m_nPoints);
			}
		}
	}

	/**
	 * Ignored until a variable has been started; m_vi is not cleared on close, so later
	 * expressions still reach the last variable built.
	 */
	public void setCurrentExpression(String stName,Vector vExpr)
	{
		if(m_vi != null)
		{
			m_vi.setCurrentExpression(stName,vExpr);
		}
	}

	public void setAttribute(String stName,String stValue)
	{
		if(stName.equalsIgnoreCase("variable-info"))
		{
			m_bVariableInfo = !m_bVariableInfo;
			// The flag has just gone false, which closes the variable opened by setStartAttribute
			// and appends it.
			if(m_bVariableInfo == false)
			{
				// abschliessen.
				// hinzufuegen.
				if(m_vi != null)
					m_vVarInfos.addElement(m_vi);
			}			
		}
		
		// After a close the flag is false, so the closing attribute is not forwarded; when the
		// toggle opens a variable here instead, m_vi must already exist from setStartAttribute.
		if(m_bVariableInfo)
		{
			m_vi.setAttribute(stName,stValue);
		}
	}

	public void callTimerEvent(int iTimer)
	{
		boolean bStore = false;
		// One time stamp serves every variable and the stored record.
		m_lDate = System.currentTimeMillis();
		for(int i=0;i<m_vVarInfos.size();i++)
		{
			// updateVariable stands before the ||, so every variable is updated even after bStore
			// became true; with the operands swapped, the rest would be skipped.
			bStore = getVarInfo(i).updateVariable(m_vtParent) || bStore;
		}
		if(m_vtParent.getRecordType() && m_vtParent.getDatabase() != null && bStore)
		{
			m_vtParent.getDatabase().store(getStoreDate(),getStoreString());
		}
	}
	
	/**
	 * Returns where segment p1-p2 crosses the line y = nTolerance, by linear interpolation in x,
	 * as a new point. If the line is not strictly between the two y values, p1 itself is returned.
	 * Example: p1 (0,10), p2 (100,50), tolerance 30 give x = 0 + 100*20/40 = 50, so (50,30);
	 * integer division truncates.
	 */
	public Point intersectTolerance(Point p1,Point p2,int nTolerance)
	{
		if((p1.y < nTolerance && nTolerance < p2.y) ||
		   (p1.y > nTolerance && nTolerance > p2.y))
		{
			Point pRet = new Point();
			pRet.y = nTolerance;
			pRet.x = p1.x + (p2.x - p1.x) * Math.abs(p1.y - nTolerance) / Math.abs(p2.y - p1.y);
			return pRet;
		}
		return p1;
	}

	/**
	 * Reflects x about the middle of the scale as middle + (middle - x). Example: left 10, right
	 * 110 give middle 60, so x 20 becomes 100.
	 */
	int MirrorX(int nPointX, int nScaleLeft, int nScaleRight)
	{
	    int nMiddle = (nScaleLeft + nScaleRight)/2;
	    int nDiff = nMiddle  - nPointX;
		return (nMiddle + nDiff); 
	}
	
	public void paint(Graphics g)
	{
		TrendVAxis tva = m_vtParent.getTrendVAxis();
		TrendHAxis tha = m_vtParent.getTrendHAxis();
		Rectangle rTrend = m_vtParent.getCurrentRect();
		TrendCurve tc = m_vtParent.getTrendCurve();
		TrendWorldCoord twc = m_vtParent.getTrendWorldCoord();

		// Objektmalrechteck wird beschnitten
		java.awt.Shape oldClip = g.getClip();
		// Keeps tolerance lines, curves and marker points inside the trend rectangle; the old clip
		// is restored after all variables are drawn.
		g.setClip(rTrend.x,rTrend.y,rTrend.width,rTrend.height);

		// Malt alle Objekte
		// m_nPoints stays -1 while the list has no variable, which leaves no points.
		Point point[] = new Point[Math.max(m_nPoints, 0)];
		for(int i=0;i<m_nPoints;i++) point[i] = new Point();
		
		long tick = System.currentTimeMillis();

		twc.setCoord(tha.getScaleLength(),0,tva.getStart(),tva.getEnd(),1000*rTrend.width/tha.getZoom(),rTrend.height,
					 rTrend.x,rTrend.y);

		int nToleranceBandType = tc.getToleranceBandType();
		double dUpper = tc.getUpperToleranceBand().getTolerance();
		double dLower = tc.getLowerToleranceBand().getTolerance();
		Color cUpper = tc.getUpperToleranceBand().getColor();
		Color cLower = tc.getLowerToleranceBand().getColor();

		// Throughout paint, a y smaller than nUppTol counts as beyond the upper band and a y
		// larger than nLowTol as beyond the lower band.
		int nUppTol = twc.getYCoord(dUpper);
		int nLowTol = twc.getYCoord(dLower);

		// Scale length per point interval, used as one interval of slack when testing sample age.
		// Example: 60000 over 61 points gives 1000.
		int iStep = tha.getScaleLength() / (m_nPoints-1);
		double uLengthH = tha.getScaleLength();
		double  dCurrentTimePos;

		// Ages are measured from the history start in history mode, otherwise from the current
		// time.
		if(m_vtParent.useHistory())
		{
			dCurrentTimePos = m_vtParent.getBeginningTimeOfHistory();
		} else
		{
			dCurrentTimePos = tick;
		}
		
		// Malt Toleranzbaender
		if(nToleranceBandType == TrendCurve.TBT_AS_LINE || nToleranceBandType == TrendCurve.TBT_BOTH)
		{
			g.setColor(cUpper);
			// Both band lines use the same test, so they are drawn together or not at all.
			if(tva.getStart() < dUpper && dLower < tva.getEnd())
				g.drawLine(rTrend.x+1,nUppTol,rTrend.x+rTrend.width,nUppTol);
			g.setColor(cLower);
			if(tva.getStart() < dUpper && dLower < tva.getEnd())
				g.drawLine(rTrend.x+1,nLowTol,rTrend.x+rTrend.width,nLowTol);
		}
		
		for(int i=0;i<m_vVarInfos.size();i++)
		{
			VarInfo vi = getVarInfo(i);
			g.setColor(vi.getColor());
			
			TrendBuffer tb = null;
			if(m_vtParent.useHistory())
				tb = vi.getHistory();
			else
				tb = vi.getBuffer();
				
			// A variable without the chosen buffer draws nothing.
			if(tb == null) continue;
			
			tb.resetReadPointer();
			
			double timediff;
			// Filled from the last index backwards, so the first value read lands at m_nPoints-1.
			for(int j=m_nPoints-1;j>=0;j--)
			{
				double value = tb.readValue();
				double dDateTime = tb.readTime();
				timediff = dCurrentTimePos - dDateTime;
				// A sample more than one step in the future, or older than the scale length plus
				// one step, is marked x = y = 20000 and replaced by CheckPointArray.
				if(timediff < -iStep || timediff > uLengthH + iStep)
				{
					// Abfangen von Index < 0
					point[j].y = 20000;
					point[j].x = 20000;
				} else
				{
					point[j].y = twc.getYCoord(value);
					point[j].x = twc.getXCoord(timediff);
					// With adjustment type false, x is mirrored about the rectangle centre, so
					// time runs the other way.
					if(m_vtParent.getAdjustmentType() == false)				
						point[j].x = MirrorX(point[j].x,rTrend.x,rTrend.x + rTrend.width);

				}

				tb.incrementReadPointer();
			}
			
			CheckPointArray(point,m_nPoints);			

			// For every neighbour pair more than 200 pixels apart, the buffer is read and
			// converted again, overwriting the array.
			for(int k=0;k<m_nPoints-1;k++)
				if(Math.abs(point[k].x-point[k+1].x)>200) // 200 nur ein gefuehlter Wert
				{
					tb.resetReadPointer();	
			
					for(int j=m_nPoints-1;j>=0;j--)
					{
						double value = tb.readValue();
						double dDateTime = tb.readTime();
						timediff = dCurrentTimePos - dDateTime;
						if(timediff < -iStep || timediff > uLengthH + iStep)
						{
							point[j].y = 20000;
							point[j].x = 20000;
						} else
						{
							point[j].y = twc.getYCoord(value);
							point[j].x = twc.getXCoord(timediff);
							if(m_vtParent.getAdjustmentType() == false)				
								point[j].x = MirrorX(point[j].x,rTrend.x,rTrend.x + rTrend.width);
						}
				
						tb.incrementReadPointer();
					}
					// the markers read again are replaced as above
					CheckPointArray(point,m_nPoints);
				}

			// Ist Punktbild vorhanden?
			
			boolean bPoints = false;
			String stBitmap = tc.getBitmap();
			// Squares are drawn here only for a point curve with no bitmap; otherwise
			// tc.drawPoints draws the points after the curve.
			if(tc.hasPoints() || tc.getCurveType() == TrendCurve.CT_POINTS)
				if(stBitmap == null || stBitmap.length() == 0)
					bPoints = true;

			int value;
			switch(tc.getCurveType())
			{
				case TrendCurve.CT_LINE:
				case TrendCurve.CT_POINTS:
				{
					boolean bLine = (tc.getCurveType() == TrendCurve.CT_LINE);
					boolean bTolerancehit = false;
					// The starting colour follows point[0]; bTolerancehit is still false, so the
					// third branch never runs here.
					value = point[0].y;
					if(value < nUppTol && (nToleranceBandType == TrendCurve.TBT_CURVE_COLOR_AS_TOLERANCE_BAND || nToleranceBandType == TrendCurve.TBT_BOTH))
					{
						g.setColor(cUpper); bTolerancehit = true;
					} else
					if(value > nLowTol && (nToleranceBandType == TrendCurve.TBT_CURVE_COLOR_AS_TOLERANCE_BAND || nToleranceBandType == TrendCurve.TBT_BOTH))
					{
						g.setColor(cLower); bTolerancehit = true;
					} else
					if(bTolerancehit)
					{
						g.setColor(vi.getColor());		
						bTolerancehit = false;
					}

					// A copy, so moving pLast never alters point[0].
					Point pLast = new Point(point[0]);

					if(nToleranceBandType == TrendCurve.TBT_CURVE_COLOR_AS_TOLERANCE_BAND || nToleranceBandType == TrendCurve.TBT_BOTH)
					{
						// Mehrfarbig gezeichnet
						for(int j=0;j<m_nPoints;j++)
						{
							value = point[j].y;
							if(value < nUppTol && (nToleranceBandType == TrendCurve.TBT_CURVE_COLOR_AS_TOLERANCE_BAND || nToleranceBandType == TrendCurve.TBT_BOTH))
							{
								// On entering a band, the segment up to the crossing is drawn in
								// the old colour, the crossing becomes pLast, then the colour
								// switches; j > 1 keeps the first two points from being split.
								if(bTolerancehit == false && j > 1)
								{
									Point p = intersectTolerance(point[j],point[j-1],nUppTol);
									if(bLine)
									{
										if(vi.getLineType() == 0)
											g.drawLine(pLast.x,pLast.y,p.x,p.y);
										else
											UtilFunctions.drawLine(g,pLast.x,pLast.y,p.x,p.y,vi.getLineType());
									}
								
									if(bPoints)
										g.fillRect(p.x-2,p.y-2,4,4);
									
									pLast.x = p.x;
									pLast.y = p.y;
								}
								g.setColor(tc.getUpperToleranceBand().getColor());
								bTolerancehit = true;
							} else
							if(value > nLowTol && (nToleranceBandType == TrendCurve.TBT_CURVE_COLOR_AS_TOLERANCE_BAND || nToleranceBandType == TrendCurve.TBT_BOTH))
							{
								if(bTolerancehit == false && j > 1)
								{
									Point p = intersectTolerance(point[j],point[j-1],nLowTol);
									if(bLine)
									{
										if(vi.getLineType() == 0)
											g.drawLine(pLast.x,pLast.y,p.x,p.y);
										else
											UtilFunctions.drawLine(g,pLast.x,pLast.y,p.x,p.y,vi.getLineType());
									}
								
									if(bPoints)
										g.fillRect(p.x-2,p.y-2,4,4);
									
									pLast.x = p.x;
									pLast.y = p.y;
								}
								
								g.setColor(tc.getLowerToleranceBand().getColor());		
								bTolerancehit = true;
							} else
							if(bTolerancehit)
							{
								if(j > 1)
								{
									// When leaving a band, the previous point's y shows which band
									// line was crossed.
									int nTol = point[j-1].y > nLowTol ? nLowTol : nUppTol;
									Point p = intersectTolerance(point[j],point[j-1],nTol);
									if(bLine)
									{
										if(vi.getLineType() == 0)
											g.drawLine(pLast.x,pLast.y,p.x,p.y);
										else
											UtilFunctions.drawLine(g,pLast.x,pLast.y,p.x,p.y,vi.getLineType());
									}
								
									if(bPoints)	
										g.fillRect(p.x-2,p.y-2,4,4);
									
									pLast.x = p.x;
									pLast.y = p.y;
								}
								g.setColor(vi.getColor());		
								bTolerancehit = false;
							}

							// The rest of the segment, from pLast to the point, in the current
							// colour; for j = 0 this is a zero-length line at point[0].
							if(bLine)
							{
								if(vi.getLineType() == 0)
									g.drawLine(pLast.x,pLast.y,point[j].x,point[j].y);
								else
									UtilFunctions.drawLine(g,pLast.x,pLast.y,point[j].x,point[j].y,vi.getLineType());
							}
								
							if(bPoints)	
								g.fillRect(point[j].x-2,point[j].y-2,4,4);
	
							pLast.x = point[j].x;
							pLast.y = point[j].y;
						}
					} else
					{
						// Farbe nur einmal gesetzt
						g.setColor(vi.getColor());
						// Without band colouring, one polyline in the variable colour draws the
						// whole curve.
						if(bLine)
							m_vtParent.drawPolyline(g,point,m_nPoints,vi.getLineType());
						if(bPoints)
							for(int j=0;j<m_nPoints;j++)
								g.fillRect(point[j].x-2,point[j].y-2,4,4);
					}					
				}	
				break;
				
				case TrendCurve.CT_BARS:
				// Steps: from each point a vertical line to the next y, then a horizontal line to
				// the next x, coloured by the next point.
				if(tc.hasBars() == false)
				{
					value = point[0].y;
					boolean bTolerancehit = false;
					if(value < nUppTol && (nToleranceBandType == TrendCurve.TBT_CURVE_COLOR_AS_TOLERANCE_BAND || nToleranceBandType == TrendCurve.TBT_BOTH))
					{
						g.setColor(cUpper); bTolerancehit = true;
					} else
					if(value > nLowTol && (nToleranceBandType == TrendCurve.TBT_CURVE_COLOR_AS_TOLERANCE_BAND || nToleranceBandType == TrendCurve.TBT_BOTH))
					{
						g.setColor(cLower); bTolerancehit = true;
					} else
					if(bTolerancehit)
					{
						g.setColor(vi.getColor());		
						bTolerancehit = false;
					}
						
					// Beginnen mit dem ersten wahren Punkt
					for(int j=0;j<m_nPoints-1;j++)
					{
						value = point[j+1].y;
						if(value < nUppTol && (nToleranceBandType == TrendCurve.TBT_CURVE_COLOR_AS_TOLERANCE_BAND || nToleranceBandType == TrendCurve.TBT_BOTH))
						{
							g.setColor(cUpper); bTolerancehit = true;
						} else
						if(value > nLowTol && (nToleranceBandType == TrendCurve.TBT_CURVE_COLOR_AS_TOLERANCE_BAND || nToleranceBandType == TrendCurve.TBT_BOTH))
						{
							g.setColor(cLower); bTolerancehit = true;
						} else
						if(bTolerancehit)
						{
							g.setColor(vi.getColor());		
							bTolerancehit = false;
						}
			
						g.drawLine(point[j].x,point[j].y,point[j].x,point[j+1].y);
						g.drawLine(point[j].x,point[j+1].y,point[j+1].x,point[j+1].y);
						if(bPoints)
							g.fillRect(point[j].x-2,point[j].y-2,4,4);
					}			
				} else
				{
					g.setColor(vi.getColor());
					// Filled bars from each point down to the rectangle bottom, one pixel narrower
					// than the gap to the previous point; the width sign follows whether x was
					// mirrored.
					for(int j=1;j<m_nPoints;j++)
					{
						value = point[j].y;
						if(value < nUppTol && (nToleranceBandType == TrendCurve.TBT_CURVE_COLOR_AS_TOLERANCE_BAND || nToleranceBandType == TrendCurve.TBT_BOTH))
						{
							g.setColor(cUpper);
						} else
						if(value > nLowTol && (nToleranceBandType == TrendCurve.TBT_CURVE_COLOR_AS_TOLERANCE_BAND || nToleranceBandType == TrendCurve.TBT_BOTH))
						{
							g.setColor(cLower);	
						} else
						{
							g.setColor(vi.getColor());		
						}
				        if (m_vtParent.getAdjustmentType() == false)				
						{
							g.fillRect(point[j].x,point[j].y, point[j].x - point[j-1].x - 1, (rTrend.y + rTrend.height) - point[j].y );
						}else
						{
							g.fillRect(point[j].x,point[j].y, point[j-1].x - point[j].x - 1, (rTrend.y + rTrend.height) - point[j].y );
						}
					}
				}
				break;
			}
			
			if(tc.hasPoints() || tc.getCurveType() == TrendCurve.CT_POINTS)
				if(bPoints == false)
					tc.drawPoints(g,point,m_nPoints);
		}
		g.setClip(oldClip);
	}


	// Sortiert ueber Insertion Sort
	private void sort(Point[] points, int nSize)
	{
		for(int i=1;i<nSize;i++)
		{
			int nx = points[i].x;
			int ny = points[i].y;
			int j = i - 1;

			while(j >= 0 && points[j].x > nx)
			{
				points[j+1].x = points[j].x;
				points[j+1].y = points[j].y;
				j--;
			}
			points[j+1].x = nx;
			points[j+1].y = ny;
		}			
	}
	
	// Ersetzt ungueltige Punkte (x == 20000) durch den benachbarten gueltigen Punkt.
	// Enthaelt das Array keinen gueltigen Punkt, bleibt es unveraendert.
	private void CheckPointArray(Point[] points, int nSize)
	{
		int nPos = 0;
		
		// nPos ends at the first valid point.
		for(nPos=0;nPos<nSize && points[nPos].x == 20000;nPos++);

		// Kurve malen?
		if(nPos == nSize) return;
		
		// Lücken schliessen
		for(int i=nPos+1;i<nSize;i++)
		{
			// Forward then backward fill. Example: [M, A, M, B] becomes [A, A, A, B]. Each copy is
			// a new Point, so sort's in-place writes never change two entries at once.
			if(points[i].x == 20000) points[i] = new Point(points[i-1]);
		}
		
		for(int i=nPos-1;i>=0;i--)
		{
			if(points[i].x == 20000) points[i] = new Point(points[i+1]);
		}

		// Sortieren beim Laden von Buffer oder History
		if(m_vtParent.getLoadingOfBuffer() || m_vtParent.getLoadingOfHistory())
		{
			sort(points,nSize);
		}
	} 
	
	/**
	 * VarInfo objects in the order setAttribute closed them; paint and the store string follow
	 * this order.
	 */
	private Vector m_vVarInfos;
};
