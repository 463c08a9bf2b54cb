package renvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.Rectangle;

import org.junit.BeforeClass;
import org.junit.Test;

import renvaza.util.BasicPanel;
import renvaza.util.KeypadPanel;
import renvaza.util.NumpadPanel;

/**
 * The numpad and the keypad against the stand-in PLC, in a window smaller than both dialogs.
 */
public class DialogPanelTest {
    private static PlcClient s;

    @BeforeClass
    public static void start() throws Exception {
        s = new PlcClient("SIZE = 560,300\n");
        // elements take clicks once they have been painted: wait for the lamp rectangle
        PlcClient.waitFor(() -> {
            Color c = s.pixel(30, 30);
            return c != null && !Color.WHITE.equals(c);
        }, 3000);
    }

    /** Shows the visualisation by the zoom buttons a user clicks: "Input" on plc_visu, "Back" on visu_input. */
    private static void show(String stVisu) throws Exception {
        if (!stVisu.equals(s.client.getVisualList().getName())) {
            s.zoom(80, "visu_input".equals(stVisu) ? 235 : 435, stVisu);
        }
    }

    /** The panel has a label with exactly that text. */
    private static void assertLabel(Container panel, String stText) {
        for (Component c : panel.getComponents()) {
            if (c instanceof Label && stText.equals(((Label) c).getText())) {
                return;
            }
        }
        throw new AssertionError("no label " + stText);
    }

    /** Presses the panel's buttons by their labels, as the AWT reports a click on each. */
    private static void press(Container panel, String... labels) {
        for (String stLabel : labels) {
            Dialogs.press(panel, stLabel);
        }
    }

    /** The panel is smaller than its design size and centred in the client. */
    private static void assertScaledAndCentred(BasicPanel p, int nDesignWidth, int nDesignHeight) {
        Dimension d = s.client.getSize();
        Rectangle r = p.getBounds();
        assertTrue(r.width < nDesignWidth && r.height < nDesignHeight);
        assertEquals((d.width - r.width) / 2, r.x);
        assertEquals((d.height - r.height) / 2, r.y);
    }

    @Test
    public void theNumpadWritesValuesWithinMinMaxAndEscWritesNothing() throws Exception {
        show("plc_visu");
        s.plc.command("set plc_prg.ncounter 12");
        PlcClient.waitFor(() -> "12".equals(RenvaZa.getOnlineLayer().getVarLocation("plc_prg.ncounter").getValue()), 2000);
        s.click(100, 115);  // "Counter: %d", min 0, max 1000
        NumpadPanel p = (NumpadPanel) Dialogs.top(s.client);
        assertScaledAndCentred(p, 235, 335);
        press(p, "2", "0", "0", "0", "Ok");
        assertSame("refused: the numpad stays open", p, Dialogs.top(s.client));
        assertLabel(p, "2000.0 > Max");
        assertEquals("12", s.plcValue("plc_prg.ncounter"));
        press(p, "CLEAR", "4", "2", "Ok");
        assertEquals("42", s.plcValue("plc_prg.ncounter"));
        assertNull(Dialogs.top(s.client));

        s.click(100, 115);
        press(Dialogs.top(s.client), "7", "ESC");
        assertNull(Dialogs.top(s.client));
        assertEquals("42", s.plcValue("plc_prg.ncounter"));
    }

    @Test
    public void theKeypadWritesTheTypedTimeAndRefusesTooLongText() throws Exception {
        show("visu_input");
        s.plc.command("set plc_prg.tcycle 7000");
        PlcClient.waitFor(() -> "7000".equals(RenvaZa.getOnlineLayer().getVarLocation("plc_prg.tcycle").getValue()), 2000);
        s.click(100, 115);  // "Cycle: %s", a TIME
        KeypadPanel p = (KeypadPanel) Dialogs.top(s.client);
        assertScaledAndCentred(p, 622, 318);
        // shown in the ini's time format, the form the keypad's check accepts
        assertEquals("00:00:07", p.getInsertedText());
        Dialogs.field(p, 0).setText("00:00:05");
        press(p, "Ok");
        assertEquals("5000", s.plcValue("plc_prg.tcycle"));
        assertNull(Dialogs.top(s.client));

        s.click(100, 75);  // "Name: %s", 1 to 8 characters
        p = (KeypadPanel) Dialogs.top(s.client);
        Dialogs.field(p, 0).setText("ninechars");
        press(p, "Ok");
        assertSame("refused: the keypad stays open", p, Dialogs.top(s.client));
        assertNull(s.plcValue("plc_prg.sname"));
        press(p, "Esc");
        assertNull(Dialogs.top(s.client));
    }
}
