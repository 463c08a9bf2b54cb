/*
 * Draws an elliptical pie or arc from a center point and a radius point, with the two cut angles
 * taken either from expressions or from two more points. setAttribute fills the base point arrays,
 * and moveAndTransformElem or moveElem copies them into the current arrays before each paint.
 * paint then builds a 360-vertex outline with one vertex per degree, rotates it and fills or
 * strokes it. getSurroundingRect and getOldNewSurroundingRect use point 0 as the center and point
 * 1 as the radius point.
 */
package renvaza.visual;

import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.VisualList;
import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;
import renvaza.expression.ExpressionType;
import renvaza.util.Action;

public class VisualPie extends VisualElem {

	/**
	 * Base points as parsed; the transform methods reset the current arrays from these on each
	 * update.
	 */
	int pointx[];
	int pointy[];
	int currentPointx[];
	int currentPointy[];
	int m_nPolyCount;
	/**
	 * Next slot that a "point" attribute writes to; it only grows.
	 */
	int m_nCurrentPos = 0;
	int m_nFirstEnd = 0;
	int m_nSecondEnd = 0;
	double PI = 3.1415926535;
	public boolean m_bCircleOnly = false;
	String m_stFirstAngle;
	String m_stSecondAngle;

	/**
	 * Reused outline buffers with one vertex per degree, rebuilt on every paint.
	 */
	int lppX[] = new int[360];
	int lppY[] = new int[360];

	public VisualPie(VisualList list) {
		super(list);
	}

	public void setAttribute(String stName, String stValue)
	{
		// "poly-count" has to come before any "point", because it allocates the arrays that
		// "point" writes into; a later "poly-count" drops the points already read.
		if (stName.equalsIgnoreCase("poly-count"))
		{
			m_nPolyCount = new Integer(stValue.trim()).intValue();
			pointx = new int[m_nPolyCount];
			pointy = new int[m_nPolyCount];
			currentPointx = new int[m_nPolyCount];
			currentPointy = new int[m_nPolyCount];
		}
		else if (stName.equalsIgnoreCase("expr-angle1"))
			m_stFirstAngle = super.readString(stValue);
		else if (stName.equalsIgnoreCase("expr-angle2"))
			m_stSecondAngle = super.readString(stValue);
		else if (stName.equalsIgnoreCase("enable-arc"))
			m_bCircleOnly = new Boolean(stValue).booleanValue();
		else if (stName.equals("point"))
		{
			// Each point is given as "x,y", for example "100,50".
			StringTokenizer st = new StringTokenizer(stValue, ",");
			pointx[m_nCurrentPos] = new Integer(st.nextToken().trim()).intValue();
			pointy[m_nCurrentPos] = new Integer(st.nextToken().trim()).intValue();
			currentPointx[m_nCurrentPos] = pointx[m_nCurrentPos];
			currentPointy[m_nCurrentPos] = pointy[m_nCurrentPos];
			m_nCurrentPos++;
		}
		else
			super.setAttribute(stName, stValue);
	}


	public void paintSelection(Graphics g, OnlineLayer onlLayer)
	{
		g.setColor(RenvaZa.GetSelectionColor());
		Rectangle currentRect = getSurroundingRect();
		int nSelectionWidth = RenvaZa.GetSelectionWidth();
		// Starts at 1, so a selection width of 1 draws nothing; each pass widens the frame by one
		// pixel on every side.
		for (int i = 1; i < nSelectionWidth; i++)
		{
			drawRect(g, currentRect.x - i, currentRect.y - i, currentRect.width + i * 2, currentRect.height + i * 2);
		}
	}

