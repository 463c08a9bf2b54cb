package renvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import renvaza.util.MessageBoxPanel;
import renvaza.visual.alarm.Alarm;
import renvaza.visual.alarm.PassiveAlarm;
import renvaza.visual.database.PLCDatabase;

/**
 * Alarms of group Plant/Boiler (stubs/plc/webserver_alarm.xml) on visu_alarms against the stand-in
 * PLC, which computes the alarm states: the alarm table with its status bar and its variables, the
 * message action, and the history the stand-in reads from alarms.alm.
 */
public class AlarmsTest {
    private static PlcClient s;

    // class colours of webserver_alarm.xml (cell backgrounds)
    private static final Color INTO = new Color(255, 220, 220);
    private static final Color ACK = new Color(220, 220, 255);
    private static final Color OUTOF = new Color(220, 255, 220);

    // status bar of the first table (visu_alarms.xml, rect 10,10,620,200)
    private static final int BAR_Y = 183;
    private static final int ACK_SELECTION_X = 100;
    private static final int ACK_ALL_X = 260;
    private static final int HISTORY_X = 420;

    @BeforeClass
    public static void start() throws Exception {
        s = new PlcClient("", "set plc_prg.backalarm0 0", "set plc_prg.backalarm1 0");
        s.zoom(500, 235, "visu_alarms"); // "Alarms" on the start screen
    }

    /** The PLC program ends every alarm a test raised, and the boxes that opened are closed. */
    @After
    public void allNormal() throws Exception {
        for (String st : new String[] {"nalarmstate0 0", "nalarmstate1 0", "bboileroff 0", "bcommitall 0",
                "bhistory 0", "backalarm0 0", "backalarm1 0"}) {
            s.plc.command("set plc_prg." + st);
        }
        PlcClient.waitFor(() -> isEmpty(0), 3000);
        closeMessageBoxes();
    }

    /** The background of row nRow of the first table (in the message column, behind no text). */
    private static Color row(int nRow) {
        return s.pixel(430, 37 + 18 * nRow);
    }

    private static boolean isRow(int nRow, Color c) {
        return c.equals(row(nRow));
    }

    /** Whether row nRow of the first table shows no alarm (the table's own background). */
    private static boolean isEmpty(int nRow) {
        Color c = s.pixel(600, 37 + 18 * nRow);
        return c != null && isRow(nRow, c);
    }

    /** The first line of the open message box, or null. */
    private static String messageBox() {
        for (Component c : s.client.getComponents()) {
            if (c instanceof MessageBoxPanel) {
                for (Component l : ((MessageBoxPanel) c).getComponents()) {
                    if (l instanceof Label) {
                        return ((Label) l).getText();
                    }
                }
            }
        }
        return null;
    }

    /** Waits for a message box, presses its Ok button and returns its first line. */
    private static String closeMessageBox() throws Exception {
        PlcClient.waitFor(() -> messageBox() != null, 3000);
        String st = messageBox();
        for (Component c : s.client.getComponents()) {
            if (c instanceof MessageBoxPanel) {
                Dialogs.press((MessageBoxPanel) c, "Ok");
                break;
            }
        }
        return st;
    }

    /** Closes the message boxes that are open. */
    private static void closeMessageBoxes() throws Exception {
        while (messageBox() != null) {
            closeMessageBox();
        }
    }

    /** Pressed, released and clicked, as the AWT hands a click on a table row to the client. */
    private static void clickRow(int nRow) throws Exception {
        int y = 37 + 18 * nRow;
        EventQueue.invokeAndWait(() -> {
            s.click(430, y);
            s.client.mouseClicked(new MouseEvent(s.client, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    430, y, 1, false, MouseEvent.BUTTON1));
        });
    }

    @Test
    public void anAlarmOfThePlcComesInItsClassColoursAndIsAcknowledgedBySelection() throws Exception {
        // the PLC stamps the pump alarm 17.12.2026 03:30, so it is the newest (row 0); the second
        // table, sorted by priority, shows the boiler first
        s.plc.command("set plc_prg.dalarmdate1 1797465600");
        s.plc.command("set plc_prg.talarmtime1 12600000");
        s.plc.command("set plc_prg.nalarmstate0 1");
        s.plc.command("set plc_prg.nalarmstate1 1");
        PlcClient.waitFor(() -> isRow(0, INTO) && isRow(1, INTO), 3000);
        closeMessageBoxes(); // the message action's

        clickRow(0);
        s.click(ACK_SELECTION_X, BAR_Y);
        PlcClient.waitFor(() -> "1".equals(s.plcValue("plc_prg.backalarm1")), 2000);
        assertEquals("0", s.plcValue("plc_prg.backalarm0"));
        clickRow(0); // deselect
    }

    @Test
    public void acknowledgeAllWritesEveryActiveAlarmsVariableFromTheButtonAndFromItsVariable() throws Exception {
        s.plc.command("set plc_prg.nalarmstate0 1");
        s.plc.command("set plc_prg.nalarmstate1 1");
        PlcClient.waitFor(() -> isRow(0, INTO) && isRow(1, INTO), 3000);
        closeMessageBoxes();

        s.click(ACK_ALL_X, BAR_Y);
        PlcClient.waitFor(() -> "1".equals(s.plcValue("plc_prg.backalarm0"))
                && "1".equals(s.plcValue("plc_prg.backalarm1")), 2000);

        s.plc.command("set plc_prg.backalarm0 0");
        s.plc.command("set plc_prg.backalarm1 0");
        s.plc.command("set plc_prg.bcommitall 1");
        PlcClient.waitFor(() -> "1".equals(s.plcValue("plc_prg.backalarm0"))
                && "1".equals(s.plcValue("plc_prg.backalarm1")), 2000);
    }

