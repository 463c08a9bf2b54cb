package renvaza;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import stubs.PlcWebServer;

/**
 * Test fixture: the stand-in PLC serving a copy of stubs/plc on a free port, and the client
 * started the way a user starts it, by RenvaZa.main with a webclient_conf.ini in its working
 * folder. Surefire runs every test class in a JVM of its own, so each class starts one client.
 */
public class PlcClient {
    public final PlcWebServer plc;
    public final File folder;
    public final RenvaZa client;

    /**
     * @param stExtraConf further lines of webclient_conf.ini (a key given again wins).
     * @param stCommands console commands run on the stand-in before the client starts.
     */
    public PlcClient(String stExtraConf, String... stCommands) throws Exception {
        folder = Files.createTempDirectory("plc").toFile();
        for (File f : new File("stubs/plc").listFiles()) {
            Files.copy(f.toPath(), new File(folder, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        plc = new PlcWebServer(0, folder);
        plc.start();
        for (String st : stCommands) {
            plc.command(st);
        }
        Path work = Files.createTempDirectory("client");
        Files.writeString(work.resolve("webclient_conf.ini"), "URL = http://localhost:" + plc.getPort()
                + "/\nSTARTVISU = plc_visu\nSIZE = 800,600\nPLCSTATEINTERVAL = 300\n" + stExtraConf);
        System.setProperty("user.dir", work.toString());
        RenvaZa.main(new String[0]);
        client = RenvaZa.getInstance();
        waitFor(() -> RenvaZa.getOnlineLayer().isFirstTimeMonitored() && client.isShowing()
                && !RenvaZa.getOnlineLayer().isLoadingVisualization(), 5000);
    }

    /** Waits until the condition holds; fails after nMillis. */
    public static void waitFor(BooleanSupplier condition, long nMillis) throws InterruptedException {
        long lEnd = System.currentTimeMillis() + nMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > lEnd) {
                throw new AssertionError("condition not met within " + nMillis + " ms");
            }
            Thread.sleep(20);
        }
    }

    /** The colour on the screen at a point of the client, null while the client is not on it. */
    public Color pixel(int x, int y) {
        try {
            Point p = client.getLocationOnScreen();
            return new Robot().getPixelColor(p.x + x, p.y + y);
        }
        catch (AWTException | IllegalComponentStateException ex) {
            return null;
        }
    }

    /** Runs an input event on the AWT event thread, where the AWT delivers it, and waits for it. */
    static void onAwt(Runnable r) {
        if (EventQueue.isDispatchThread()) {
            r.run();
            return;
        }
        try {
            EventQueue.invokeAndWait(r);
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /** A mouse click as the AWT hands it to the client. */
    public void click(int x, int y) {
        press(x, y);
        release(x, y);
    }

    /** The value the stand-in holds for a variable of PLC1. */
    public String plcValue(String stVar) {
        return plc.getValue("PLC1", stVar);
    }

    /** Clicks the zoom button at x,y and waits until the visualisation it names is shown. */
    public void zoom(int x, int y, String stVisu) throws InterruptedException {
        click(x, y);
        waitFor(() -> stVisu.equals(client.getVisualList().getName())
                && !RenvaZa.getOnlineLayer().isLoadingVisualization(), 5000);
    }

    /** A mouse button press as the AWT hands it to the client. */
    public void press(int x, int y) {
        onAwt(() -> client.mousePressed(new MouseEvent(client, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                x, y, 1, false, MouseEvent.BUTTON1)));
    }

    /** A mouse button release as the AWT hands it to the client. */
    public void release(int x, int y) {
        onAwt(() -> client.mouseReleased(new MouseEvent(client, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
                x, y, 1, false, MouseEvent.BUTTON1)));
    }

    /** A drag with the button held, as the AWT hands it to the client. */
    public void drag(int x, int y) {
        onAwt(() -> client.mouseDragged(new MouseEvent(client, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(),
                java.awt.event.InputEvent.BUTTON1_DOWN_MASK, x, y, 0, false)));
    }

    /** The pointer moved to a point of the client, as the AWT hands it over. */
    public void move(int x, int y) {
        onAwt(() -> client.mouseMoved(new MouseEvent(client, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, x, y, 0,
                false)));
    }

    /** A key pressed (bDown) or released on the client, as the AWT hands it over. */
    public void key(boolean bDown, int nKeyCode, char cKey) {
        java.awt.event.KeyEvent e = new java.awt.event.KeyEvent(client,
                bDown ? java.awt.event.KeyEvent.KEY_PRESSED : java.awt.event.KeyEvent.KEY_RELEASED,
                System.currentTimeMillis(), 0, nKeyCode, cKey);
        onAwt(() -> {
            if (bDown) {
                client.keyPressed(e);
            }
            else {
                client.keyReleased(e);
            }
        });
    }
}
