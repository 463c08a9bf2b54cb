package renvaza.visual;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
  * The Statusbar for the Alarm Element
  */
public class StatusBarAlarm
{
	/**
	 * Indices match BTN_COMMITSEL to BTN_HISTORY; STOP and START have no text and are painted as
	 * icons.
	 */
	private static final String[] BUTTONTEXTS = {"Auswahl best\ufffdtigen", "Alles best\ufffdtigen", "Geschichte" };
	// Botschaften für Buttons, IDs sind Indizes in obigen Array
	public static final int BTN_COMMITSEL = 0;
	public static final int BTN_COMMITALL = 1;
	public static final int BTN_HISTORY = 2;
	public static final int BTN_STOP = 3;
	public static final int BTN_START = 4;
	public static final int BTN_MAX = 5;

	private VisualAlarmTable m_Parent; // not a real parent, just for member funcs and direct callback during message handling
	private Rectangle m_Position; // absolute position (and not like all other windows the relative position to the parent elem)
	private Rectangle[] m_rButtons;
	private boolean[] m_bButtonsPressed;

	/**
	  * Constructor allocates space for positionsrectangles.
	  *
	  * @param parent used for callback-alarm reactions and some member functions only
	  * @param r the position of the elem on the screen
	  */
	public StatusBarAlarm (VisualAlarmTable parent, Rectangle r)
	{
		m_Position = r;
		m_Parent = parent;
		m_rButtons = new Rectangle[BTN_MAX];
		m_bButtonsPressed = new boolean[BTN_MAX];
		initButtonRects ();
	}

	public void paint (Graphics g)
	{
		g.setClip (m_Position);
		paint3DFrame (g);
		for (int i = 0; i < BTN_MAX; i++)
		{
			Rectangle r = m_rButtons[i];
			g.setColor (VisualTable.GrayWindows);
			VisualElem.drawButton (g, r, m_bButtonsPressed[i]);
			if (i < BTN_STOP) // start stop solved differently
			{
				g.setColor (Color.black);
				// A pressed button shifts its text one pixel right and down to look sunken.
				int iShift = m_bButtonsPressed[i] ? 1 : 0;
				// draw the text of the 3 btns in the middle of the buttons!
				int iStringSize = g.getFontMetrics ().stringWidth (BUTTONTEXTS[i]);
				int iStringHeight = g.getFontMetrics ().getHeight ();
				// Baseline so one text line is centered: r.y 10, height 30 and font height 12 give
				// 10 + 9 + 12 = 31.
				int iY = r.y + (r.height - iStringHeight) / 2 + iStringHeight;
				int iX = r.x + (r.width - iStringSize) / 2;
				g.drawString (BUTTONTEXTS[i], iX + iShift, iY + iShift);
			}
		}
		// and now the strange true/false button for scrolling
		final int iDistX = 7;
		final int iDistY = 3;
		// STOP is a filled square and START a right-pointing triangle, both inset 7 pixels
		// sideways and 3 vertically.
		int iIconWidth = m_rButtons[BTN_STOP].width - 2 * iDistX;
		int iIconHeight = m_rButtons[BTN_STOP].height - 2 * iDistY;
		g.setColor (Color.black);
		g.fillRect (m_rButtons[BTN_STOP].x + iDistX + (m_bButtonsPressed[BTN_STOP] ? 1 :0), m_rButtons[BTN_STOP].y + iDistY + (m_bButtonsPressed[BTN_STOP] ? 1 :0), iIconWidth, iIconHeight);
		int[] iX = new int[3];
		int[] iY = new int[3];
		iX[0] = iX[1] = m_rButtons[BTN_START].x + iDistX + (m_bButtonsPressed[BTN_START] ? 1 :0);
		iX[2] = m_rButtons[BTN_START].x + m_rButtons[BTN_START].width - iDistX  + (m_bButtonsPressed[BTN_START] ? 1 :0) ;
		iY[0] = m_rButtons[BTN_START].y + iDistY  + (m_bButtonsPressed[BTN_START] ? 1 :0);
		iY[1] = m_rButtons[BTN_START].y + m_rButtons[BTN_START].height - iDistY + (m_bButtonsPressed[BTN_START] ? 1 :0);
		iY[2] = (iY[0] + iY[1]) / 2;
		g.fillPolygon (iX, iY, 3);
	}

