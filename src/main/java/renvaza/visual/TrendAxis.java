/*
 * Base class for trend-chart axes. It collects font, label and line settings from name/value
 * attributes and holds a TrendLine, an optional SymbolBar oriented by subclass, and zoom and
 * offset Variables bound from single-variable expressions. init builds the label font once from
 * these settings. Subclasses provide the rectangle, scale, label and line painting, of which paint
 * calls only paintLabels, and clone copies the settings onto another axis.
 */
package renvaza.visual;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

import renvaza.expression.Variable;
import renvaza.util.UtilFunctions;

public abstract class TrendAxis {

  protected java.awt.Color m_cFontColor;
  protected String m_stFontName;
  protected int m_nFontHeight;
  protected int m_nFontWeight;
  protected int m_nFontCharSet;
  protected boolean m_bFontItalic;
  protected boolean m_bFontUnderline;
  protected boolean m_bFontStrikeOut;
  protected Font m_fFont;
  protected double m_dLabelDivisions;
  protected Dimension m_dLabel;
  protected boolean m_bScalePos;
  protected int m_iDivLineLength;
  protected int m_iSubDivLineLength;
  protected boolean m_bTrendLine;
  protected TrendLine m_tlTrendLine;
  protected boolean m_bSymbolBar;
  protected SymbolBar m_sbSymbolBar;

  protected int m_nZoom;
  protected double m_dOffset;

  protected Variable m_vZoom = null;

  protected Variable m_vOffset = null;

  protected Rectangle m_rCurrentRect;

  /**
   * Toggled by each 'line' start or attribute; while it is true, every attribute passed to
   * setAttribute is also forwarded to the trend line.
   */
  private boolean m_bLine = false;

  public TrendAxis() {

    // The instanceof test runs in the base constructor, so the TrendLine gets true for TrendHAxis
    // and its subclasses and false for any other axis.
    if (this instanceof TrendHAxis) {

      m_tlTrendLine = new TrendLine(true);

    } else {

      m_tlTrendLine = new TrendLine(false);

    }

    m_nZoom = 1000;
    m_dOffset = 0;

    m_rCurrentRect = new Rectangle(0, 0, 0, 0);
    m_dLabel = new Dimension();
    m_fFont = null;
  }

  public SymbolBar getSymbolBar() {

    return m_sbSymbolBar;
  }

  public Dimension getLabelDimension() {

    return m_dLabel;
  }

  public int getZoom() {

    return m_nZoom;
  }

  public void setZoom(int zoom) {

    m_nZoom = zoom;
  }

  public void setStartAttribute(String stName) {

    if (stName.equalsIgnoreCase("line")) {
      m_bLine = !m_bLine;
    }
  }

  public void setAttribute(String stName, String stValue) {

    if (stName.equalsIgnoreCase("font-color")) {

      m_cFontColor = UtilFunctions.readColor(stValue);

    } else if (stName.equalsIgnoreCase("font-name")) {

      m_stFontName = stValue;

    } else if (stName.equalsIgnoreCase("font-height")) {

      // Unparseable text throws NumberFormatException; 0 becomes 11 and a negative height becomes
      // its magnitude, so '-12' gives 12.
      m_nFontHeight = new Integer(stValue).intValue();

      if (m_nFontHeight == 0) m_nFontHeight = 11;

      if (m_nFontHeight < 0) {
        m_nFontHeight = Math.abs(m_nFontHeight);
      }

    } else if (stName.equalsIgnoreCase("font-weight")) {

      m_nFontWeight = new Integer(stValue).intValue();

    } else if (stName.equalsIgnoreCase("font-char-set")) {

      m_nFontCharSet = new Integer(stValue).intValue();

    } else if (stName.equalsIgnoreCase("font-italic")) {

      m_bFontItalic = new Boolean(stValue).booleanValue();

    } else if (stName.equalsIgnoreCase("font-underline")) {

      m_bFontUnderline = new Boolean(stValue).booleanValue();

    } else if (stName.equalsIgnoreCase("font-strike-out")) {

      m_bFontStrikeOut = new Boolean(stValue).booleanValue();

    } else if (stName.equalsIgnoreCase("label-divisions")) {

      m_dLabelDivisions = new Double(stValue).doubleValue();

    } else if (stName.equalsIgnoreCase("line-divisions")) {

      // Forwarded even when m_bLine is off; when m_bLine is on, the check below forwards it a
      // second time.
      m_tlTrendLine.setAttribute(stName, stValue);

    } else if (stName.equalsIgnoreCase("has-symbol-bar")) {

      // A SymbolBar of matching orientation is created even when the value is 'false';
      // hasSymbolBar reports only the flag.
      m_bSymbolBar = new Boolean(stValue).booleanValue();
      if (this instanceof TrendVAxis) {
        m_sbSymbolBar = new SymbolBar(SymbolBar.ORIENTATION_V);
      } else {
        m_sbSymbolBar = new SymbolBar(SymbolBar.ORIENTATION_H);
      }

    } else if (
      stName.equalsIgnoreCase("line")) {
      m_bLine = !m_bLine;
    }

    // This check sits outside the chain, so while m_bLine is set the axis keeps its own font and
    // label values and also passes them on; the 'line' that has just switched it on is passed as
    // well.
    if (m_bLine) {
      m_tlTrendLine.setAttribute(stName, stValue);
    }
  }

