package renvaza.communication;

import java.awt.Color;
import java.awt.Image;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import renvaza.RenvaZa;
import renvaza.VarLocation;
import renvaza.VisualList;
import renvaza.VisualListStore;
import renvaza.parser.LoginConfigEncryption;
import renvaza.parser.TltParser;
import renvaza.parser.VisParser;
import renvaza.parser.XMLAlarmIniParser;
import renvaza.parser.XMLDynamicTextParser;
import renvaza.parser.XMLErrorFileParser;
import renvaza.parser.XMLIniFileParser;
import renvaza.parser.XMLLoginConfigParser;
import renvaza.parser.XMLResponseParser;
import renvaza.parser.XMLTestResponseParser;
import renvaza.parser.XMLVisuParser;
import renvaza.util.DataType;
import renvaza.util.DateTimeConverter;
import renvaza.util.MyTimer;
import renvaza.util.RenvaZaConfigDialog;
import renvaza.util.TimerClient;
import renvaza.visual.VisualElem;

/**
 * The hub between the visualisation and the PLC's web server. It fetches the project files
 * (error, ini, alarm, login, visualisations, language files, bitmaps, receipts) from the server
 * base URL with GET, and posts service requests ("|N|..." bodies) to the OPC endpoint: reads,
 * writes, status, login, file lists and file saves. Two timers drive it: the monitoring timer
 * reads every variable the current screen needs, the status timer feeds the ReadStatusManager.
 */
public class OnlineLayer implements TimerClient, ITrendRegistrationChangeNotify {
    /** timer type of the cyclic variable monitoring */
    private static final int TIMER_MONITORING = 0;

    /** timer type of the cyclic PLC status read */
    private static final int TIMER_STATUS = 1;

    /** the general files: long names, then the 8.3 names of servers that only know short names */
    private static final String ERROR_FILE = "webserver_error.xml";
    private static final String ERROR_FILE_SHORT = "weberror.xml";
    private static final String INI_FILE = "webserver_ini.xml";
    private static final String INI_FILE_SHORT = "webini.xml";
    private static final String ALARM_FILE = "webserver_alarm.xml";
    private static final String ALARM_FILE_SHORT = "webalarm.xml";
    private static final String LOGIN_FILE = "webserver_login.xml";
    private static final String LOGIN_FILE_SHORT = "weblogin.xml";

    /** cap of the output kept for the configuration dialog */
    private static final int MAX_OUTPUT_LENGTH = 40000;

    /** system variables of the ini file, keyed by lower case name; they live in the client only */
    public static Hashtable m_htSystemSymbols = new Hashtable();

    /** error descriptions of the error file, keyed "1000".."1006" */
    public static Hashtable m_htErrorSymbols = new Hashtable();

    /** true if the server only knows the 8.3 file names */
    public static boolean m_bShortName = false;

    /** the current language, always lower case */
    private static String ms_stCurrentLanguage = VisualList.getDefaultLanguage();

    private RenvaZa m_renvaZa;
    private URL m_urlSrv;
    private String m_stCurrentPlc;
    private int m_nClientId;
    private int m_nUpdateTime;
    private String m_stCurrentVisu = "";
    private String m_stLastReadCurrentVisu = "";

    private MyTimer m_timerMonitoring = null;
    private MyTimer m_timerStatus = null;
    private ReadStatusManager m_readStatusManager = new ReadStatusManager();
    private OnlineTrendRegistration m_trendRegistry = new OnlineTrendRegistration();

    /** the trend variables to read, rebuilt when the registry changes */
    private Hashtable m_htTrendSymbols = null;
    private Hashtable m_htArrayTableSymbols = new Hashtable();
    private Hashtable m_htAlarmVars = new Hashtable();
    private Vector m_vVarListProviders = new Vector();

    private volatile boolean m_bMonitoring = true;
    private volatile boolean m_bFirstTimeMonitored = false;
    private volatile boolean m_bLoadingVisualization = false;
    private boolean m_bComplexMonitoring = false;
    private boolean m_bConnectionLost = false;

    private boolean m_bOutputPaintTime = false;
    private boolean m_bOutputUpdateTime = false;
    private boolean m_bOutputMonitoring = false;
    private boolean m_bOutputWriteEvent = false;
    private boolean m_bOutputValues = false;
    private boolean m_bOutputHTTPHeader = false;
    private boolean m_bUseFixSocketConnection;
    private boolean m_bUseCurrentVisu;
    private boolean m_bUrlMonitoring;
    private boolean m_bShowLostConnection = false;

    private Hashtable m_htLanguages = new Hashtable();
    private boolean m_bStartupLanguageLoaded = false;
    private boolean m_bClientUserLevel = false;
    private boolean m_bLastLoginConfigEncrypted = false;

    /** loaded bitmaps by name and transparency; a miss is kept as the name itself */
    private Hashtable m_htBitmaps = new Hashtable();

    private RenvaZaConfigDialog m_dlgConfig = null;
    private StringBuffer m_sbOutput = new StringBuffer();

