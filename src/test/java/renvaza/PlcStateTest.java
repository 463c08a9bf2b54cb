package renvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The PLC's state and download id, read every PLCSTATEINTERVAL: the error file's texts and pages
 * come and go with them, and a download reloads the client.
 */
public class PlcStateTest {
    private static PlcClient s;

    @BeforeClass
    public static void start() throws Exception {
        s = new PlcClient("");
    }

    /** The text of the error output the client shows, "" if none. */
    static String errorShown(Container c) {
        Component[] children;
        synchronized (c.getTreeLock()) {
            children = c.getComponents();
        }
        for (Component child : children) {
            if (child instanceof JEditorPane) {
                Document doc = ((JEditorPane) child).getDocument();
                try {
                    return doc.getText(0, doc.getLength());
                }
                catch (BadLocationException ex) {
                    return "";
                }
            }
            if (child instanceof Container) {
                String st = errorShown((Container) child);
                if (st.length() > 0) {
                    return st;
                }
            }
        }
        return "";
    }

    private static void waitForError(String stText) throws InterruptedException {
        PlcClient.waitFor(() -> errorShown(s.client).contains(stText), 5000);
    }

    @Test
    public void aStoppedPlcShowsTheStopPageUntilItRunsAgain() throws Exception {
        s.plc.command("state 1");
        waitForError("PLC stopped");
        s.plc.command("state 0");
        PlcClient.waitFor(() -> errorShown(s.client).isEmpty(), 5000);
    }

    @Test
    public void eachDownloadStopsTheClientAndReloadsItAfterAutoreload() throws Exception {
        for (int nId = 4712; nId <= 4713; nId++) {
            String stId = String.valueOf(nId);
            s.plc.command("download " + stId);
            waitForError("New download detected");
            // the client stops right after showing the text
            Thread.sleep(500);
            s.plc.command("set plc_prg.ncounter " + stId);
            Thread.sleep(1500);
            VarLocation varLoc = RenvaZa.getOnlineLayer().getVarLocation("plc_prg.ncounter");
            assertNotEquals(stId, varLoc.getValue());
            // autoreload is 5000 ms in the error file; the reload reads the new id from the ini file
            PlcClient.waitFor(() -> stId.equals(RenvaZa.getOnlineLayer().getVarLocation("plc_prg.ncounter").getValue())
                    && errorShown(s.client).isEmpty(), 10000);
            assertEquals(nId, s.client.GetCurrentDownloadId());
        }
    }
}
