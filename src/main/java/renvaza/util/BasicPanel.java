package renvaza.util;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;

import renvaza.RenvaZa;

/**
 * Base of the dialog panels that RenvaZa.openPanel shows over the visualisation. A panel is
 * designed at the size getDefaultDimension() returns. When the applet is smaller, the panel
 * and everything placed with getConstraint or scaleRectangle is scaled down uniformly, as
 * XYLimitedConstraints computes it; it is never scaled up.
 */
public abstract class BasicPanel extends Panel {

    /** background of the dialogs */
    private static final Color COLOR_DIALOG = new Color(0xd4d0c8);

    /** dark edge of frames */
    private static final Color COLOR_DARK = new Color(0x404040);

    /** grey edge of frames */
    private static final Color COLOR_GRAY = new Color(0x808080);

    /** the applet that shows the panel */
    protected RenvaZa m_renvaZa;

    /** the panel type, handed back in RenvaZa.closePanel */
    protected int m_nType;

    /** the panel's rectangle in the applet, as set by setConstraints */
    protected Rectangle m_rRect;

    /**
     * The file icon FileOpenSavePanel draws. No icon file is named anywhere in the code, so it
     * stays null, and Graphics.drawImage draws nothing for null.
     */
    protected Image imageFileBmp;

    /** the inner border line, in design coordinates */
    private Rectangle m_rInner;

    /** the outer border line, in design coordinates */
    private Rectangle m_rOuter;

    /** the room for the panel, fixed in setBordersForScaling */
    private Dimension m_dimAvailable;

    /**
     * Creates the panel.
     *
     * @param layout the layout for the panel's components
     * @param renvaZa the applet that shows the panel
     * @param nType the panel type
     */
    public BasicPanel(XYLayout layout, RenvaZa renvaZa, int nType) {
        super(layout);
        m_renvaZa = renvaZa;
        m_nType = nType;
        setBackground(COLOR_DIALOG);
    }

    /**
     * Sets the two border lines drawn around the panel and fixes the scale factor from the
     * current size of the applet. Must be called before any other scaling method.
     *
     * @param rInner the inner (light) border line, in design coordinates
     * @param rOuter the outer (dark) border line, in design coordinates
     */
    protected void setBordersForScaling(Rectangle rInner, Rectangle rOuter) {
        m_rInner = new Rectangle(rInner);
        m_rOuter = new Rectangle(rOuter);
        Dimension dimApplet = m_renvaZa.getSize();
        if (dimApplet.width <= 0 || dimApplet.height <= 0) {
            // no size yet: no scaling
            m_dimAvailable = getDefaultDimension();
        }
        else {
            m_dimAvailable = dimApplet;
        }
    }

    /**
     * The scale factor of the panel, in (0,1]; below 1 the applet is smaller than the panel's
     * design size.
     *
     * @return the scale factor
     */
    public double currentScaleFactor() {
        // the same ratio XYLimitedConstraints uses; it keeps its factor to itself
        Dimension dimDefault = getDefaultDimension();
        double dScale = Math.min((double) m_dimAvailable.width / dimDefault.width,
                                 (double) m_dimAvailable.height / dimDefault.height);
        return Math.min(1.0, dScale);
    }

    /**
     * The constraints for a component of the panel, scaled.
     *
     * @param x the left edge in design coordinates
     * @param y the top edge in design coordinates
     * @param w the width in design coordinates
     * @param h the height in design coordinates
     * @return the scaled constraints
     */
    public XYConstraints getConstraint(int x, int y, int w, int h) {
        XYLimitedConstraints c = new XYLimitedConstraints(
            x, y, w, h, getDefaultDimension(), m_dimAvailable);
        return new XYConstraints(c.getX(), c.getY(), c.getWidth(), c.getHeight());
    }

    /**
     * A rectangle scaled like the components of the panel.
     *
     * @param r the rectangle in design coordinates; it is not changed
     * @return a new, scaled rectangle
     */
    public Rectangle scaleRectangle(Rectangle r) {
        XYConstraints c = getConstraint(r.x, r.y, r.width, r.height);
        return new Rectangle(c.x, c.y, c.width, c.height);
    }

    /**
     * The scaled size of the panel.
     *
     * @return the design size scaled
     */
    public Dimension getDimension() {
        Dimension dimDefault = getDefaultDimension();
        XYConstraints c = getConstraint(0, 0, dimDefault.width, dimDefault.height);
        return new Dimension(c.width, c.height);
    }

    /**
     * Remembers the rectangle the panel is placed at in the applet.
     *
     * @param r the rectangle; it is copied
     */
    public void setConstraints(Rectangle r) {
        m_rRect = new Rectangle(r);
    }

    /**
     * The rectangle the panel is placed at in the applet.
     *
     * @return the rectangle given to setConstraints
     */
    public Rectangle getConstraints() {
        return m_rRect;
    }

    /**
     * Adds the background canvas as the last component, below all others. It paints the
     * dialog background, the border lines and then drawPanelCanvas.
     */
    protected void addCanvas() {
        Dimension dim = getDimension();
        add(new PanelCanvas(), new XYConstraints(0, 0, dim.width, dim.height));
    }

    /**
     * Lays the components out. Container.validateTree must be called with the tree lock held.
     */
    protected void validateTree() {
        synchronized (getTreeLock()) {
            super.validateTree();
        }
    }

    /**
     * Draws a sunken frame of the given width inside a rectangle.
     *
     * @param g the graphics to draw on
     * @param r the outer edge of the frame
     * @param nWidth the width of the frame in pixels
     */
    protected void drawFrame(Graphics g, Rectangle r, int nWidth) {
        for (int i = 0; i < nWidth; i++) {
            int nLeft = r.x + i;
            int nTop = r.y + i;
            int nRight = r.x + r.width - 1 - i;
            int nBottom = r.y + r.height - 1 - i;
            g.setColor(i == 0 ? COLOR_GRAY : COLOR_DARK);
            g.drawLine(nLeft, nTop, nRight, nTop);
            g.drawLine(nLeft, nTop, nLeft, nBottom);
            g.setColor(i == 0 ? Color.white : COLOR_DIALOG);
            g.drawLine(nLeft, nBottom, nRight, nBottom);
            g.drawLine(nRight, nTop, nRight, nBottom);
        }
    }

    /**
     * Draws the panel's own content (title bar, frames) over the background.
     *
     * @param g the graphics of the background canvas
     */
    protected abstract void drawPanelCanvas(Graphics g);

    /**
     * The unscaled size of the panel.
     *
     * @return the design size
     */
    protected abstract Dimension getDefaultDimension();

    /**
     * The background of the panel.
     */
    class PanelCanvas extends Canvas {

        public void paint(Graphics g) {
            g.setColor(COLOR_DIALOG);
            g.fillRect(0, 0, getSize().width, getSize().height);
            Rectangle rOuter = scaleRectangle(m_rOuter);
            Rectangle rInner = scaleRectangle(m_rInner);
            g.setColor(COLOR_DARK);
            g.drawRect(rOuter.x, rOuter.y, rOuter.width - 1, rOuter.height - 1);
            g.setColor(Color.white);
            g.drawRect(rInner.x, rInner.y, rInner.width - 1, rInner.height - 1);
            drawPanelCanvas(g);
        }
    }
}
