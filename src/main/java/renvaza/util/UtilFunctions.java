/*
 * Static helpers for rectangle copying and comparison, filling hashtables, plain and whole-word
 * string replacement, word wrapping by pixel width, escaping and unescaping IEC string literals,
 * parsing colours, drawing dashed lines pixel by pixel and painting arrow buttons.
 */
package renvaza.util;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.visual.VisualElem;

public class UtilFunctions {

	public final static int	MORE	= 0;

	public final static int	LESS	= 1;

	public static boolean equalsRect(Rectangle to, Rectangle from) {

		if (to.x == from.x && to.y == from.y && to.width == from.width && to.height == from.height)
			return true;
		else
			return false;
	}

	public static void copyRect(Rectangle to, Rectangle from) {

		to.x = from.x;
		to.y = from.y;
		to.width = from.width;
		to.height = from.height;
	}

	/**
	 * Each entry of from is put into in, replacing any value already stored under the same key;
	 * keys and values are taken pairwise from the two enumerations.
	 */
	public static void putAll(Hashtable in, Hashtable from) {

		Enumeration keys = from.keys();
		Enumeration values = from.elements();

		while (keys.hasMoreElements() && values.hasMoreElements())
			in.put(keys.nextElement(), values.nextElement());
	}

	/**
	 * Copies the pairs at positions nFrom up to but not including nTo from the two parallel
	 * vectors; an index past the end of either vector throws.
	 */
	public static void putAll(Hashtable in, Vector vKeys, Vector vValues, int nFrom, int nTo) {

		for (int i = nFrom; i < nTo; i++)
			in.put(vKeys.elementAt(i), vValues.elementAt(i));
	}

	/**
	 * Only ASCII letters and digits count, so underscores and non-ASCII letters act as word
	 * boundaries in replaceString.
	 */
	public static boolean isLetterOrDigit(char c) {

		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
			return true;
		else
			return false;
	}

	/**
	 * Scanning resumes just after the text written at each match, so a replacement that contains
	 * the search text is not matched again. With bWholeWord, replacing "cat" by "dog" in "cat
	 * scat" gives "dog scat": the first match is followed by a space and is replaced; the second
	 * follows "s" and is kept.
	 */
	public static String replaceString(String stInput, String stToReplace, String stRepVal, boolean bWholeWord) {

		int index = -1;

		int startIndex = 0;
		String result = new String(stInput);
		String before;
		String after;
		while ((index = result.indexOf(stToReplace, startIndex)) != -1) {
			before = new String(result.substring(0, index));
			after = new String(result.substring(index + stToReplace.length()));

			boolean bReplace = true;
			if (bWholeWord) {
				if (before.length() > 0) {
					if (isLetterOrDigit(before.charAt(before.length() - 1))) {
						bReplace = false;
					}
				}
				if (after.length() > 0) {
					if (isLetterOrDigit(after.charAt(0))) {
						bReplace = false;
					}
				}
			}
			if (bReplace)
				before += stRepVal;
			else
				before += stToReplace;

			result = before + after;
			startIndex = before.length();
		}
		return result;
	}

	/**
	 * Replacing "a" with "aa" in "aa" gives "aaaa", because each search restarts after the
	 * inserted "aa".
	 */
	public static String replaceString(String stInput, String stToReplace, String stRepVal) {

		int index = -1;
		int startIndex = 0;
		String result = new String(stInput);
		String before;
		String after;
		while ((index = result.indexOf(stToReplace, startIndex)) != -1) {
			before = new String(result.substring(0, index));
			after = new String(result.substring(index + stToReplace.length()));
			before += stRepVal;

			result = before + after;
			startIndex = before.length();
		}
		return result;
	}

	public static void autoLineFeed(Vector v, String stElem, FontMetrics fm, int nMaxWidth) {

		// Spaces are kept as tokens so the wrapped lines keep their spacing. A line is flushed
		// when the next token would push it past nMaxWidth, and that token, possibly a space,
		// starts the next line; a single over-wide token is never split.
		StringTokenizer strTok = new StringTokenizer(stElem, " ", true);
		String stNext = "";
		while (strTok.hasMoreTokens()) {
			String stHelp = strTok.nextToken();
			if (fm.stringWidth(stNext + stHelp) > nMaxWidth) {
				v.addElement(stNext);
				stNext = stHelp;
			} else
				stNext += stHelp;
		}
		if (stNext.length() > 0)
			v.addElement(stNext);
	}

