package stubs;

// Stand-in for the web browser that shows the client as an applet (see the class comment below).

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Stand-in for the web browser and the page that holds the client applet; it is not a browser.
 * <p>
 * It does the browser's part: it creates <code>renvaza.RenvaZa</code> as an applet, gives it the
 * PARAMs, the document base (the URL of the PLC's web server) and the status line (printed on
 * the console), then calls <code>init()</code> and <code>start()</code> in a frame. It also does
 * the page script's part of the cookie bridge: every 200 ms it asks the applet's
 * <code>getFlag()</code> and answers STORE_COOKIE with <code>java_to_javascript()</code>,
 * GET_USERNAME and LOAD_COOKIE with <code>javascript_to_java(..)</code>, and asks
 * <code>databaseCookieInteraction()</code> for the settings cookie ("read":
 * <code>databaseCookieSetValue</code>, "write": <code>databaseCookieGetValue</code>). The
 * cookies are kept in a file, so they survive a restart of the host.
 * <p>
 * Run (after <code>mvn package</code>), from the repository root:
 * <code>java -cp "target/classes:target/dependency/*" stubs/AppletHost.java &lt;url&gt; [NAME=VALUE ...]</code>;
 * WIDTH and HEIGHT (default 800, 600) size the applet like the applet tag would. The cookies
 * are kept in <code>applet_cookies.properties</code> in the working folder.
 */
public class AppletHost implements AppletStub, AppletContext
{
    /** the applet class the page names */
    private static final String APPLET_CLASS = "renvaza.RenvaZa";

    /** cookie of the login (user@id@level@visu) and of the settings */
    private static final String LOGIN_COOKIE = "login";
    private static final String SETTINGS_COOKIE = "settings";

    private final URL m_urlDocumentBase;
    /** PARAM name (any case) -> value */
    private final Map<String, String> m_htParams = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private final File m_fCookies;
    private final Map<String, InputStream> m_htStreams = new LinkedHashMap<String, InputStream>();

    private Applet m_applet = null;
    private Frame m_frame = null;
    private Thread m_threadPage = null;
    private volatile boolean m_bRunning = false;

    /**
     * @param urlDocumentBase URL of the page, the PLC's web server
     * @param htParams PARAMs of the applet tag
     * @param fCookies file that keeps the cookies
     */
    public AppletHost(URL urlDocumentBase, Map<String, String> htParams, File fCookies)
    {
        m_urlDocumentBase = urlDocumentBase;
        m_htParams.putAll(htParams);
        m_fCookies = fCookies;
    }

