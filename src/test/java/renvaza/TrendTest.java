package renvaza;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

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
        for (int y = PLOT_TOP; y <= PLOT_BOTTOM; y++) {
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
        long lNow = System.currentTimeMillis();
        for (int i = nSeconds; i > 0; i--) {
            LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(lNow - i * 1000L), ZoneId.systemDefault());
            sb.append(t.toLocalDate().toEpochDay() * 86400).append(';').append(t.toLocalTime().toNanoOfDay() / 1000000)
                    .append(";plc_prg.rtemp;90.0\n");
        }
        Files.write(new File(s.folder, "trend.trd").toPath(), sb.toString().getBytes(StandardCharsets.ISO_8859_1));
    }
}
