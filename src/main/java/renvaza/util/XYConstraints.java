package renvaza.util;

import java.awt.Rectangle;

/**
 * Position and size of a component for the XYLayout, relative to the top left corner inside
 * the insets of the container. A width or height of 0 or less stands for the component's
 * preferred width or height.
 */
public class XYConstraints {

    public int x;

    public int y;

    public int width;

    public int height;

    /**
     * Creates constraints from a position and a size.
     *
     * @param x the left edge
     * @param y the top edge
     * @param width the width, 0 or less for the preferred width
     * @param height the height, 0 or less for the preferred height
     */
    public XYConstraints(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Creates constraints with the position and size of a rectangle.
     *
     * @param r the rectangle; its values are copied
     */
    public XYConstraints(Rectangle r) {
        this(r.x, r.y, r.width, r.height);
    }
}