	public void paint(Graphics g, OnlineLayer onlLayer, VisualGroup group, Vector vUpdateRects)
	{
		// Grouped elements take their colors and position from the group instead of their own
		// expressions.
		if (group == null)
			setCurrentColors(onlLayer);

		if (m_bVisible)
		{
			if (group == null)
				moveAndTransformElem();
			else
				moveElem(group);
			// An element outside every update rectangle returns here before
			// resetUpdateFlagFromPaint is reached.
			if (!isInUpdateRects(vUpdateRects, getSurroundingRectWithLine()))
                return;
			ExpressionType etFirst, etSecond;
			Rectangle currentRect = getSurroundingRect();
			if (m_stFirstAngle != null && m_stFirstAngle.length() > 0)
			{
				etFirst = Action.doUPN((Vector)m_htExpressions.get(m_stFirstAngle));
				if (etFirst != null && etFirst.getNumberValue() != null)
					m_nFirstEnd = etFirst.getNumberValue().intValue();
			}
			else
			{
				// angle derived from the position of the third point relative to the center
				m_nFirstEnd = (short)(360 * Math.atan((currentPointx[0] - currentPointx[2]) /
				(((double)(currentPointy[0] - currentPointy[2]) * currentRect.width / currentRect.height))
				) / (2 * PI));
				// atan only covers half a turn, so the sign of the vertical difference picks the
				// half. With point 2 straight above the center, dx is 0 and dy is positive, so
				// atan gives 0 and the angle becomes 90; straight below gives 270.
				if (currentPointy[0] - currentPointy[2] < 0)
					m_nFirstEnd += 270;
				else
					m_nFirstEnd += 90;
			}

			if (m_stSecondAngle != null && m_stSecondAngle.length() > 0)
			{
				etSecond = Action.doUPN((Vector)m_htExpressions.get(m_stSecondAngle));
				if (etSecond != null && etSecond.getNumberValue() != null)
					m_nSecondEnd = etSecond.getNumberValue().intValue();
			}
			else
			{
				// angle derived from the position of the fourth point relative to the center
				m_nSecondEnd = (short)(360 * Math.atan((currentPointx[0] - currentPointx[3]) /
				(((double)(currentPointy[0] - currentPointy[3]) * currentRect.width / currentRect.height))
				) / (2 * PI));
				if (currentPointy[0] - currentPointy[3] < 0)
					m_nSecondEnd += 270;
				else
					m_nSecondEnd += 90;
			}
			// Normalizes both ends to 0..359, so -30 becomes 330 and 400 becomes 40.
			m_nFirstEnd %= 360;
			m_nSecondEnd %= 360;
			if (m_nFirstEnd < 0) m_nFirstEnd += 360;
			if (m_nSecondEnd < 0) m_nSecondEnd += 360;

			long lRadius;
			double dEllipse;
			// Equals |dx| + 1 of the radius point, because the surrounding rectangle adds one
			// pixel of margin.
			lRadius = currentPointx[0] - currentRect.x;
			dEllipse = (double)currentRect.height / (double)currentRect.width;
			for (int i = 0; i< 360; i++)
			{
				// Degrees strictly between the two ends collapse onto the center, which cuts the
				// wedge out. With ends 30 and 120, degrees 31..119 sit at the center. With ends
				// 300 and 60 the test wraps, so 301..359 and 0..59 collapse.
				if (i > m_nFirstEnd && i < m_nSecondEnd || 
					(m_nFirstEnd > m_nSecondEnd && (i > m_nFirstEnd || i< m_nSecondEnd)))
				{
					lppX[i] = currentPointx[0];
					lppY[i] = currentPointy[0];
				}
				else
				{
					lppX[i] = getPointOnCircleX((short)i, lRadius, dEllipse, currentPointx[0]);
					lppY[i] = getPointOnCircleY((short)i, lRadius, dEllipse, currentPointy[0]);
				}
			}
			
			// Rotation comes after the arc is built, so the cut angles are measured in the
			// unrotated frame.
			rotateIfNeeded(lppX, lppY, 360);
			Polygon p = new Polygon(lppX, lppY, 360);
			if (m_bCircleOnly)
			{
				if (m_bHasFrameColor || m_bToggleColor)
				{
					g.setColor(m_cCurrentFrameColor);
					// When the range wraps, the arc points are degrees second..first-1, copied to
					// the front of a temporary array and drawn as one polyline.
					if (m_nFirstEnd > m_nSecondEnd)
					{
						int lppTempX[] = new int[360];
						int lppTempY[] = new int[360];
						int j = 0;
						for (int i = m_nSecondEnd; i < 360; i++)
						{
							lppTempX[j] = lppX[i];
							lppTempY[j] = lppY[i];
							j++;
						}
						drawPolyline(g, lppTempX, lppTempY, m_nFirstEnd - m_nSecondEnd);
					}
					else
					{
						int lppTempX[] = new int[360];
						int lppTempY[] = new int[360];
						// Otherwise the arc runs from 0 up to the first end and from the second
						// end to 359, drawn as two polylines joined by a closing segment from 359
						// back to 0.
						drawPolyline(g, lppX, lppY, m_nFirstEnd);
						int j = 0;
						for (int i = m_nSecondEnd; i < 360; i++)
						{
							lppTempX[j] = lppX[i];
							lppTempY[j] = lppY[i];
							j++;
						}
						drawPolyline(g, lppTempX, lppTempY, 360 - m_nSecondEnd);
						drawLine(g, lppX[359], lppY[359], lppX[0], lppY[0]);
					}
				}
			}
			else
			{
				if (m_bHasInsideColor || m_bToggleColor)
				{
					g.setColor(m_cCurrentFillColor);
					fillPolygon(g, lppX, lppY, 360);
				}
				if (m_bHasFrameColor || m_bToggleColor)
				{
					g.setColor(m_cCurrentFrameColor);
					drawPolygon(g, lppX, lppY, 360);
				}
			}
			drawText(g, onlLayer, p.getBounds());
		}
		resetUpdateFlagFromPaint();
	}