    /**
     * Creates the online layer of the given applet. The start parameters of RenvaZa are read
     * here; no timer is started.
     *
     * @param renvaZa the applet this layer serves.
     * @param urlSrv the base URL of the PLC's web server, against which files are resolved.
     */
    public OnlineLayer(RenvaZa renvaZa, URL urlSrv) {
        m_renvaZa = renvaZa;
        m_urlSrv = urlSrv;
        m_stCurrentPlc = RenvaZa.m_stStartPLC;
        try {
            m_nUpdateTime = Integer.parseInt(RenvaZa.m_stUpdateTime.trim());
        }
        catch (Exception ex) {
            m_nUpdateTime = 200;
        }
        m_bUseCurrentVisu = !"FALSE".equals(RenvaZa.m_stUseCurrentVisu);
        m_bUseFixSocketConnection = "TRUE".equalsIgnoreCase(RenvaZa.m_stUseFixSocketConnection);
        m_bUrlMonitoring = "TRUE".equalsIgnoreCase(RenvaZa.m_stUseUrlConnection);
        m_trendRegistry.setNotificationClient(this);

        // support using the local workstation language: it wins over the visualisation's
        if (renvaZa.GetUseCurrentLanguage()) {
            setCurrentLanguage(Locale.getDefault().getDisplayLanguage(Locale.getDefault()));
            SetStartupLanguageLoaded(true);
        }
    }

    public RenvaZa getRenvaZa() {
        return m_renvaZa;
    }

    public URL GetUrlSrv() {
        return m_urlSrv;
    }

    /**
     * Starts (or restarts after stopTimer) the monitoring and the status timer.
     */
    public void startTimer() {
        if (m_timerMonitoring == null) {
            m_timerMonitoring = new MyTimer(this, m_nUpdateTime, TIMER_MONITORING);
            m_timerMonitoring.start();
        }
        m_timerMonitoring.startTimer();
        if (m_timerStatus == null) {
            m_timerStatus = new MyTimer(this, m_renvaZa.GetReadStatusInterval(), TIMER_STATUS);
            m_timerStatus.start();
        }
        m_timerStatus.startTimer();
    }

    /**
     * Stops and drops both timers, so a later startTimer creates new ones.
     */
    public void stopTimer() {
        if (m_timerMonitoring != null) {
            m_timerMonitoring.stopTimer();
            m_timerMonitoring.destroyTimer();
            m_timerMonitoring = null;
        }
        if (m_timerStatus != null) {
            m_timerStatus.stopTimer();
            m_timerStatus.destroyTimer();
            m_timerStatus = null;
        }
    }

    /**
     * Timer call back: a monitoring cycle or a status read. Exceptions are reported and kept away
     * from the timer thread.
     */
    public void callTimerEvent(int nType) {
        try {
            if (nType == TIMER_MONITORING) {
                monitor();
            }
            else {
                m_readStatusManager.readStatus(this);
            }
        }
        catch (Exception ex) {
            RenvaZa.outputErrorMessage(ex, "");
        }
    }

    /**
     * The trend registry changed: the trend variables are collected again in the next cycle.
     */
    public void notifyRegistryChange() {
        m_htTrendSymbols = null;
    }

    public int getUpdateTime() {
        return m_nUpdateTime;
    }

    public void setUpdateTime(int nMilliSeconds) {
        m_nUpdateTime = nMilliSeconds;
        if (m_timerMonitoring != null) {
            m_timerMonitoring.setUpdateTime(nMilliSeconds);
        }
    }

    /**
     * Switches the monitoring on or off; input handlers switch it off while they run.
     */
    public void setMonitoring(boolean bOn) {
        m_bMonitoring = bOn;
    }

    /**
     * @return true once a monitoring cycle has completed, so the values can be painted.
     */
    public boolean isFirstTimeMonitored() {
        return m_bFirstTimeMonitored;
    }

    public boolean isLoadingVisualization() {
        return m_bLoadingVisualization;
    }

    public void resetLoadingVisualization() {
        m_bLoadingVisualization = false;
    }

    public void SetComplexMonitoring(boolean b) {
        m_bComplexMonitoring = b;
    }

    /**
     * Makes the variables of an array table's rows known for lookup by name.
     */
    public void registerArrayTableSymbols(Vector vVarLocations) {
        for (int i = 0; i < vVarLocations.size(); i++) {
            VarLocation varLoc = (VarLocation) vVarLocations.elementAt(i);
            if (varLoc.getName().length() > 0) {
                m_htArrayTableSymbols.put(varLoc.getName().toLowerCase(), varLoc);
            }
        }
    }

    /**
     * Registers an element that hands over the variables it needs in every monitoring cycle.
     */
    public void addVarListProvider(VisualElem provider) {
        if (!m_vVarListProviders.contains(provider)) {
            m_vVarListProviders.addElement(provider);
        }
    }

    public OnlineTrendRegistration getTrendRegistry() {
        return m_trendRegistry;
    }

    /**
     * Registers a variable of an alarm that is read while its update is requested.
     */
    public void addAlarmVar(String stName, VarLocation varLoc) {
        m_htAlarmVars.put(symbolKey(stName), varLoc);
    }

    public void removeAlarmVar(String stName, VarLocation varLoc) {
        m_htAlarmVars.remove(symbolKey(stName));
    }

    /**
     * Returns the system variable of the given name, creating an empty string variable if the
     * ini file has none.
     */
    public static VarLocation getSystemVariable(String stName) {
        String stKey = symbolKey(stName);
        VarLocation varLoc = (VarLocation) m_htSystemSymbols.get(stKey);
        if (varLoc == null) {
            varLoc = new VarLocation(DataType.TYPE_STRING, "", stName, false);
            m_htSystemSymbols.put(stKey, varLoc);
        }
        return varLoc;
    }

