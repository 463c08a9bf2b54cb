package renvaza;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The trend of visu_alarms (plc_prg.rtemp, 0..100 over 60 s) against the stand-in PLC: the curve
 * follows the PLC, the symbol bars move the value and the time window, and history mode shows
 * the samples the stand-in reads from trend.trd.
 */
public class TrendTest {
    private static PlcClient s;

    // the plot area of the trend (visu_alarms.xml, rect 10,310,620,590, scale 0..100)
    private static final int PLOT_TOP = 318;
    private static final int PLOT_BOTTOM = 530;
    private static final int PLOT_MIDDLE = 424;

    // the vertical symbol bar right of the plot: buttons of 32 pixels from y 311
    private static final int VBAR_X = 604;
    private static final int VBAR_PAGE_UP_Y = 311 + 2 * 32 + 16;
    private static final int VBAR_HOME_Y = 311 + 6 * 32 + 16;
    // the horizontal symbol bar below it: buttons of 32 pixels from x 189
    private static final int HBAR_Y = 573;
    private static final int HBAR_PAGE_BACK_X = 189 + 16;
    private static final int HBAR_NEWEST_X = 189 + 4 * 32 + 16;

    @BeforeClass
    public static void start() throws Exception {
        s = new PlcClient("", "set plc_prg.rtemp 10");
        s.zoom(500, 235, "visu_alarms"); // "Alarms" on the start screen
    }

    /** The PLC value back at 10, the value window home, the trend online. */
    @After
    public void online() throws Exception {
        s.plc.command("set plc_prg.rtemp 10");
        s.click(VBAR_X, VBAR_HOME_Y);
        s.click(HBAR_NEWEST_X, HBAR_Y);
    }

    /** The y of the red curve in a column of the plot, or -1 where it has none. */
    private static int curveY(int x) {
        return curveY(x, PLOT_TOP);
    }

    /** The first y from yFrom down where a column of the plot shows the red curve, or -1. */
    private static int curveY(int x, int yFrom) {
        for (int y = yFrom; y <= PLOT_BOTTOM; y++) {
            java.awt.Color c = s.pixel(x, y);
            if (c != null && c.getRed() > 200 && c.getGreen() < 60 && c.getBlue() < 60) {
                return y;
            }
        }
        return -1;
    }

    private static boolean curveLow(int x) {
        return curveY(x) > PLOT_MIDDLE;
    }

    private static boolean curveHigh(int x) {
        int y = curveY(x);
        return y >= 0 && y < PLOT_MIDDLE;
    }

    @Test
    public void theCurveFollowsThePlcAndTheValueBarMovesTheValueWindow() throws Exception {
        s.plc.command("set plc_prg.rtemp 80");
        PlcClient.waitFor(() -> curveHigh(540), 5000);

        s.click(VBAR_X, VBAR_PAGE_UP_Y); // 100..200: the value 80 is below the window
        PlcClient.waitFor(() -> curveY(540) == -1, 3000);
        s.click(VBAR_X, VBAR_HOME_Y);
        PlcClient.waitFor(() -> curveHigh(540), 3000);
    }

    @Test
    public void historyModeShowsTheSamplesTheStandInStored() throws Exception {
        PlcClient.waitFor(() -> curveLow(540), 5000);
        // the PLC recorded 90 a second over the last 70 s
        storeSamplesOf90(70);

        s.click(HBAR_PAGE_BACK_X, HBAR_Y);
        PlcClient.waitFor(() -> curveHigh(540), 8000);
        s.click(HBAR_NEWEST_X, HBAR_Y);
        PlcClient.waitFor(() -> curveLow(540), 8000);
    }

    @Test
    public void goingOnlineEndsTheLoadOfAHistoryShorterThanTheTrend() throws Exception {
        PlcClient.waitFor(() -> curveLow(540), 5000);
        // half of what the 60 s window takes: the load waits for more
        storeSamplesOf90(30);

        s.click(HBAR_PAGE_BACK_X, HBAR_Y);
        Thread.sleep(300);
        s.click(HBAR_NEWEST_X, HBAR_Y); // ends the load
        Thread.sleep(300);
        s.click(HBAR_NEWEST_X, HBAR_Y);
        PlcClient.waitFor(() -> curveLow(540), 2000);
    }

