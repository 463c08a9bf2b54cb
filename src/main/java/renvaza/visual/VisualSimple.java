package renvaza.visual;

import java.awt.Graphics;
import java.util.Vector;

import renvaza.VisualList;
import renvaza.communication.OnlineLayer;

/**
 * This class displays a line, a rectangle, a round rectangle or a circle.
 * 
 * A simple rectangle has one point, but the width and height can be
 * negative.
 * 
 * IMPORTANT: During painting, rectangles are converted to have only positive
 * values for width and height because Java has problems in drawing a rectangle
 * with negative values.
 */
public class VisualSimple extends VisualRectElem
{
  // Static and private Data
  private static final int VSS_RECTANGLE = 1;

  private static final int VSS_ROUNDRECT = 2;

  private static final int VSS_CIRCLE = 3;

  private static final int VSS_SIMPLELINE = 4;

  /**
   * 0 matches no shape constant, so until a shape is set only the text is painted.
   */
  private int m_nSimpleShape = 0;

  private int[] x = new int[2];

  private int[] y = new int[2];

  // constructor
  public VisualSimple(VisualList ptContainer)
  {
    super(ptContainer);
  }

  /**
   * The attribute "simple-shape" contains the type of shape:
   * rectangle/round-rect/circle/line
   */
  public void setAttribute(String pszName, String pszValue)
  {
    // Values are trimmed. An unrecognised value leaves the previous shape in place.
    if (pszName.equals("simple-shape"))
    {
      if (pszValue.trim().equals("rectangle"))
        m_nSimpleShape = VSS_RECTANGLE;
      else if (pszValue.trim().equals("round-rect"))
        m_nSimpleShape = VSS_ROUNDRECT;
      else if (pszValue.trim().equals("circle"))
        m_nSimpleShape = VSS_CIRCLE;
      else if (pszValue.trim().equals("line"))
        m_nSimpleShape = VSS_SIMPLELINE;
    }
    else
      super.setAttribute(pszName, pszValue);
  }