    /**
     * Sets a system variable in the client; it is not written to the PLC. All elements are
     * repainted, since the user level decides their access.
     */
    public static void writeSystemValue(String stName, String stValue) {
        getSystemVariable(stName).forceValue(stValue);
        if (RenvaZa.getInstance() != null) {
            RenvaZa.getInstance().doRepaintAll();
        }
    }

    /**
     * @return the user level of the system variable CurrentUserLevel, within 0..7.
     */
    public static int getCurrentUserLevel() {
        VarLocation varLoc = (VarLocation) m_htSystemSymbols.get("currentuserlevel");
        int nLevel = 0;
        try {
            nLevel = Integer.parseInt(varLoc.getValue().trim());
        }
        catch (Exception ex) {
        }
        return Math.max(0, Math.min(7, nLevel));
    }

    /**
     * Looks a variable up by name, ignoring case and a leading '.': system variables first,
     * then the current visualisation, array tables, trends and alarms.
     *
     * @return the variable or null if no table knows it.
     */
    public VarLocation getVarLocation(String stVar) {
        if (stVar == null) {
            return null;
        }
        String stKey = symbolKey(stVar);
        VarLocation varLoc = (VarLocation) m_htSystemSymbols.get(stKey);
        Hashtable htVisu = m_renvaZa.getVisualList().getSymbols();
        if (varLoc == null && htVisu != null) {
            varLoc = (VarLocation) htVisu.get(stKey);
        }
        if (varLoc == null) {
            varLoc = (VarLocation) m_htArrayTableSymbols.get(stKey);
        }
        if (varLoc == null) {
            varLoc = m_trendRegistry.getVarlocation(stVar);
        }
        if (varLoc == null) {
            varLoc = m_trendRegistry.getVarlocation(stKey);
        }
        if (varLoc == null) {
            varLoc = (VarLocation) m_htAlarmVars.get(stKey);
        }
        Hashtable htAlarm = RenvaZa.getAlarmConfig() != null ? RenvaZa.getAlarmConfig().getSymbols() : null;
        if (varLoc == null && htAlarm != null) {
            varLoc = (VarLocation) htAlarm.get(stKey);
        }
        return varLoc;
    }

    /**
     * Writes a value to the PLC, or to the client if it is a system variable. Values typed into
     * the numpad and keypad ("true", IEC literals like T#1s, times in the ini's time formats,
     * enumeration texts) are turned into the stored form.
     */
    public void writeValue(String stVar, String stValue) {
        if (stVar == null || stValue == null) {
            return;
        }
        if (m_htSystemSymbols.containsKey(symbolKey(stVar))) {
            writeSystemValue(stVar, stValue);
            return;
        }
        VarLocation varLoc = getVarLocation(stVar);
        if (varLoc == null) {
            appendOutputString("write: unknown variable " + stVar);
            return;
        }
        String stVal = stValue;
        int nType = varLoc.getType();
        if (RenvaZa.getUseTimeFormat() && stVal.indexOf('#') < 0
                && (nType == DataType.TYPE_TIME || nType == DataType.TYPE_DATE || nType == DataType.TYPE_TOD || nType == DataType.TYPE_DT)) {
            String stFormat = nType == DataType.TYPE_DATE ? RenvaZa.getDateFormat()
                    : nType == DataType.TYPE_DT ? RenvaZa.getDTFormat() : RenvaZa.getTimeFormat();
            String stIEC = DateTimeConverter.helpConvertFormattedDateTimeToIEC(stVal, stFormat, nType);
            if (!stIEC.equals("???")) {
                stVal = stIEC;
            }
        }
        if (nType == DataType.TYPE_ENUM && varLoc.getEnumIntValue(stVal) != null) {
            stVal = varLoc.getEnumIntValue(stVal);
        }
        else if (nType == DataType.TYPE_BOOL && stVal.equalsIgnoreCase("true")) {
            stVal = "1";
        }
        else if (nType == DataType.TYPE_BOOL && stVal.equalsIgnoreCase("false")) {
            stVal = "0";
        }
        else if (stVal.indexOf('#') >= 0) {
            if (nType == DataType.TYPE_TIME) {
                stVal = varLoc.getTimeLongValue(stVal);
            }
            else if (nType == DataType.TYPE_DATE) {
                stVal = varLoc.getDateLongValue(stVal);
            }
            else if (nType == DataType.TYPE_TOD) {
                stVal = varLoc.getTimeOfDayLongValue(stVal);
            }
            else if (nType == DataType.TYPE_DT) {
                stVal = varLoc.getDateAndTimeLongValue(stVal);
            }
        }
        varLoc.setValueByWrite(stVal);

        StringBuffer sb = new StringBuffer("|4|<request>");
        appendVar(sb, varLoc.getName(), varLoc, stVal);
        sb.append("</request>");
        sendWrite(sb);
    }

    /**
     * Writes the values of the given variables to the PLC in one request.
     */
    public void writeValues(Vector vVarLocations) {
        StringBuffer sb = new StringBuffer("|4|<request>");
        for (int i = 0; i < vVarLocations.size(); i++) {
            VarLocation varLoc = (VarLocation) vVarLocations.elementAt(i);
            appendVar(sb, varLoc.getName(), varLoc, varLoc.getValue());
        }
        sb.append("</request>");
        sendWrite(sb);
    }

    /**
     * Reads the values of the given variables from the PLC at once.
     */
    public void readValues(Vector vVarLocations) {
        StringBuffer sb = new StringBuffer();
        createReadRequest(vVarLocations, sb, false);
        sendRequest(vVarLocations, sb, 0);
    }

