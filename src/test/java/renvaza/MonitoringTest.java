package renvaza;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import org.junit.BeforeClass;
import org.junit.Test;

import renvaza.communication.OnlineLayer;

/**
 * The start screen against the stand-in PLC: shown with the PLC's values, following the PLC,
 * and writing a click through to it.
 */
public class MonitoringTest {
    private static PlcClient s;

    @BeforeClass
    public static void start() throws Exception {
        s = new PlcClient("", "set plc_prg.blamp 1", "set plc_prg.ncounter 7");
    }

    private static boolean isGreen(Color c) {
        return c != null && c.getGreen() > 200 && c.getRed() < 60 && c.getBlue() < 60;
    }

    @Test
    public void startShowsTheStartVisualisationWithThePlcValues() throws Exception {
        assertEquals("plc_visu", s.client.getVisualList().getName());
        assertEquals("7", RenvaZa.getOnlineLayer().getVarLocation("plc_prg.ncounter").getValue());
        // the lamp rectangle is drawn in its alarm colour while plc_prg.blamp is TRUE
        PlcClient.waitFor(() -> isGreen(s.pixel(30, 30)), 2000);
    }

    @Test
    public void aValueSetAtThePlcReachesTheScreenWithinASecond() throws Exception {
        s.plc.command("set plc_prg.ncounter 42");
        OnlineLayer ol = RenvaZa.getOnlineLayer();
        PlcClient.waitFor(() -> "42".equals(ol.getVarLocation("plc_prg.ncounter").getValue()), 1000);
    }

    @Test
    public void clickingTheLampTogglesTheBoolAtThePlc() throws Exception {
        String stBefore = s.plcValue("plc_prg.blamp");
        String stExpected = "1".equals(stBefore) ? "0" : "1";
        s.click(80, 50);
        PlcClient.waitFor(() -> stExpected.equals(s.plcValue("plc_prg.blamp")), 1000);
    }
}
