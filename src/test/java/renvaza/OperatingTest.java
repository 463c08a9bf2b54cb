package renvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import renvaza.communication.OnlineLayer;
import renvaza.expression.Placeholder;
import renvaza.util.Action;
import renvaza.util.TypeTextField;

/**
 * Operating the visualisations against the stand-in PLC: the start screen plc_visu and the input
 * screen visu_input that its "Input" button zooms to. Results are read back from the stand-in's
 * variable table, the client's component tree or the screen.
 */
public class OperatingTest {
    /**
     * Created once in start and used by every test and helper.
     */
    private static PlcClient s;

    @BeforeClass
    public static void start() throws Exception {
        // No extra ini lines and no console commands: the defaults the fixture writes apply.
        s = new PlcClient("");
        // elements take clicks once they have been painted: wait for the lamp rectangle
        PlcClient.waitFor(() -> !pixelIs(30, 30, 255, 255, 255), 3000);
    }

    /** Shows the visualisation by the zoom buttons a user clicks: "Input" on plc_visu, "Back" on visu_input. */
    private static void show(String stVisu) throws Exception {
        // Clicks only when the named screen is not already shown. The Input button sits at 80,235
        // on plc_visu and Back at 80,435 on visu_input, and zoom waits until the named screen is
        // loaded and monitored.
        if (!stVisu.equals(s.client.getVisualList().getName())) {
            s.zoom(80, "visu_input".equals(stVisu) ? 235 : 435, stVisu);
        }
    }

    private static String clientValue(String stVar) {
        return RenvaZa.getOnlineLayer().getVarLocation(stVar).getValue();
    }

    /**
     * Each channel must lie within 39 of its target. For example, a target of 255,255,200 accepts
     * 230,240,170 but rejects 200,255,200; a null colour, meaning the client is off screen, never
     * matches.
     */
    private static boolean pixelIs(int x, int y, int r, int g, int b) {
        Color c = s.pixel(x, y);
        return c != null && Math.abs(c.getRed() - r) < 40 && Math.abs(c.getGreen() - g) < 40
                && Math.abs(c.getBlue() - b) < 40;
    }

    /**
     * Only direct children are searched, and the first TypeTextField wins. The tests read a null
     * result as "the field has closed".
     */
    private static TypeTextField textField() {
        for (Component c : s.client.getComponents()) {
            if (c instanceof TypeTextField) {
                return (TypeTextField) c;
            }
        }
        return null;
    }