    /** The stand-in's trend history: 90 a second over the last nSeconds. */
    private static void storeSamplesOf90(int nSeconds) throws Exception {
        StringBuilder sb = new StringBuilder();
        records(sb, System.currentTimeMillis(), nSeconds, 1, "plc_prg.rtemp;90.0");
        Files.write(new File(s.folder, "trend.trd").toPath(), sb.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private interface Step {
        void run() throws Exception;
    }

    /** Lines date;time;stRest from nFrom to nTo seconds before lNow, one a second, oldest first. */
    private static void records(StringBuilder sb, long lNow, int nFrom, int nTo, String stRest) {
        for (int i = nFrom; i >= nTo; i--) {
            LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(lNow - i * 1000L), ZoneId.systemDefault());
            sb.append(t.toLocalDate().toEpochDay() * 86400).append(';').append(t.toLocalTime().toNanoOfDay() / 1000000)
                    .append(';').append(stRest).append('\n');
        }
    }

    /** Whether column x of the plot shows red below its middle. */
    private static boolean redInLowerHalf(int x) {
        return curveY(x, PLOT_MIDDLE) >= 0;
    }

    @Test
    public void historyWithAGapDrawsNoLineToTheSamplesOutsideTheTimeWindow() throws Exception {
        PlcClient.waitFor(() -> curveLow(540), 5000);
        // 90 a second from 100 s to 40 s ago and over the last 10 s: a gap of 30 s (over 200
        // pixels), and the samples older than 60 s lie outside the time window
        StringBuilder sb = new StringBuilder();
        long lNow = System.currentTimeMillis();
        records(sb, lNow, 100, 40, "plc_prg.rtemp;90.0");
        records(sb, lNow, 10, 1, "plc_prg.rtemp;90.0");
        Files.write(new File(s.folder, "trend.trd").toPath(), sb.toString().getBytes(StandardCharsets.ISO_8859_1));

        s.click(HBAR_PAGE_BACK_X, HBAR_Y);
        PlcClient.waitFor(() -> curveHigh(540) && curveHigh(150), 8000);
        Thread.sleep(500);
        assertFalse(redInLowerHalf(150) || redInLowerHalf(250));
    }

    /**
     * visu_trend_settings: four small trends, each without a setting (time format with date labels
     * only, scale subdivisions, the division of a visible time grid line, variables), a green
     * rectangle painted after them, and the trend of visu_alarms with a second variable
     * plc_prg.rlevel in red (the first in blue) and the history trend2.trd; then visu_alarms again.
     */
    private static void onSettingsScreen(Step step) throws Exception {
        String stAxes = "<vertical-axis><scale-start>0</scale-start><scale-end>100</scale-end><font-height>11</font-height></vertical-axis>";
        String stVariable = "<variable-info-list><variable-info><color>255,0,0</color><trend-variable><expr><var>plc_prg.rtemp</var>"
                + "</expr></trend-variable></variable-info></variable-info-list>";
        String stLength = "<scale-length>60000</scale-length><accuracy>1000</accuracy>";
        String stAlarms = Files.readString(new File(s.folder, "visu_alarms.xml").toPath(), StandardCharsets.ISO_8859_1);
        int nTrend = stAlarms.indexOf("<element type=\"trend\">");
        String stTrend = stAlarms.substring(nTrend, stAlarms.indexOf("</element>", nTrend) + "</element>".length())
                .replace("<color>255,0,0</color>", "<color>0,0,255</color>")
                .replace("</variable-info-list>", "<variable-info><color>255,0,0</color><trend-variable><expr><var>plc_prg.rlevel</var>"
                        + "</expr></trend-variable></variable-info></variable-info-list>")
                .replace("<file>trend</file>", "<file>trend2</file>");
        Files.writeString(new File(s.folder, "visu_trend_settings.xml").toPath(), "<visualisation><name>visu_trend_settings</name>"
                + "<size>800,600</size><variablelist><variable name=\"plc_prg.rtemp\">0,30,4,6</variable>"
                + "<variable name=\"plc_prg.rlevel\">0,34,4,6</variable></variablelist>"
                + "<element type=\"trend\"><rect>10,10,190,160</rect><horizontal-axis>" + stLength
                + "<scale-subdivisions>5000</scale-subdivisions><has-time-format>false</has-time-format><has-date-format>true</has-date-format>"
                + "<date-format>dd.MM.</date-format><label-divisions>30000</label-divisions><font-height>11</font-height></horizontal-axis>"
                + stAxes + stVariable + "</element>"
                + "<element type=\"trend\"><rect>200,10,380,160</rect><horizontal-axis>" + stLength
                + "<scale-divisions>10000</scale-divisions></horizontal-axis>" + stAxes + stVariable + "</element>"
                + "<element type=\"trend\"><rect>390,10,570,160</rect><horizontal-axis>" + stLength
                + "<scale-subdivisions>5000</scale-subdivisions><line><visible>true</visible><color>0,0,255</color></line></horizontal-axis>"
                + stAxes + stVariable + "</element>"
                + "<element type=\"trend\"><rect>580,10,760,160</rect><horizontal-axis>" + stLength
                + "<scale-subdivisions>5000</scale-subdivisions></horizontal-axis>" + stAxes + "</element>"
                + "<element type=\"simple\"><simple-shape>rectangle</simple-shape><rect>700,540,790,590</rect>"
                + "<has-inside-color>true</has-inside-color><fill-color>0,160,0</fill-color></element>"
                + stTrend + "</visualisation>", StandardCharsets.ISO_8859_1);
        try {
            s.client.loadVisualisation("visu_trend_settings", null, null, null, false, "");
            step.run();
        }
        finally {
            s.client.loadVisualisation("visu_alarms", null, null, null, false, "");
            PlcClient.waitFor(() -> !RenvaZa.getOnlineLayer().isLoadingVisualization(), 3000);
        }
    }

    @Test
    public void trendsWithoutOptionalSettingsPaint() throws Exception {
        onSettingsScreen(() -> PlcClient.waitFor(() -> new java.awt.Color(0, 160, 0).equals(s.pixel(745, 565)), 5000));
    }

    @Test
    public void aVariableWithoutAValueInAHistoryRecordShowsZeroThere() throws Exception {
        // both variables over the last 30 s, before that only plc_prg.rtemp
        StringBuilder sb = new StringBuilder();
        long lNow = System.currentTimeMillis();
        records(sb, lNow, 100, 31, "plc_prg.rtemp;20.0");
        records(sb, lNow, 30, 1, "plc_prg.rtemp;20.0;plc_prg.rlevel;90.0");
        Files.write(new File(s.folder, "trend2.trd").toPath(), sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        s.plc.command("set plc_prg.rlevel 90");

        onSettingsScreen(() -> {
            PlcClient.waitFor(() -> curveHigh(540), 5000);
            Thread.sleep(1000);
            assertFalse(curveHigh(150));
        });
    }
}