    /**
     * Posts the request in the buffer to the PLC and appends the reply behind it. A read reply
     * (service 0) is also written into the given variables. On a failure the buffer stays as it
     * is.
     */
    public void sendRequest(Vector vVarLocations, StringBuffer sbRequest, int nService) {
        String stReply = post(sbRequest.toString());
        if (stReply == null) {
            return;
        }
        sbRequest.append(stReply);
        if (nService == 0 && vVarLocations != null) {
            setReadValues(vVarLocations, stReply);
        }
    }

    /**
     * Builds the read request "|0|&lt;request&gt;&lt;var name=.. type=../&gt;..&lt;/request&gt;",
     * one entry for each distinct name.
     *
     * @param bComplexMonitoring true if complex variables are read by their monitoring text.
     */
    public static void createReadRequest(Vector vVarLocations, StringBuffer sbRequest, boolean bComplexMonitoring) {
        Hashtable htDone = new Hashtable();
        sbRequest.append("|0|<request>");
        for (int i = 0; i < vVarLocations.size(); i++) {
            VarLocation varLoc = (VarLocation) vVarLocations.elementAt(i);
            String stId = readId(varLoc, bComplexMonitoring);
            if (stId.length() > 0 && !htDone.containsKey(stId)) {
                htDone.put(stId, varLoc);
                appendVar(sbRequest, stId, varLoc, null);
            }
        }
        sbRequest.append("</request>");
    }

    /**
     * Requests (0), releases (1) or globally releases (2) the write access lock of the PLC, if
     * the lock is in use.
     */
    public void sendWriteAccessRequest(int nType) {
        if (!m_renvaZa.UseWriteAccessLock()) {
            return;
        }
        StringBuffer sb = new StringBuffer("|8|" + nType + "|");
        int nLength = sb.length();
        sendRequest(null, sb, 8);
        if (sb.substring(nLength).startsWith("false")) {
            appendOutputString("write access refused");
            m_renvaZa.outputOnBrowserStatusLine("Write access refused");
        }
    }

    /**
     * Draws a new client id, which the PLC uses to tell the clients apart.
     */
    public void resetClientId() {
        m_nClientId = new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
    }

    /**
     * Adds a line to the log output: shown in the configuration dialog and, in debug mode, on
     * the console.
     */
    public void appendOutputString(String st) {
        if (m_sbOutput.length() > MAX_OUTPUT_LENGTH) {
            m_sbOutput.setLength(0);
        }
        m_sbOutput.append(st).append("\n");
        configAppendText(st);
        if (RenvaZa.DEBUG) {
            System.out.println(st);
        }
    }

    /**
     * Adds a line to the text of the configuration dialog while it is shown.
     */
    public void configAppendText(String st) {
        if (m_dlgConfig != null && m_dlgConfig.isShowing()) {
            m_dlgConfig.appendText(st);
        }
    }

    /**
     * Opens the configuration dialog, non-modal so that the monitoring output can reach it.
     */
    public void openConfig() {
        if (m_dlgConfig != null && m_dlgConfig.isShowing()) {
            m_dlgConfig.toFront();
            return;
        }
        m_dlgConfig = new RenvaZaConfigDialog(RenvaZa.m_fFrame, "Configuration", false, m_renvaZa, m_nUpdateTime,
                m_stCurrentVisu, m_bUseCurrentVisu, "TRUE".equalsIgnoreCase(RenvaZa.m_stAutoReload));
        m_dlgConfig.appendText(m_sbOutput.toString());
    }

    public void SetOutputPaintTime(boolean b) {
        m_bOutputPaintTime = b;
    }

    public boolean GetOutputPaintTime() {
        return m_bOutputPaintTime;
    }

    public void SetOutputUpdateTime(boolean b) {
        m_bOutputUpdateTime = b;
    }

    public boolean GetOutputUpdateTime() {
        return m_bOutputUpdateTime;
    }

    public void SetOutputMonitoring(boolean b) {
        m_bOutputMonitoring = b;
    }

    public boolean GetOutputMonitoring() {
        return m_bOutputMonitoring;
    }

    public void SetOutputWriteEvent(boolean b) {
        m_bOutputWriteEvent = b;
    }

    public boolean GetOutputWriteEvent() {
        return m_bOutputWriteEvent;
    }

    public void SetOutputValues(boolean b) {
        m_bOutputValues = b;
    }

    public boolean GetOutputValues() {
        return m_bOutputValues;
    }

    public void SetOutputHTTPHeader(boolean b) {
        m_bOutputHTTPHeader = b;
    }

    public boolean GetOutputHTTPHeader() {
        return m_bOutputHTTPHeader;
    }

    public void SetUseFixSocketConnection(boolean b) {
        m_bUseFixSocketConnection = b;
    }

    public boolean GetUseFixSocketConnection() {
        return m_bUseFixSocketConnection;
    }

    public void SetUseCurrentVisu(boolean b) {
        m_bUseCurrentVisu = b;
    }

    public boolean GetUseCurrentVisu() {
        return m_bUseCurrentVisu;
    }

    public void SetUrlMonitoring(boolean b) {
        m_bUrlMonitoring = b;
    }

    public boolean GetUrlMonitoring() {
        return m_bUrlMonitoring;
    }

    public void SetShowLostConnection(boolean b) {
        m_bShowLostConnection = b;
    }

    public boolean GetShowLostConnection() {
        return m_bShowLostConnection;
    }

