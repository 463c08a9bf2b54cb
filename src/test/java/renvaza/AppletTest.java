/*
 * Starts the client the way a browser page would, through AppletHost, against a PlcWebServer that
 * serves a temporary copy of stubs/plc. It logs in as operator, then stops the host and starts a
 * new one on the same cookie file, and checks that the user, level and language come back without
 * a second login. startHost builds the page parameters and blocks until the client is monitored,
 * showing and done loading. After each test the host is stopped first, then the server.
 */
package renvaza;

import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import renvaza.communication.OnlineLayer;
import stubs.AppletHost;
import stubs.PlcWebServer;

/**
 * The client as an applet in the browser stand-in, against the stand-in PLC: start on
 * visu_users, and the cookie bridge of the page.
 */
public class AppletTest {
    private PlcWebServer plc;
    private AppletHost host;

    @After
    public void stop() {
        // host is still null when the test fails before startHost assigns it; only then is its
        // stop skipped.
        if (host != null) {
            host.stop();
        }
        plc.stop();
    }

    private RenvaZa startHost(URL url, File fCookies) throws Exception {
        Map<String, String> htParams = new HashMap<String, String>();
        htParams.put("STARTVISU", "visu_users");
        htParams.put("PLCSTATEINTERVAL", "300");
        host = new AppletHost(url, htParams, fCookies);
        RenvaZa applet = (RenvaZa) host.start();
        // All three conditions must hold within 5000 ms, so later clicks never reach a client that
        // is still loading.
        PlcClient.waitFor(() -> RenvaZa.getOnlineLayer().isFirstTimeMonitored() && applet.isShowing()
                && !RenvaZa.getOnlineLayer().isLoadingVisualization(), 5000);
        return applet;
    }

    @Test
    public void aLoginKeptAsCookieBringsTheUserBackAfterARestartOfTheHost() throws Exception {
        // Copying into a temporary folder keeps files written during the run, such as
        // cookies.properties, out of stubs/plc.
        File folder = Files.createTempDirectory("plc").toFile();
        for (File f : new File("stubs/plc").listFiles()) {
            Files.copy(f.toPath(), new File(folder, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The URL below takes its port from getPort rather than the 0 passed here.
        plc = new PlcWebServer(0, folder);
        plc.start();
        URL url = new URL("http://localhost:" + plc.getPort() + "/");
        File fCookies = new File(folder, "cookies.properties");

        RenvaZa applet = startHost(url, fCookies);
        assertEquals("visu_users", applet.getVisualList().getName());
        Dialogs.click(applet, 400, 325);
        Dialogs.type(applet, 160, 105, "operator");
        Dialogs.type(applet, 160, 145, "op");
        Dialogs.click(applet, 470, 105);
        assertEquals("visu_second", applet.getVisualList().getName());
        // The cookie file is written some time after the login, so it is polled; the backslash is
        // how a Properties file stores an equals sign.
        PlcClient.waitFor(() -> {
            String st = new String(readAll(fCookies));
            return st.contains("operator@2@3@visu_second") && st.contains("savelanguage\\=deutsch");
        }, 3000);

        host.stop();
        // An empty task on the event thread returns only after the events queued by the stop have
        // run, before the second host starts.
        EventQueue.invokeAndWait(() -> { });
        RenvaZa applet2 = startHost(url, fCookies);
        PlcClient.waitFor(() -> "visu_second".equals(applet2.getVisualList().getName()), 3000);
        // The second host saw no login, so level 3 and deutsch can only have come from the cookie
        // file.
        assertEquals(3, OnlineLayer.getCurrentUserLevel());
        assertEquals("deutsch", OnlineLayer.getCurrentLanguage());
    }

    /**
     * A missing or unreadable file gives an empty array, so the poll above keeps waiting instead
     * of failing.
     */
    private static byte[] readAll(File f) {
        try {
            return f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
        }
        catch (Exception ex) {
            return new byte[0];
        }
    }
}