	/**
	 * Angle 0 lies to the right of the center, and angles grow counter-clockwise on screen: at 90,
	 * x equals the center and y is the center minus nEllipse*radius.
	 */
	public int getPointOnCircleX(short nAngle, long nRadius, double nEllipse, int pCenterx)
	{    	
		return (int)((pCenterx + nRadius * Math.sin((nAngle+90) * 2.0 * PI / 360)));
	}

	public int getPointOnCircleY(short nAngle, long nRadius, double nEllipse, int pCentery)
	{    	
		// nEllipse (height/width) squashes the vertical axis, so a 200x100 box draws a half-height
		// ellipse.
		return (int)(pCentery + nEllipse* nRadius * Math.cos((nAngle+90) * 2.0 * PI / 360));
	}


	protected void moveAndTransformElem()
	{
		// Starts from the base points each time, so transforms don't add up across paints.
		for (int i = 0; i < m_nPolyCount; i++) 
		{
			currentPointx[i] = pointx[i];
			currentPointy[i] = pointy[i];
		}

		ExpressionType et;
		if (m_stExprScale != null && m_stExprScale.length() > 0)
		{
			et = Action.doUPN((Vector)m_htExpressions.get(m_stExprScale));
			if (et != null && et.getNumberValue() != null)
			{
				// Scale is per mille around center_x/center_y: 500 halves each distance from the
				// center and 1000 leaves it unchanged. It runs before the offsets so that they
				// aren't scaled.
				double dScale = et.getNumberValue().intValue();
				for (int i = 0; i < m_nPolyCount; i++) 
				{
					currentPointx[i] = center_x + (int)(dScale * (currentPointx[i] - center_x) / 1000);
					currentPointy[i] = center_y + (int)(dScale * (currentPointy[i] - center_y) / 1000);
				}
			}
		}
		if (m_stExprXpos != null && m_stExprXpos.length() > 0)
		{
			et = Action.doUPN((Vector)m_htExpressions.get(m_stExprXpos));
			if (et != null && et.getNumberValue() != null)
			{
				int offset = et.getNumberValue().intValue();
				for (int i = 0; i < m_nPolyCount; i++) 
					currentPointx[i] += offset;
			}
		}
		if (m_stExprYpos != null && m_stExprYpos.length() > 0)
		{
			et = Action.doUPN((Vector)m_htExpressions.get(m_stExprYpos));
			if (et != null && et.getNumberValue() != null)
			{
				int offset = et.getNumberValue().intValue();
				for (int i = 0; i < m_nPolyCount; i++) 
					currentPointy[i] += offset;
			}
		}
	}