    public String getCurrentVisu() {
        return m_stCurrentVisu;
    }

    public void setCurrentVisu(String stVisu) {
        m_stCurrentVisu = stVisu;
    }

    /**
     * Switches the PLC that the requests address.
     */
    public void setCurrentPlc(String stPlc) {
        m_stCurrentPlc = stPlc;
    }

    public String getCurrentPlc() {
        return m_stCurrentPlc;
    }

    public static VisualList getCurrentVisualList() {
        return RenvaZa.getInstance().getVisualList();
    }

    public static String getCurrentLanguage() {
        return ms_stCurrentLanguage;
    }

    /**
     * Sets the language of all texts; it is kept in the settings cookie and every element is
     * repainted.
     */
    public static void setCurrentLanguage(String stLanguage) {
        if (stLanguage == null) {
            return;
        }
        ms_stCurrentLanguage = stLanguage.trim().toLowerCase();
        RenvaZa renvaZa = RenvaZa.getInstance();
        if (renvaZa != null) {
            renvaZa.getVisualList().setCurrentLanguage(ms_stCurrentLanguage);
            // not before the page has handed the saved settings in: the start visualisation's
            // language would replace the saved one
            if (!renvaZa.GetCookieManager().IsToInitialize()) {
                renvaZa.GetCookieManager().GetSettings().SetSavedLanguage(ms_stCurrentLanguage);
            }
            renvaZa.doRepaintAll();
        }
    }

    public boolean isStartupLanguageLoaded() {
        return m_bStartupLanguageLoaded;
    }

    public void SetStartupLanguageLoaded(boolean b) {
        m_bStartupLanguageLoaded = b;
    }

    /**
     * @return the languages that the loaded language files know, name to name.
     */
    public Hashtable GetLanguages() {
        return m_htLanguages;
    }

    /**
     * @return the system variables, which hold the user level and the passwords of the levels.
     */
    public Hashtable getUserLevelAndPasswords() {
        return m_htSystemSymbols;
    }

    /**
     * Marks that the user level was set by a login of this client.
     */
    public void setClientUserLevel(boolean b) {
        m_bClientUserLevel = b;
    }

    /**
     * Sets a new password for the given user level.
     */
    public void changeUserLevelPassword(int nLevel, String stNewPassword) {
        writeSystemValue("CurrentPasswords[" + nLevel + "]", stNewPassword);
    }

    /**
     * @return true if the last login configuration came encrypted from the server.
     */
    public boolean lastLoginConfigEncrypted() {
        return m_bLastLoginConfigEncrypted;
    }

