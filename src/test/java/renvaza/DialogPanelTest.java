package renvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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
            try {
                return !Color.WHITE.equals(s.pixel(30, 30));
            }
            catch (Exception ex) {
                return false;
            }
        }, 3000);
    }

    /** Shows the visualisation by the zoom buttons a user clicks: "Input" on plc_visu, "Back" on visu_input. */
    private static void show(String stVisu) throws Exception {
        if (!stVisu.equals(s.client.getVisualList().getName())) {
            s.click(80, "visu_input".equals(stVisu) ? 235 : 435);
            PlcClient.waitFor(() -> stVisu.equals(s.client.getVisualList().getName())
                    && !RenvaZa.getOnlineLayer().isLoadingVisualization(), 3000);
        }
    }

    private static BasicPanel panel() {
        for (Component c : s.client.getComponents()) {
            if (c instanceof BasicPanel) {
                return (BasicPanel) c;
            }
        }
        return null;
    }

    /** The panel's component of that type whose label (buttons) or text (labels) is given, or its first one of that type. */
    private static <T extends Component> T find(Container panel, Class<T> type, String stText) {
        for (Component c : panel.getComponents()) {
            if (type.isInstance(c) && (stText == null || (c instanceof Button && stText.equals(((Button) c).getLabel()))
                    || (c instanceof Label && stText.equals(((Label) c).getText())))) {
                return type.cast(c);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + stText);
    }

    /** Presses the panel's buttons by their labels, as the AWT reports a click on each. */
    private static void press(Container panel, String... labels) {
        for (String stLabel : labels) {
            Button b = find(panel, Button.class, stLabel);
            for (ActionListener l : b.getActionListeners()) {
                l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
            }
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
        NumpadPanel p = (NumpadPanel) panel();
        assertScaledAndCentred(p, 235, 335);
        press(p, "2", "0", "0", "0", "Ok");
        assertSame("refused: the numpad stays open", p, panel());
        find(p, Label.class, "2000.0 > Max");
        assertEquals("12", s.plcValue("plc_prg.ncounter"));
        press(p, "CLEAR", "4", "2", "Ok");
        assertEquals("42", s.plcValue("plc_prg.ncounter"));
        assertNull(panel());

        s.click(100, 115);
        press(panel(), "7", "ESC");
        assertNull(panel());
        assertEquals("42", s.plcValue("plc_prg.ncounter"));
    }

    @Test
    public void theKeypadWritesTheTypedTimeAndRefusesTooLongText() throws Exception {
        show("visu_input");
        s.plc.command("set plc_prg.tcycle 7000");
        PlcClient.waitFor(() -> "7000".equals(RenvaZa.getOnlineLayer().getVarLocation("plc_prg.tcycle").getValue()), 2000);
        s.click(100, 115);  // "Cycle: %s", a TIME
        KeypadPanel p = (KeypadPanel) panel();
        assertScaledAndCentred(p, 622, 318);
        // shown in the ini's time format, the form the keypad's check accepts
        assertEquals("00:00:07", p.getInsertedText());
        find(p, TextField.class, null).setText("00:00:05");
        press(p, "Ok");
        assertEquals("5000", s.plcValue("plc_prg.tcycle"));
        assertNull(panel());

        s.click(100, 75);  // "Name: %s", 1 to 8 characters
        p = (KeypadPanel) panel();
        find(p, TextField.class, null).setText("ninechars");
        press(p, "Ok");
        assertSame("refused: the keypad stays open", p, panel());
        assertNull(s.plcValue("plc_prg.sname"));
        press(p, "Esc");
        assertNull(panel());
    }
}
