package renvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.Rectangle;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.UserControlBean;

/**
 * visu_plc with WRITEACCESSLOCK: the write access lock, connecting to another PLC, a user
 * control.
 */
public class PlcScreenTest {
    private static PlcClient s;

    @BeforeClass
    public static void start() throws Exception {
        s = new PlcClient("WRITEACCESSLOCK = true\n");
        // zoom returns only once visu_plc is loaded and no longer loading.
        s.zoom(80, 275, "visu_plc");
    }

    /** A request of another client of the PLC. */
    private static String otherClient(String stBody) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + s.plc.getPort()
                + "/TcOpcXmlDa.dll?plc=PLC1&client=999").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(stBody.getBytes("ISO-8859-1"));
        }
        return new String(c.getInputStream().readAllBytes(), "ISO-8859-1");
    }

    @Test
    public void theWriteAccessLockLetsOnlyItsHolderWrite() throws Exception {
        String stOtherWrite = "|4|<request><var name=\"plc_prg.ncounter\" type=\"short\" value=\"9\"/></request>";
        // After this click the other client's requests are answered "false", yet this client's own
        // lamp click still writes 1.
        s.click(360, 35);
        assertEquals("false", otherClient("|8|0|"));
        assertEquals("false", otherClient(stOtherWrite));
        s.plc.command("set plc_prg.blamp 0");
        s.click(80, 50);
        assertEquals("1", s.plcValue("plc_prg.blamp"));

        // After 360,75 the other client's request gets an empty answer. After 360,115 the other
        // client's write is carried out, and ncounter becomes 9.
        s.click(360, 75);
        assertEquals("", otherClient("|8|0|"));
        s.click(80, 50);
        assertEquals("1", s.plcValue("plc_prg.blamp"));
        s.click(360, 115);
        assertEquals("", otherClient(stOtherWrite));
        assertEquals("9", s.plcValue("plc_prg.ncounter"));
    }

    @Test
    public void connectToMonitorsAndWritesTheNamedPlc() throws Exception {
        s.click(360, 155);
        // With the client switched by the click at 360,155, it reads the 222 given to PLC2; its
        // lamp click then changes PLC2's lamp and leaves PLC1's as it was.
        s.plc.command("plc PLC2");
        s.plc.command("set plc_prg.ncounter 222");
        PlcClient.waitFor(() -> "222".equals(RenvaZa.getOnlineLayer().getVarLocation("plc_prg.ncounter").getValue()), 5000);
        String stLampPlc1 = s.plcValue("plc_prg.blamp");
        s.click(80, 50);
        assertEquals("1", s.plc.getValue("PLC2", "plc_prg.blamp"));
        assertEquals(stLampPlc1, s.plcValue("plc_prg.blamp"));
        // The click at 360,195 and the console's switch back to PLC1 leave both sides on PLC1 for
        // the other tests.
        s.click(360, 195);
        s.plc.command("plc PLC1");
    }

    @Test
    public void theUserControlSitsOnItsElementAndItsResultIsWritten() throws Exception {
        // Polls for a UserControlBean placed exactly on its element's rectangle, 20,150,200,30.
        PlcClient.waitFor(() -> {
            for (Component c : s.client.getComponents()) {
                if (c instanceof UserControlBean && c.getBounds().equals(new Rectangle(20, 150, 200, 30))) {
                    return true;
                }
            }
            return false;
        }, 5000);
        assertNull(s.plcValue("plc_prg.sparam"));
        s.plc.command("set plc_prg.smethod upper");
        s.plc.command("set plc_prg.sparam abc");
        // The control's result is written back: "abc" with method upper becomes "ABC".
        PlcClient.waitFor(() -> "ABC".equals(s.plcValue("plc_prg.sparam")), 5000);
    }
}