	public Object clone() 
	{
		// The clone gets its own point arrays, so moving one copy doesn't move the other.
		VisualPie newObject = new VisualPie(null);
		cloneVisualElem(newObject);
		cloneVisualPie(newObject);
		return newObject;
	}
	public void cloneVisualPie(VisualPie newObject) 
	{
		newObject.m_nPolyCount = m_nPolyCount;
		newObject.m_nFirstEnd = m_nFirstEnd;
		newObject.m_nSecondEnd = m_nSecondEnd;
		newObject.m_bCircleOnly = m_bCircleOnly;
		newObject.m_stFirstAngle = m_stFirstAngle;
		newObject.m_stSecondAngle = m_stSecondAngle;
		newObject.pointx = new int[m_nPolyCount];
		newObject.pointy = new int[m_nPolyCount];
		newObject.currentPointx = new int[m_nPolyCount];
		newObject.currentPointy = new int[m_nPolyCount];
		for (int i = 0; i < m_nPolyCount; i++) 
		{
			newObject.pointx[i] = pointx[i];
			newObject.pointy[i] = pointy[i];
			newObject.currentPointx[i] = currentPointx[i];
			newObject.currentPointy[i] = currentPointy[i];
		}
	}

	protected void moveElem(VisualGroup group)
	{
		int offsetx = group.getCurrentX();
		int offsety = group.getCurrentY();
		for (int i = 0; i < m_nPolyCount; i++) 
		{
			currentPointx[i] = pointx[i] + offsetx;
			currentPointy[i] = pointy[i] + offsety;
		}
	}
	
	public void offset(int xOffset, int yOffset)
	{
		// Moves both the base points and the inherited center, then syncs the current points to
		// the new base.
		center_x += xOffset;
		center_y += yOffset;
		for (int i = 0; i < m_nPolyCount; i++) 
		{
			pointx[i] = pointx[i] + xOffset;
			pointy[i] = pointy[i] + yOffset;
			currentPointx[i] = pointx[i];
			currentPointy[i] = pointy[i];
		}
	}
	
    public boolean isClicked(int x, int y) 
    {
		if (! m_bVisible)
            return false;
        // Hit testing uses the bounding box, so clicks in the corners outside the ellipse also
        // count.
        Rectangle r = getSurroundingRect();
        return r.contains(x, y);
    }

	public Rectangle getSurroundingRect()
	{
		Rectangle rSurround = new Rectangle();
        // The box is centered on point 0, with half-sizes from point 1 plus one pixel. Center
        // (100,50) with point 1 at (140,70) gives x=59, y=29, width=82, height=42.
        rSurround.x = currentPointx[0] - Math.abs(currentPointx[0] - currentPointx[1]) - 1;
		rSurround.y = currentPointy[0] - Math.abs(currentPointy[0] - currentPointy[1]) - 1;
		rSurround.width = currentPointx[0] + Math.abs(currentPointx[0] - currentPointx[1]) + 1 - rSurround.x;
		rSurround.height = currentPointy[0] + Math.abs(currentPointy[0] - currentPointy[1]) + 1 - rSurround.y;
        return rSurround;
    }
    