    /**
     * Loads the error file. The long name is tried first; if only the short one exists, the
     * server is taken for one with 8.3 names.
     *
     * @return true if the file was loaded.
     */
    public boolean uploadErrorFile() {
        m_htBitmaps.clear();
        boolean bShortName = false;
        byte[] btData = loadFile(ERROR_FILE);
        if (btData == null) {
            btData = loadFile(ERROR_FILE_SHORT);
            bShortName = btData != null;
        }
        if (btData == null) {
            return false;
        }
        m_bShortName = bShortName;
        try {
            new XMLErrorFileParser(m_htErrorSymbols).parse(new StringReader(decodeText(btData)));
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * Loads the ini file: system variables, receipts and display settings.
     *
     * @param bReportError true on the last try, when a failure is reported.
     */
    public boolean uploadIniFile(boolean bReportError) {
        String stFile = m_bShortName ? INI_FILE_SHORT : INI_FILE;
        try {
            new XMLIniFileParser(m_renvaZa, m_htSystemSymbols).parse(new StringReader(loadText(stFile)));
            return true;
        }
        catch (Exception ex) {
            reportError(bReportError, ex, "Ini file " + stFile + " could not be loaded");
            return false;
        }
    }

    /**
     * Loads the alarm configuration into the current AlarmConfig.
     */
    public boolean uploadAlarmConfiguration(boolean bReportError) {
        String stFile = m_bShortName ? ALARM_FILE_SHORT : ALARM_FILE;
        try {
            String stText = loadText(stFile);
            new XMLAlarmIniParser(RenvaZa.getAlarmConfig()).parse(new StringReader(stText));
            return true;
        }
        catch (Exception ex) {
            reportError(bReportError, ex, "Alarm configuration " + stFile + " could not be loaded");
            return false;
        }
    }

    /**
     * Loads the visualisation stVisu (file "stvisu.xml") into the store. For the applet itself
     * the new list replaces the shown one: placeholders are resolved, the old list is unloaded,
     * the new one loaded and monitored.
     *
     * @return true if the store holds the new visualisation.
     */
    public boolean uploadVisualisation(String stVisu, Hashtable htPlaceholders, Hashtable htSymbolsZoom,
            VisualListStore store, boolean bConnectTo, String stPlc, boolean bReportError) {
        m_bLoadingVisualization = true;
        String stFile = stVisu.toLowerCase() + ".xml";
        VisualList vlOld = store.getVisualList();
        boolean bTopLevel = store instanceof RenvaZa;
        try {
            String stText = loadText(stFile);
            if (bTopLevel) {
                SetComplexMonitoring(false);
            }
            new XMLVisuParser(store).parse(new StringReader(stText));
        }
        catch (Exception ex) {
            reportError(bReportError, ex, "Visualisation " + stFile + " could not be loaded");
            return false;
        }
        VisualList vl = store.getVisualList();
        if (vl == null || vl == vlOld) {
            reportError(bReportError, null, "Visualisation " + stFile + " is incomplete");
            return false;
        }
        if (bTopLevel) {
            vl.updateSymbols(null, htPlaceholders, htSymbolsZoom);
            if (vlOld != null) {
                vlOld.visuUnloaded();
            }
            m_vVarListProviders.removeAllElements();
            m_htArrayTableSymbols.clear();
            m_renvaZa.setUpdateAll();
            m_renvaZa.setAnimation(false);
            if (bConnectTo) {
                setCurrentPlc(stPlc);
            }
            setCurrentVisu(stVisu);
        }
        return true;
    }

    /**
     * Loads a language file: ".vis" and ".tlt" files by their text parsers, any other as a
     * dynamic text file.
     *
     * @return the language table of the file, null on a failure.
     */
    public Hashtable uploadLanguageFile(String stFileName, VisualList vl, boolean bReportError) {
        try {
            String stText = loadText(stFileName);
            String stLower = stFileName.toLowerCase();
            if (stLower.endsWith(".vis")) {
                VisParser parser = new VisParser(stText, m_htLanguages, vl.getLanguages());
                parser.parse();
                return parser.getLanguageMap();
            }
            if (stLower.endsWith(".tlt")) {
                TltParser parser = new TltParser(stText, m_htLanguages);
                parser.parse();
                return parser.getLanguageMap();
            }
            new XMLDynamicTextParser(vl, m_htLanguages).parse(new StringReader(stText));
            return vl.getPrefixHashtables();
        }
        catch (Exception ex) {
            reportError(bReportError, ex, "Language file " + stFileName + " could not be loaded");
            return null;
        }
    }

    public Image getBitmap(String stName) {
        return getBitmap(stName, false, null);
    }

    /**
     * Loads a bitmap of the server; BMP files are decoded by ImageIO, others by the toolkit so
     * that GIFs keep their animation. Pixels of the transparency colour become transparent.
     *
     * @return the image or null if the server has none.
     */
    public Image getBitmap(String stName, boolean bTransparent, Color cTransparencyColor) {
        String stFile = stName.substring(Math.max(stName.lastIndexOf('/'), stName.lastIndexOf('\\')) + 1);
        final int nRgb = (bTransparent && cTransparencyColor != null) ? cTransparencyColor.getRGB() & 0xFFFFFF : -1;
        String stKey = stFile + "|" + nRgb;
        Object obj = m_htBitmaps.get(stKey);
        if (obj != null) {
            return obj instanceof Image ? (Image) obj : null;
        }
        Image image = null;
        byte[] btData = loadFile(stFile);
        try {
            if (btData != null && stFile.toLowerCase().endsWith(".bmp")) {
                image = ImageIO.read(new ByteArrayInputStream(btData));
            }
            else if (btData != null) {
                image = Toolkit.getDefaultToolkit().createImage(btData);
            }
        }
        catch (Exception ex) {
            image = null;
        }
        if (image != null && nRgb >= 0) {
            image = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(image.getSource(),
                    new RGBImageFilter() {
                        public int filterRGB(int x, int y, int rgb) {
                            return (rgb & 0xFFFFFF) == nRgb ? rgb & 0xFFFFFF : rgb;
                        }
                    }));
        }
        m_htBitmaps.put(stKey, image != null ? image : stKey);
        return image;
    }

    /**
     * Loads the login configuration: a row of username, password, start visualisation, user id
     * and user level for each user. A file saved encrypted (service 11) is decrypted first.
     *
     * @return the rows; empty if the server has no login file yet.
     */
    public Vector uploadLoginConfiguration() throws OnlineLayerException {
        m_bLastLoginConfigEncrypted = false;
        byte[] btData = loadFile(m_bShortName ? LOGIN_FILE_SHORT : LOGIN_FILE);
        if (btData == null) {
            return new Vector();
        }
        try {
            String stText = decodeText(btData).trim();
            if (!stText.startsWith("<")) {
                // "<length>|<base64>|<key index>" as the encrypted save sent it
                StringTokenizer stTok = new StringTokenizer(stText, "|");
                int nLength = Integer.parseInt(stTok.nextToken().trim());
                byte[] btEncrypted = java.util.Base64.getDecoder().decode(stTok.nextToken().trim());
                short nKey = Short.parseShort(stTok.nextToken().trim());
                byte[] btPlain = new LoginConfigEncryption(nKey).Decrypt(btEncrypted);
                stText = new String(btPlain, 0, Math.min(nLength, btPlain.length), "ISO-8859-1");
                m_bLastLoginConfigEncrypted = true;
            }
            XMLLoginConfigParser parser = new XMLLoginConfigParser();
            parser.parse(new StringReader(stText));
            Vector vTable = parser.getTable();
            for (int i = 0; i < vTable.size(); i++) {
                Vector vRow = (Vector) vTable.elementAt(i);
                while (vRow.size() < 5) {
                    vRow.addElement("");
                }
            }
            return vTable;
        }
        catch (Exception ex) {
            throw new OnlineLayerException("Login configuration could not be read: " + ex);
        }
    }

    /**
     * Loads a watch list file from the server and writes its values through the current receipt.
     */
    public void uploadReceipt(String stFileName) throws OnlineLayerException {
        byte[] btData = loadFile(stFileName);
        if (btData == null) {
            throw new OnlineLayerException("Receipt " + stFileName + " could not be loaded");
        }
        m_renvaZa.loadReceipt(decodeText(btData));
    }

    /**
     * One monitoring cycle: reads every variable the screen, the alarms and the trends need and
     * repaints.
     */
    private void monitor() {
        if (!m_bMonitoring || m_bLoadingVisualization) {
            return;
        }
        long lStart = System.currentTimeMillis();
        Vector vVars = collectMonitoredVars();
        if (vVars.size() > 0) {
            StringBuffer sb = new StringBuffer();
            createReadRequest(vVars, sb, m_bComplexMonitoring);
            int nLength = sb.length();
            if (m_bOutputMonitoring) {
                configAppendText(sb.toString());
            }
            sendRequest(vVars, sb, 0);
            boolean bLost = sb.length() == nLength;
            if (bLost != m_bConnectionLost && (m_bShowLostConnection || !bLost)) {
                m_bConnectionLost = bLost;
                m_renvaZa.setAnimation(bLost);
            }
            if (bLost) {
                return;
            }
        }
        if (m_bUseCurrentVisu) {
            followCurrentVisu();
        }
        m_bFirstTimeMonitored = true;
        m_renvaZa.onMonitoringDataChange();
        if (m_bOutputUpdateTime) {
            configAppendText("update time needed : " + (System.currentTimeMillis() - lStart));
        }
    }

    /**
     * Collects the variables of the current visualisation, the alarm configuration, requested
     * alarm variables, trends, array tables and, with USECURRENTVISU, the CurrentVisu variables.
     */
    private Vector collectMonitoredVars() {
        Vector v = new Vector();
        addVars(v, m_renvaZa.getVisualList().getSymbols());
        if (RenvaZa.getAlarmConfig() != null) {
            addVars(v, RenvaZa.getAlarmConfig().getSymbols());
        }
        Enumeration myEnum = m_htAlarmVars.elements();
        while (myEnum.hasMoreElements()) {
            VarLocation varLoc = (VarLocation) myEnum.nextElement();
            if (varLoc.getUpdateState() == VarLocation.UPDATE_REQUEST && !v.contains(varLoc)) {
                v.addElement(varLoc);
            }
        }
        if (m_htTrendSymbols == null) {
            Hashtable ht = new Hashtable();
            m_trendRegistry.addToTable(ht);
            m_htTrendSymbols = ht;
        }
        addVars(v, m_htTrendSymbols);
        Vector vProvided = new Vector();
        for (int i = 0; i < m_vVarListProviders.size(); i++) {
            ((VisualElem) m_vVarListProviders.elementAt(i)).updateVarLocationState(vProvided);
        }
        for (int i = 0; i < vProvided.size(); i++) {
            if (!v.contains(vProvided.elementAt(i))) {
                v.addElement(vProvided.elementAt(i));
            }
        }
        if (m_bUseCurrentVisu) {
            myEnum = m_htSystemSymbols.elements();
            while (myEnum.hasMoreElements()) {
                VarLocation varLoc = (VarLocation) myEnum.nextElement();
                if (varLoc.getName().startsWith("CurrentVisu")) {
                    v.addElement(varLoc);
                }
            }
        }
        return v;
    }

    private static void addVars(Vector v, Hashtable ht) {
        if (ht == null) {
            return;
        }
        Enumeration myEnum = ht.elements();
        while (myEnum.hasMoreElements()) {
            Object obj = myEnum.nextElement();
            if (!v.contains(obj)) {
                v.addElement(obj);
            }
        }
    }

    /**
     * Loads the visualisation that the PLC's CurrentVisu variable names when it has changed.
     */
    private void followCurrentVisu() {
        VarLocation varLoc = (VarLocation) m_htSystemSymbols.get("currentvisu");
        String stVisu = varLoc != null && varLoc.getValue() != null ? varLoc.getValue().trim() : "";
        if (stVisu.length() > 0 && !stVisu.equalsIgnoreCase(m_stLastReadCurrentVisu)) {
            m_stLastReadCurrentVisu = stVisu;
            m_renvaZa.loadVisualisation(stVisu, null, null, null, false, "");
        }
    }

    /**
     * Writes the values of a read reply into the variables; variables that share a name with
     * another one get its value too.
     */
    private void setReadValues(Vector vVarLocations, String stReply) {
        Hashtable ht = new Hashtable();
        for (int i = 0; i < vVarLocations.size(); i++) {
            VarLocation varLoc = (VarLocation) vVarLocations.elementAt(i);
            String stId = readId(varLoc, m_bComplexMonitoring);
            if (stId.length() > 0 && !ht.containsKey(stId)) {
                ht.put(stId, varLoc);
            }
        }
        try {
            new XMLResponseParser(ht).parse(new StringReader(stReply));
            if (m_bOutputValues) {
                TextArea textArea = new TextArea();
                new XMLTestResponseParser(ht, textArea).parse(new StringReader(stReply));
                configAppendText(textArea.getText());
            }
        }
        catch (Exception ex) {
            RenvaZa.outputErrorMessage(ex, "Invalid read response");
            return;
        }
        for (int i = 0; i < vVarLocations.size(); i++) {
            VarLocation varLoc = (VarLocation) vVarLocations.elementAt(i);
            VarLocation varLocRead = (VarLocation) ht.get(readId(varLoc, m_bComplexMonitoring));
            if (varLocRead != null && varLocRead != varLoc && varLocRead.isSet()) {
                varLoc.setValue(varLocRead.getValue());
            }
        }
    }

    /**
     * Sends a write request; a refusal of the PLC is reported.
     */
    private void sendWrite(StringBuffer sb) {
        if (m_bOutputWriteEvent) {
            configAppendText(sb.toString());
        }
        int nLength = sb.length();
        sendRequest(null, sb, 4);
        if (sb.substring(nLength).startsWith("false")) {
            appendOutputString("write refused: " + sb.substring(0, nLength));
            m_renvaZa.outputOnBrowserStatusLine("Write refused");
        }
    }

    /**
     * Posts a request body to the OPC endpoint of the current PLC.
     *
     * @return the reply, or null if the server could not be reached.
     */
    private String post(String stBody) {
        try {
            URL url = new URL(m_urlSrv, RenvaZa.m_stStartOPC + "?plc=" + URLEncoder.encode(m_stCurrentPlc, "ISO-8859-1")
                    + "&client=" + m_nClientId);
            if (RenvaZa.m_stOtherMonitoringPort != null && RenvaZa.m_stOtherMonitoringPort.length() > 0) {
                url = new URL(url.getProtocol(), url.getHost(), Integer.parseInt(RenvaZa.m_stOtherMonitoringPort),
                        url.getFile());
            }
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "text/plain; charset=ISO-8859-1");
            if (!m_bUseFixSocketConnection) {
                connection.setRequestProperty("Connection", "close");
            }
            OutputStream out = connection.getOutputStream();
            out.write(stBody.getBytes("ISO-8859-1"));
            out.close();
            if (m_bOutputHTTPHeader) {
                configAppendText(connection.getHeaderFields().toString());
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                appendOutputString("HTTP " + connection.getResponseCode() + " for " + url);
                return null;
            }
            return new String(readAll(connection.getInputStream()), "ISO-8859-1");
        }
        catch (Exception ex) {
            appendOutputString("request failed: " + ex);
            return null;
        }
    }

