/*
 * Draws seven icon buttons beside a trend, either a column at its right edge or a row below it,
 * and turns mouse presses and releases on them into trend changes. The first paint builds the
 * strip rectangle from the parent's current rectangle and loads the bitmaps, so paint has to run
 * before handleMouseOnline. Every paint also subtracts BAR_WIDTH from the width or height of the
 * rectangle returned by getCurrentRect. A press stores the button index so paint draws that button
 * sunken. A release clears the index and runs the action: the column changes the vertical range or
 * zoom, and the row shifts history or changes the horizontal zoom.
 */
package renvaza.visual;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;

class SymbolBar
{
	public static final int BAR_WIDTH = 32;
	public static final int ORIENTATION_V = 0;
	public static final int ORIENTATION_H = 1;

	private Rectangle m_rSymbolBar = null;
	private int m_nOrientation = ORIENTATION_V;
	/**
	 * When false, paint draws no buttons at all because nEnd stays 0.
	 */
	private boolean m_bButtonStyle = true; // or iconbuttons
	private boolean m_bPressed = false;
	private Vector m_vImages;
	/**
	 * -1 means no button is drawn pressed; any other value is the index 0 to 6.
	 */
	private int m_nCurrentPressedIndex = -1;
	private RenvaZa m_renvaZa = null;

	public SymbolBar (int nOrientation)
	{
		m_nOrientation = nOrientation;
		m_vImages = new Vector ();
		m_renvaZa = RenvaZa.getInstance ();
	}

