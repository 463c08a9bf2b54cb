package renvaza.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Hashtable;

/**
 * Layout manager that places every component at the absolute position and size of its
 * XYConstraints. A width or height of 0 or less gives the component its preferred width or
 * height. The layout never moves or resizes a component to fit the container.
 */
public class XYLayout implements LayoutManager2 {

    /**
     * Constraints of the components, component -> XYConstraints.
     */
    private Hashtable<Component, XYConstraints> m_htConstraints =
        new Hashtable<Component, XYConstraints>();

    /**
     * Creates the layout manager.
     */
    public XYLayout() {
    }

    /**
     * Stores a copy of the constraints of a component added with
     * <code>Container.add(comp, constraints)</code>. Anything that is not an XYConstraints
     * places the component at 0,0 with its preferred size.
     *
     * @param comp the component
     * @param constraints the XYConstraints of the component
     */
    public void addLayoutComponent(Component comp, Object constraints) {
        if (constraints instanceof XYConstraints) {
            XYConstraints c = (XYConstraints) constraints;
            m_htConstraints.put(comp, new XYConstraints(c.x, c.y, c.width, c.height));
        }
        else {
            m_htConstraints.remove(comp);
        }
    }

    /**
     * Called for components added with a name; they are placed at 0,0 with their preferred
     * size.
     *
     * @param name the name (not used)
     * @param comp the component
     */
    public void addLayoutComponent(String name, Component comp) {
        m_htConstraints.remove(comp);
    }

    /**
     * Forgets the constraints of a removed component.
     *
     * @param comp the component
     */
    public void removeLayoutComponent(Component comp) {
        m_htConstraints.remove(comp);
    }

    /**
     * The extent of the visible components plus the insets of the container.
     *
     * @param target the container
     * @return the preferred size
     */
    public Dimension preferredLayoutSize(Container target) {
        synchronized (target.getTreeLock()) {
            int nWidth = 0;
            int nHeight = 0;
            for (int i = 0; i < target.getComponentCount(); i++) {
                Component comp = target.getComponent(i);
                if (comp.isVisible()) {
                    XYConstraints c = getConstraints(comp);
                    nWidth = Math.max(nWidth, c.x + c.width);
                    nHeight = Math.max(nHeight, c.y + c.height);
                }
            }
            Insets insets = target.getInsets();
            return new Dimension(
                nWidth + insets.left + insets.right, nHeight + insets.top + insets.bottom);
        }
    }

    /**
     * Same as the preferred size.
     *
     * @param target the container
     * @return the minimum size
     */
    public Dimension minimumLayoutSize(Container target) {
        return preferredLayoutSize(target);
    }

    /**
     * No limit.
     *
     * @param target the container
     * @return Integer.MAX_VALUE in both directions
     */
    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Centered.
     *
     * @param target the container
     * @return 0.5
     */
    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    /**
     * Centered.
     *
     * @param target the container
     * @return 0.5
     */
    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    /**
     * Nothing is cached, so there is nothing to discard.
     *
     * @param target the container
     */
    public void invalidateLayout(Container target) {
    }

    /**
     * Sets the bounds of every visible component from its constraints, inside the insets.
     *
     * @param target the container
     */
    public void layoutContainer(Container target) {
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            for (int i = 0; i < target.getComponentCount(); i++) {
                Component comp = target.getComponent(i);
                if (comp.isVisible()) {
                    XYConstraints c = getConstraints(comp);
                    comp.setBounds(insets.left + c.x, insets.top + c.y, c.width, c.height);
                }
            }
        }
    }

    /**
     * The constraints of a component with a width or height of 0 or less replaced by the
     * preferred one.
     */
    private XYConstraints getConstraints(Component comp) {
        XYConstraints c = m_htConstraints.get(comp);
        if (c == null) {
            c = new XYConstraints(0, 0, 0, 0);
        }
        int nWidth = c.width;
        int nHeight = c.height;
        if (nWidth <= 0 || nHeight <= 0) {
            Dimension dimPreferred = comp.getPreferredSize();
            if (nWidth <= 0) {
                nWidth = dimPreferred.width;
            }
            if (nHeight <= 0) {
                nHeight = dimPreferred.height;
            }
        }
        return new XYConstraints(c.x, c.y, nWidth, nHeight);
    }
}