	/**
	 * Tab, newline, form feed, carriage return, dollar and apostrophe become two-character $
	 * sequences. Other characters below 32 become "$00" plus their lowercase hex, so char 27
	 * becomes "$001b" and char 1 becomes "$001".
	 */
	public static String MakeIECString(String pszValue) {

		StringBuffer strBuf = new StringBuffer();

		int nLength = pszValue.length();
		for (int i = 0; i < nLength; i++) {
			switch (pszValue.charAt(i)) {
				case '\t':
					strBuf.append("$T");
					break;
				case '\n':
					strBuf.append("$N");
					break;
				case (char) 12:
					strBuf.append("$P");
					break;
				case '\r':
					strBuf.append("$R");
					break;
				case '$':
					strBuf.append("$$");
					break;
				case '\'':
					strBuf.append("$'");
					break;
				default:
					if (pszValue.charAt(i) < 32 && pszValue.charAt(i) >= 0) {
						strBuf.append("$00" + Integer.toHexString(new Integer(pszValue.charAt(i)).intValue()));
					} else
						strBuf.append(pszValue.charAt(i));

					break;
			}
		}

		return strBuf.toString();
	}

	/**
	 * nTimes marks a pending $, so "$$" gives "$", "$N" or "$n" gives a newline, "$0A" gives a
	 * newline and "$0D" a carriage return. "$0" before anything else gives "0". A $ before a
	 * character with no escape meaning is dropped and the character kept, so "$x" gives "x"; a
	 * trailing lone $ is dropped.
	 */
	public static String MakeCString(String pszValue) {

		StringBuffer strBuf = new StringBuffer();
		int nLength = pszValue.length();
		int nTimes = 0;
		for (int i = 0; i < nLength; i++) {
			switch (pszValue.charAt(i)) {
				case '$':
					if (nTimes == 1) {
						strBuf.append('$');
						nTimes = 0;
					} else
						nTimes++;
					break;

				case '0':
					if (nTimes == 1) {
						if (i < nLength - 1) {
							switch (pszValue.charAt(i + 1)) {
								case 'A':
								case 'a':
									strBuf.append('\n'); // EOL
									nTimes = 0;
									i++;
									break;
								case 'D':
								case 'd':
									strBuf.append('\r');
									nTimes = 0;
									i++;
									break;
								default:
									strBuf.append('0');
									nTimes = 0;
									break;
							}
						} else {
							strBuf.append('0');
							nTimes = 0;
							break;
						}
					} else
						strBuf.append(pszValue.charAt(i));
					break;

				case 'n':
				case 'N':
					if (nTimes == 1) {
						strBuf.append('\n'); // EOL
						nTimes = 0;
					} else
						strBuf.append(pszValue.charAt(i));
					break;
				case 'r':
				case 'R':
					if (nTimes == 1) {
						strBuf.append('\r');
						nTimes = 0;
					} else
						strBuf.append(pszValue.charAt(i));
					break;

				case 't':
				case 'T':
					if (nTimes == 1) {
						strBuf.append('\t');
						nTimes = 0;
					} else
						strBuf.append(pszValue.charAt(i));
					break;

				case 'p':
				case 'P':
					if (nTimes == 1) {
						strBuf.append((char) 12);
						nTimes = 0;
					} else
						strBuf.append(pszValue.charAt(i));
					break;

				case '\'':
					if (nTimes == 1) {
						strBuf.append('\'');
						nTimes = 0;
					} else
						strBuf.append(pszValue.charAt(i));
					break;

				case '&':
					if (nTimes == 1) {
						strBuf.append('&');
						nTimes = 0;
					} else
						strBuf.append(pszValue.charAt(i));
					break;

				default:
					strBuf.append(pszValue.charAt(i));
					nTimes = 0;
					break;
			}
		}

		return strBuf.toString();
	}

	public static boolean IntVectorContainsInt(Vector vec, int iSearch) {

		Enumeration myEnum = vec.elements();
		while (myEnum.hasMoreElements()) {
			Integer iElem = (Integer) myEnum.nextElement();
			if (iElem.intValue() == iSearch)
				return true;
		}
		return false;
	}

	public static Color readColor(String stValue) {
		// Expects decimal "r,g,b" such as "255,128,0". A missing part or a non-numeric part
		// throws, as does a value outside 0–255 in the Color constructor; tokens after the third
		// are ignored.
		StringTokenizer st = new StringTokenizer(stValue, ",");
		int r = new Integer(st.nextToken()).intValue();
		int g = new Integer(st.nextToken()).intValue();
		int b = new Integer(st.nextToken()).intValue();
		return new Color(r, g, b);
	}

