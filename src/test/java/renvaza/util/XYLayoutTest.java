/*
 * Checks that XYLayout places each child at its constraint shifted by the insets, uses the
 * preferred size where the constraint gives 0, and sizes the container from its visible children
 * only.
 */
package renvaza.util;

import static org.junit.Assert.assertEquals;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;

import org.junit.Test;

public class XYLayoutTest {

    /** A panel with insets, so the layout has to add them. */
    private static Panel panelWithInsets() {
        return new Panel(new XYLayout()) {
            public Insets getInsets() {
                // A different inset on each side, so a mixed-up side shows in the results.
                return new Insets(5, 7, 3, 2);
            }
        };
    }

    @Test
    public void childrenArePlacedAtTheirConstraintsInsideTheInsets() {
        Panel panel = panelWithInsets();
        Button fixed = new Button("fixed");
        Button preferred = new Button("preferred");
        preferred.setPreferredSize(new Dimension(33, 44));
        panel.add(fixed, new XYConstraints(10, 20, 30, 40));
        panel.add(preferred, new XYConstraints(50, 60, 0, 0));

        panel.doLayout();

        // x 10 + left 7 = 17, y 20 + top 5 = 25; the given size 30x40 is kept.
        assertEquals(new Rectangle(17, 25, 30, 40), fixed.getBounds());
        // Width and height 0 take the preferred 33x44; the position is 50+7, 60+5.
        assertEquals(new Rectangle(57, 65, 33, 44), preferred.getBounds());
    }

    @Test
    public void preferredSizeIsTheExtentOfTheVisibleChildrenPlusInsets() {
        Panel panel = panelWithInsets();
        Button preferred = new Button("preferred");
        preferred.setPreferredSize(new Dimension(33, 44));
        Button hidden = new Button("hidden");
        hidden.setVisible(false);
        panel.add(new Button("a"), new XYConstraints(480, 0, 102, 20));
        panel.add(preferred, new XYConstraints(0, 150, 0, 0));
        panel.add(hidden, new XYConstraints(900, 900, 10, 10));

        // right-most 480 + 102, lowest 150 + 44, plus the insets
        assertEquals(new Dimension(582 + 9, 194 + 8), panel.getPreferredSize());
        // The hidden button at 900,900 would set a far larger size if counted; the minimum size
        // must equal the preferred one.
        assertEquals(new Dimension(582 + 9, 194 + 8), panel.getMinimumSize());
    }
}
