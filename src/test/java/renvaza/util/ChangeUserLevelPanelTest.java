package renvaza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;

/**
 * Changing the user level through the dialog RenvaZa opens for "intern changeuserlevel".
 */
public class ChangeUserLevelPanelTest {

    private RenvaZa renvaZa;

    private ChangeUserLevelPanel panel;

    @Before
    public void openPanel() {
        OnlineLayer.writeSystemValue("CurrentUserLevel", "1");

        renvaZa = new RenvaZa();
        RenvaZa.m_wvInstance = renvaZa;
        renvaZa.setLayout(new XYLayout());
        renvaZa.setSize(800, 600);

        // as Action builds it; levels without a password variable stay null
        String[] stPasswords = new String[8];
        stPasswords[1] = "one";
        stPasswords[2] = "Secret";
        Vector v = new Vector();
        v.addElement("Change user level");
        v.addElement(Integer.valueOf(1));
        v.addElement(stPasswords);
        renvaZa.openPanel(3, v);

        panel = (ChangeUserLevelPanel) renvaZa.getComponent(0);
        assertEquals(1, panel.cLevel.getSelectedIndex());
    }

    /** RenvaZa keeps the open and the hidden panel in static fields: leave none behind. */
    @After
    public void closePanels() {
        for (int i = 0; i < 3 && renvaZa.getComponentCount() > 0; i++) {
            renvaZa.closePanel(0, false, null);
        }
    }

    private void pressOk(int nLevel, String stPassword) {
        panel.cLevel.select(nLevel);
        panel.tfPassword.setText(stPassword);
        panel.listener.actionPerformed(null);
    }

    @Test
    public void rightPasswordSetsTheLevelAndClosesThePanel() {
        pressOk(2, "SECRET");

        assertEquals(2, OnlineLayer.getCurrentUserLevel());
        assertNull(panel.getParent());
    }

    @Test
    public void wrongOrMissingPasswordKeepsTheLevelAndShowsAMessage() {
        pressOk(2, "wrong");

        assertEquals(1, OnlineLayer.getCurrentUserLevel());
        assertTrue(renvaZa.getComponent(0) instanceof MessageBoxPanel);
        assertSame(panel, renvaZa.getComponent(1));

        // close the message box; the dialog is shown again
        renvaZa.closePanel(7, false, null);
        assertSame(panel, renvaZa.getComponent(0));

        // level 3 has no password, so nothing is accepted for it
        pressOk(3, "");

        assertEquals(1, OnlineLayer.getCurrentUserLevel());
        assertTrue(renvaZa.getComponent(0) instanceof MessageBoxPanel);
        assertSame(panel, renvaZa.getComponent(1));
    }
}
