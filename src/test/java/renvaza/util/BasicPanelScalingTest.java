package renvaza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;

import org.junit.Test;

import renvaza.RenvaZa;

/**
 * The scaling of the dialog panels, through RenvaZa.openOKMessageBox as the program opens a
 * message box.
 */
public class BasicPanelScalingTest {

    /** Opens a message box on an applet of the given size and lays the applet out. */
    private static MessageBoxPanel openMessageBox(int nWidth, int nHeight) {
        RenvaZa renvaZa = new RenvaZa();
        // VisualElem's static init reads the instance
        RenvaZa.m_wvInstance = renvaZa;
        // as RenvaZa.init does
        renvaZa.setLayout(new XYLayout());
        renvaZa.setSize(nWidth, nHeight);

        renvaZa.openOKMessageBox("a\nb");
        renvaZa.doLayout();

        Component comp = renvaZa.getComponent(0);
        assertTrue(comp instanceof MessageBoxPanel);
        return (MessageBoxPanel) comp;
    }

    @Test
    public void panelIsScaledDownAndCenteredInASmallApplet() {
        MessageBoxPanel panel = openMessageBox(400, 300);

        assertEquals(400.0 / 440.0, panel.currentScaleFactor(), 1e-9);
        assertEquals(new Rectangle(0, 36, 400, 227), panel.getBounds());
        // the panel's own children are laid out scaled before the fonts are derived
        assertEquals(new Rectangle(5, 27, 391, 18), panel.labelText1.getBounds());
        assertEquals(new Rectangle(3, 2, 5, 18), panel.scaleRectangle(new Rectangle(3, 2, 6, 20)));
        // the background canvas is the last child and covers the panel
        assertEquals(new Rectangle(0, 0, 400, 227),
                     panel.getComponent(panel.getComponentCount() - 1).getBounds());
    }

    @Test
    public void panelKeepsItsDesignSizeInALargeApplet() {
        MessageBoxPanel panel = openMessageBox(800, 600);

        assertEquals(1.0, panel.currentScaleFactor(), 0.0);
        assertEquals(new Rectangle(180, 175, 440, 250), panel.getBounds());
        assertEquals(new Rectangle(3, 2, 6, 20), panel.scaleRectangle(new Rectangle(3, 2, 6, 20)));
    }
}
