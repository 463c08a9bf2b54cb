/*
 * Drawing settings for one trend curve. setAttribute stores the curve type, bar and point flags,
 * tolerance type and bitmap name, and routes attributes to the upper or lower ToleranceBand while
 * that band's flag is set. drawPoints marks the given points with the bitmap or with small black
 * squares.
 */
package renvaza.visual;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

import renvaza.RenvaZa;

public class TrendCurve {

	public static final int CT_LINE = 0;
	public static final int CT_BARS = 1;
	public static final int CT_SPLINE = 2;
	public static final int CT_POINTS = 3;

	public static final int TBT_CURVE_COLOR_AS_TOLERANCE_BAND = 0;
	public static final int TBT_AS_LINE = 1;
	public static final int TBT_BOTH = 2;
	public static final int TBT_NONE = 3;

	private int m_nCurveType;
	private boolean m_bBars;
	private boolean m_bPoints;
	private String m_stBitmap = null;
	protected Image m_BitMap = null;
	private RenvaZa m_renvaZa = null;
	private int m_nToleranceBandType;
	private boolean m_bLowerToleranceBand = false;
	private ToleranceBand m_LowerToleranceBand;

	private boolean m_bUpperToleranceBand = false;
	private ToleranceBand m_UpperToleranceBand;

	public TrendCurve() {
		m_LowerToleranceBand = new ToleranceBand();
		m_UpperToleranceBand = new ToleranceBand();
	}

	public boolean hasBars() {

		return m_bBars;
	}

	public boolean hasPoints() {

		return m_bPoints;
	}

	public int getCurveType() {

		return m_nCurveType;
	}

	public int getToleranceBandType() {

		return m_nToleranceBandType;
	}

	/**
	 * @return ToleranceBand
	 */
	public ToleranceBand getUpperToleranceBand() {
		return m_UpperToleranceBand;
	}

	/**
	 * @return ToleranceBand
	 */
	public ToleranceBand getLowerToleranceBand() {
		return m_LowerToleranceBand;
	}

	public void setStartAttribute(String stName) {
		if (stName.equalsIgnoreCase("upper-tolerance")) {
			m_bUpperToleranceBand = !m_bUpperToleranceBand;
		} else if (stName.equalsIgnoreCase("lower-tolerance")) {
			m_bLowerToleranceBand = !m_bLowerToleranceBand;
		}
	}

	/**
	 * 'upper-tolerance' and 'lower-tolerance' each toggle a flag, so a second occurrence ends that
	 * band's section. While a flag is set, every other attribute goes to that band (the upper one
	 * if both are set) and no curve settings are read.
	 */
	public void setAttribute(String stName, String stValue) {

		if (stName.equalsIgnoreCase("upper-tolerance")) {

			m_bUpperToleranceBand = !m_bUpperToleranceBand;

		} else if (stName.equalsIgnoreCase("lower-tolerance")) {

			m_bLowerToleranceBand = !m_bLowerToleranceBand;

		} else {

			if (m_bUpperToleranceBand) {

				m_UpperToleranceBand.setAttribute(stName, stValue);

			} else if (m_bLowerToleranceBand) {

				m_LowerToleranceBand.setAttribute(stName, stValue);

			} else if (stName.equalsIgnoreCase("curve-type")) {

				// Stored as parsed, without checking it against the CT_ constants.
				m_nCurveType = new Integer(stValue).intValue();

			} else if (stName.equalsIgnoreCase("bars")) {

				m_bBars = new Boolean(stValue).booleanValue();

			} else if (stName.equalsIgnoreCase("points")) {

				m_bPoints = new Boolean(stValue).booleanValue();

			} else if (stName.equalsIgnoreCase("tolerance-type")) {

				m_nToleranceBandType = new Integer(stValue).intValue();
			} else if (stName.equalsIgnoreCase("bitmap")) {

				m_stBitmap = stValue;
			}
		}
	}

	String getBitmap() {

		return m_stBitmap;
	}

	public void clone(VisualTrend tmp) {
	}
	public void drawPoints(Graphics g, Point[] points, int nPoints) {
		if (m_renvaZa == null) {
			m_renvaZa = RenvaZa.getInstance();
		}
		// The bitmap is looked up once by its trimmed name; if the lookup returns null, it is
		// tried again on every call.
		if (m_stBitmap != null && m_BitMap == null) {
			m_BitMap = RenvaZa.getOnlineLayer().getBitmap(m_stBitmap.trim());
		}
		if (m_BitMap != null) {
			for (int i = 0; i < nPoints; i++) {
				// Each image is drawn at its own size, with its top-left corner 2 px up and left
				// of the point, and RenvaZa as the image observer.
				g.drawImage(
						m_BitMap,
						points[i].x - 2,
						points[i].y - 2,
						m_BitMap.getWidth(m_renvaZa),
						m_BitMap.getHeight(m_renvaZa),
						m_renvaZa);
			}
		} else
			{
			g.setColor(Color.black);
			for (int i = 0; i < nPoints; i++) {
				// Without a bitmap, each point gets a 4x4 black square covering x-2 to x+1 and y-2
				// to y+1; only the first nPoints entries of the array are read.
				g.fillRect(points[i].x - 2, points[i].y - 2, 4, 4);
			}
		}
	}
}