    private static void typeKey(TypeTextField field, int nKeyCode, char cKey) {
        // Calls the field's keyPressed directly on the calling thread, so its handling has
        // finished when this returns.
        field.keyPressed(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, nKeyCode, cKey));
    }

    @Test
    public void aValueTypedIntoTheTextFieldIsCheckedThenWritten() throws Exception {
        show("visu_input");
        s.plc.command("set plc_prg.nsetpoint 3");
        // This click on the setpoint element opens its text field.
        s.click(85, 35);
        TypeTextField field = textField();
        field.setText("150");
        typeKey(field, KeyEvent.VK_ENTER, '\n');
        // After the rejected 150, the same field object must still be the open one.
        assertSame("above max: the field stays open", field, textField());
        assertEquals("3", s.plcValue("plc_prg.nsetpoint"));
        field.setText("55");
        typeKey(field, KeyEvent.VK_ENTER, '\n');
        assertEquals("55", s.plcValue("plc_prg.nsetpoint"));
        assertNull(textField());

        s.click(85, 35);
        textField().setText("7");
        // Escape closes the field without writing, so the typed 7 is dropped and 55 stays.
        typeKey(textField(), KeyEvent.VK_ESCAPE, (char) 27);
        assertNull(textField());
        assertEquals("55", s.plcValue("plc_prg.nsetpoint"));
    }

    @Test
    public void theAssignButtonWritesTheComputedValueOnce() throws Exception {
        show("visu_input");
        s.plc.command("set plc_prg.nsetpoint 5");
        PlcClient.waitFor(() -> "5".equals(clientValue("plc_prg.nsetpoint")), 2000);
        s.click(80, 245);
        assertEquals(15.0, Double.parseDouble(s.plcValue("plc_prg.nsetpoint")), 0.0);
    }

    @Test
    public void tapIsTrueWhilePressedAndTapFalseTheOpposite() throws Exception {
        show("visu_input");
        // The press is held without a release, and the wait shows btap turning 1 while the button
        // is down; the release then sets it back to 0 at once.
        s.press(210, 245);
        PlcClient.waitFor(() -> "1".equals(s.plcValue("plc_prg.btap")), 2000);
        s.release(210, 245);
        assertEquals("0", s.plcValue("plc_prg.btap"));

        // The tap-false element works the other way round: 0 while pressed, 1 after release.
        s.press(210, 285);
        PlcClient.waitFor(() -> "0".equals(s.plcValue("plc_prg.btapf")), 2000);
        s.release(210, 285);
        assertEquals("1", s.plcValue("plc_prg.btapf"));
    }

    @Test
    public void aTooltipShowsBesideThePointerWhileItIsOverTheElement() throws Exception {
        show("visu_input");
        // A pointer move with no button pressed is all that brings the tooltip up.
        s.move(210, 245);
        // the yellow box starts 20 px right of and below the pointer
        PlcClient.waitFor(() -> pixelIs(232, 267, 255, 255, 200), 2000);
        // Moving far from the element hides the box, so the same pixel turns back to white.
        s.move(500, 400);
        PlcClient.waitFor(() -> pixelIs(232, 267, 255, 255, 255), 2000);
    }

    @Test
    public void theArrayTableScrollsReadsItsRowsAndWritesTheSelection() throws Exception {
        show("visu_input");
        // A click on a table cell writes its column, 0, and its row, 2.
        s.click(390, 95);
        assertEquals("0", s.plcValue("plc_prg.ncol"));
        assertEquals("2", s.plcValue("plc_prg.nrow"));

        // Set before scrolling, so the wait below shows that row 7 is read once the slider has
        // brought it into view.
        s.plc.command("set plc_prg.arinput[7] 77");
        for (int i = 0; i < 4; i++) {
            s.click(610, 160);  // the down arrow of the table's slider
        }
        PlcClient.waitFor(() -> "77".equals(clientValue("plc_prg.arinput[7]")), 2000);
        // the bottom row is now row 7; its Flag cell is animated and toggles on a click
        s.click(490, 150);
        // The Flag cell of row 7 writes column 1 and row 7, and its toggle leaves arflag[7] at 1.
        assertEquals("1", s.plcValue("plc_prg.ncol"));
        assertEquals("7", s.plcValue("plc_prg.nrow"));
        assertEquals("1", s.plcValue("plc_prg.arflag[7]"));
    }

    @Test
    public void theScrollBarStepsOnArrowClicksAndFollowsADrag() throws Exception {
        show("plc_visu");
        // The level is set to 10 and the test waits until the client shows it, so the up arrow
        // steps from 10 to 11.
        s.plc.command("set plc_prg.nlevel 10");
        PlcClient.waitFor(() -> "10".equals(clientValue("plc_prg.nlevel")), 2000);
        s.click(250, 30);
        assertEquals("11", s.plcValue("plc_prg.nlevel"));
        // Pressing the thumb and dragging it to the top end writes the maximum, 100; the down
        // arrow then steps to 99.
        s.press(250, 110);
        s.drag(250, 25);
        s.release(250, 25);
        assertEquals("100", s.plcValue("plc_prg.nlevel"));
        s.click(250, 190);
        assertEquals("99", s.plcValue("plc_prg.nlevel"));
    }

    @Test
    public void theKeyboardMovesTheSelectionAndActivatesElements() throws Exception {
        // Going to visu_input and back makes plc_visu load anew before the selection moves,
        // whatever screen the previous test left.
        show("visu_input");
        show("plc_visu");
        VisualList vl = s.client.getVisualList();
        // Two Down presses end on element 1, the counter, and one Up returns to element 0, the
        // lamp.
        s.key(true, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
        s.key(true, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
        assertEquals("the counter", 1, vl.getSingleSelection());
        s.key(true, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
        assertEquals("the lamp", 0, vl.getSingleSelection());

        // The lamp starts at 0 in the client too, so the Space press and release on the selected
        // lamp toggle it to 1.
        s.plc.command("set plc_prg.blamp 0");
        PlcClient.waitFor(() -> "0".equals(clientValue("plc_prg.blamp")), 2000);
        s.key(true, KeyEvent.VK_SPACE, ' ');
        s.key(false, KeyEvent.VK_SPACE, ' ');
        assertEquals("1", s.plcValue("plc_prg.blamp"));
        // F1 is bound to toggling the lamp
        s.key(true, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED);
        s.key(false, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED);
        assertEquals("0", s.plcValue("plc_prg.blamp"));
    }

    @Test
    public void zoomingShowsTheNewVisualisationWithItsPlaceholdersMonitored() throws Exception {
        show("plc_visu");
        s.plc.command("set plc_prg.blamp 1");
        s.click(90, 170);  // "Details": visu_second(lamp:=plc_prg.blamp)
        PlcClient.waitFor(() -> "visu_second".equals(s.client.getVisualList().getName()), 3000);
        // the Mode box is coloured by $lamp$
        PlcClient.waitFor(() -> pixelIs(300, 380, 0, 255, 0), 2000);
        s.plc.command("set plc_prg.blamp 0");
        // The Mode box follows the PLC back to white once the lamp is 0.
        PlcClient.waitFor(() -> pixelIs(300, 380, 255, 255, 255), 2000);

        Vector v = new Vector();
        v.addElement(new Placeholder("visu_missing", null));
        // on the event thread, as a click or key runs it
        EventQueue.invokeAndWait(() -> Action.doAction(s.client, Action.KIT_ZOOM, v, null, "", null, false));
        // Once the failed load has ended, the client is still on visu_second and still monitoring:
        // setting the lamp to 1 turns the box green again.
        PlcClient.waitFor(() -> !RenvaZa.getOnlineLayer().isLoadingVisualization(), 2000);
        assertEquals("visu_second", s.client.getVisualList().getName());
        s.plc.command("set plc_prg.blamp 1");
        PlcClient.waitFor(() -> pixelIs(300, 380, 0, 255, 0), 2000);

        s.click(410, 335);  // "Back"
        // Also waits for loading to finish, so the next test starts on a fully loaded plc_visu.
        PlcClient.waitFor(() -> "plc_visu".equals(s.client.getVisualList().getName())
                && !RenvaZa.getOnlineLayer().isLoadingVisualization(), 3000);
    }

    @Test
    public void writeValueTurnsWhatTheDialogsPassIntoTheStoredForm() throws Exception {
        show("visu_input");
        OnlineLayer ol = RenvaZa.getOnlineLayer();
        // writeValue turns TRUE into 1 and false into 0, regardless of letter case.
        ol.writeValue("plc_prg.benable", "TRUE");
        assertEquals("1", s.plcValue("plc_prg.benable"));
        ol.writeValue("plc_prg.benable", "false");
        assertEquals("0", s.plcValue("plc_prg.benable"));
        // T#1s500ms is 1 s plus 500 ms, which is stored as 1500.
        ol.writeValue("plc_prg.tcycle", "T#1s500ms");
        assertEquals("1500", s.plcValue("plc_prg.tcycle"));
        // the demo ini sets use-time-formats with HH:mm:ss
        ol.writeValue("plc_prg.tcycle", "00:01:05");
        // 00:01:05 is 65 s, which is stored as 65000 ms.
        assertEquals("65000", s.plcValue("plc_prg.tcycle"));
        // milliseconds, as the text field passes them, stay as they are
        ol.writeValue("plc_prg.tcycle", "2500");
        assertEquals("2500", s.plcValue("plc_prg.tcycle"));
        // The text Manual is stored as 1, while a plain 2 is stored unchanged.
        ol.writeValue("plc_prg.nmode", "Manual");
        assertEquals("1", s.plcValue("plc_prg.nmode"));
        ol.writeValue("plc_prg.nmode", "2");
        assertEquals("2", s.plcValue("plc_prg.nmode"));
    }

    @Test
    public void aPressOnARowHeaderWritesThatRowAndNoColumn() throws Exception {
        show("plc_visu");
        show("visu_input");  // loaded again: the table shows row 0 at the top
        s.press(320, 75);  // the header of row 1
        // Column -1 stands for "no column" when a row header is pressed.
        assertEquals("-1", s.plcValue("plc_prg.ncol"));
        assertEquals("1", s.plcValue("plc_prg.nrow"));
        s.release(320, 75);
    }

    @Test
    public void enterTapsItsBoundVariableAndTheScreenFollowsThePlcWhileItIsHeld() throws Exception {
        show("visu_input");
        s.plc.command("set plc_prg.btap 0");
        // Enter pressed on the client sets btap to 1 and keeps it there while held. Meanwhile
        // monitoring goes on, which the nsetpoint change of 21 reaching the client shows.
        s.key(true, KeyEvent.VK_ENTER, '\n');
        PlcClient.waitFor(() -> "1".equals(s.plcValue("plc_prg.btap")), 2000);
        s.plc.command("set plc_prg.nsetpoint 21");
        PlcClient.waitFor(() -> "21".equals(clientValue("plc_prg.nsetpoint")), 2000);
        s.key(false, KeyEvent.VK_ENTER, '\n');
        // Releasing Enter puts btap back to 0, checked without waiting.
        assertEquals("0", s.plcValue("plc_prg.btap"));
    }

    @Test
    public void arrowKeysMoveTheCaretOfTheTextFieldAndPercentDoesNot() throws Exception {
        show("visu_input");
        s.click(85, 35);
        TypeTextField field = textField();
        field.setText("12");
        // The caret is at the end of "12".
        field.setCaretPosition(2);
        // A '%' key event leaves the caret at 2, while Left moves it from 2 to 1.
        typeKey(field, KeyEvent.VK_5, '%');
        assertEquals(2, field.getCaretPosition());
        typeKey(field, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED);
        assertEquals(1, field.getCaretPosition());
        // Escape closes the field, so later tests find no field open.
        typeKey(field, KeyEvent.VK_ESCAPE, (char) 27);
    }

    @Test
    public void aTimeInTheIniFormatIsWrittenWhenAClickBesideTheTextFieldClosesIt() throws Exception {
        show("visu_input");
        VarLocation v = RenvaZa.getOnlineLayer().getVarLocation("plc_prg.tcycle");
        // The field is opened directly on the event thread over the rectangle 20,100,240,30,
        // showing 00:00:07 and bound to plc_prg.tcycle.
        PlcClient.onAwt(() -> s.client.openTextField(new Rectangle(20, 100, 240, 30), "00:00:07", 8, false,
                "plc_prg.tcycle", "", "", v, false));
        textField().setText("00:00:05");
        // A click outside the field's rectangle closes it and writes its text. 00:00:05 in the
        // ini's HH:mm:ss format is 5 s, stored as 5000 ms.
        s.click(400, 400);
        assertNull(textField());
        assertEquals("5000", s.plcValue("plc_prg.tcycle"));
    }
}