	public Rectangle getOldNewSurroundingRect()
	{
		Rectangle rResult = null;

		// bounds before the update
		Rectangle r1 = scaleRect(getSurroundingRect());
		// The old bounds are padded with the line width before setLine may change it.
		int nLine = m_nOnlineLineWidth + 1;
		moveRect(r1, -nLine, -nLine, 2 * nLine, 2 * nLine);

		// This updates the current points, so the old bounds have to be read before this call.
		moveAndTransformElem();
		// bounds after the update
		int l_currentPointx[] = new int[m_nPolyCount];
		int l_currentPointy[] = new int[m_nPolyCount];
		for (int i = 0; i < m_nPolyCount; i++)
		{
			l_currentPointx[i] = currentPointx[i];
			l_currentPointy[i] = currentPointy[i];
		}
		// Rotates a copy, leaving the current points unrotated for paint, which rotates its own
		// outline.
		rotateIfNeeded(l_currentPointx, l_currentPointy, m_nPolyCount);

		Rectangle rSurround = new Rectangle();
		rSurround.x = l_currentPointx[0] - Math.abs(l_currentPointx[0] - l_currentPointx[1]) - 1;
		rSurround.y = l_currentPointy[0] - Math.abs(l_currentPointy[0] - l_currentPointy[1]) - 1;
		rSurround.width = l_currentPointx[0] + Math.abs(l_currentPointx[0] - l_currentPointx[1]) + 1 - rSurround.x;
		rSurround.height = l_currentPointy[0] + Math.abs(l_currentPointy[0] - l_currentPointy[1]) + 1 - rSurround.y;
		Rectangle r2 = scaleRect(rSurround);

		rResult = r1.union(r2);

		// The union is then padded with the line width that setLine leaves.
		setLine();
		nLine = m_nOnlineLineWidth + 1;

		moveRect(rResult, -nLine, -nLine, 2 * nLine, 2 * nLine);

		int nSelectionWidth = RenvaZa.GetSelectionWidth();
		if (nSelectionWidth > 2)
		{
			moveRect(rResult, -(nSelectionWidth), -(nSelectionWidth), 2 * nSelectionWidth, 2 * nSelectionWidth);
		}

		// Squares the result around its center on the longer side, which also covers a rotated
		// shape: 80x40 at (0,0) becomes (0,-20,80,80).
		if (rResult.width > rResult.height) 
		{
      		return new Rectangle(rResult.x, rResult.y + rResult.height / 2 - rResult.width / 2, rResult.width, rResult.width);
		}
    	return new Rectangle(rResult.x + rResult.width / 2 - rResult.height / 2, rResult.y, rResult.height, rResult.height);
  	}

	private double getRotationAngle()
	{
		double dDegrees;
		if (m_stExprAngle != null && m_stExprAngle.length() > 0)
		{
			ExpressionType et = Action.doUPN((Vector)m_htExpressions.get(m_stExprAngle));
			if (et != null && et.getNumberValue() != null)
			{
				// The expression value is cut to whole degrees before it is converted.
				dDegrees = et.getNumberValue().intValue();
				return degToRad(dDegrees);
			}
		}
		return 0.0;
	}
	
	private void rotateIfNeeded(int[] pointsX, int[] pointsY, int nLength)
	{
		double dAngle = getRotationAngle();
		// A zero or missing angle leaves the points untouched.
		if (dAngle != 0.0)
		{
			double dCos = Math.cos(dAngle);
			double dSin = Math.sin(dAngle);
	        int nX, nY;
			for (int i = 0; i < nLength; i++)
			{
		        // Rotates around the current center point, so the current points must already be
		        // updated for this paint.
		        nX = pointsX[i] - currentPointx[0];
		        nY = pointsY[i] - currentPointy[0];
		        pointsX[i]   = currentPointx[0]+(int)(dCos*nX-dSin*nY);
		        pointsY[i]   = currentPointy[0]+(int)(dCos*nY+dSin*nX);
	        }
		}
    }

}
