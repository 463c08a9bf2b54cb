/*
 * Shows a multi-line hint box near a point on the display. init splits the text at newlines,
 * stores the anchor point, the owning element and a width threshold, and marks the box visible.
 * paint measures the lines with a font shared by all instances, moves the box back onto the
 * display and draws it. It also records the box bounds in a static rectangle that getTooltipRect
 * returns. dispose hides the box and stops the timer, destroy also releases the timer, and init
 * creates a new timer if destroy has run.
 */
package renvaza.visual;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;
import renvaza.util.MyTimer;
import renvaza.util.TimerClient;
import renvaza.util.UtilFunctions;

public class ToolTip implements TimerClient {

	// Liste mit den Strings
	private Vector strings = null;
	// Position für den Text
	private Point position;

	/**
	 * Width passed to init: when it is non-zero and the widest line plus 6 px padding is narrower
	 * than it, paint draws nothing.
	 */
	private int width = 0;
	// Flag, ob anzeigen oder nicht
	private boolean visible = false;

	private MyTimer timer = null;

	/**
	 * Bounds of the last painted box, shared by every instance; paint resets it to the empty
	 * m_rRectNull whenever it draws nothing.
	 */
	private static Rectangle m_rCurrentRect = new Rectangle();

	private static Rectangle m_rRectNull = new Rectangle();

	/**
	 * Static, so the font parsed by the most recently constructed ToolTip is used by every
	 * instance.
	 */
	private static Font m_font = null;

	private VisualElem visualElem;

	public ToolTip() {
		timer = new MyTimer(this, 500, 0);
		timer.start();
		visible = false;
		visualElem = null;
		String stFont = RenvaZa.getInstance().GetTooltipFont();
		createFont(stFont);
	}

	/**
	 * Reads a '|'-separated spec: token 0 is the font name, token 1 the height, token 2 the weight
	 * (bold only if it equals VisualElem.FW_BOLD) and token 4 italic; token 3 and later tokens are
	 * ignored. An empty spec gives Arial plain 11, 'Verdana|14' gives Verdana plain 14, and a
	 * height of 0 becomes 11; a non-numeric height or weight throws NumberFormatException.
	 */
	protected void createFont(String stFont) {
		int style = Font.PLAIN;
		String stFontName = "Arial";
		int nFontHeight = 11;
		if (stFont.length() > 0) {
			StringTokenizer strTok = new StringTokenizer(stFont, "|", false);
			int nPos = 0;
			int nFontWeight = Font.PLAIN;// default is normal
			boolean bFontItalic = false;
			while (strTok.hasMoreTokens()) {
				String stToken = strTok.nextToken();
				switch (nPos) {
				case 0: // Fontname
					stFontName = stToken;
					break;
				case 1: // FontHeight
					nFontHeight = new Integer(stToken).intValue();
					break;
				case 2: // FontWeight
					nFontWeight = new Integer(stToken).intValue();
					break;
				case 4: // FontItalic
					bFontItalic = new Boolean(stToken).booleanValue();
					break;
				default:
					break;
				}
				nPos++;
			}
			if (nFontWeight == VisualElem.FW_BOLD) {
				style = style | Font.BOLD;
			}
			if (bFontItalic) {
				style = style | Font.ITALIC;
			}
			if (nFontHeight == 0) {
				nFontHeight = 11;
			}
		}
		m_font = new Font(stFontName, style, nFontHeight);
	}

	public void init(String str, Point p, VisualElem elem, int nWidth) {
		strings = new Vector();
		// Each newline ends one line: 'a\nb\n' yields 'a', 'b' and an empty last line, and text
		// without a newline yields a single line.
		while (str.indexOf("\n") >= 0) {
			strings.addElement(str.substring(0, str.indexOf("\n")));
			str = str.substring(str.indexOf("\n") + 1, str.length());
		}
		strings.addElement(str);
		// The Point is kept by reference, so when paint moves the box it changes the caller's
		// object.
		this.position = p;
		visualElem = elem;
		if (timer == null) {
			timer = new MyTimer(this, 500, 0);
			timer.start();
		}
		timer.startTimer();
		this.visible = true;
		width = nWidth;
	}

	/**
	 * Die Anzeige wird hier beendet.
	 */
	public void dispose() {
		timer.stopTimer();
		visualElem = null;
		visible = false;
	}