	private void paint3DFrame (Graphics g)
	{
		int[] ptsX = new int [3];
		int[] ptsY = new int [3];
		// lightgrey left and top lines
		ptsX [0] = m_Position.x + 3;
		ptsY [0] = m_Position.y + m_Position.height - 1;
		ptsX [1] = m_Position.x + 3;
		ptsY [1] = m_Position.y;
		ptsX [2] = m_Position.x + m_Position.width - 2;
		ptsY [2] = m_Position.y;
		g.setColor (VisualElem.ms_cColorLightGray);
		g.drawPolyline (ptsX, ptsY, 3);
		// dark left and top lines, one pixel inside
		ptsX [0] = m_Position.x + 4;
		ptsY [0] = m_Position.y + m_Position.height - 2;
		ptsX [1] = m_Position.x + 4;
		ptsY [1] = m_Position.y + 1;
		ptsX [2] = m_Position.x + m_Position.width - 4;
		ptsY [2] = m_Position.y + 1;
		g.setColor (VisualElem.ms_cColorDarkGrey);
		g.drawPolyline (ptsX, ptsY, 3);
		// right and bottom lines, whites
		ptsX [0] = m_Position.x + 3;
		ptsY [0] = m_Position.y + m_Position.height - 2;
		ptsX [1] = m_Position.x + m_Position.width - 3;
		ptsY [1] = m_Position.y + m_Position.height - 2;
		ptsX [2] = m_Position.x + m_Position.width - 3;
		ptsY [2] = m_Position.y;
		g.setColor (Color.white);
		g.drawPolyline (ptsX, ptsY, 3);
	}

	public boolean isMouseTarget (int iX, int iY)
	{
		return m_Position.contains (iX, iY);
	}

	/**
	  * a bit redundant code per case Message, but finds the specific button only once
	  */
	public boolean handleMouse (int iMessage, int iX, int iY)
	{
		boolean bResult = false;
		int iDirectedButton = this.getBTNFromPosition (iX, iY);
		// Misses fall through without consuming the event.
		if (iDirectedButton == BTN_MAX)
			return false;
		switch (iMessage)
		{
		// Message values other than 0 and 1 return false.
		case 0: // pressed
			// now m_bButtonsPressed have to look like in handle offline, but parent gets interesting messages
			if (iDirectedButton < BTN_HISTORY)
				m_bButtonsPressed[iDirectedButton] = true;
			bResult = true;
			break;

		case 1: // released
			// now m_bButtonsPressed have to look like in handle offline, but parent gets interesting messages
			if (iDirectedButton < BTN_HISTORY)
				m_bButtonsPressed[iDirectedButton] = false;
			else
				m_bButtonsPressed[iDirectedButton] = !m_bButtonsPressed[iDirectedButton];
			// The parent sees the clicked button's new state before the START/STOP partner flag is
			// synced below.
			m_Parent.reactToStatusBar (iDirectedButton, m_bButtonsPressed[iDirectedButton]); // interested parties info
			// START and STOP always end opposite to each other after a release.
			if (iDirectedButton == BTN_START) // autoscroll
				m_bButtonsPressed [BTN_STOP] = !m_bButtonsPressed[BTN_START];
			else
			if (iDirectedButton == BTN_STOP)
				m_bButtonsPressed[BTN_START] = !m_bButtonsPressed[BTN_STOP];
			else
			if (iDirectedButton == BTN_HISTORY)
			{
				// click history disables autoscroll
				if (m_bButtonsPressed[BTN_HISTORY])
				{
					m_bButtonsPressed[BTN_START] = false;
					m_bButtonsPressed[BTN_STOP] = true;
				}
				else
				{
					m_bButtonsPressed[BTN_START] = true;
					m_bButtonsPressed[BTN_STOP] = false;
				}
			}
			bResult = true;
			break;
		}
		return bResult;
	}


	/**
	  * during the creation, the whole area to get the statusbar into is given to this constructor
	  */
	private void initButtonRects ()
	{
		// try to get each button width and height in the same dimensions
		int iSpace = m_Position.width / 26; // buttons be separated from each other a small bit space
		// at right edge space for 2 mini buttons on the right edge
		int iBmpWidth = Math.min (30, m_Position.width / 16);
		int iTextWidth = (m_Position.width - 6 * iSpace - 2 * iBmpWidth) / 3;
		int iBtnHeight =  (int) (0.75 * m_Position.height - 1.0);
		int iTop = (int) (0.125 * m_Position.height + m_Position.y + 1.0);
		int iLeft = m_Position.x + iSpace;
		// Six gaps in total: one before each of the five buttons and one after the last.
		for (int i = 0; i < BTN_STOP; i++)
		{
			m_rButtons[i] = new Rectangle (iLeft, iTop, iTextWidth, iBtnHeight);
			iLeft += iSpace + iTextWidth;
		}
		for (int i = BTN_STOP; i < BTN_MAX; i++)
		{
			m_rButtons[i] = new Rectangle (iLeft, iTop, iBmpWidth, iBtnHeight);
			iLeft += iSpace + iBmpWidth;
		}
	}

	private int getBTNFromPosition (int x, int y)
	{
		int iRes = BTN_MAX; // no button hit
		// If rectangles overlapped the highest index would win; this layout places them side by
		// side.
		for (int i = 0; i < BTN_MAX; i++)
		{
			if (m_rButtons[i].contains (x, y))
			{
				iRes = i;
			}
		}
		return iRes;
	}

	// some kind of interface
	public int getKeyboardSelectableRectCount ()
	{
		// Keyboard selection covers all five buttons, the icon ones included.
		return BTN_MAX;
	}

	public Rectangle getKeyboardSelectableRect (int iIndex)
	{
		if (iIndex >= 0 && iIndex < BTN_MAX)
			return m_rButtons[iIndex];
		else
			return null;
	}
}
