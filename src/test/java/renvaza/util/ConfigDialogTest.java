/*
 * Opens the configuration dialog by a Shift+Space key release, finds it among the showing windows
 * and counts the requests it logs over fixed times, first at the default rate and again after a
 * new rate is entered.
 */
package renvaza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;

import org.junit.Test;

import renvaza.PlcClient;
import renvaza.RenvaZa;

/**
 * Shift+Space opens the configuration dialog; its update rate sets the polling period and its
 * monitor checkboxes add their lines to the dialog's text.
 */
public class ConfigDialogTest {

    /**
     * Clears the log, waits nMillis and counts the "|0|<request>" entries; the limit -1 keeps
     * trailing empty parts, so n entries always give n+1 parts, also when the text ends with one.
     */
    private static int requestsIn(RenvaZaConfigDialog dlg, long nMillis) throws Exception {
        dlg.textAreaTextList.setText("");
        Thread.sleep(nMillis);
        return dlg.textAreaTextList.getText().split("\\|0\\|<request>", -1).length - 1;
    }

    @Test
    public void theUpdateRateOfTheDialogSetsThePollingPeriod() throws Exception {
        PlcClient s = new PlcClient("");
        s.client.keyReleased(new KeyEvent(s.client, KeyEvent.KEY_RELEASED, System.currentTimeMillis(),
                KeyEvent.SHIFT_MASK, KeyEvent.VK_SPACE, ' '));
        RenvaZaConfigDialog dlg = null;
        // The last showing config dialog found wins; if none shows, dlg stays null and the next
        // line fails.
        for (Window w : Window.getWindows()) {
            if (w instanceof RenvaZaConfigDialog && w.isShowing()) {
                dlg = (RenvaZaConfigDialog) w;
            }
        }
        assertEquals("200", dlg.textFieldUpdateRate.getText());
        dlg.checkboxMonitorUpdateRequest.setState(true);
        // setState alone fires no ItemEvent, so the event is dispatched by hand for the dialog's
        // listener to start monitoring.
        dlg.checkboxMonitorUpdateRequest.dispatchEvent(new ItemEvent(dlg.checkboxMonitorUpdateRequest,
                ItemEvent.ITEM_STATE_CHANGED, dlg.checkboxMonitorUpdateRequest, ItemEvent.SELECTED));
        // At 200 ms, 2000 ms hold about ten requests; six leaves room for timing.
        assertTrue(requestsIn(dlg, 2000) >= 6);

        dlg.textFieldUpdateRate.setText("1000");
        // setText fires no ActionEvent, so the rate is only taken over once this event arrives.
        dlg.textFieldUpdateRate.dispatchEvent(new ActionEvent(dlg.textFieldUpdateRate, ActionEvent.ACTION_PERFORMED, "1000"));
        assertEquals(1000, RenvaZa.getOnlineLayer().getUpdateTime());
        // At 1000 ms, 3000 ms hold about three requests.
        assertTrue(requestsIn(dlg, 3000) <= 4);
    }
}