    /**
     * Fetches a file of the server; a gzip body is unpacked when the ini file asks for
     * compressed files.
     *
     * @return the file's bytes, or null if the server has no such file.
     */
    private byte[] loadFile(String stName) {
        try {
            URLConnection connection = new URL(m_urlSrv, stName).openConnection();
            connection.setUseCaches(false);
            if (connection instanceof HttpURLConnection
                    && ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            byte[] btData = readAll(connection.getInputStream());
            if (m_renvaZa.UseCompressedFiles() && btData.length > 1 && (btData[0] & 0xFF) == 0x1F
                    && (btData[1] & 0xFF) == 0x8B) {
                btData = readAll(new GZIPInputStream(new ByteArrayInputStream(btData)));
            }
            return btData;
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Fetches a text file of the server.
     *
     * @throws Exception if the server has no such file.
     */
    private String loadText(String stName) throws Exception {
        byte[] btData = loadFile(stName);
        if (btData == null) {
            throw new OnlineLayerException("File " + stName + " not found");
        }
        return decodeText(btData);
    }

    /**
     * Decodes a text file in the charset its XML declaration names, else as ISO-8859-1.
     */
    private static String decodeText(byte[] btData) {
        String stText = new String(btData, java.nio.charset.StandardCharsets.ISO_8859_1);
        if (stText.startsWith("<?xml")) {
            String stDecl = stText.substring(0, Math.max(stText.indexOf("?>"), 0));
            int nPos = stDecl.indexOf("encoding=");
            if (nPos > 0 && stDecl.length() > nPos + 10) {
                char cQuote = stDecl.charAt(nPos + 9);
                int nEnd = stDecl.indexOf(cQuote, nPos + 10);
                try {
                    stText = new String(btData, stDecl.substring(nPos + 10, nEnd));
                }
                catch (Exception ex) {
                    // an unknown charset keeps ISO-8859-1
                }
            }
        }
        return stText;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    /**
     * Reports a failed upload on the console and the browser status line, on the last try only.
     */
    private void reportError(boolean bReportError, Exception ex, String stMessage) {
        if (bReportError) {
            RenvaZa.outputErrorMessage(ex, stMessage);
            m_renvaZa.outputOnBrowserStatusLine(stMessage);
        }
    }

    /**
     * Appends &lt;var name=".." type=".." [value=".."]/&gt; to a request.
     */
    private static void appendVar(StringBuffer sb, String stId, VarLocation varLoc, String stValue) {
        sb.append("<var name=\"").append(escape(stId)).append("\" type=\"").append(varLoc.getOPCType()).append('"');
        if (stValue != null) {
            sb.append(" value=\"").append(escape(stValue)).append('"');
        }
        sb.append("/>");
    }

    /**
     * The name under which a variable is read: its monitoring text for complex monitoring.
     */
    private static String readId(VarLocation varLoc, boolean bComplexMonitoring) {
        if (bComplexMonitoring && varLoc.getComplexMonitoring().length() > 0) {
            return varLoc.getComplexMonitoring();
        }
        return varLoc.getName();
    }

    /**
     * The key of a name in the symbol tables: lower case without a leading '.'.
     */
    private static String symbolKey(String stName) {
        String stKey = stName.trim().toLowerCase();
        return stKey.startsWith(".") ? stKey.substring(1) : stKey;
    }

    private static String escape(String st) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < st.length(); i++) {
            char c = st.charAt(i);
            if (c == '&') {
                sb.append("&amp;");
            }
            else if (c == '<') {
                sb.append("&lt;");
            }
            else if (c == '>') {
                sb.append("&gt;");
            }
            else if (c == '"') {
                sb.append("&quot;");
            }
            else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