    @Test
    public void theMessageActionOpensItsBoxOnIntoAndOutofButNotOnAck() throws Exception {
        s.plc.command("set plc_prg.nalarmstate1 1");
        assertEquals("Feed pump stopped: INTO", closeMessageBox());

        s.plc.command("set plc_prg.nalarmstate1 2");
        PlcClient.waitFor(() -> isRow(0, ACK), 3000);
        assertNull(messageBox());

        s.plc.command("set plc_prg.nalarmstate1 4");
        assertEquals("Feed pump stopped: OUTOF", closeMessageBox());
    }

    @Test
    public void theRowFollowsTheStateCodeOfThePlcAndTheGroupDeactivation() throws Exception {
        s.plc.command("set plc_prg.nalarmstate0 2");
        PlcClient.waitFor(() -> isRow(0, ACK), 3000);
        s.plc.command("set plc_prg.nalarmstate0 4");
        PlcClient.waitFor(() -> isRow(0, OUTOF), 3000);

        // the group's deactivation expression (plc_prg.bboileroff) takes the alarm out of the table
        s.plc.command("set plc_prg.bboileroff 1");
        PlcClient.waitFor(() -> isEmpty(0), 3000);
    }

    @Test
    public void historyShowsTheStoredAlarmsNewestFirstAndSwitchesBack() throws Exception {
        s.click(HISTORY_X, BAR_Y);
        // the newest records of alarms.alm: INTO 10:49:39, OUTOF 10:42:31, ACK 10:35:23
        PlcClient.waitFor(() -> isRow(0, INTO) && isRow(1, OUTOF) && isRow(2, ACK), 3000);

        s.click(HISTORY_X, BAR_Y);
        PlcClient.waitFor(() -> isEmpty(0), 3000);
    }

    @Test
    public void historyPagingEndsWhenTheStandInHasNoOlderRecords() throws Exception {
        // the second table sorts by priority; its history is switched on by plc_prg.bhistory
        AtomicInteger nRequests = new AtomicInteger();
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            private final StringBuilder m_sb = new StringBuilder();

            @Override
            public void write(int b) {
                out.write(b);
                if (b != '\n') {
                    m_sb.append((char) b);
                    return;
                }
                if (m_sb.toString().startsWith("history alarms.alm:")) {
                    nRequests.incrementAndGet();
                }
                m_sb.setLength(0);
            }
        }, true));
        try {
            s.plc.command("set plc_prg.bhistory 1");
            PlcClient.waitFor(() -> nRequests.get() > 2, 3000);
            Thread.sleep(1500);
            int n = nRequests.get();
            Thread.sleep(1500);
            assertEquals(n, nRequests.get());
        }
        finally {
            System.setOut(out);
        }
    }

    @Test
    public void historyReplyLinesBecomeStoredAlarmsWithJavaDates() throws Exception {
        long lDay = LocalDate.of(2024, 5, 6).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        PLCDatabase db = new PLCDatabase(0);
        db.setAttribute("file", "alarms");

        // the records at or before 10:35:23, newest first
        Vector v = db.load(lDay + 38123000, 2, false);
        assertEquals(2, v.size());
        assertTrue((String) v.elementAt(1), ((String) v.elementAt(1)).startsWith((lDay + 37695000) + ";"));

        PassiveAlarm pa = new PassiveAlarm();
        pa.parseStoredString((String) v.elementAt(0));
        assertEquals(lDay + 38123000, pa.getDate().getTime());
        assertEquals(Alarm.AS_ACK, pa.getState());
        assertEquals(Alarm.AT_HI, pa.getAlarmType());
        assertEquals("PLC_PRG.rTemp", pa.getAlarmExpressionString());
        assertEquals("ERROR", pa.getAlarmClass().getName());
        assertEquals(5, pa.getPriority());
        assertEquals("Boiler temperature too high", pa.getMessage());
        assertEquals(99.0, pa.getExpressionValue(Alarm.AE_EXPRESSION), 0.0);
    }

    @Test
    public void aTableWithoutAClassListShowsTheAlarmsOfItsPriorities() throws Exception {
        // visu_alarms with priorities 0 to 4: the pump alarm (3) shows, the boiler alarm (5) not
        String st = Files.readString(new File(s.folder, "visu_alarms.xml").toPath(), StandardCharsets.ISO_8859_1);
        Files.writeString(new File(s.folder, "visu_priorities.xml").toPath(), st.replace("<priority-to>255</priority-to>",
                "<priority-to>4</priority-to>").replace("<name>visu_alarms</name>", "<name>visu_priorities</name>"),
                StandardCharsets.ISO_8859_1);
        s.client.loadVisualisation("visu_priorities", null, null, null, false, "");
        try {
            // a filtered table shows an alarm once the PLC stamped it
            s.plc.command("set plc_prg.dalarmdate0 1797465600");
            s.plc.command("set plc_prg.dalarmdate1 1797465600");
            s.plc.command("set plc_prg.nalarmstate0 1");
            s.plc.command("set plc_prg.nalarmstate1 1");
            PlcClient.waitFor(() -> isRow(0, INTO) && isEmpty(1), 3000);
        }
        finally {
            allNormal();
            s.client.loadVisualisation("visu_alarms", null, null, null, false, "");
            PlcClient.waitFor(() -> !RenvaZa.getOnlineLayer().isLoadingVisualization(), 3000);
        }
    }
}
