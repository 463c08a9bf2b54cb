package renvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import renvaza.communication.OnlineLayer;
import renvaza.util.BasicPanel;
import renvaza.util.ChangeUserLevelPanel;
import renvaza.util.ChangeUserLevelPasswordPanel;
import renvaza.util.FileOpenSavePanel;
import renvaza.util.KeypadPanel;
import renvaza.util.MessageBoxPanel;

/**
 * The user level and its passwords on visu_users (INTERN CHANGEUSERLEVEL, INTERN
 * CHANGEPASSWORDS), and dialogs over dialogs. Passwords of the ini file: level 2 BCD, 3 CDE,
 * 4 DEF.
 */
public class UserLevelTest {
    private static PlcClient s;

    @BeforeClass
    public static void start() throws Exception {
        // The ini text starts the client on visu_users and turns on the keypad in dialogs, which
        // the keypad test opens by clicking a dialog field.
        s = new PlcClient("STARTVISU = visu_users\nKEYPADINDIALOGS = TRUE\n");
    }

    @Before
    public void guest() {
        // Closes the panel at index 0 until Dialogs.top finds none, so dialogs stacked over
        // dialogs are all removed.
        while (Dialogs.top(s.client) != null) {
            s.client.closePanel(0, false, null);
        }
        // Sets the level through the system variable, so each test starts at level 0.
        OnlineLayer.writeSystemValue("CurrentUserLevel", "0");
    }

    /**
     * Clicks the button at 470,155, which opens the level dialog. It chooses the level, types the
     * password into the first field and presses OK. It returns the dialog so that callers can
     * check whether it closed or cancel it after an error message.
     */
    private static BasicPanel changeLevel(int nLevel, String stPassword) {
        Dialogs.click(s.client, 470, 155);
        BasicPanel p = Dialogs.top(s.client);
        assertTrue(p instanceof ChangeUserLevelPanel);
        Dialogs.choice(p).select(nLevel);
        Dialogs.field(p, 0).setText(stPassword);
        Dialogs.press(p, "OK");
        return p;
    }

    @Test
    public void theRightPasswordSetsTheLevelAndTheElementsFollowAtOnce() throws Exception {
        // level 0: the service field is hidden (the lamp below it is drawn), the lamp may only be watched
        PlcClient.waitFor(() -> new Color(160, 160, 160).equals(s.pixel(30, 270)), 2000);
        assertEquals(Color.white, s.pixel(30, 210));
        Dialogs.click(s.client, 160, 280);
        // At level 0 the click on the lamp writes nothing, so the PLC has no value for bservice.
        assertNull(s.plcValue("plc_prg.bservice"));

        // The lowercase bcd is accepted against the ini's BCD.
        BasicPanel p = changeLevel(2, "bcd");
        assertEquals(2, OnlineLayer.getCurrentUserLevel());
        // After a successful change the dialog has no parent any more, so it has been closed.
        assertNull(p.getParent());
        PlcClient.waitFor(() -> new Color(255, 160, 0).equals(s.pixel(30, 210)), 2000);
        Dialogs.click(s.client, 160, 280);
        // At level 2 the same click now writes 1.
        assertEquals("1", s.plcValue("plc_prg.bservice"));
    }

    @Test
    public void aChangedPasswordCountsAtTheNextCheck() {
        // The button at 470,195 opens the password dialog, whose three fields take the old
        // password, the new one and its confirmation.
        Dialogs.click(s.client, 470, 195);
        BasicPanel p = Dialogs.top(s.client);
        assertTrue(p instanceof ChangeUserLevelPasswordPanel);
        Dialogs.choice(p).select(3);
        Dialogs.field(p, 0).setText("cde");
        Dialogs.field(p, 1).setText("neu");
        Dialogs.field(p, 2).setText("neu");
        Dialogs.press(p, "OK");
        // No panel is left open, so the change went through without a message.
        assertNull(Dialogs.top(s.client));

        BasicPanel pLevel = changeLevel(3, "CDE");
        // The old CDE no longer works: the level stays 0 and a message box opens over the level
        // dialog. It is closed first, and then the dialog is cancelled before the new password is
        // tried.
        assertEquals(0, OnlineLayer.getCurrentUserLevel());
        Dialogs.press(Dialogs.top(s.client), "Ok");
        Dialogs.press(pLevel, "Cancel");
        changeLevel(3, "neu");
        assertEquals(3, OnlineLayer.getCurrentUserLevel());
    }