	public void destroy() {
		if (timer != null) {
			timer.stopTimer();
			timer.destroyTimer();
		}
		timer = null;
		visualElem = null;
		visible = false;
	}

	/**
	 * A timer callback only stops the timer; it does not change visibility.
	 */
	public void callTimerEvent(int id) {
		timer.stopTimer();
	}

	public void paint(Graphics g, OnlineLayer onlLayer) {
		// Wenn nicht anzuzeigen, Funktion sofort wieder verlassen.
		if (visible) {
			// Aktuellen Font hinterlegen
			Font fontHelp = g.getFont();
			// Den eigenen Font fuer die Zeichenbreite, etc. setzen
			g.setFont(m_font);
			// Die Fontattribute holen.
			FontMetrics fm = g.getFontMetrics();
			// Hoechste Stringbreite
			int nstWidth = 0;
			for (int i = 0; i < strings.size(); i++) {
				nstWidth =
						Math.max(
								nstWidth,
								fm.stringWidth((String) strings.elementAt(i)));
			}
			g.setColor(new Color(255, 255, 200));
			// Anhand der Fontinfos wird nun die Hoehe des Fonts berechnet
			int nFontHeight = fm.getMaxAscent() + fm.getMaxDescent();

			// With a threshold set and text that fits, for example width 120 and a widest line of
			// 100 (106 < 120), nothing is drawn and the previous font is restored.
			if (width != 0 && nstWidth + 6 < width) {
				g.setFont(fontHelp);
				m_rCurrentRect = m_rRectNull;
				return;
			} else {

				// hier neue-position testen !!!
				Dimension dim = RenvaZa.getInstance().getDisplayDimension();
				// Keeps the box on the display with a 2 px margin: with display width 800, x 750
				// and a widest line of 100, 856 > 800, so x becomes 800 - 106 - 2 = 692.
				if (position.x + nstWidth + 6 > dim.width) {
					position.x = dim.width - (nstWidth + 6) - 2;
				}
				if (position.y + nFontHeight * strings.size() > dim.height) {
					position.y = dim.height - nFontHeight * strings.size() - 2;
				}
				// A box wider than the display still starts left of 0 here. Lines wider than the
				// display (with 8 px added) are split by autoLineFeed to dim.width - 10 and
				// replaced in place by their pieces, nstWidth is taken from those pieces, and the
				// box is right-aligned again.
				if (position.x < 0) {
					nstWidth = 0;
					for (int i = 0; i < strings.size(); i++) {
						String stElem = (String) strings.elementAt(i);
						int nstWidthTmp = fm.stringWidth(stElem) + 8;
						if (nstWidthTmp > dim.width) {
							Vector v = new Vector();
							UtilFunctions.autoLineFeed(
									v,
									stElem,
									fm,
									dim.width - 10);
							strings.removeElementAt(i);
							for (int j = 0; j < v.size(); j++) {
								strings.insertElementAt(v.elementAt(j), i + j);
								nstWidth =
										Math.max(nstWidth, fm
												.stringWidth((String) v
														.elementAt(j)));
							}
						}
					}
					position.x = dim.width - (nstWidth + 6) - 2;
				}

				g.fillRect(
						position.x,
						position.y,
						nstWidth + 6,
						nFontHeight * strings.size());

				// One pixel larger in each direction than the fill, because drawRect covers width
				// + 1 by height + 1 pixels.
				m_rCurrentRect =
						new Rectangle(
								position.x,
								position.y,
								nstWidth + 6 + 1,
								nFontHeight * strings.size() + 1);

				g.setColor(Color.black);
				g.drawRect(
						position.x,
						position.y,
						nstWidth + 6,
						nFontHeight * strings.size());

				// Each line gets a row of height nFontHeight, with its baseline maxDescent above
				// the bottom of the row, and is indented 3 px so the 6 px of extra width is split
				// evenly on both sides.
				for (int i = 0; i < strings.size(); i++) {
					g.drawString(
							(String) strings.elementAt(i),
							position.x + 3,
							position.y
									+ (i + 1) * nFontHeight
									- fm.getMaxDescent());
				}
				g.setFont(fontHelp);
			}
		} else {
			m_rCurrentRect = m_rRectNull;
		}
	}

	public static Rectangle getTooltipRect() {
		return m_rCurrentRect;
	}

	public boolean isMe(VisualElem visualElem) {
		if (this.visualElem == null)
			return false;
		return visualElem.equals(this.visualElem);
	}
}