  public void setCurrentExpression(String stExpr, Vector vExpr) {

    // Accepts only a single Variable; anything else is reported and leaves zoom and offset
    // unchanged, and expression names other than the two below are ignored.
    if (vExpr.size() != 1) {
      System.out.println("Axis variable error");
      return;
    }

    if (!(vExpr.elementAt(0) instanceof Variable)) {
      System.out.println("Axis variable error");
      return;
    }

    if (stExpr.equalsIgnoreCase("expr-trend-zoom")) {

      m_vZoom = (Variable)vExpr.elementAt(0);

    } else if (stExpr.equalsIgnoreCase("expr-trend-offset")) {
 
      m_vOffset = (Variable)vExpr.elementAt(0);

    }
  }

  public boolean hasSymbolBar() {

    return m_bSymbolBar;
  }

  /**
   * Stores "Arial" into m_stFontName when empty and 11 into m_nFontHeight when 0. Underline,
   * strike-out and char set are not applied to the Font.
   */
  public Font createFont() {

    int style = Font.PLAIN;

    if (m_stFontName == null || m_stFontName.length() == 0)
      m_stFontName = "Arial";

    // Without a font-height attribute the height is 11, as for height 0.
    if (m_nFontHeight == 0) m_nFontHeight = 11;

    //Font.BOLD
    if (m_nFontWeight == VisualElem.FW_BOLD) {
      style = style | Font.BOLD;
    }

    //Font.Italic
    if (m_bFontItalic) {
      style = style | Font.ITALIC;
    }

    return new Font(m_stFontName, style, m_nFontHeight);
  }

  public void init(Graphics g, TrendModification tm, VisualTrend vtParent) {

    // The font is built only once, so font attributes set after the first init have no effect on
    // it.
    if (m_fFont == null) m_fFont = createFont();
  }

  protected abstract void calculateCurrentRect(VisualTrend vtParent);

  public abstract void paintScale(Graphics g, VisualTrend vtParent);

  public abstract void paintLabels(Graphics g, VisualTrend vtParent);

  protected abstract void paintLines(Graphics g, VisualTrend vtParent);

  /**
   * Scales and lines are not drawn here; paintScale has to be called separately.
   */
  public void paint(Graphics g, VisualTrend vtParent) {

    paintLabels(g, vtParent);
  }

  /**
   * Copies the parsed settings onto ta; the font object, zoom, offset, their Variables, the label
   * size and m_bLine are not copied. ta gets a new SymbolBar oriented by its own type only when
   * this axis has the flag set; otherwise ta keeps its own flag and bar. The trend line settings
   * are copied into ta's existing TrendLine.
   */
  protected void clone(TrendAxis ta) {

    ta.m_cFontColor = m_cFontColor;
    ta.m_stFontName = m_stFontName;
    ta.m_nFontHeight = m_nFontHeight;
    ta.m_nFontWeight = m_nFontWeight;
    ta.m_nFontCharSet = m_nFontCharSet;
    ta.m_bFontItalic = m_bFontItalic;
    ta.m_bFontUnderline = m_bFontUnderline;
    ta.m_bFontStrikeOut = m_bFontStrikeOut;
    ta.m_dLabelDivisions = m_dLabelDivisions;
    ta.m_bScalePos = m_bScalePos;

    ta.m_iDivLineLength = m_iDivLineLength;
    ta.m_iSubDivLineLength = m_iSubDivLineLength;

    if (m_bSymbolBar) {
      ta.m_bSymbolBar = m_bSymbolBar;
      if (ta instanceof TrendVAxis) {
        ta.m_sbSymbolBar = new SymbolBar(SymbolBar.ORIENTATION_V);
      } else {
        ta.m_sbSymbolBar = new SymbolBar(SymbolBar.ORIENTATION_H);
      }
    }

    if (m_tlTrendLine != null) m_tlTrendLine.clone(ta.m_tlTrendLine);

  }
}