    @Test
    public void aWrongOldPasswordOrAnUnequalConfirmationKeepsThePassword() {
        Dialogs.click(s.client, 470, 195);
        BasicPanel p = Dialogs.top(s.client);
        Dialogs.choice(p).select(4);
        Dialogs.field(p, 0).setText("xyz");
        Dialogs.field(p, 1).setText("new");
        Dialogs.field(p, 2).setText("new");
        Dialogs.press(p, "OK");
        // The dialog stays open under the message, so the same fields can be corrected and sent
        // again.
        assertTrue(Dialogs.labels(Dialogs.top(s.client)).contains("Old password is not correct."));
        Dialogs.press(Dialogs.top(s.client), "Ok");

        Dialogs.field(p, 0).setText("def");
        // Field 1 still holds "new", and the confirmation now differs from it.
        Dialogs.field(p, 2).setText("other");
        Dialogs.press(p, "OK");
        assertTrue(Dialogs.labels(Dialogs.top(s.client)).contains("confirmation are not equal."));
        Dialogs.press(Dialogs.top(s.client), "Ok");
        Dialogs.press(p, "Cancel");

        // After both rejections the old password DEF still raises the level to 4.
        changeLevel(4, "DEF");
        assertEquals(4, OnlineLayer.getCurrentUserLevel());
    }

    @Test
    public void aMessageOverADialogGivesTheDialogBackAndTheScreenStaysLocked() {
        BasicPanel p = changeLevel(2, "wrong");
        assertTrue(Dialogs.top(s.client) instanceof MessageBoxPanel);
        // The message is on top and the level dialog is at index 1 below it.
        assertSame(p, Dialogs.panels(s.client).get(1));
        Dialogs.press(Dialogs.top(s.client), "Ok");
        assertSame(p, Dialogs.top(s.client));
        assertTrue(p.isVisible());

        // clicks on the screen (here "Login users") stay ignored while the dialog shows
        Dialogs.click(s.client, 470, 235);
        // The panel count stays at one, so the click on the screen opened nothing while the dialog
        // showed.
        assertEquals(1, Dialogs.panels(s.client).size());
        Dialogs.press(p, "Cancel");
        Dialogs.click(s.client, 470, 155);
        // Once the dialog is cancelled, the same button opens it again.
        assertTrue(Dialogs.top(s.client) instanceof ChangeUserLevelPanel);
    }

    @Test
    public void theKeypadOverADialogFillsItsFieldAndGivesTheDialogBack() {
        Dialogs.click(s.client, 470, 155);
        BasicPanel p = Dialogs.top(s.client);
        // Clicking the field opens the keypad over the dialog, which is then at index 1.
        Dialogs.click(Dialogs.field(p, 0));
        BasicPanel keypad = Dialogs.top(s.client);
        assertTrue(keypad instanceof KeypadPanel);
        assertSame(p, Dialogs.panels(s.client).get(1));
        Dialogs.press(keypad, "B");
        Dialogs.press(keypad, "C");
        Dialogs.press(keypad, "D");
        Dialogs.press(keypad, "Ok");

        assertSame(p, Dialogs.top(s.client));
        // The case the keypad writes is not asserted, so the field is compared in lowercase.
        assertEquals("bcd", Dialogs.field(p, 0).getText().toLowerCase());
        Dialogs.choice(p).select(2);
        Dialogs.press(p, "OK");
        assertEquals(2, OnlineLayer.getCurrentUserLevel());
    }

    @Test
    public void aQuestionOverTheFileDialogGivesTheFileDialogBack() {
        // as INTERN SAVEWATCH opens it; recipe1.wtc exists in the stand-in's folder
        s.client.openPanel(6, null);
        BasicPanel p = Dialogs.top(s.client);
        assertTrue(p instanceof FileOpenSavePanel);
        Dialogs.field(p, 0).setText("recipe1.wtc");
        Dialogs.press(p, "OK");
        assertTrue(Dialogs.labels(Dialogs.top(s.client)).contains("Do you want to overwrite it?"));
        Dialogs.press(Dialogs.top(s.client), "No");
        // Answering No closes only the question, and the file dialog remains the single open
        // panel.
        assertSame(p, Dialogs.top(s.client));
        assertEquals(1, Dialogs.panels(s.client).size());
    }
}