	/**
	  * @param iMessage 0 for mouse pressed, 1 for mouse released
	  * @param x screen coords of mouse event
	  * @param y
	  * @param vtParent parent and owner
	  */
	public boolean handleMouseOnline (RenvaZa wv, int iMessage, int x, int y, VisualTrend vtParent)
	{
		boolean bReturn = true; // bReturn = target means event lost!!
		TrendVAxis tva = vtParent.getTrendVAxis ();
		TrendHAxis tha = vtParent.getTrendHAxis ();
		// Column buttons are 32-pixel squares stacked from one pixel below the strip top, the same
		// layout paint draws.
		if (m_nOrientation == ORIENTATION_V)
		{
			Rectangle rButton = new Rectangle ();
			for (int i = 0; i < 7; i++)
			{
				rButton.x = m_rSymbolBar.x;
				rButton.y = m_rSymbolBar.y + i * BAR_WIDTH + 1;
				rButton.width = BAR_WIDTH;
				rButton.height = BAR_WIDTH;
				if (rButton.contains (x, y))
				{
					if (iMessage == 0)
					{
						m_nCurrentPressedIndex = i; // draw mouse button in pressed state
						return true; // lost
					}
					else
					if (iMessage == 1)
					{
						m_nCurrentPressedIndex = -1; // draw mouse button in released state
						// rangdown, rangeup, then boolmode, then zoom
						TrendModification tm = vtParent.getTrendModification ();
                        double dHeight = tva.getEnd() - tva.getStart();
                        // Sets the page to the visible vertical span and the step to one fifth of
                        // it; start 0 and end 100 give page 100 and step 20.
                        tm.setPage(dHeight, dHeight / 5.0);

						switch (i)
						{
						case 0:
							tm.modifyVert (1, true, false);
							return true; // lost
						case 1:
							tm.modifyVert (1, false, false);
							return true; // lost
						case 2:
							tm.modifyVert (2, true, true);
							return true; // lost
						case 3:
							tm.modifyVert (2, true, false);
							return true; // lost
						case 4:
							tm.modifyVert (2, false, true);
							return true; // lost
						case 5:
							tm.modifyVert (2, false, false);
							return true; // lost
						case 6:
							// Button 6 sets the vertical zoom back to 1000 and the vertical
							// modification to 0.
							tm.setZoomV (1000);
							tm.setModV (0);
							return true; // lost
						default:
							return true; // lost
						}
					}
					else
						return true; // lost
				}
			}
		}
		else // HORIZONTAL
		{
			// The row reacts only when the parent reports a record type; otherwise it returns
			// false so the event is not consumed.
			if (!vtParent.getRecordType ()) // no history at all
				return false;
			// The adjustment type flips the sign of every shift below.
			boolean bAdjustmentType = vtParent.getAdjustmentType ();
			Rectangle rButton = new Rectangle ();
			for (int i = 0; i < 7; i++)
			{
				rButton.x = m_rSymbolBar.x + i * BAR_WIDTH + 1;
				rButton.y = m_rSymbolBar.y;
				rButton.width = BAR_WIDTH;
				rButton.height = BAR_WIDTH;
				if (rButton.contains (x, y))
				{
					if (iMessage == 0)
					{
						m_nCurrentPressedIndex = i;
						// A press only marks the button, and the method then returns true.
						break;
					}
					else
					if (iMessage == 1)
					{
						m_nCurrentPressedIndex = -1;
						int dwLength = tha.getScaleLength ();
						// VHome, VShiftLeft, VShiftRight, VEnd
						switch (i)
						{
						// Buttons 0 and 3 shift by a whole scale length and 1 and 2 by an integer
						// fifth of it; with length 500 and adjustment true they give -500, -100,
						// +100 and +500, and false reverses each sign.
						case 0:
							if (bAdjustmentType)
								vtParent.changeHistory (-(long) dwLength, false);
							else
								vtParent.changeHistory (dwLength, false);
							break;
						case 1:
							if (bAdjustmentType)
								vtParent.changeHistory (-(long) (dwLength / 5), false);
							else
								vtParent.changeHistory (dwLength / 5, false);
							break;
						case 2:
							if (bAdjustmentType)
								vtParent.changeHistory (dwLength / 5, false);
							else
								vtParent.changeHistory (-(long) (dwLength / 5), false);
							break;
						case 3:
							if (bAdjustmentType)
								vtParent.changeHistory (dwLength, false);
							else
								vtParent.changeHistory (-(long) dwLength, false);
							break;
						case 4:
							vtParent.changeHistory (0, true);
							break;

						case 5: // incr
							// Raises the zoom by 100 and caps it at 1000, so 950 becomes 1050 and
							// then 1000.
							if (tha.getZoom () < 1000)
								tha.setZoom (tha.getZoom () + 100);
							if (tha.getZoom () > 1000)
								tha.setZoom (1000);
						break;
						case 6: // decr
							// Lowers the zoom by 100 only while it is above 100.
							if (tha.getZoom () > 100)
								tha.setZoom (tha.getZoom () - 100);
						break;
						}
					}
					break;
				}
			}
		}
		// bei erkannten Events ist bReturn ohnehin gleich true
		return true;
	}