	/**
	 * Any nType other than PS_DASH through PS_DASHDOTDOT, including PS_SOLID and PS_NULL, draws
	 * with PATTERN_DEFAULT.
	 */
	final static public int	PS_SOLID		= 0;

	final static public int	PS_DASH			= 1;

	final static public int	PS_DOT			= 2;

	final static public int	PS_DASHDOT		= 3;

	final static public int	PS_DASHDOTDOT	= 4;

	final static public int	PS_NULL			= 5;

	/**
	 * Each entry is one pixel step along the line's main axis and is drawn when true; the pattern
	 * repeats every array length, which is 24 for DASH and DASHDOT, 21 for DASHDOTDOT and 6 for
	 * DOT.
	 */
	final static public boolean[]					PATTERN_DASH		= { true, true, true, true, true, true, true, true, true, true, true, true, true,
			true, true, true, true, false, false, false, false, false, false, false };

	final static public boolean[]					PATTERN_DOT			= { true, true, false, false, false, false };

	final static public boolean[]					PATTERN_DASHDOT		= { true, true, true, true, true, true, true, true, false, false, false, false,
			false, false, false, true, true, false, false, false, false, false, false, false };

	final static public boolean[]					PATTERN_DASHDOTDOT	= { true, true, true, true, true, true, true, true, false, false, false, true, true,
			false, false, false, true, true, false, false, false						};

	final static public boolean[]					PATTERN_DEFAULT		= { true, true, true };

// -------------------------------------------------------------------------------------------------- 

