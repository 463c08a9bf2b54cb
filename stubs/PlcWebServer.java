package stubs;

// Stand-in for the PLC's web server (see the class comment below); it is not the real device.

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the PLC's web server, for development and tests; it is not the real device.
 * <p>
 * It serves the files of one flat folder with GET and answers the service requests that the
 * client POSTs (body <code>|N|...</code>, ISO-8859-1): 0 read, 2 list receipts, 3 save file,
 * 4 write, 5 login, 6 history, 7 status, 8 write access, 11 save encrypted. Variables live in
 * one table per PLC name (query parameter <code>plc</code>). Lines typed on standard input act
 * as the PLC program and its operator (<code>set</code>, <code>state</code>,
 * <code>download</code>, ...; type <code>help</code>).
 * <p>
 * Run: <code>java stubs/PlcWebServer.java &lt;port&gt; &lt;folder&gt;</code>. Tests create it
 * in-process with port 0 and ask {@link #getPort()}.
 */
public class PlcWebServer
{
    /** PLC name used when a request names none. */
    private static final String DEFAULT_PLC = "PLC1";

    private final int m_nPort;
    private final File m_fFolder;
    private HttpServer m_server = null;
    private ExecutorService m_executor = null;

    /** PLC name -> (variable name -> value as text); names compare ignoring case. */
    private final Map<String, Map<String, String>> m_htTables =
        new TreeMap<String, Map<String, String>>(String.CASE_INSENSITIVE_ORDER);
    /** PLC name -> client id holding the write-access lock. */
    private final Map<String, String> m_htLocks = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private int m_nPlcState = 0;
    private long m_lDownloadId = 0;
    /** PLC the console commands work on. */
    private String m_stConsolePlc = DEFAULT_PLC;

    /**
     * Creates the stand-in; nothing listens before {@link #start()}.
     * @param nPort TCP port on the loopback address, 0 for any free port
     * @param fFolder folder whose files are served and written
     */
    public PlcWebServer(int nPort, File fFolder)
    {
        m_nPort = nPort;
        m_fFolder = fFolder;
        m_lDownloadId = readDownloadId();
    }

    /**
     * Binds to the loopback address and starts answering requests.
     * @throws UncheckedIOException if the port cannot be bound
     */
    public void start()
    {
        try
        {
            m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), m_nPort), 0);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException("cannot listen on port " + m_nPort, e);
        }
        m_executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "plc-stand-in");
            t.setDaemon(true);
            return t;
        });
        m_server.setExecutor(m_executor);
        m_server.createContext("/", this::handle);
        m_server.start();
    }

    /**
     * Stops listening; requests still running are given no time.
     */
    public void stop()
    {
        if (m_server != null)
        {
            m_server.stop(0);
            m_server = null;
        }
        if (m_executor != null)
        {
            m_executor.shutdownNow();
            m_executor = null;
        }
    }

    /**
     * @return the port actually bound (useful after creating with port 0), or the port asked for
     *  before start
     */
    public int getPort()
    {
        HttpServer server = m_server;
        return server != null ? server.getAddress().getPort() : m_nPort;
    }

    /**
     * @param stPlc PLC name (null for the default PLC)
     * @param stVar variable name, compared ignoring case
     * @return the current value as text, or null if the variable was never written or set
     */
    public synchronized String getValue(String stPlc, String stVar)
    {
        return table(stPlc).get(stVar);
    }

    // ------------------------------------------------------------------------------------------
    // HTTP
    // ------------------------------------------------------------------------------------------

    /**
     * Dispatches one HTTP exchange: GET serves a file, POST runs a service.
     */
    private void handle(HttpExchange ex) throws IOException
    {
        try
        {
            String stMethod = ex.getRequestMethod();
            if (stMethod.equalsIgnoreCase("GET"))
                handleGet(ex);
            else if (stMethod.equalsIgnoreCase("POST"))
                handlePost(ex);
            else
                reply(ex, 405, "method not allowed", "text/plain");
        }
        catch (RuntimeException e)
        {
            System.out.println("error: " + e);
            reply(ex, 500, "error: " + e, "text/plain");
        }
        finally
        {
            ex.close();
        }
    }

    /**
     * Serves the folder's file named by the last segment of the request path, or 404.
     */
    private void handleGet(HttpExchange ex) throws IOException
    {
        String stPath = ex.getRequestURI().getPath();
        String stName = stPath == null ? "" : stPath.substring(stPath.lastIndexOf('/') + 1);
        File f = folderFile(stName);
        if (f == null || !f.isFile())
        {
            reply(ex, 404, "not found: " + stName, "text/plain");
            return;
        }
        // the type by the name's extension, so that an error page (.htm) is shown as HTML
        String stType = URLConnection.guessContentTypeFromName(stName);
        ex.getResponseHeaders().set("Content-Type", stType != null ? stType : "application/octet-stream");
        byte[] data = Files.readAllBytes(f.toPath());
        ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody())
        {
            os.write(data);
        }
    }

    /**
     * Runs the service named by the body's <code>|N|</code> prefix for the PLC and client of the
     * query string.
     */
    private void handlePost(HttpExchange ex) throws IOException
    {
        String stPlc = DEFAULT_PLC;
        String stClient = "";
        String stQuery = ex.getRequestURI().getRawQuery();
        if (stQuery != null)
        {
            for (String stPair : stQuery.split("&"))
            {
                int i = stPair.indexOf('=');
                String stKey = i < 0 ? stPair : stPair.substring(0, i);
                String stVal = i < 0 ? "" : URLDecoder.decode(stPair.substring(i + 1), StandardCharsets.UTF_8);
                if (stKey.equalsIgnoreCase("plc") && stVal.length() > 0)
                    stPlc = stVal;
                else if (stKey.equalsIgnoreCase("client"))
                    stClient = stVal;
            }
        }
        String stBody;
        try (InputStream is = ex.getRequestBody())
        {
            stBody = new String(is.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        int nEnd = stBody.startsWith("|") ? stBody.indexOf('|', 1) : -1;
        int nService = -1;
        try
        {
            if (nEnd > 0)
                nService = Integer.parseInt(stBody.substring(1, nEnd).trim());
        }
        catch (NumberFormatException e)
        {
            nService = -1;
        }
        if (nService < 0)
        {
            System.out.println("bad request body (no |N| prefix)");
            reply(ex, 400, "bad request", "text/plain");
            return;
        }
        String stReply = service(nService, stBody.substring(nEnd + 1), stPlc, stClient);
        reply(ex, 200, stReply, "text/plain; charset=ISO-8859-1");
    }

    /**
     * Sends a text reply in ISO-8859-1.
     */
    private static void reply(HttpExchange ex, int nStatus, String stText, String stType) throws IOException
    {
        byte[] data = stText.getBytes(StandardCharsets.ISO_8859_1);
        ex.getResponseHeaders().set("Content-Type", stType);
        ex.sendResponseHeaders(nStatus, data.length == 0 ? -1 : data.length);
        if (data.length > 0)
        {
            try (OutputStream os = ex.getResponseBody())
            {
                os.write(data);
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // Services
    // ------------------------------------------------------------------------------------------

    /**
     * Runs one service.
     * @param nService service number
     * @param stArgs body after the <code>|N|</code> prefix
     * @param stPlc PLC name from the query
     * @param stClient client id from the query
     * @return the reply body
     */
    private String service(int nService, String stArgs, String stPlc, String stClient) throws IOException
    {
        switch (nService)
        {
            case 0:
                return read(stPlc, stArgs);
            case 2:
                return listReceipts();
            case 3:
                return saveFile(stArgs, false, stClient);
            case 4:
                return write(stPlc, stClient, stArgs);
            case 5:
                return login(stArgs, stClient);
            case 6:
                return history(stArgs);
            case 7:
                return status(stArgs);
            case 8:
                return writeAccess(stPlc, stClient, stArgs);
            case 11:
                return saveFile(stArgs, true, stClient);
            default:
                System.out.println("unknown service " + nService + " ignored");
                return "";
        }
    }

    /**
     * Service 0: answers <code>&lt;response&gt;&lt;var name="ID" value="V"/&gt;...&lt;/response&gt;</code>.
     * A variable never written reads as 0, or as '' when its request type is string.
     */
    private String read(String stPlc, String stXml)
    {
        List<Element> vars;
        try
        {
            vars = requestVars(stXml);
        }
        catch (IllegalArgumentException e)
        {
            System.out.println("read " + stPlc + ": " + e.getMessage());
            return "<response></response>";
        }
        StringBuilder sb = new StringBuilder("<response>");
        synchronized (this)
        {
            Map<String, String> ht = table(stPlc);
            for (Element e : vars)
            {
                String stName = e.getAttribute("name");
                String stVal = ht.get(stName);
                if (stVal == null)
                    stVal = e.getAttribute("type").equalsIgnoreCase("string") ? "" : "0";
                sb.append("<var name=\"").append(escape(stName)).append("\" value=\"")
                    .append(escape(stVal)).append("\"/>");
            }
        }
        sb.append("</response>");
        return sb.toString();
    }

    /**
     * Service 4: stores every value of the request, or nothing and answers <code>false</code> while
     * another client holds the PLC's write-access lock.
     */
    private String write(String stPlc, String stClient, String stXml)
    {
        List<Element> vars;
        try
        {
            vars = requestVars(stXml);
        }
        catch (IllegalArgumentException e)
        {
            System.out.println("write " + stPlc + " refused: " + e.getMessage() + " (client " + stClient + ")");
            return "false";
        }
        StringBuilder sbLog = new StringBuilder();
        synchronized (this)
        {
            String stHolder = m_htLocks.get(stPlc);
            if (stHolder != null && !stHolder.equals(stClient))
            {
                System.out.println("write " + stPlc + " refused: write access held by client " + stHolder
                    + " (client " + stClient + ")");
                return "false";
            }
            Map<String, String> ht = table(stPlc);
            for (Element e : vars)
            {
                String stName = e.getAttribute("name");
                String stVal = e.getAttribute("value");
                ht.put(stName, stVal);
                sbLog.append(sbLog.length() > 0 ? ", " : "").append(stName).append('=').append(stVal);
            }
        }
        System.out.println("write " + stPlc + " " + sbLog + " (client " + stClient + ")");
        return "";
    }

    /**
     * Service 2: the names of the folder's <code>*.wtc</code> files, one a line.
     */
    private String listReceipts()
    {
        String[] names = m_fFolder.list((dir, name) -> name.toLowerCase().endsWith(".wtc"));
        if (names == null)
            names = new String[0];
        Arrays.sort(names);
        System.out.println("list receipts: " + names.length + " file(s)");
        return String.join("\n", names);
    }

    /**
     * Service 3 (<code>file|content</code>, content stored) and 11
     * (<code>file|len|base64|keyIndex</code>, <code>len|base64|keyIndex</code> stored).
     */
    private String saveFile(String stArgs, boolean bEncrypted, String stClient) throws IOException
    {
        int i = stArgs.indexOf('|');
        String stName = i < 0 ? stArgs : stArgs.substring(0, i);
        String stContent = i < 0 ? "" : stArgs.substring(i + 1);
        stName = stName.substring(Math.max(stName.lastIndexOf('/'), stName.lastIndexOf('\\')) + 1).trim();
        File f = folderFile(stName);
        String stWhat = bEncrypted ? "save encrypted " : "save file ";
        if (f == null)
        {
            System.out.println(stWhat + "refused: bad file name '" + stName + "' (client " + stClient + ")");
            return "";
        }
        Files.write(f.toPath(), stContent.getBytes(StandardCharsets.ISO_8859_1));
        System.out.println(stWhat + stName + " (" + stContent.length() + " chars, client " + stClient + ")");
        return "";
    }

    /**
     * Service 5: <code>user|password|</code> checked against the folder's login file; answers
     * <code>true|userid|userlevel|startvisu|</code> or <code>false</code> (the client takes the
     * first token as the verdict, the next three as the user's data).
     */
    private String login(String stArgs, String stClient)
    {
        String[] parts = stArgs.split("\\|", -1);
        String stUser = parts[0];
        String stPassword = parts.length > 1 ? parts[1] : "";
        for (String[] row : loginRows())
        {
            if (row[0].equalsIgnoreCase(stUser) && row[1].equals(stPassword))
            {
                System.out.println("login " + stUser + " ok, level " + row[4] + " (client " + stClient + ")");
                return "true|" + row[3] + "|" + row[4] + "|" + row[2] + "|";
            }
        }
        System.out.println("login " + stUser + " refused (client " + stClient + ")");
        return "false";
    }

    /**
     * Service 6: <code>file|alm or trd|count|IEC date|IEC time|</code> then <code>2|</code> or
     * <code>0|</code>. Answers the records of the history file at or before the start, newest
     * first, at most count of them, as lines <code>date;time;rest</code>.
     * <p>
     * Why "at or before" (inclusive): VisualAlarmTable.fillHistoryAlarms starts the next page at
     * the oldest alarm it already has minus 1 ms ("Don't load same alarm twice!"), so the server
     * must include a record lying exactly at the start; VisualTrend.loadHistoryEntries drops only
     * records newer than the start (<code>&gt; ulStart</code>) and keeps one lying exactly at it.
     * The trend pages from the oldest record it got (TrendHistoryLoader.setLastHistoryTime), so
     * it sees that record again; it tolerates that. When nothing is at or before the start the
     * reply is empty, which ends paging.
     * The flag after the time (2 or 0) is not used here.
     */
    private String history(String stArgs) throws IOException
    {
        String[] parts = stArgs.split("\\|", -1);
        int nCount;
        long lStart;
        try
        {
            nCount = Integer.parseInt(parts[2].trim());
            lStart = Long.parseLong(parts[3].trim()) * 1000L + Long.parseLong(parts[4].trim());
        }
        catch (RuntimeException e)
        {
            System.out.println("history: bad request '" + stArgs + "'");
            return "";
        }
        String stName = parts[0].trim();
        File f = folderFile(stName + "." + parts[1].trim());
        if (f == null || !f.isFile())
            f = folderFile(stName);
        if (f == null || !f.isFile())
        {
            System.out.println("history " + stName + ": no such file");
            return "";
        }
        List<long[]> keys = new ArrayList<long[]>();     // {time key, line index}
        List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.ISO_8859_1);
        for (int i = 0; i < lines.size(); i++)
        {
            String[] fields = lines.get(i).trim().split(";", 3);
            if (fields.length < 2)
                continue;
            try
            {
                long lKey = Long.parseLong(fields[0].trim()) * 1000L + Long.parseLong(fields[1].trim());
                if (lKey <= lStart)
                    keys.add(new long[] {lKey, i});
            }
            catch (NumberFormatException e)
            {
                // not a record
            }
        }
        keys.sort((a, b) -> Long.compare(b[0], a[0]));
        StringBuilder sb = new StringBuilder();
        int n = Math.min(Math.max(nCount, 0), keys.size());
        for (int i = 0; i < n; i++)
            sb.append(i > 0 ? "\n" : "").append(lines.get((int) keys.get(i)[1]).trim());
        System.out.println("history " + f.getName() + ": " + n + " record(s) at or before "
            + parts[3].trim() + "/" + parts[4].trim());
        return sb.toString();
    }

    /**
     * Service 7: <code>flags|</code>, answers <code>0|flags|downloadId|plcState|</code>.
     */
    private synchronized String status(String stArgs)
    {
        String stFlags = stArgs.split("\\|", -1)[0];
        return "0|" + stFlags + "|" + m_lDownloadId + "|" + m_nPlcState + "|";
    }

    /**
     * Service 8: <code>0|</code> request, <code>1|</code> release, <code>2|</code> global release
     * of the PLC's write-access lock. Answers <code>false</code> when a request is refused.
     */
    private String writeAccess(String stPlc, String stClient, String stArgs)
    {
        String stMode = stArgs.split("\\|", -1)[0].trim();
        synchronized (this)
        {
            String stHolder = m_htLocks.get(stPlc);
            if (stMode.equals("0"))
            {
                if (stHolder != null && !stHolder.equals(stClient))
                {
                    System.out.println("write access " + stPlc + " refused: held by client " + stHolder
                        + " (client " + stClient + ")");
                    return "false";
                }
                m_htLocks.put(stPlc, stClient);
                System.out.println("write access " + stPlc + " granted (client " + stClient + ")");
            }
            else if (stMode.equals("1"))
            {
                if (stHolder != null && stHolder.equals(stClient))
                    m_htLocks.remove(stPlc);
                System.out.println("write access " + stPlc + " released (client " + stClient + ")");
            }
            else if (stMode.equals("2"))
            {
                m_htLocks.remove(stPlc);
                System.out.println("write access " + stPlc + " globally released (client " + stClient + ")");
            }
            else
            {
                System.out.println("write access: unknown mode '" + stMode + "'");
            }
        }
        return "";
    }

    // ------------------------------------------------------------------------------------------
    // Console
    // ------------------------------------------------------------------------------------------

    /**
     * Runs one console command.
     * @param stLine the command line, e.g. <code>set plc_prg.blamp 1</code>
     * @return what the console prints for it (may be several lines)
     */
    public String command(String stLine)
    {
        String stCmd = stLine.strip();
        if (stCmd.isEmpty())
            return "";
        int i = firstSpace(stCmd);
        String stWord = (i < 0 ? stCmd : stCmd.substring(0, i)).toLowerCase();
        String stRest = i < 0 ? "" : stCmd.substring(i + 1).stripLeading();
        synchronized (this)
        {
            switch (stWord)
            {
                case "set":
                {
                    int j = firstSpace(stRest);
                    String stVar = j < 0 ? stRest : stRest.substring(0, j);
                    if (stVar.isEmpty())
                        return "usage: set <var> <value>";
                    String stVal = j < 0 ? "" : stRest.substring(j + 1).stripLeading();
                    table(m_stConsolePlc).put(stVar, stVal);
                    return m_stConsolePlc + ": " + stVar + " = " + stVal;
                }
                case "get":
                {
                    if (stRest.isEmpty())
                        return "usage: get <var>";
                    String stVal = table(m_stConsolePlc).get(stRest);
                    if (stVal == null)
                        return m_stConsolePlc + ": " + stRest + " not set (reads 0, or '' as string)";
                    return m_stConsolePlc + ": " + stRest + " = " + stVal;
                }
                case "vars":
                {
                    Map<String, String> ht = table(m_stConsolePlc);
                    if (ht.isEmpty())
                        return m_stConsolePlc + ": no variables set";
                    StringBuilder sb = new StringBuilder(m_stConsolePlc + ": " + ht.size() + " variable(s)");
                    for (Map.Entry<String, String> e : ht.entrySet())
                        sb.append("\n  ").append(e.getKey()).append(" = ").append(e.getValue());
                    return sb.toString();
                }
                case "plc":
                    if (stRest.isEmpty())
                        return "console PLC is " + m_stConsolePlc;
                    m_stConsolePlc = stRest;
                    return "console PLC is now " + m_stConsolePlc;
                case "state":
                    try
                    {
                        m_nPlcState = Integer.parseInt(stRest);
                        return "PLC state = " + m_nPlcState;
                    }
                    catch (NumberFormatException e)
                    {
                        return "usage: state <n>  (0 run, 1 stop, 2 breakpoint, 7 error)";
                    }
                case "download":
                    try
                    {
                        m_lDownloadId = Long.parseLong(stRest);
                        writeDownloadId();
                        return "download id = " + m_lDownloadId;
                    }
                    catch (NumberFormatException e)
                    {
                        return "usage: download <id>";
                    }
                case "help":
                    return "commands:\n"
                        + "  set <var> <value>   set a variable of the console PLC (rest of the line is the value)\n"
                        + "  get <var>           show a variable\n"
                        + "  vars                list the variables of the console PLC\n"
                        + "  plc <name>          switch the console PLC (now " + m_stConsolePlc + ")\n"
                        + "  state <n>           PLC state: 0 run, 1 stop, 2 breakpoint, 7 error (now " + m_nPlcState + ")\n"
                        + "  download <id>       a new download: the id (now " + m_lDownloadId + ")\n"
                        + "  help                this list\n"
                        + "  quit                stop the server";
                case "quit":
                    break;
                default:
                    return "unknown command '" + stWord + "', type help";
            }
        }
        stop();
        return "PLC stand-in stopped";
    }

    /**
     * Starts the stand-in from the command line and reads console commands until EOF or quit.
     * @param args port and folder
     */
    public static void main(String[] args) throws IOException
    {
        if (args.length != 2)
        {
            System.err.println("usage: java stubs/PlcWebServer.java <port> <folder>");
            System.exit(2);
        }
        File fFolder = new File(args[1]);
        if (!fFolder.isDirectory())
        {
            System.err.println("not a folder: " + args[1]);
            System.exit(2);
        }
        PlcWebServer server = new PlcWebServer(Integer.parseInt(args[0]), fFolder);
        server.start();
        System.out.println("PLC stand-in listening on http://localhost:" + server.getPort() + "/ serving " + args[1]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String stLine;
        while ((stLine = in.readLine()) != null)
        {
            String stOut = server.command(stLine);
            if (!stOut.isEmpty())
                System.out.println(stOut);
            if (stLine.strip().equalsIgnoreCase("quit"))
                break;
        }
        server.stop();
        System.exit(0);
    }

    // ------------------------------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------------------------------

    /**
     * @return the variable table of a PLC (created when first used); call while synchronized
     */
    private Map<String, String> table(String stPlc)
    {
        String stKey = stPlc == null ? DEFAULT_PLC : stPlc;
        Map<String, String> ht = m_htTables.get(stKey);
        if (ht == null)
        {
            ht = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            m_htTables.put(stKey, ht);
        }
        return ht;
    }

    /**
     * @return the index of the first blank or tab, or -1
     */
    private static int firstSpace(String st)
    {
        for (int i = 0; i < st.length(); i++)
            if (st.charAt(i) == ' ' || st.charAt(i) == '\t')
                return i;
        return -1;
    }

    /**
     * @return the file of that plain name inside the folder, or null for a name that is empty,
     *  "." or "..", or holds a path separator
     */
    private File folderFile(String stName)
    {
        if (stName.isEmpty() || stName.equals(".") || stName.equals("..")
            || stName.indexOf('/') >= 0 || stName.indexOf('\\') >= 0 || stName.indexOf('\0') >= 0)
            return null;
        return new File(m_fFolder, stName);
    }

    /**
     * @return the folder's file under the long name, else under the short name, else null
     */
    private File findFile(String stLong, String stShort)
    {
        File f = new File(m_fFolder, stLong);
        if (f.isFile())
            return f;
        f = new File(m_fFolder, stShort);
        return f.isFile() ? f : null;
    }

    /**
     * Parses an XML request and returns its <code>var</code> elements in order.
     * @throws IllegalArgumentException if the text is not well-formed XML
     */
    private static List<Element> requestVars(String stXml)
    {
        List<Element> vars = new ArrayList<Element>();
        try
        {
            Document doc = newBuilder().parse(new InputSource(new StringReader(stXml)));
            NodeList nl = doc.getElementsByTagName("*");
            for (int i = 0; i < nl.getLength(); i++)
            {
                Element e = (Element) nl.item(i);
                if (e.getTagName().equalsIgnoreCase("var"))
                    vars.add(e);
            }
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("bad request XML: " + e.getMessage());
        }
        return vars;
    }

    /**
     * Reads the login file: one row (username, password, startvisu, userid, userlevel) per
     * <code>user</code> element, fields by position. A file saved encrypted (service 11) is
     * decrypted first, see {@link #decryptLoginFile}. A missing or unreadable file gives no rows.
     */
    private List<String[]> loginRows()
    {
        List<String[]> rows = new ArrayList<String[]>();
        File f = findFile("webserver_login.xml", "weblogin.xml");
        if (f == null)
            return rows;
        try
        {
            byte[] data = Files.readAllBytes(f.toPath());
            String stStored = new String(data, StandardCharsets.ISO_8859_1).trim();
            if (!stStored.startsWith("<"))
                data = decryptLoginFile(stStored);
            Document doc = newBuilder().parse(new ByteArrayInputStream(data));
            NodeList nl = doc.getElementsByTagName("*");
            for (int i = 0; i < nl.getLength(); i++)
            {
                Element user = (Element) nl.item(i);
                if (!user.getTagName().equalsIgnoreCase("user"))
                    continue;
                String[] row = {"", "", "", "", ""};
                int n = 0;
                for (Node c = user.getFirstChild(); c != null && n < row.length; c = c.getNextSibling())
                    if (c.getNodeType() == Node.ELEMENT_NODE)
                        row[n++] = c.getTextContent().trim();
                rows.add(row);
            }
        }
        catch (Exception e)
        {
            System.out.println("login file " + f.getName() + " unreadable: " + e.getMessage());
        }
        return rows;
    }

    /**
     * A download brings new project files: the ini file gets the new download id, so that the
     * client reloading after the download knows it.
     */
    private void writeDownloadId()
    {
        File f = findFile("webserver_ini.xml", "webini.xml");
        if (f == null)
            return;
        try
        {
            String st = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
            st = st.replaceFirst("<download-id>[^<]*</download-id>", "<download-id>" + m_lDownloadId + "</download-id>");
            Files.write(f.toPath(), st.getBytes(StandardCharsets.ISO_8859_1));
        }
        catch (IOException e)
        {
            System.out.println("ini file " + f.getName() + ": download id not written (" + e.getMessage() + ")");
        }
    }

    /**
     * Decrypts a login file stored by service 11 (<code>len|base64|keyIndex</code>). The device
     * knows the client's cipher; the stand-in borrows the client's own class
     * <code>renvaza.parser.LoginConfigEncryption</code> (key as it is there), so it must be on the
     * class path (java -cp target/classes ...).
     * @return the plain file
     * @throws Exception if the text is not in that form or the class is not at hand
     */
    private static byte[] decryptLoginFile(String stStored) throws Exception
    {
        String[] parts = stStored.split("\\|");
        byte[] encrypted = java.util.Base64.getDecoder().decode(parts[1].trim());
        Class<?> c = Class.forName("renvaza.parser.LoginConfigEncryption");
        Object lce = c.getConstructor(short.class).newInstance(Short.parseShort(parts[2].trim()));
        byte[] plain = (byte[]) c.getMethod("Decrypt", byte[].class).invoke(lce, (Object) encrypted);
        return Arrays.copyOf(plain, Math.min(Integer.parseInt(parts[0].trim()), plain.length));
    }

    /**
     * @return the <code>download-id</code> of the folder's ini file, or 0
     */
    private long readDownloadId()
    {
        File f = findFile("webserver_ini.xml", "webini.xml");
        if (f == null)
            return 0;
        try
        {
            NodeList nl = newBuilder().parse(f).getElementsByTagName("download-id");
            return nl.getLength() > 0 ? Long.parseLong(nl.item(0).getTextContent().trim()) : 0;
        }
        catch (Exception e)
        {
            System.out.println("ini file " + f.getName() + ": no download id (" + e.getMessage() + ")");
            return 0;
        }
    }

    /**
     * @return a non-validating DOM builder that refuses DOCTYPEs
     */
    private static DocumentBuilder newBuilder() throws Exception
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return dbf.newDocumentBuilder();
    }

    /**
     * Escapes &amp;, &lt;, &gt; and &quot; for an XML attribute value.
     */
    private static String escape(String st)
    {
        StringBuilder sb = new StringBuilder(st.length());
        for (int i = 0; i < st.length(); i++)
        {
            char c = st.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
