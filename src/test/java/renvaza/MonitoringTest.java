package renvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import renvaza.communication.OnlineLayer;
import renvaza.visual.VisualGroup;

/**
 * The start screen against the stand-in PLC: shown with the PLC's values, following the PLC,
 * and writing a click through to it.
 */
public class MonitoringTest {
    /**
     * One fixture for the whole class, built in start before any test runs.
     */
    private static PlcClient s;

    @BeforeClass
    public static void start() throws Exception {
        s = new PlcClient("", "set plc_prg.blamp 1", "set plc_prg.ncounter 7");
    }

    /**
     * A pixel counts as green only when its green channel is above 200 and red and blue are below
     * 60; a null colour, which pixel returns while the client is off screen, never counts.
     */
    private static boolean isGreen(Color c) {
        return c != null && c.getGreen() > 200 && c.getRed() < 60 && c.getBlue() < 60;
    }

    @Test
    public void startShowsTheStartVisualisationWithThePlcValues() throws Exception {
        assertEquals("plc_visu", s.client.getVisualList().getName());
        // No polling is needed here because the fixture's constructor already waited for the first
        // monitoring cycle.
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

    @Test
    public void aGroupWithAnUnsupportedElementAndAnAssignAfterAPlaceholderEntryAreLoaded() throws Exception {
        Files.writeString(new File(s.folder, "visu_parts.xml").toPath(), """
                <visualisation><name>visu_parts</name><size>640,480</size><bitmap>pump.bmp</bitmap>
                  <element type="group"><rect>0,0,100,40</rect>
                    <element type="simple"><simple-shape>rectangle</simple-shape><rect>0,0,100,40</rect></element>
                    <element type="gadget"><rect>0,0,10,10</rect></element>
                  </element>
                  <element type="reference"><rect>0,60,140,140</rect><name>visu_faceplate</name>
                    <placeholderentry placeholder="LAMP" replacement="plc_prg.blamp2"/>
                    <input-action-list><expr-assign>
                      <lvalue><expr><var>plc_prg.ncounter</var></expr></lvalue><rvalue><expr><const>7</const></expr></rvalue>
                    </expr-assign></input-action-list>
                  </element>
                </visualisation>""");
        assertTrue(s.client.loadVisualisation("visu_parts", null, null, null, false, ""));
        VisualList vl = s.client.getVisualList();
        // a copy, as groups and references make them, has the bitmap loaded too
        VisualList copy = (VisualList) vl.clone();
        // Reloading plc_visu puts the start screen back for the other tests; vl still refers to
        // the visu_parts list.
        assertTrue(s.client.loadVisualisation("plc_visu", null, null, null, false, ""));
        assertEquals(2, vl.size());
        // The group's inner list keeps only the simple element; the unsupported one is left out.
        assertEquals(1, ((VisualGroup) vl.elementAt(0)).getVisualList().size());
        // Element 1 is the reference, and its assign action is kept even though a placeholder
        // entry precedes it.
        assertTrue(vl.getVisualElem(1).getActionList().hasAction());
        PlcClient.waitFor(copy::isBackgroundBitmapLoaded, 2000);
    }
}
