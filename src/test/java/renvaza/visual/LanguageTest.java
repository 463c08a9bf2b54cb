/*
 * One client, shared by both tests, shows the visu_users screen; the tests change the display
 * language by clicks at screen positions, through the language dialog or the language buttons, and
 * read back what the text elements show. The current language is static, so each test starts in
 * whatever language the other left; usersScreen only brings the screen back.
 */
package renvaza.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import renvaza.Dialogs;
import renvaza.PlcClient;
import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;
import renvaza.util.BasicPanel;
import renvaza.util.LanguageDialogPanel;

/**
 * The display language on visu_users (texts of users.tlt, the user level's name from the
 * dynamic text file users_text.xml) and on plc_visu (texts of lang.vis).
 */
public class LanguageTest {
    private static PlcClient s;

    @BeforeClass
    public static void start() throws Exception {
        s = new PlcClient("STARTVISU = visu_users\n");
    }

    @Before
    public void usersScreen() throws Exception {
        // Reloads only when a test has left another screen; the wait of up to 3000 ms covers the
        // loading.
        if (!"visu_users".equals(s.client.getVisualList().getName())) {
            s.client.loadVisualisation("visu_users", null, null, null, false, "");
            PlcClient.waitFor(() -> !RenvaZa.getOnlineLayer().isLoadingVisualization(), 3000);
        }
    }

    /** The text element i of the current screen shows. */
    private static String text(int i) {
        VisualElem elem = (VisualElem) s.client.getVisualList().elementAt(i);
        // getTextDisplay needs a Graphics; a 1x1 image gives one without a window.
        return elem.getTextDisplay(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics());
    }

    @Test
    public void everyTextRedrawsInTheLanguageChosenInTheDialog() throws Exception {
        // english: the visualisation's language attribute (or the other test) chose it
        assertEquals("Users and languages", text(0));
        assertEquals("User level 0 (guest)", text(1));

        Dialogs.click(s.client, 470, 285);
        BasicPanel p = Dialogs.top(s.client);
        assertTrue(p instanceof LanguageDialogPanel);
        Choice c = Dialogs.choice(p);
        assertEquals(2, c.getItemCount());
        c.select("deutsch");
        Dialogs.press(p, "Ok");

        assertEquals("Benutzer und Sprachen", text(0));
        assertEquals("Benutzerstufe 0 (Gast)", text(1));
        // This click loads plc_visu, whose texts come from lang.vis, so the chosen language must
        // carry over to another screen.
        Dialogs.click(s.client, 470, 415);
        PlcClient.waitFor(() -> !RenvaZa.getOnlineLayer().isLoadingVisualization(), 3000);
        assertEquals("plc_visu", s.client.getVisualList().getName());
        assertEquals("Lampe", text(0));
        assertEquals("Benutzer", text(s.client.getVisualList().size() - 1));
    }

    @Test
    public void theLanguageButtonsSwitchThoughTheCommandLeavesABlank() {
        // "INTERN LANGUAGE english" hands " english" on
        Dialogs.click(s.client, 400, 325);
        assertEquals("Benutzer und Sprachen", text(0));
        Dialogs.click(s.client, 540, 325);
        // The blank handed on with the name must not end up in the stored language.
        assertEquals("english", OnlineLayer.getCurrentLanguage());
        assertEquals("Users and languages", text(0));
    }
}