    /**
     * Loads the page: creates the applet, shows it in a frame, calls init() and start() and
     * starts the page script.
     * @return the applet
     */
    public Applet start() throws Exception
    {
        m_applet = (Applet) Class.forName(APPLET_CLASS).getDeclaredConstructor().newInstance();
        m_applet.setStub(this);
        m_frame = new Frame("Applet host: " + m_urlDocumentBase);
        m_frame.add(m_applet);
        m_frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
                stop();
                System.exit(0);
            }
        });
        m_applet.init();
        m_applet.start();
        m_frame.setVisible(true);
        Insets insets = m_frame.getInsets();
        m_frame.setSize(param("WIDTH", 800) + insets.left + insets.right, param("HEIGHT", 600) + insets.top + insets.bottom);
        m_frame.validate();
        m_bRunning = true;
        m_threadPage = new Thread(() -> {
            while (m_bRunning)
            {
                try
                {
                    pageScript();
                    Thread.sleep(200);
                }
                catch (InterruptedException e)
                {
                    return;
                }
                catch (Exception e)
                {
                    System.out.println("page script: " + e);
                }
            }
        }, "page-script");
        m_threadPage.setDaemon(true);
        m_threadPage.start();
        return m_applet;
    }

    /**
     * Leaves the page: stops the page script, calls stop() and destroy() and closes the frame.
     */
    public void stop()
    {
        m_bRunning = false;
        if (m_threadPage != null)
        {
            m_threadPage.interrupt();
            m_threadPage = null;
        }
        if (m_applet != null)
        {
            // as a browser does, an exception of the applet is reported and the page left anyway
            try
            {
                m_applet.stop();
            }
            catch (RuntimeException e)
            {
                System.out.println("applet stop(): " + e);
            }
            try
            {
                m_applet.destroy();
            }
            catch (RuntimeException e)
            {
                System.out.println("applet destroy(): " + e);
            }
            m_applet = null;
        }
        if (m_frame != null)
        {
            m_frame.dispose();
            m_frame = null;
        }
    }

    /**
     * One round of the page script: the applet's flag, then the settings cookie.
     */
    private void pageScript() throws Exception
    {
        String stFlag = call("getFlag");
        if (stFlag.equals("STORE_COOKIE"))
        {
            setCookie(LOGIN_COOKIE, call("java_to_javascript"));
        }
        else if (stFlag.equals("GET_USERNAME"))
        {
            // only a stored login is handed on; without one the applet waits for a login
            String stLogin = getCookie(LOGIN_COOKIE);
            if (stLogin.indexOf('@') > 0)
                call("javascript_to_java", stLogin.substring(0, stLogin.indexOf('@')));
        }
        else if (stFlag.equals("LOAD_COOKIE"))
        {
            call("javascript_to_java", getCookie(LOGIN_COOKIE));
        }
        String stInteraction = call("databaseCookieInteraction");
        if (stInteraction.equals("read"))
            call("databaseCookieSetValue", getCookie(SETTINGS_COOKIE));
        else if (stInteraction.equals("write"))
            setCookie(SETTINGS_COOKIE, call("databaseCookieGetValue"));
    }

    /**
     * Calls a public method of the applet as a page script does.
     * @return its result as text ("" for none)
     */
    private String call(String stMethod, String... args) throws Exception
    {
        Applet applet = m_applet;
        if (applet == null)
            return "";
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Object obj = applet.getClass().getMethod(stMethod, types).invoke(applet, (Object[]) args);
        return obj == null ? "" : obj.toString();
    }

    private synchronized String getCookie(String stName) throws IOException
    {
        return readCookies().getProperty(stName, "");
    }

    private synchronized void setCookie(String stName, String stValue) throws IOException
    {
        Properties p = readCookies();
        p.setProperty(stName, stValue);
        try (FileOutputStream out = new FileOutputStream(m_fCookies))
        {
            p.store(out, "cookies of the applet host");
        }
        System.out.println("cookie " + stName + " = " + stValue);
    }

    private Properties readCookies() throws IOException
    {
        Properties p = new Properties();
        if (m_fCookies.isFile())
        {
            try (FileInputStream in = new FileInputStream(m_fCookies))
            {
                p.load(in);
            }
        }
        return p;
    }

    private int param(String stName, int nDefault)
    {
        try
        {
            return Integer.parseInt(m_htParams.get(stName).trim());
        }
        catch (RuntimeException e)
        {
            return nDefault;
        }
    }

    // ------------------------------------------------------------------------------------------
    // AppletStub
    // ------------------------------------------------------------------------------------------

    public boolean isActive()
    {
        return m_bRunning;
    }

    public URL getDocumentBase()
    {
        return m_urlDocumentBase;
    }

    public URL getCodeBase()
    {
        return m_urlDocumentBase;
    }

    public String getParameter(String stName)
    {
        return m_htParams.get(stName);
    }

    public AppletContext getAppletContext()
    {
        return this;
    }

    public void appletResize(int nWidth, int nHeight)
    {
    }

    // ------------------------------------------------------------------------------------------
    // AppletContext
    // ------------------------------------------------------------------------------------------

    public AudioClip getAudioClip(URL url)
    {
        return null;
    }

    public Image getImage(URL url)
    {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String stName)
    {
        return null;
    }

    public Enumeration<Applet> getApplets()
    {
        return Collections.enumeration(m_applet == null ? Collections.<Applet>emptyList()
            : Collections.singletonList(m_applet));
    }

    public void showDocument(URL url)
    {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String stTarget)
    {
        System.out.println("show document " + url + " in " + stTarget);
    }

    public void showStatus(String stStatus)
    {
        System.out.println("status: " + stStatus);
    }

    public void setStream(String stKey, InputStream stream)
    {
        m_htStreams.put(stKey, stream);
    }

    public InputStream getStream(String stKey)
    {
        return m_htStreams.get(stKey);
    }

    public Iterator<String> getStreamKeys()
    {
        return m_htStreams.keySet().iterator();
    }

    /**
     * Starts the host from the command line.
     * @param args the document base URL, then PARAMs as NAME=VALUE
     */
    public static void main(String[] args) throws Exception
    {
        if (args.length < 1)
        {
            System.err.println("usage: java -cp \"target/classes:target/dependency/*\" stubs/AppletHost.java <url> [NAME=VALUE ...]");
            System.exit(2);
        }
        Map<String, String> htParams = new LinkedHashMap<String, String>();
        for (int i = 1; i < args.length; i++)
        {
            int n = args[i].indexOf('=');
            if (n > 0)
                htParams.put(args[i].substring(0, n), args[i].substring(n + 1));
        }
        new AppletHost(new URL(args[0]), htParams, new File("applet_cookies.properties")).start();
    }
}
