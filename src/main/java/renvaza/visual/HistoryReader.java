/*
 * Models a draggable vertical reader line inside an extension rectangle that the owning trend sets
 * through setExtension. A drag runs as isClicked, then isMoved calls, then isReleased, and
 * m_bIsMoved links the three calls. isMoved only changes the position after isClicked has hit the
 * handle. The position is a pixel offset from the extension's left edge, not an index into stored
 * samples. paint draws the handle and line through the parent's drawPolyline and fillPolygon.
 */
package renvaza.visual;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

class HistoryReader
{
	private int m_nPosition; // position relative to the extension
	private boolean m_bIsMoved;
	private VisualTrend m_vtParent;
	private Rectangle m_rExtension = null;

	public HistoryReader (VisualTrend vtParent)
	{
		// Starts one pixel inside the extension until the first drag moves it.
		m_nPosition = 1;
		m_bIsMoved = false;
		m_vtParent = vtParent;
		m_rExtension = new Rectangle ();
	}

	Rectangle getRect ()
	{
		Rectangle r = new Rectangle ();
		// A 100-pixel strip centred on the reader line; with extension x 10 and position 40 it
		// spans x 0 to 100.
		r.x = m_rExtension.x + m_nPosition - 50;
		r.width = 100;
		r.y = m_rExtension.y;
		r.height = m_rExtension.height;
		return r;
	}

	boolean isClicked (int nXrelative, int nYrelative)
	{
		// clickable area only the little handle
		Rectangle rClickableArea = new Rectangle (m_rExtension.x + m_nPosition - 6, m_rExtension.y, 12, 6);
		// Only the 12 by 6 handle at the top edge, centred on the line, starts a drag.
		if (rClickableArea.contains (nXrelative, nYrelative))
		{
			m_bIsMoved = true;
			return true;
		}
		else
			return false;
	}

	boolean isMoved (int nXrelative, int nYrelative)
	{
		if (m_bIsMoved)
		{
			// keep the reader position inside the extension
			if (nXrelative > m_rExtension.x)
				m_nPosition = Math.min (nXrelative - m_rExtension.x, m_rExtension.width - 1);
			else
				m_nPosition = 0;
			return true;
		}
		else
			return false;
	}

	boolean isReleased (int nXrelative, int nYrelative)
	{
		if (m_bIsMoved)
		{
			m_bIsMoved = false;
			return true;
		}
		else
			return false;
	}

	long getPosition ()
	{
		return m_nPosition; // relative to current window rect not array entries
	}

	boolean setExtension (Rectangle rExtension)
	{
		// Keeps the caller's rectangle object itself, so later changes the caller makes to it move
		// the reader as well.
		m_rExtension = rExtension;
		return true;
	}

	 boolean paint (Graphics g)
	{
		g.setColor (Color.black);
		// absolute positions here
		Point[] lpp = new Point[7];
		// Points 0 to 5 trace the triangular handle and point 6 drops the line to the bottom of
		// the extension.
		lpp[0] = new Point (m_rExtension.x + m_nPosition, m_rExtension.y);
		lpp[1] = new Point (m_rExtension.x + m_nPosition + 6, m_rExtension.y);
		lpp[2] = new Point (m_rExtension.x + m_nPosition - 6, m_rExtension.y);
		lpp[3] = new Point (m_rExtension.x + m_nPosition, m_rExtension.y + 6);
		lpp[4] = new Point (m_rExtension.x + m_nPosition + 6, m_rExtension.y);
		lpp[5] = new Point (m_rExtension.x + m_nPosition, m_rExtension.y);
		lpp[6] = new Point (m_rExtension.x + m_nPosition, m_rExtension.y + m_rExtension.height);
		m_vtParent.drawPolyline (g, lpp, 7, 0);
		g.setColor (Color.white);
		g.drawLine (m_rExtension.x + m_nPosition + 5, m_rExtension.y, m_rExtension.x + m_nPosition - 6, m_rExtension.y);
		g.drawLine (m_rExtension.x + m_nPosition - 6, m_rExtension.y, m_rExtension.x + m_nPosition, m_rExtension.y + 6);
		g.setColor (Color.gray);
		Point[] plpp = new Point[3];
		plpp[0] = new Point (m_rExtension.x + m_nPosition + 6, m_rExtension.y);
		plpp[1] = new Point (m_rExtension.x + m_nPosition - 6, m_rExtension.y);
		plpp[2] = new Point (m_rExtension.x + m_nPosition, m_rExtension.y + 6);
		m_vtParent.fillPolygon (g, plpp, 3);
		return true;
	}

	long getSize ()
	{
		return m_rExtension.width;
	}
}