	/**
	 * Painting line with pattern
	 * @param nType one of the types defined above
	 */
	public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int nType) {
		boolean pattern[];
		switch (nType) {
			case PS_DASH: // dashes
				pattern = PATTERN_DASH;
				break;
			case PS_DOT: // points
				pattern = PATTERN_DOT;
				break;
			case PS_DASHDOT: // dashes and points
				pattern = PATTERN_DASHDOT;
				break;
			case PS_DASHDOTDOT: // dashes and 2 points
				pattern = PATTERN_DASHDOTDOT;
				break;
			default:
				pattern = PATTERN_DEFAULT; // solid line => no optimisation need
		}

		if (x1 == x2)
		// vertical line
		{
			int y;
			int yEnd;

			if (y1 < y2) {
				y = y1;
				yEnd = y2;
			} else {
				y = y2;
				yEnd = y1;
			}

			// The pattern is indexed by absolute coordinate through floorMod, so negative
			// coordinates still give a valid index; with PATTERN_DOT, the rows where y mod 6 is 0
			// or 1 are drawn.
			for (int i = y; i < yEnd; i++)
				if (pattern[Math.floorMod(i, pattern.length)])
					g.drawLine(x1, i, x1, i + 1); // "emulate" thick line
			return;
		}

		if (y1 == y2)
		// horisontal line
		{
			int x;
			int xEnd;

			if (x1 < x2) {
				x = x1;
				xEnd = x2;
			} else {
				x = x2;
				xEnd = x1;
			}

			for (int i = x; i < xEnd; i++)
				if (pattern[Math.floorMod(i, pattern.length)])
					g.drawLine(i, y1, i + 1, y1); // "emulate" thick line
			return;
		}

		boolean bChangedXY = false; // swapping x<=>y means flipping around x:=-x

		boolean bMirrorY = false;

		double d = (y2 - y1) / ((x2 - x1) * 1.0); // line gradient, computed in floating point

		int x = x1;
		int xEnd = x2;
		int y = y1;
		int yEnd = y2;

		// Steep lines swap the roles of x and y, so the stepping below always advances one unit
		// along the longer axis; bChangedXY swaps them back when drawing.
		if (Math.abs(d) > 1.0) // will flip around d:=1/d and then x<=>y
		{
			bChangedXY = true;
			x = y1;
			xEnd = y2;
			y = x1;
			yEnd = x2; // adjust start point accordingly
		}

		// Ordering the endpoints so that x increases lets one loop handle both directions; a
		// negative gradient then shows as yEnd lying below y.
		if (xEnd < x) {
			int tmp = x;
			x = xEnd;
			xEnd = tmp;
			tmp = y;
			y = yEnd;
			yEnd = tmp;
		}

		if (Math.abs(d) == 1.0)
		// 45-degree line
		{
			int yTmp = y;
			for (int i = x; i < xEnd; i++) {
				if (pattern[Math.floorMod(i, pattern.length)])
					if (d > 0.0)
						g.drawLine(i, yTmp, i + 1, yTmp + 1);
					else
						g.drawLine(i, yTmp, i + 1, yTmp - 1); // "emulate" thick line
				yTmp += (int) d;
			}
			return;
		}

		if (d < 0.0)
			bMirrorY = true; // gradient is negative

		// Integer error stepping: f grows by 2|dy| on each x step (s is negative when bMirrorY,
		// hence f -= s). Whenever f reaches dx, y moves one step and f drops by 2·dx. From (0,0)
		// to (4,2) the loop visits (0,0), (1,0), (2,1), (3,1) and (4,2).
		int f = 0;
		int delta = xEnd - x;
		int s = 2 * (yEnd - y);
		int xOld = x;
		int yOld = y;
		while (x <= xEnd) {
			// Each step draws from the previous point to the current one, so the first pass draws
			// a single pixel; unlike the axis-aligned cases, this loop includes xEnd.
			if (pattern[Math.floorMod(x, pattern.length)]) {
				// paint pixel
				if (bChangedXY)
					g.drawLine(yOld, xOld, y, x);
				else
					g.drawLine(xOld, yOld, x, y);
			}

			xOld = x;
			yOld = y;

			x++;
			if (f >= delta) { // almost exactly on line.
				if (bMirrorY)
					y -= 1; // move in Y-direction according to gradient
				else
					y += 1; // move in Y-direction according to gradient
				f -= 2 * delta;
			}
			if (bMirrorY)
				f -= s; // just derivate line equality and add in constants that don't depend
			// on x or y
			else
				f += s;
		} // while
	} // drawLine

	/**
	 * The arrow is a triangle placed at fractions of rButton's size. Horizontal with iDir 1 points
	 * left, otherwise right; vertical with iDir 1 points up, otherwise down. For a left arrow on a
	 * 30-wide button at x 0, the base lands at x 19 and the tip at x 9 after truncation.
	 */
	public static void paintArrowButton(VisualElem parent, Graphics g, Rectangle rButton, boolean bHorizontal, boolean isPressed, int iDir) {

		int[] iXArrow;
		int[] iYArrow;

		Rectangle r;

		// Paint the button.
		r = rButton;
		VisualElem.drawButton(g, r, isPressed);
		iXArrow = new int[3];
		iYArrow = new int[3];
		if (bHorizontal) {
			if (iDir == 1) {
				iXArrow[0] = (int) (r.x + 0.66 * r.width);
				iXArrow[1] = iXArrow[0];
				iXArrow[2] = (int) (r.x + 0.33 * r.width);
				iYArrow[0] = (int) (r.y + 0.75 * r.height);
				iYArrow[1] = (int) (r.y + 0.25 * r.height);
				iYArrow[2] = (int) (r.y + 0.5 * r.height);
			} else {
				iXArrow[0] = (int) (r.x + 0.33 * r.width);
				iXArrow[1] = iXArrow[0];
				iXArrow[2] = (int) (r.x + 0.66 * r.width);
				iYArrow[0] = (int) (r.y + 0.25 * r.height);
				iYArrow[1] = (int) (r.y + 0.75 * r.height);
				iYArrow[2] = (int) (r.y + 0.5 * r.height);
			}
		} else {
			if (iDir == 1) {
				iXArrow[0] = (int) (r.x + 0.25 * r.width);
				iXArrow[1] = (int) (r.x + 0.75 * r.width);
				iXArrow[2] = (int) (r.x + 0.5 * r.width);
				iYArrow[0] = (int) (r.y + 0.66 * r.height);
				iYArrow[1] = iYArrow[0];
				iYArrow[2] = (int) (r.y + 0.33 * r.height);
			} else {
				iXArrow[0] = (int) (r.x + 0.25 * r.width);
				iXArrow[1] = (int) (r.x + 0.75 * r.width);
				iXArrow[2] = (int) (r.x + 0.5 * r.width);
				iYArrow[0] = (int) (r.y + 0.33 * r.height);
				iYArrow[1] = iYArrow[0];
				iYArrow[2] = (int) (r.y + 0.66 * r.height);
			}
		}

		g.setColor(Color.black);
		parent.fillPolygon(g, iXArrow, iYArrow, 3);
	}
}
