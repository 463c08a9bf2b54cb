/*
 * Drives logins and the login users dialog on visu_users against webserver_login.xml in the
 * client's folder. Before each test loginPage copies the file back from stubs/plc, returns to
 * visu_users and sets the user level to 0, so a test's saved edits or successful login never reach
 * the next test. login types user and password into the two text inputs and clicks the login
 * button. operatorEntry and newPassword work the dialog, whose Save writes the file that the next
 * login reads.
 */
package renvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import renvaza.communication.OnlineLayer;
import renvaza.parser.LoginConfigEncryption;
import renvaza.util.BasicPanel;
import renvaza.util.LoginConfigPanel;

/**
 * INTERN LOGIN and INTERN LOGINCONFIG on visu_users against the stand-in's login file
 * (admin/secret: plc_visu, level 0; operator/op: visu_second, level 3).
 */
public class LoginTest {
    /**
     * One client serves every test; it is created once and reset per test by loginPage.
     */
    private static PlcClient s;
    private static File fLogin;

    @BeforeClass
    public static void start() throws Exception {
        s = new PlcClient("STARTVISU = visu_users\n");
        // Tests read this file back after Save and overwrite it to hold an encrypted form.
        fLogin = new File(s.folder, "webserver_login.xml");
    }

    @Before
    public void loginPage() throws Exception {
        // REPLACE_EXISTING is needed because the file already exists in the folder.
        Files.copy(new File("stubs/plc/webserver_login.xml").toPath(), fLogin.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // A successful login leaves the client on visu_second, so visu_users is loaded again and
        // the test waits until loading has ended.
        if (!"visu_users".equals(s.client.getVisualList().getName())) {
            s.client.loadVisualisation("visu_users", null, null, null, false, "");
            PlcClient.waitFor(() -> !RenvaZa.getOnlineLayer().isLoadingVisualization(), 3000);
        }
        // A successful login raises the level to 3; aRefusedLogin expects 0 here.
        OnlineLayer.writeSystemValue("CurrentUserLevel", "0");
    }

    /**
     * The click at 470,105 submits the two values typed before it.
     */
    private static void login(String stUser, String stPassword) {
        Dialogs.type(s.client, 160, 105, stUser);
        Dialogs.type(s.client, 160, 145, stPassword);
        Dialogs.click(s.client, 470, 105);
    }

    /** Opens the login users dialog and shows the operator, the second entry. */
    private static BasicPanel operatorEntry() {
        Dialogs.click(s.client, 470, 235);
        BasicPanel p = Dialogs.top(s.client);
        assertTrue(p instanceof LoginConfigPanel);
        assertEquals("admin", Dialogs.field(p, 0).getText());
        // The first entry is admin; one Next shows operator, and field 0 holds the user name.
        Dialogs.press(p, "Next");
        assertEquals("operator", Dialogs.field(p, 0).getText());
        return p;
    }

    private static void newPassword(BasicPanel p, String stPassword) {
        // Fields 2 and 3 take the new password and its repeat; Save must come before Close, which
        // refuses unsaved changes.
        Dialogs.field(p, 2).setText(stPassword);
        Dialogs.field(p, 3).setText(stPassword);
        Dialogs.press(p, "Save");
        Dialogs.press(p, "Close");
        assertNull(Dialogs.top(s.client));
    }

    @Test
    public void aValidLoginLoadsTheUsersStartVisualisationWithHisLevel() {
        login("operator", "op");
        assertEquals("visu_second", s.client.getVisualList().getName());
        assertEquals(3, OnlineLayer.getCurrentUserLevel());
        // The text handed to the page's cookie bridge, the same text AppletTest looks for in the
        // cookie file.
        assertEquals("operator@2@3@visu_second", s.client.java_to_javascript());
    }

    @Test
    public void aRefusedLoginChangesNothing() {
        // The operator's name with admin's password must be refused.
        login("operator", "secret");
        assertEquals("visu_users", s.client.getVisualList().getName());
        assertEquals(0, OnlineLayer.getCurrentUserLevel());
    }

    @Test
    public void editedLoginUsersAreStoredAndTheNextLoginUsesThem() throws Exception {
        newPassword(operatorEntry(), "op2");
        String st = new String(Files.readAllBytes(fLogin.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(st.contains("admin") && st.contains("op2"));

        login("operator", "op2");
        assertEquals("visu_second", s.client.getVisualList().getName());
    }

    @Test
    public void anEncryptedLoginFileIsSavedEncryptedAndTheNextLoginUsesIt() throws Exception {
        // The file is written as the length of the encrypted bytes, a bar, their Base64, a bar and
        // the same short 7 given to LoginConfigEncryption.
        byte[] btPlain = new String(Files.readAllBytes(fLogin.toPath()), StandardCharsets.ISO_8859_1).trim()
                .getBytes(StandardCharsets.ISO_8859_1);
        byte[] btEncrypted = new LoginConfigEncryption((short) 7).Encrypt(btPlain);
        Files.write(fLogin.toPath(), (btEncrypted.length + "|" + Base64.getEncoder().encodeToString(btEncrypted)
                + "|7").getBytes(StandardCharsets.ISO_8859_1));

        newPassword(operatorEntry(), "op3");
        String st = new String(Files.readAllBytes(fLogin.toPath()), StandardCharsets.ISO_8859_1);
        // No readable operator name means Save kept the file encrypted; the following login must
        // still decrypt it.
        assertFalse(st.contains("operator"));

        login("operator", "op3");
        assertEquals("visu_second", s.client.getVisualList().getName());
    }

    @Test
    public void anEntryIsKeptOnlyWithEqualNewPasswordsAndNoEmptyField() throws Exception {
        BasicPanel p = operatorEntry();
        // Different new passwords are refused first.
        Dialogs.field(p, 2).setText("op2");
        Dialogs.field(p, 3).setText("op4");
        Dialogs.press(p, "Save");
        assertTrue(Dialogs.labels(p).contains("does not match"));
        Dialogs.field(p, 3).setText("op2");
        // With matching passwords, an emptied field 4 still fails the check.
        Dialogs.field(p, 4).setText("");
        Dialogs.press(p, "Save");
        assertTrue(Dialogs.labels(p).contains("Each entry must have a correct value."));
        // the changed start visualisation is not saved: Close refuses
        Dialogs.press(p, "Close");
        assertTrue(Dialogs.labels(p).contains("Please save or reset changes."));
        // Reset drops the unsaved edits, so Close succeeds and the old password op still logs in.
        Dialogs.press(p, "Reset");
        Dialogs.press(p, "Close");

        login("operator", "op");
        assertEquals("visu_second", s.client.getVisualList().getName());
    }

    @Test
    public void removeOnTheBlankEntryBehindTheLastRemovesNoUser() throws Exception {
        BasicPanel p = operatorEntry();
        // A Next past operator reaches the blank entry; Remove there must leave both users in the
        // file.
        Dialogs.press(p, "Next");
        Dialogs.press(p, "Remove");
        Dialogs.press(p, "Close");
        assertNull(Dialogs.top(s.client));
        String st = new String(Files.readAllBytes(fLogin.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(st, st.contains("admin") && st.contains("operator"));
    }

    @Test
    public void aDollarTypedTwiceIntoATextFieldIsWrittenAsOne() {
        // The input at 160,105 writes CurrentUsername, so the doubled dollar shows there as one.
        Dialogs.type(s.client, 160, 105, "US$$N");
        assertEquals("US$N", OnlineLayer.getSystemVariable("CurrentUsername").getValue());
    }
}