  /**
   * Paint the element.
   * 
   * Because Java has sometimes problems with negative values for the
   * width/height of rectangles, the rectangle is adapted first.
   */
  public void paint(Graphics g, OnlineLayer onlLayer, VisualGroup cont,
      Vector vVisualRectElems)
  {
    // Check the update area is it in one of the update rectangles?
    if (isInUpdateRects(vVisualRectElems, getSurroundingRectWithLine()) == false)
      return;

    if (cont == null)
      setCurrentColors(onlLayer);

    if (m_bVisible)
    {
      if (cont == null)
        moveAndTransformElem();
      else
        moveElem(cont);

      // avoid Java problem with negative width/height in drawRect and
      // drawRoundRect
      if ((m_nSimpleShape >= VSS_RECTANGLE) && (m_nSimpleShape <= VSS_CIRCLE))
      {
        // Example: x 50, width -20 becomes x 30, width 20, so the covered area is unchanged. This
        // rewrites m_currentRect itself, and isClicked later uses these values.
        if (m_currentRect.width < 0)
        {
          m_currentRect.width = -m_currentRect.width;
          m_currentRect.x = m_currentRect.x - m_currentRect.width;
        }
        if (m_currentRect.height < 0)
        {
          m_currentRect.height = -m_currentRect.height;
          m_currentRect.y = m_currentRect.y - m_currentRect.height;
        }
        // AWT outlines cover width+1 by height+1 pixels, so one is taken off to keep the frame
        // inside the element.
        m_currentRect.width = m_currentRect.width - 1;
        m_currentRect.height = m_currentRect.height - 1;
      }

      switch (m_nSimpleShape)
      {
        case VSS_SIMPLELINE:
          if (m_bHasFrameColor || m_bToggleColor)
          {
            g.setColor(m_cCurrentFrameColor);
            // Lines skip the normalisation above. They run from the lower-left to the upper-right
            // corner. Example: 10,10 with 30x20 goes from (10,30) to (40,10).
            x[0] = m_currentRect.x;
            x[1] = m_currentRect.x + m_currentRect.width;
            y[1] = m_currentRect.y;
            y[0] = m_currentRect.y + m_currentRect.height;
            drawPolyline(g, x, y, 2);
          }
          break;

        case VSS_RECTANGLE:
          if (m_bHasInsideColor || m_bToggleColor)
          {
            g.setColor(m_cCurrentFillColor);
            fillRect(g, m_currentRect.x, m_currentRect.y, m_currentRect.width,
                m_currentRect.height);
          }
          if (m_bHasFrameColor || m_bToggleColor)
          {
            g.setColor(m_cCurrentFrameColor);
            drawRect(g, m_currentRect.x, m_currentRect.y, m_currentRect.width,
                m_currentRect.height);
          }
          break;

        case VSS_ROUNDRECT:
          // A fifth of the shorter side, but never below 10. Example: 100x40 gives 8, which is
          // raised to 10.
          final int arc = Math.max(Math.min( m_currentRect.width,
              m_currentRect.height) / 5, 10);
          if (m_bHasFrameColor || m_bToggleColor)
          {
            g.setColor(m_cCurrentFrameColor);
            drawRoundRect(g, m_currentRect.x, m_currentRect.y,
                m_currentRect.width, m_currentRect.height, arc, arc,
                m_bHasInsideColor);
          }
          if (m_bHasInsideColor || m_bToggleColor)
          {
            g.setColor(m_cCurrentFillColor);
            fillRoundRect(g, m_currentRect.x, m_currentRect.y,
                m_currentRect.width, m_currentRect.height, arc, arc);
          }
          break;

        case VSS_CIRCLE:
          if (m_bHasFrameColor || m_bToggleColor)
          {
            g.setColor(m_cCurrentFrameColor);
            drawOval(g, m_currentRect.x, m_currentRect.y, m_currentRect.width,
                m_currentRect.height, m_bHasInsideColor);
          }
          if (m_bHasInsideColor || m_bToggleColor)
          {
            g.setColor(m_cCurrentFillColor);
            fillOval(g, m_currentRect.x, m_currentRect.y, m_currentRect.width,
                m_currentRect.height);
          }
          break;

        default:
          break;
      }

      // For all cases paint text
      drawText(g, onlLayer, m_currentRect);

    }

    // Runs even for invisible elements, but not when the element lies outside every update
    // rectangle.
    resetUpdateFlagFromPaint();
  }

  /**
   * Clone all data of current element and return a new VisualSimple element.
   * 
   * @return the new VisualSimple
   */
  public Object clone()
  {
    VisualSimple tmp = new VisualSimple(null);
    tmp.m_nSimpleShape = this.m_nSimpleShape;

    this.cloneVisualRectElem(tmp);
    this.cloneVisualElem(tmp);

    return tmp;
  }

  /**
   * Set the shape of the element.
   * 
   * @param nShape -
   *          rectangle, round-rect, circle or line
   */
  public void setShape(int nShape)
  {
    // Not checked. Values outside 1..4 paint only the text.
    m_nSimpleShape = nShape;
  }

  public boolean isClicked(int x, int y)
  {
	// Invisible elements never take clicks.
	if (!m_bVisible)
      return false;

    switch (m_nSimpleShape)
    {
      case VSS_CIRCLE:
        if (this.m_currentRect.height != 0)
        {
          // long keeps the squared distances below from overflowing int.
          long dx = x - (this.m_currentRect.x + this.m_currentRect.width / 2);
          long dy = y - (this.m_currentRect.y + this.m_currentRect.height / 2);
          long radius = (this.m_currentRect.width / 2);

          // Scaling dy by width/height turns the ellipse into a circle of radius width/2. Example:
          // width 100, height 50, dy 20 becomes 40. The integer division truncates.
          dy = ((dy * this.m_currentRect.width) / this.m_currentRect.height);

          return (dx * dx + dy * dy <= (radius * radius));
        }
        // with zero height fall through to the rectangle test
      default:
        return this.m_currentRect.contains(x, y);
    }
  }

}