	public void paint (Graphics g, VisualTrend vtParent)
	{
		// workaround of modifying the currect rect with the magnified Rect of the parent
		if (m_nOrientation == ORIENTATION_V)
		{
			// Runs on every paint, before the strip rectangle is built, so the strip is placed
			// against the reduced rectangle.
			vtParent.getCurrentRect().width        -= BAR_WIDTH;
		}
		else// HORIZONTAL
		{
			vtParent.getCurrentRect().height        -= BAR_WIDTH;
		}
		// The strip rectangle and the images are built only on the first paint and kept after
		// that.
		if (m_rSymbolBar == null)
		{
			if (m_nOrientation == ORIENTATION_V)
			{
				m_rSymbolBar = new Rectangle (vtParent.getCurrentRect ());
				// The column sits just right of the reduced rectangle and keeps its y and height.
				m_rSymbolBar.x = vtParent.getCurrentRect().x + vtParent.getCurrentRect ().width;
				m_rSymbolBar.width = BAR_WIDTH;
				if (m_vImages.size() == 0)
				{
					OnlineLayer ol = RenvaZa.getOnlineLayer();
					m_vImages.addElement (ol.getBitmap("loupe__b.bmp"));
					m_vImages.addElement (ol.getBitmap("loupe_b.bmp"));
					m_vImages.addElement (ol.getBitmap("upup.bmp"));
					m_vImages.addElement (ol.getBitmap("up.bmp"));
					m_vImages.addElement (ol.getBitmap("down.bmp"));
					m_vImages.addElement (ol.getBitmap("downdown.bmp"));
					m_vImages.addElement (ol.getBitmap("home.bmp"));
				}
			}
			else
			{// horizontal
				m_rSymbolBar = new Rectangle (vtParent.getCurrentRect ());
				// Seven buttons span 224 pixels, so shifting left by 112 centres the row under the
				// middle of the rectangle.
				m_rSymbolBar.x = vtParent.getCurrentRect().x + vtParent.getCurrentRect ().width / 2 - 112;
				m_rSymbolBar.y = vtParent.getCurrentRect().y + vtParent.getCurrentRect ().height;
				m_rSymbolBar.height = BAR_WIDTH;
				// only the first time get the bitmaps into the vector
				if (m_vImages.size() == 0)
				{
					OnlineLayer ol = RenvaZa.getOnlineLayer();

					m_vImages.addElement (ol.getBitmap("leftleft.bmp"));
					m_vImages.addElement (ol.getBitmap("left.bmp"));
					m_vImages.addElement (ol.getBitmap("right.bmp"));
					m_vImages.addElement (ol.getBitmap("rightrig.bmp"));
					// The fifth image is chosen once, from the adjustment type at first paint.
					if (vtParent.getAdjustmentType ())
						m_vImages.addElement (ol.getBitmap("rightest.bmp"));
					else
						m_vImages.addElement (ol.getBitmap("leftest.bmp"));
					m_vImages.addElement (ol.getBitmap("loupe_b.bmp"));
					m_vImages.addElement (ol.getBitmap("loupe__b.bmp"));
				}
			}
		}
		// still the same rect coords, and also for right and left leave one pixel space for top and bottom of button
		Rectangle rButton = new Rectangle ();
		int nEnd = 0;
		if (m_bButtonStyle)
			nEnd = 7;
		for (int i = 0; i < nEnd; i++)
		{
			if (m_nOrientation == ORIENTATION_V)
			{
				rButton.x = m_rSymbolBar.x;
				// Uses the same offsets as the hit test in handleMouseOnline, with the size
				// trimmed by a pixel or two so neighbouring buttons leave a gap.
				rButton.y = m_rSymbolBar.y + i * BAR_WIDTH + 1;
				rButton.width = BAR_WIDTH -2;
				rButton.height = BAR_WIDTH -1;
			}
			else
			{ // horizontal
				rButton.x = m_rSymbolBar.x + i * BAR_WIDTH + 1;
				rButton.y = m_rSymbolBar.y - 1;
				rButton.width = BAR_WIDTH -1;
				rButton.height = BAR_WIDTH;
			}
			VisualTrend.drawButton (g, rButton, m_nCurrentPressedIndex == i);
			// draw the image of the button
			Image im = (Image) m_vImages.elementAt(i);
			if (im != null)
			{
				int bitmapwidth = im.getWidth(m_renvaZa);
				int bitmapheight = im.getHeight(m_renvaZa);
				// A pressed image is drawn one pixel further right and down; for a button at x 100
				// it lands at 102 instead of 101.
				if (m_nCurrentPressedIndex == i)
					g.drawImage (im, rButton.x + 2, rButton.y + 2, bitmapwidth, bitmapheight, m_renvaZa);
				else
					g.drawImage (im, rButton.x + 1, rButton.y + 1, bitmapwidth, bitmapheight, m_renvaZa);
			}
		}
	}
}
