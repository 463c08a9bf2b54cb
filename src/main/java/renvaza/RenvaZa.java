package renvaza;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.communication.OnlineLayer;
import renvaza.communication.OnlineLayerException;
import renvaza.communication.OnlineLayerListener;
import renvaza.util.BasicPanel;
import renvaza.util.ChangeUserLevelPanel;
import renvaza.util.ChangeUserLevelPasswordPanel;
import renvaza.util.CookieManager;
import renvaza.util.DataType;
import renvaza.util.EditorPaneWrapper;
import renvaza.util.FileOpenSavePanel;
import renvaza.util.KeyEventUtils;
import renvaza.util.KeypadPanel;
import renvaza.util.LanguageDialogPanel;
import renvaza.util.LoginConfigPanel;
import renvaza.util.MessageBoxPanel;
import renvaza.util.MyEditorPane;
import renvaza.util.NumpadPanel;
import renvaza.util.Receipt;
import renvaza.util.ReceiveAnswer;
import renvaza.util.TypeTextField;
import renvaza.util.UtilFunctions;
import renvaza.util.XYConstraints;
import renvaza.util.XYLayout;
import renvaza.visual.ToolTip;
import renvaza.visual.VisualElem;
import renvaza.visual.VisualSimple;
import renvaza.visual.alarm.AlarmConfig;

/**
 * The RenvaZa is the main class of the web visualization applet.
 */
public class RenvaZa extends Applet implements OnlineLayerListener, KeyListener, MouseListener, MouseMotionListener,
        VisualListStore, WindowListener {
    /** flags for flag handling: disable JavaScript */
    private final int NO_ACTION = 0;

    /** flags for flag handling: after a login a communication would be started */
    private final int REQUEST_END_LOGIN = 2;

    /** flags for flag handling: after a login a character string would be loaded as cookie */
    private final int REQUEST_LOAD_COOKIE = 3;

    /** flags for flag handling: after some settings a cookie would be stored */
    private final int REQUEST_STORE_COOKIE = 4;

    /** flags for flag handling: after reLogin a user name should be returned */
    private final int REQUEST_GET_USERNAME = 5;

    /** Version of the web visu applet */
    private final String VERSION = "V2.3.9.6";

    /** The Subversion of the web visualisatio applet: major.minor.fix.revision */
    private final String SUBVERSION = "1.0.0.27";

    /** flag for flag handling: during login a variable would be requested and stored at last_flag */
    private int m_nFlag = NO_ACTION;

    /** flag that is currently requested */
    private int m_nLastFlag = NO_ACTION;

    /** flag to prevent the storing of a cookies while the page is reloaded */
    private boolean m_bJScriptEnabled = false;

    /** the user name under which is logged in */
    private static String m_stUserName = null;

    /** the state string which is sent to the server to check if there is a new cookie */
    private String m_stStored = null;

    /** the cookie which should be stored to the server */
    private String m_stCookie = null;

    /** flag if after relogin a user name is available */
    private boolean m_bUserNameChecked = false;

    /** flag if all out put events should be output to the log interface */
    private boolean m_bOutputKeyEvents = false;

    /** flag to control if the user is in monitoring or in login state */
    public static boolean ms_bLogin = false;

    /** mouse Down flag : is mouse pressed currently ? */
    public final static int PRESSED = 0;

    /** mouse Up flag : was mouse released currently ? */
    public final static int RELEASED = 1;

    /** debug flag */
    public static boolean DEBUG = false;

    /** Number of exceptions output on System.out */
    public static int m_nDebugLines = 0;

    /** click event flag : was mouse clicked currently */
    public final static int CLICKED = 2;

    /** key typed event flag */
    public final static int TYPED = 2;

    /** receipt operation: read */
    public final static int READ_RECEIPT = 1;

    /** receipt operation: write */
    public final static int WRITE_RECEIPT = 2;

    /** receipt operation: load */
    public final static int LOAD_RECEIPT = 3;

    /** receipt operation: save */
    public final static int SAVE_RECEIPT = 4;

    /** time of last key down event */
    public static long m_timeLastKeyDown = 0;

    /** is firstUpdate currently */
    public static boolean m_bFirstUpdate = true;

    /** current RenvaZa instance */
    public static RenvaZa m_wvInstance;

    /** current online layer */
    public static OnlineLayer m_olOnlineLayer = null;

    /** current visualisation list, this is linked from the visualisation list store member variable */
    private VisualList m_vl = new VisualList();

    /** flag to control input from mouse and keyboard */
    private boolean m_bDisableInput = false;

    /** the image that is going to be placed on the renvaza applet canvas */
    private Image offScreenBuffer = null;

    /** background picture that is loaded during reload state */
    private Image background = null;

    /** stores whether the loading screen or the visualisation should be shown */
    private boolean animation = true;

    /** White color constant */
    private static Color s_cWhite = new Color(255 * 256 * 256 + 255 * 256 + 255);

    /** document url */
    URL url = null;

    /** list of updated rectangles */
    private static Vector m_vUpdateRects = new Vector();

    /** flag if an update of the complete visualisation is necessary */
    private static boolean m_bUpdateAll = true;

    /** flag if the start visualisation could not be loaded */
    private static boolean m_bNoStartVisu = false;

    /** number of updates at which all rectangles should be drawn */
    private static int m_nTimes = 0;

    /** current alarm configuration */
    private static AlarmConfig m_AlarmConfig = null;

    /** last updated tooltip rectangle, it is necessary to get a completely deletion of the tooltip rectangle */
    private static Rectangle m_rLastTooltipRect = null;

    /** list of forced loaded visualisations */
    private String[] m_stsForcedLoadedVisus = null;

    /** up time string of the sps as long */
    private static long lLastUpTime = 0;

    /** the default visualisation element */
    private static VisualSimple m_visSimple = null;

    /**** the different plc start parameters : beginning ****/
    /** the OPC server from the html page */
    public static String m_stStartOPC = null;

    /** the start PLC from the html page */
    public static String m_stStartPLC = null;

    /** the start name from the html page */
    public static String m_stStartVisu = null;

    /** the update of the html page */
    public static String m_stUpdateTime = null;

    /** the start value for the current visu */
    public static String m_stUseCurrentVisu = null;

    /** the start value for the socket connection */
    public static String m_stUseFixSocketConnection = null;

    /** the current value for the auto reload feature */
    public static String m_stAutoReload = null;

    /** the current value of the forced load */
    private static String m_stForcedLoad = null;

    /** the current value of the error sensitivity */
    private static int m_nErrorSensitivity = 0;

    /** flag if keypad should be used in dialogs */
    private static boolean m_bUseKeypadInDialogs = false;

    /** flag if user's keyboard usage should be taken in dialogs too */
    private static boolean m_bUseKeyboardUsageFromDialogs = false;

    /** flag if write access lock should be used */
    private static boolean m_bUseWriteAccessLock = false;

    /** status read interval in ms */
    private static int m_iReadStatusInterval = 2000;

    /** alarm update block size in alarm table */
    private static int m_iAlarmUpdateBlockSize = 50;

    /** support tooltip functionality in alarm table */
    private static boolean m_bSupportTooltipsInAlarmTable = false;

    /** default encoding for all pressed characters flag */
    private static boolean m_bUseDefaultEncoding = false;

    /** String to use if the default encoding flag is true */
    private static String m_stEncodingString = "";

    /** name of font to use in tooltips */
    private static String m_stTooltipFont = "";

    /** name of font to use in file open save dialogs */
    private static String m_stFileOpenSaveDialogFont = "";

    /** name of font to use in alarm table */
    private static String m_stAlarmTableFont = "";

    /** support using local workstation language setting for text elements */
    public static boolean m_bUseCurrentLanguage = false;

    /** error handling ignore setting */
    public static int m_nIgnoreErrorHandling = -1;

    /** monitoring port */
    public static String m_stOtherMonitoringPort = null;

    /** used selection options */
    public static String m_stSelection = null;

    /** url connection setting */
    public static String m_stUseUrlConnection = null;

    /** flag if compressed files should be used */
    private static boolean m_bUseCompressedFiles = false;

    /** best fit operation flag */
    private static boolean m_bBestFit = false;

    /** current download id */
    private static long m_lCurrentDownloadId = -1L;

    /** flag whether formatted times are used */
    private static boolean ms_bUseFormattedTimes = false;

    /** format string for times */
    private static String ms_stTimeTodFormat = "";

    /** format string for dates */
    private static String ms_stDateFormat = "";

    /** format string for date and time */
    private static String ms_stDTFormat = "";

    /** color of select rectangle */
    private static Color m_cSelectionColor = Color.black;

    /** width of select rectangle */
    private static int m_nSelectionWidth = 2;

    /**** the different plc start parameters : end ****/
    /** list of Receipts to be written and read if necessary */
    private Vector m_vReceiptList = new Vector();

    /** receipt which could be written to or read from the PLC */
    private String m_stCurrentReceipt;

    /** flag set while the update method is running */
    private boolean m_bInUpdate = false;

    /**** the different base panels : beginning ****/
    /** current basic panel to be displayed */
    private static BasicPanel m_basicPanel = null;

    /** save element for basic panel */
    private static BasicPanel m_basicPanelSave = null;

    /**** the different base panels : end ****/
    /**** the different static parameters : beginning ****/
    /** open text field element */
    private static TypeTextField m_tTextField = null;

    /** input rectangle for automatically closing of input rectangle if clicked in other window */
    private static Rectangle m_rInputRectangle = null;

    /** number of paints in which all has to be painted again */
    private static int UPDATE_CYCLES_FOR_REPAINT_ALL = 2;

    /**** the different static parameters : end ****/
    /** text of last status line string */
    private String stLastStatusString = null;

    /** painting counter */
    private static int nCounter = 0;

    /** holds the html text property viewer */
    private MyEditorPane editorPane = null;

    /**
     * Cycle counter, how often should the primarily usage of the loading visualisation be ignored, necessary by reading
     * in load data in background thread
     */
    private int MAX_IGNORE_CYCLES = 10;

    /** flag for recursive loading of visualisations, necessary for remove operation on panel */
    private int m_nLoadingVisuCount = 0;

    /** how much update cycles should the loading flags be ignored */
    private int m_nTimesCheckLoadingVisuCount = MAX_IGNORE_CYCLES;

    /** cookie manager */
    private CookieManager _cookieMan = new CookieManager();

    /** The variable write position to write after the painting has finished */
    private String m_stVariableTapTrue;

    /** The value to write if the variable with the position m_stVariableTapTrue is registered for a write access */
    private String m_stValueTapTrue;

    /** true if inside a tap action another variable should be set to another value */
    private boolean m_bWriteSetTapTrue;

    /** the variable write position to write after the painting has finished */
    private String m_stVariableTapFalse;

    /**
     * The value to write if the variable with the position m_stVariableTapFalse is registered for a write access
     */
    private String m_stValueTapFalse;

    /** true if another variable should be set to another value */
    private boolean m_bWriteSetTapFalse;

    /**
     * Initializes the applet RenvaZa.
     * Exceptions are written to the console.
     * 
     * @return void
     */
    @Override
    public void init() {
        System.out.println("Applet initialised");
        try {
            myInit();
        } catch (Exception ex) {
            outputErrorMessage(ex, "");
        }
    }

    /**
     * Starts the applet RenvaZa.
     * 
     * @return void
     */
    @Override
    public void start() {
        System.out.println("Applet startet");

        m_olOnlineLayer.startTimer();
        m_AlarmConfig.startTimer();
        requestFocus();
    }

    /**
     * Stops the applet RenvaZa.
     * 
     * @return void
     */
    @Override
    public void stop() {
        System.out.println("Applet stopped");

        m_olOnlineLayer.stopTimer();
        m_AlarmConfig.stopTimer();
        VisualElem.getToolTip().destroy();
    }

    /**
     * Destroys the applet RenvaZa.
     * 
     * @return void
     */
    @Override
    public void destroy() {
        System.out.println("Applet destroyed");

        m_olOnlineLayer.stopTimer();
        m_AlarmConfig.stopTimer();
        VisualElem.getToolTip().destroy();
    }

    /**
     * Returns the default element. This element is necessary to get information about the bounds of the drawing area.
     * This is used for calculating the best fit operation.
     * 
     * @return VisualSimple The default element.
     */
    public VisualSimple getDefaultElem() {
        return m_visSimple;
    }

    /**
     * Returns the dimension of the applet display area.
     * 
     * @return Dimension The size of the applet.
     */
    public Dimension getDisplayDimension() {
        return getSize();
    }

    /**
     * Outputs a string i.e. a fault message to the browser status line (on the bottom of the window of the
     * Internet browser) iff. the application is an applet.
     * In the standalone case nothing is output.
     *
     * @param stOut The message to be displayed.
     *
     * @return void
     */
    public void outputOnBrowserStatusLine(String stOut) {
        if (!isStandalone) {
            stLastStatusString = stOut;
            System.out.println("showStatus " + stOut);

            getAppletContext().showStatus(stOut);
            return;
        }
    }

    /**
     * Init all options.
     * 
     * @param args the keys of the arguments of the applet
     */
    public void initArgs(String[] args) {
        if (args.length > 0) {
            m_stStartVisu = args[0];
            if (args.length > 1) {
                m_stStartOPC = args[1];
            }
            if (args.length > 2) {
                m_stUseCurrentVisu = args[2];
            }
        }
    }

    /**
     * Initializes the applet RenvaZa.
     * 
     * @throws Exception any exception that occurred during initialization
     */
    private void myInit() throws Exception {
        setSize(800, 600);
        setRenvaZaCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        URL url = null;

        // change standalone/applet behavior
        try {
            if (isStandalone) {
                url = new URL(standaloneURL);
                if (m_stStartVisu == null) {
                    m_stStartVisu = "PLC_VISU";
                }
                if (m_stUpdateTime == null) {
                    m_stUpdateTime = "200";
                }
                if (m_stStartOPC == null) {
                    m_stStartOPC = "TcOpcXmlDa.dll";
                }
                if (m_stStartPLC == null) {
                    m_stStartPLC = "PLC1";
                }
                if (m_stUseCurrentVisu == null) {
                    m_stUseCurrentVisu = "FALSE";
                }
                if (m_stUseFixSocketConnection == null) {
                    m_stUseFixSocketConnection = "FALSE";
                }
                if (m_stAutoReload == null) {
                    m_stAutoReload = "FALSE";
                }
                if (m_stForcedLoad == null) {
                    m_stForcedLoad = "";
                }
                if (m_stOtherMonitoringPort == null) {
                    m_stOtherMonitoringPort = "";
                }
                if (m_stSelection == null) {
                    m_stSelection = "";
                }
                if (m_stUseUrlConnection == null) {
                    m_stUseUrlConnection = "";
                }
            }
            else {
                /* read parameter */
                m_stStartVisu = getParameter("STARTVISU");
                if (m_stStartVisu == null) {
                    m_stStartVisu = "PLC_VISU";
                }

                m_stStartPLC = getParameter("PLC");
                if (m_stStartPLC == null) {
                    m_stStartPLC = "PLC1";
                }
                m_stStartOPC = getParameter("OPC");
                if (m_stStartOPC == null) {
                    m_stStartOPC = "TcOpcXmlDa.dll";
                }
                m_stUpdateTime = getParameter("UPDATETIME");
                if (m_stUpdateTime == null) {
                    m_stUpdateTime = "200";
                }
                m_stUseCurrentVisu = getParameter("USECURRENTVISU");
                if (m_stUseCurrentVisu == null) {
                    m_stUseCurrentVisu = "FALSE";
                }
                m_stUseFixSocketConnection = getParameter("USEFIXSOCKETCONNECTION");
                if (m_stUseFixSocketConnection == null) {
                    m_stUseFixSocketConnection = "FALSE";
                }
                m_stAutoReload = getParameter("AUTORELOAD");
                if (m_stAutoReload == null) {
                    m_stAutoReload = "FALSE";
                }
                m_stForcedLoad = getParameter("FORCEDLOAD");
                if (m_stForcedLoad == null) {
                    m_stForcedLoad = "";
                }
                m_stOtherMonitoringPort = getParameter("MONITORINGPORT");
                if (m_stOtherMonitoringPort == null) {
                    m_stOtherMonitoringPort = "";
                }
                m_stSelection = getParameter("SELECTION");
                if (m_stSelection == null) {
                    m_stSelection = "";
                }
                m_stUseUrlConnection = getParameter("USEURLCONNECTION");
                if (m_stUseUrlConnection == null) {
                    m_stUseUrlConnection = "";
                }

                String stErrorSensitivity = getParameter("ERRORSENSITIVITY");
                if (stErrorSensitivity != null) {
                    m_nErrorSensitivity = new Integer(stErrorSensitivity);
                }

                String stKeyPadInDialogs = getParameter("KEYPADINDIALOGS");
                if (stKeyPadInDialogs != null) {
                    m_bUseKeypadInDialogs = stKeyPadInDialogs.equalsIgnoreCase("true");
                }

                String stKeyboardUsageFromDialogs = getParameter("KEYBOARDUSAGEFROMDIALOGS");
                if (stKeyboardUsageFromDialogs != null) {
                    m_bUseKeyboardUsageFromDialogs = stKeyboardUsageFromDialogs.equalsIgnoreCase("true");
                }

                String stWriteAccessLock = getParameter("WRITEACCESSLOCK");
                if (stWriteAccessLock != null) {
                    m_bUseWriteAccessLock = stWriteAccessLock.equalsIgnoreCase("true");
                }

                String stDefaultEncoding = getParameter("DEFAULTENCODING");
                if (stDefaultEncoding != null) {
                    m_bUseDefaultEncoding = stDefaultEncoding.equalsIgnoreCase("true");
                }

                String stEncodingString = getParameter("ENCODINGSTRING");
                if (stEncodingString != null) {
                    m_stEncodingString = stEncodingString;
                }

                String stTooltipFont = getParameter("TOOLTIPFONT");
                if (stTooltipFont != null) {
                    m_stTooltipFont = stTooltipFont;
                }

                String stFileOpenSaveDialogFont = getParameter("FILEOPENSAVEDIALOGFONT");
                if (stFileOpenSaveDialogFont != null) {
                    m_stFileOpenSaveDialogFont = stFileOpenSaveDialogFont;
                }

                String stAlarmTableFont = getParameter("ALARMTABLEFONT");
                if (stAlarmTableFont != null) {
                    m_stAlarmTableFont = stAlarmTableFont;
                }

                String stReadStatusInterval = getParameter("PLCSTATEINTERVAL");
                if (stReadStatusInterval != null) {
                    try {
                        m_iReadStatusInterval = Integer.parseInt(stReadStatusInterval);
                    }
                    catch (Exception ex) {
                    }
                }

                String stAlarmUpdateInterval = getParameter("ALARMUPDATEBLOCKSIZE");
                if (stAlarmUpdateInterval != null) {
                    try {
                        m_iAlarmUpdateBlockSize = Integer.parseInt(stAlarmUpdateInterval);
                    }
                    catch (Exception ex) {
                    }
                }

                String stSupportTooltipsInAlarmTable = getParameter("SUPPORTTOOLTIPSINALARMTABLE");
                if (stSupportTooltipsInAlarmTable != null) {
                    m_bSupportTooltipsInAlarmTable = stSupportTooltipsInAlarmTable.equalsIgnoreCase("true");
                }

                String stUseCurrentLanguage = getParameter("USECURRENTLANGUAGE");
                if (stUseCurrentLanguage != null) {
                    m_bUseCurrentLanguage = stUseCurrentLanguage.equalsIgnoreCase("true");
                }

                String stIgnoreErrorHandling = getParameter("IGNOREERRORHANDLING");
                if (stIgnoreErrorHandling != null) {
                    try {
                        m_nIgnoreErrorHandling = Integer.parseInt(stIgnoreErrorHandling);
                    }
                    catch (Exception ex) {
                    }
                }

                m_fFrame = new Frame();
                url = getDocumentBase();
            }

            System.out.println("Version = " + SUBVERSION);
            System.out.println("STARTVISU = " + m_stStartVisu);
            System.out.println("PLC = " + m_stStartPLC);
            System.out.println("OPC = " + m_stStartOPC);
            System.out.println("UPDATETIME = " + m_stUpdateTime);
            System.out.println("USECURRENTVISU = " + m_stUseCurrentVisu);
            System.out.println("USEFIXSOCKETCONNECTION = " + m_stUseFixSocketConnection);
            System.out.println("AUTORELOAD = " + m_stAutoReload);
            System.out.println("FORCEDLOAD = " + m_stForcedLoad);
            if (m_stOtherMonitoringPort.length() > 0) {
                System.out.println("MONITORINGPORT = " + m_stOtherMonitoringPort);
            }
            if (m_stSelection.length() > 0) {
                System.out.println("SELECTION = " + m_stSelection);
            }
            if (m_stUseUrlConnection.length() > 0) {
                System.out.println("USEURLCONNECTION = " + m_stUseUrlConnection);
            }
            if (m_nErrorSensitivity > 0) {
                System.out.println("ERROR_SENSITIVITY = " + m_nErrorSensitivity);
            }
            System.out.println("KEYPADINDIALOGS = " + m_bUseKeypadInDialogs);
            System.out.println("KEYBOARDUSAGEFROMDIALOGS = " + m_bUseKeyboardUsageFromDialogs);
            if (m_bUseWriteAccessLock) {
                System.out.println("WRITEACCESSLOCK = " + m_bUseWriteAccessLock);
            }
            if (m_bUseDefaultEncoding) {
                System.out.println("DEFAULTENCODING = " + m_bUseDefaultEncoding);
            }
            if (m_stEncodingString.length() > 0) {
                System.out.println("ENCODINGSTRING = " + m_stEncodingString);
            }
            if (m_bSupportTooltipsInAlarmTable) {
                System.out.println("SUPPORTTOOLTIPSINALARMTABLE = " + m_bSupportTooltipsInAlarmTable);
            }
            System.out.println("PLCSTATEINTERVAL = " + m_iReadStatusInterval);
            System.out.println("ALARMUPDATEBLOCKSIZE = " + m_iAlarmUpdateBlockSize);

            if (m_stTooltipFont.length() > 0) {
                System.out.println("TOOLTIPFONT = " + m_stTooltipFont);
            }
            if (m_stFileOpenSaveDialogFont.length() > 0) {
                System.out.println("FILEOPENSAVEDIALOGFONT = " + m_stFileOpenSaveDialogFont);
            }
            if (m_stAlarmTableFont.length() > 0) {
                System.out.println("ALARMTABLEFONT = " + m_stAlarmTableFont);
            }
            if (m_bUseCurrentLanguage) {
                System.out.println("USECURRENTLANGUAGE = " + m_bUseCurrentLanguage);
            }
            if (m_nIgnoreErrorHandling != -1) {
                System.out.println("IGNOREERRORHANDLING = " + m_nIgnoreErrorHandling);
            }
            assignForcedLoadedVisus();
        }
        catch (Exception ex) {
            outputErrorMessage(ex, "");
        }

        m_wvInstance = this;
        setBackground(Color.white);

        // change standalone/applet behavior
        if (m_bUseKeyboardUsageFromDialogs) {
            KeyEventUtils.AddKeyEventDispatcher(this);
        }
        addMouseListener(this);
        addMouseMotionListener(this);
        addKeyListener(this);
        transferFocus();

        m_AlarmConfig = new AlarmConfig();
        m_olOnlineLayer = new OnlineLayer(this, url);
        m_olOnlineLayer.resetClientId();
        m_olOnlineLayer.appendOutputString("Version = " + VERSION + "\n");
        setLayout(new XYLayout());
        setVisible(true);
        VarLocation.clearEnumValues();
        m_nDebugLines = 0;

        if (m_stSelection.length() > 0) {
            StringTokenizer strtok = new StringTokenizer(m_stSelection, "|", false);
            m_nSelectionWidth = new Integer(strtok.nextToken()).intValue();
            int r = new Integer(strtok.nextToken()).intValue();
            int g = new Integer(strtok.nextToken()).intValue();
            int b = new Integer(strtok.nextToken()).intValue();
            m_cSelectionColor = new Color(r, g, b);
        }

        loadGeneralFiles();
        System.out.println("BESTFIT = " + m_bBestFit);
        System.out.println("COMPRESSEDFILES = " + m_bUseCompressedFiles);
        for (int i = 0; i < m_stsForcedLoadedVisus.length; i++) {
            loadVisualisation(m_stsForcedLoadedVisus[i], null, null, null, false, "");
        }

        if (m_stUseCurrentVisu.equals("FALSE")) {
            if (!loadVisualisation(m_stStartVisu, null, null, null, false, "")) {
                m_bNoStartVisu = true;
            }
        }
        else {
            Vector vCurrentVisu = new Vector();
            Enumeration myEnum = OnlineLayer.m_htSystemSymbols.elements();
            while (myEnum.hasMoreElements()) {
                VarLocation varLoc = (VarLocation) myEnum.nextElement();
                String name = varLoc.getName();
                if (name.startsWith("CurrentVisu")) {
                    vCurrentVisu.addElement(varLoc);
                }
            }
            StringBuffer stCV = new StringBuffer();
            OnlineLayer.createReadRequest(vCurrentVisu, stCV, false);
            m_olOnlineLayer.sendRequest(vCurrentVisu, stCV, 0);
        }

        if (!reLogin()) {
            m_olOnlineLayer.startTimer();
        }
        doRepaint();
    }

    /**
     * Loads all necessary general files, like the error files, the alarm configuration and the browser init files.
     */
    private void loadGeneralFiles() {
        try {
            // load error file
            boolean bLoaded = false;
            int nCount = m_nErrorSensitivity;
            bLoaded = m_olOnlineLayer.uploadErrorFile();
            while (!bLoaded && nCount > 0) {
                bLoaded = m_olOnlineLayer.uploadErrorFile();
                nCount--;
            }

            // load ini file
            bLoaded = false;
            nCount = m_nErrorSensitivity;
            bLoaded = m_olOnlineLayer.uploadIniFile(nCount == 0);
            while (!bLoaded && nCount > 0) {
                bLoaded = m_olOnlineLayer.uploadIniFile(nCount == 1);
                nCount--;
            }

            // load alarm configuration
            bLoaded = false;
            nCount = m_nErrorSensitivity;
            bLoaded = m_olOnlineLayer.uploadAlarmConfiguration(nCount == 0);
            while (!bLoaded && nCount > 0) {
                bLoaded = m_olOnlineLayer.uploadAlarmConfiguration(nCount == 1);
                nCount--;
            }
        }
        catch (Exception ex) {
            outputErrorMessage(ex, "");
        }
    }

    /**
     * Sets the url of the standalone application.
     * 
     * @param url the url to be set.
     */
    public void SetStandaloneUrl(String url) {
        standaloneURL = url;
    }

    /**
     * Reloads the complete application.
     */
    public void reload() {
        m_AlarmConfig = new AlarmConfig();
        m_vReceiptList.clear();

        VarLocation.clearEnumValues();

        loadGeneralFiles();
        for (int i = 0; i < m_stsForcedLoadedVisus.length; i++) {
            loadVisualisation(m_stsForcedLoadedVisus[i], null, null, null, false, "");
        }

        if (!loadVisualisation(m_stStartVisu, null, null, null, false, "")) {
            m_bNoStartVisu = true;
        }

        m_olOnlineLayer.startTimer();
        m_AlarmConfig.startTimer();
        doRepaint();
    }

    /**
     * Returns the color of the select rectangle.
     * 
     * @return Color The color to use. 
     */
    public static Color GetSelectionColor() {
        return m_cSelectionColor;
    }

    /**
     * Returns the line's width of the select rectangle.
     * 
     * @return int The width to use.
     */
    public static int GetSelectionWidth() {
        return m_nSelectionWidth;
    }

    /**
     * @return Use compressed files or not
     */
    public boolean UseCompressedFiles() {
        return m_bUseCompressedFiles;
    }

    /**
     * @return use write access lock 
     */
    public boolean UseWriteAccessLock() {
        return m_bUseWriteAccessLock;
    }

    /**
     * @return Use default encoding or not
     */
    public boolean UseDefaultEncoding() {
        return m_bUseDefaultEncoding;
    }

    /**
     * @return the encoding string to use if the default encoding flag is true
     */
    public String GetEncodingString() {
        return m_stEncodingString;
    }

    /**
     * @return the font name to use in tooltips
     */
    public String GetTooltipFont() {
        return m_stTooltipFont;
    }

    /**
     * @return the font name to use in file open save dialogs
     */
    public String GetFileOpenSaveDialogFont() {
        return m_stFileOpenSaveDialogFont;
    }

    /**
     * @return the font name to use in alarm table
     */
    public String GetAlarmTableFont() {
        return m_stAlarmTableFont;
    }

    /**
     * @return whether to use keypad input or not
     */
    public boolean UseKeypadInDialogs() {
        return m_bUseKeypadInDialogs;
    }

    /**
     * @return the read status interval in ms
     */
    public int GetReadStatusInterval() {
        return m_iReadStatusInterval;
    }

    /**
     * @return the alarm update block size in alarm table
     */
    public int GetAlarmUpdateBlockSize() {
        return m_iAlarmUpdateBlockSize;
    }

    /**
     * @return whether to support a tooltip feature in alarm table or not
     */
    public boolean GetSupportTooltipsInAlarmTable() {
        return m_bSupportTooltipsInAlarmTable;
    }

    /**
     * @return whether to use the local workstation language
     */
    public boolean GetUseCurrentLanguage() {
        return m_bUseCurrentLanguage;
    }

    /**
     * @return the ignore error handling value
     */
    public int GetIgnoreErrorHandling() {
        return m_nIgnoreErrorHandling;
    }

    /**
     * Returns the id of the current download.
     * 
     * @return The download id.
     */
    public long GetCurrentDownloadId() {
        return m_lCurrentDownloadId;
    }

    /**
     * Sets the current Download Id to the parameter id.
     * 
     * @param lId The new Download Id.
     */
    public void SetCurrentDownloadId(long lId) {
        m_lCurrentDownloadId = lId;
    }

    /**
     * Sets whether to use the best-fit feature or not.
     * 
     * @param b whether to use the best-fit feature or not. 
     */
    public void setBestFit(boolean b) {
        m_bBestFit = b;
        if (m_bBestFit) {
            m_visSimple = new VisualSimple(null);
        }
    }

    public void setCompression(boolean b) {
        m_bUseCompressedFiles = b;
    }

    /**
     * Sets whether formatted times are used.
     *
     * @param b true if formatted times should be used.
     *
     * @return void
     */
    public static void setUseTimeFormat(boolean b) {
        ms_bUseFormattedTimes = b;
    }

    /**
     * Returns whether formatted times are used.
     *
     * @return boolean: true if formatted times are used.
     */
    public static boolean getUseTimeFormat() {
        return ms_bUseFormattedTimes;
    }

    /**
     * Sets previous defined type of format as string.
     *
     * @param stFormat The string representation to define the format.
     *
     * @return void
     */
    public static void setTimeFormat(String stFormat) {
        ms_stTimeTodFormat = stFormat;
    }

    /**
     * Returns current configured time format.
     *
     * @return String: The string representation to define the format.
     */
    public static String getTimeFormat() {
        return ms_stTimeTodFormat;
    }

    /**
     * Sets previous defined type of date format as string.
     *
     * @param stFormat The string representation to define the format.
     *
     * @return void
     */
    public static void setDateFormat(String stFormat) {
        ms_stDateFormat = stFormat;
    }

    /**
     * Returns current configured date format.
     *
     * @return String: The string representation to define the format.
     */
    public static String getDateFormat() {
        return ms_stDateFormat;
    }

    /**
     * Sets previous defined type of date and time format as string.
     *
     * @param stFormat The string representation to define the format.
     *
     * @return void
     */
    public static void setDTFormat(String stFormat) {
        ms_stDTFormat = stFormat;
    }

    /**
     * Returns current configured date and time format.
     *
     * @return String: The string representation to define the format.
     */
    public static String getDTFormat() {
        return ms_stDTFormat;
    }

    /**
     * Returns current error sensitivity constant.
     * 
     * @return the error sensitivity.
     */
    public static int GetErrorSensitivity() {
        return m_nErrorSensitivity;
    }

    /**
     * Re-login.
     *
     * @return boolean: true if successfull, false otherwise.
     */
    private boolean reLogin() {
        if (m_vl.hasLoginElement()) {
            ms_bLogin = true;
            setFlag(REQUEST_GET_USERNAME);
            return true;
        }
        return false;
    }

    /**
     * Sets the cookie.
     *
     * @param st new cookie string.
     *
     * @return void
     */
    public void setCookie(String st) {
        m_stCookie = st;
        setFlag(REQUEST_STORE_COOKIE);
    }

    /**
     * Returns the pending cookie database interaction.
     *
     * @return String: "write", "read" or an empty string.
     */
    public String databaseCookieInteraction() {
        if (_cookieMan.IsModified()) {
            _cookieMan.ResetModified();
            return "write";
        }
        if (_cookieMan.IsToInitialize()) {
            return "read";
        }

        return "";
    }

    /**
     * Get cookie database string.
     *
     * @return String The cookie database string.
     */
    public String databaseCookieGetValue() {
        return _cookieMan.GetCookieDatabase();
    }

    /**
     * Sets cookie database string.
     *
     * @param stValue The cookie database string to set.
     *
     * @return void
     */
    public void databaseCookieSetValue(String stValue) {
        _cookieMan.ReadCookieDatabase(stValue);
    }

    /**
     * Returns the cookie manager.
     *
     * @return CookieManager The instance of CookieManager.
     */
    public CookieManager GetCookieManager() {
        return _cookieMan;
    }

    /**
     * Reads Java cookie.
     *
     * @return String: the Java cookie as string.
     */
    public String java_to_javascript() {
        if (m_stCookie != null && m_stCookie.length() > 0) {
            return m_stCookie;
        }
        return "";
    }

    /**
     * Reads java Script cookie.
     *
     * @param input The cookie string as input.
     *
     * @return void
     */
    public void javascript_to_java(String input) {
        if (input == null) {
            return;
        }

        switch (m_nLastFlag) {
            case REQUEST_LOAD_COOKIE:
                StringTokenizer stTok = new StringTokenizer(input, "@", false);
                if (stTok.nextToken().toLowerCase().equals(m_stUserName.toLowerCase())) {
                    OnlineLayer.writeSystemValue("CurrentUsername", m_stUserName);
                    OnlineLayer.writeSystemValue("CurrentUserID", stTok.nextToken());
                    OnlineLayer.writeSystemValue("CurrentUserLevel", stTok.nextToken());
                    getOnlineLayer().setClientUserLevel(true);
                    loadVisualisation(stTok.nextToken(), null, null, null, false, "");
                }

                setFlag(REQUEST_END_LOGIN);
                break;
            case REQUEST_GET_USERNAME:
                m_stUserName = input;
                OnlineLayer.writeSystemValue("CurrentUsername", m_stUserName);
                setFlag(REQUEST_LOAD_COOKIE);
                break;
        }
    }

    /**
     * Get current user name.
     *
     * @return String: The name of the current user.
     */
    public static String getUserName() {
        return m_stUserName;
    }

    /**
     * Sets new flag string.
     *
     * @param flag The flag to set.
     *
     * @return void
     */
    public void setFlag(int flag) {
        m_nFlag = flag;
    }

    /**
     * Reads flag string which is responsible for executing only a specific function.
     *
     * @return String: The flag.
     */
    public synchronized String getFlag() {
        if (!m_bJScriptEnabled) {
            m_bJScriptEnabled = true;
        }
        String s = new String();
        if (m_nFlag == REQUEST_STORE_COOKIE) {
            s = "STORE_COOKIE";
        }
        else if (m_nFlag == REQUEST_LOAD_COOKIE) {
            s = "LOAD_COOKIE";
        }
        else if (m_nFlag == REQUEST_GET_USERNAME) {
            s = "GET_USERNAME";
        }
        else if (m_nFlag == REQUEST_END_LOGIN) {
            s = "END_LOGIN";
        }
        else {
            s = "NO_ACTION";
        }
        m_nLastFlag = m_nFlag;
        m_nFlag = NO_ACTION;
        return s;
    }

    /**
     * Loads a visualisation.
     * 
     * @param stVisu the name of the visualisation to be loaded.
     * @param htPlaceholders Hash map contains all key , value pair of the placeholders.
     * @param htSymbolsZoom Hash map contains all symbols zooming values.
     * @param store the instance of VisualListStore, normally the current instance of the RenvaZa.
     * @param bConnectTo true if it is a connect to operation, false otherwise.
     * @param stPlc the new PLC to connect to.
     * 
     * @return boolean true if loading of visualisation was successful, false otherwise.
     */
    public boolean loadVisualisation(String stVisu, Hashtable htPlaceholders, Hashtable htSymbolsZoom,
            VisualListStore store, boolean bConnectTo, String stPlc) {
        boolean bResult = false;
        if (stVisu == null || stVisu.length() == 0) {
            return false;
        }
        m_nLoadingVisuCount++;
        m_nTimesCheckLoadingVisuCount = MAX_IGNORE_CYCLES;
        try {
            boolean bLoaded = false;
            int nCount = m_nErrorSensitivity;
            bLoaded = m_olOnlineLayer.uploadVisualisation(stVisu, htPlaceholders, htSymbolsZoom,
                    (store != null ? store : this), bConnectTo, stPlc, (nCount == 0));

            while (!bLoaded && nCount > 0) {
                Thread.sleep(200);
                bLoaded = m_olOnlineLayer.uploadVisualisation(stVisu, htPlaceholders, htSymbolsZoom,
                        (store != null ? store : this), bConnectTo, stPlc, (nCount == 1));
                nCount--;
            }
            bResult = bLoaded;
        }
        catch (Exception ex) {
            System.out.println(ex);
            System.out.println("Visualisation " + stVisu + " could not be loaded." + ex);
        }

        // counted down before the repaint is asked for: update() skips drawing while a load is
        // counted, and after a load on another thread than the AWT's (the page's
        // javascript_to_java) nothing would ask again
        m_nLoadingVisuCount--;
        if ((store instanceof RenvaZa) || (store == null)) {
            doRepaintAll();
        }
        return bResult;
    }

    /**
     * Paints the applet components.
     * 
     * @param g the Graphics context to use.
     * 
     * @return void
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);

        doRepaintAll();
    }

    /**
     * Returns the surrounding rectangle of the array of given rectangles plus the additional rectangle.
     * 
     * @param v the array of rectangles.
     * @param r the additional rectangle.
     * 
     * @return Rectangle the surrounding rectangle.
     */
    public Rectangle GetSurroundRect(Vector v, Rectangle r) {

        Rectangle rResult = r;
        for (int i = 0; i < v.size(); i++) {
            rResult = rResult.union((Rectangle) v.elementAt(i));
        }
        return rResult;
    }

    public String stLastException = "";

    /**
     * Represents the main loop.
     * 
     * @param g The gui object parameter passed to the paint function.
     * 
     * @return void
     */
    @Override
    synchronized public void update(Graphics g) {
        m_bInUpdate = true;

        long ulStart = System.currentTimeMillis();
        m_vUpdateRects.removeAllElements();
        if (m_bFirstUpdate) {
            requestFocus();
            m_bFirstUpdate = false;
        }

        if (m_nLoadingVisuCount > 0) {
            if (m_nTimesCheckLoadingVisuCount > 0) {
                m_nTimesCheckLoadingVisuCount--;
                return;
            }
            else {
                m_nLoadingVisuCount = 0;
                m_nTimesCheckLoadingVisuCount = MAX_IGNORE_CYCLES;
            }
        }
        else {
            m_nTimesCheckLoadingVisuCount = MAX_IGNORE_CYCLES;
        }

        // if status line is not empty print it out on the browser status line
        if (stLastStatusString != null && stLastStatusString.length() > 0) {
            outputOnBrowserStatusLine(stLastStatusString);
            stLastStatusString = null;
        }

        try {
            // (re)create the off screen buffer if missing or resized
            if (offScreenBuffer == null || (offScreenBuffer.getWidth(this) != getSize().width
                    || offScreenBuffer.getHeight(this) != getSize().height)) {
                offScreenBuffer = createImage(getSize().width, getSize().height);
            }

            Graphics gr = offScreenBuffer.getGraphics();
            if (gr == null) {
                gr = g;
            }
            gr.setColor(s_cWhite);
            gr.fillRect(0, 0, getSize().width, getSize().height);
            // check if connected and animation running
            if (!animation && !m_bNoStartVisu) {
                // we should draw background of renvaza tree
                if (background != null) {
                    if (!m_vl.isBackgroundBitmapLoaded()) {
                        m_bUpdateAll = true;
                    }

                    gr.drawImage(background, 0, 0, this);
                }

                if (m_olOnlineLayer.isFirstTimeMonitored()) {
                    VisualElem.clearPushPopOffset();

                    // best fit and base element
                    if (m_bBestFit) {
                        Rectangle vlRect = m_vl.getBounds();
                        Dimension dim = getDisplayDimension();
                        m_visSimple.pushTrans(vlRect.width, vlRect.height, 0, 0, dim.width, dim.height, false);
                    }

                    if (m_bUpdateAll) {
                        // computes the surround rectangle of all updated rectangles plus current rectangle
                        Rectangle rAll = GetSurroundRect(m_vUpdateRects,
                                new Rectangle(0, 0, getSize().width, getSize().height));

                        m_vUpdateRects.removeAllElements();
                        m_vl.resetUpdateFlags();
                        m_vUpdateRects.addElement(rAll);
                    }
                    else {
                        // only update if there are update elements
                        m_vl.getUpdateRects(m_vUpdateRects);
                    }

                    boolean bOut = false;
                    if (m_rLastTooltipRect != null && m_rLastTooltipRect.width > 0) {
                        m_vUpdateRects.addElement(m_rLastTooltipRect);
                        m_rLastTooltipRect = null;
                    }
                    // if too much updated rectangles just update all
                    if (m_vUpdateRects.size() > 20) {
                        m_vUpdateRects.removeAllElements();
                        m_vUpdateRects.addElement(new Rectangle(0, 0, getSize().width, getSize().height));
                    }

                    VisualElem.clearPushPopOffset();
                    // best fit and base element
                    if (m_bBestFit) {
                        Rectangle vlRect = m_vl.getBounds();
                        Dimension dim = getDisplayDimension();
                        m_visSimple.pushTrans(vlRect.width, vlRect.height, 0, 0, dim.width, dim.height, false);
                    }

                    // paint all elements of RenvaZa visualisation
                    Enumeration el = m_vl.elements();

                    while (el.hasMoreElements()) {
                        VisualElem ve = (VisualElem) el.nextElement();
                        ve.paint(gr, m_olOnlineLayer, null, m_vUpdateRects);

                        // if last element :
                        // (1) paintSelection in case of a selected element
                        // (2) paint tooltips only for last painted element
                        if (!el.hasMoreElements()) {
                            // (1) paint selection in case of one selected item
                            int nSel = m_vl.getSingleSelection();
                            if (nSel >= 0) {
                                m_vl.getVisualElem(nSel).paintSelection(gr, m_olOnlineLayer);
                            }

                            if (VisualElem.getToolTip() != null) {
                                VisualElem.getToolTip().paint(gr, m_olOnlineLayer);
                                m_rLastTooltipRect = new Rectangle(ToolTip.getTooltipRect());
                                // register the tooltip rectangle for update
                                if (m_rLastTooltipRect.width != 0 && m_rLastTooltipRect.height != 0) {
                                    m_vUpdateRects.addElement(m_rLastTooltipRect);
                                }

                            }

                        }
                    }

                    if (!m_bUpdateAll) {
                        // draws the image only for the update regions
                        for (int i = 0; i < m_vUpdateRects.size(); i++) {
                            Rectangle r = (Rectangle) m_vUpdateRects.elementAt(i);
                            g.setClip(r.x, r.y, r.width, r.height);
                            g.drawImage(offScreenBuffer, 0, 0, this);
                        }
                        g.setClip(0, 0, 2000, 2000);
                    }
                    else {
                        // draws the complete image
                        g.drawImage(offScreenBuffer, 0, 0, this);
                    }

                    // write the values registered by the tap actions
                    if (m_bWriteSetTapTrue) {
                        getOnlineLayer().writeValue(m_stVariableTapTrue, m_stValueTapTrue);
                        m_bWriteSetTapTrue = false;
                    }

                    if (m_bWriteSetTapFalse) {
                        getOnlineLayer().writeValue(m_stVariableTapFalse, m_stValueTapFalse);
                        m_bWriteSetTapFalse = false;
                    }

                    VisualElem.clearPushPopOffset();
                    if (m_nTimes == 0) {
                        m_bUpdateAll = false;
                    }
                    else {
                        m_nTimes--;
                    }
                }
            }
            else {
                gr.setColor(Color.lightGray);
                gr.drawRect(50, 50, 400, 300);

                if (background != null) {
                    gr.drawImage(background, 55, 55, 380, 250, this);
                }

                gr.setFont(new Font("Arial", Font.PLAIN, 24));

                if (m_bNoStartVisu) {
                    gr.drawString("The visualization " + m_stStartVisu, 55, 290);
                    gr.drawString("could not be loaded ...", 55, 320);
                }
                else {
                    gr.drawString("Loading visualisation ...", 55, 320);
                }
                g.drawImage(offScreenBuffer, 0, 0, this);
            }
        }
        catch (Exception ex) {
            if (!isStandalone) {
                showStatus(ex.getMessage());
            }
            else {
                outputErrorMessage(ex, "");
            }
        }

        if (m_olOnlineLayer.GetOutputPaintTime()) {
            m_olOnlineLayer.configAppendText("painting time needed time : " + (System.currentTimeMillis() - ulStart));
        }
        if (m_olOnlineLayer.isLoadingVisualization()) {
            m_olOnlineLayer.resetLoadingVisualization();
        }

        m_bInUpdate = false;
    }

    /**
     * Semaphore if update routine currently inside update method.
     *
     * @return boolean: true if in update method, false otherwise.
     */
    public boolean isInUpdate() {
        return m_bInUpdate;
    }

    /**
     * Returns the last up time as string.
     *
     * @return String: "Up " followed by the last up time.
     */
    public static String getLastUpTime() {
        return "Up " + lLastUpTime;
    }

    /**
     * Call back function for monitoring data change which forces a repaint.
     * 
     * @return void
     */
    public void onMonitoringDataChange() {
        doRepaint();
    }

    // MouseListener interface:

    /**
     * Call back implementation of mouse pressed event.
     * 
     * @param e the event to be processed.
     * 
     * @return void
     */
    public void mousePressed(MouseEvent e) {
        requestFocus();
        handleMouseOnline(PRESSED, e.getX(), e.getY());
    }

    /**
     * Call back implementation of mouse released event.
     * 
     * @param e the event to be processed.
     * 
     * @return void
     */
    public void mouseReleased(MouseEvent e) {
        handleMouseOnline(RELEASED, e.getX(), e.getY());
    }

    /**
     * Call back implementation of mouse clicked event.
     * 
     * @param e the event to be processed.
     * 
     * @return void
     */
    public void mouseClicked(MouseEvent e) {
        handleMouseOnline(CLICKED, e.getX(), e.getY());
    }

    /**
     * The online mouse handling function which is responsible for handling of the mouse event and for the actions which
     * should be done on such an event.
     * 
     * @param iMessage mouse event.
     * @param x the x-position of the mouse event.
     * @param y the y-position of the mouse event.
     * 
     * @return void
     */
    public void handleMouseOnline(int iMessage, int x, int y) {
        try {
            if (m_olOnlineLayer.isLoadingVisualization()) {
                return;
            }
            Point p = new Point(x, y);

            // best fit and base element
            if (m_bBestFit) {
                VisualElem.clearInputPushPopOffset();
                Rectangle vlRect = m_vl.getBounds();

                Dimension dim = getDisplayDimension();
                Point p1 = m_visSimple.scale(new Point(x, y), true);
                m_visSimple.pushTrans(vlRect.width, vlRect.height, 0, 0, dim.width, dim.height, true);
                p = m_visSimple.unscale(p1, true);
            }

            if (!m_bDisableInput) {
                m_olOnlineLayer.setMonitoring(false);

                m_vl.handleMouseOnline(this, iMessage, p.x, p.y, null);

                doRepaint();
                m_olOnlineLayer.setMonitoring(true);
            }
            else {
                // if an input text field is opened and is focused, try to close it with mouse click
                if (m_tTextField != null) {
                    // the rectangle around editbox must be touched
                    if (m_rInputRectangle != null && iMessage == PRESSED) {
                        if (!m_rInputRectangle.contains(p.x, p.y)) {
                            m_tTextField.close();
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            m_olOnlineLayer.setMonitoring(true);
        }
    }

    /**
     * Call back implementation of mouse entered event.
     * 
     * @param e the event to be processed.
     * 
     * @return void
     */
    public void mouseEntered(MouseEvent e) {
    }

    /**
     * Call back implementation of mouse exited event.
     * 
     * @param e the event to be processed.
     * 
     * @return void
     */
    public void mouseExited(MouseEvent e) {
    }

    // MouseMotionListener interface:

    /**
     * Call back implementation of mouse dragged event.
     * 
     * @param e the event to be processed.
     * 
     * @return void
     */
    public void mouseDragged(MouseEvent e) {
        try {
            if (m_olOnlineLayer.isLoadingVisualization()) {
                return;
            }
            if (!m_bDisableInput) {
                m_olOnlineLayer.setMonitoring(false);

                Point p = new Point(e.getX(), e.getY());

                // best fit and base element
                if (m_bBestFit) {
                    VisualElem.clearInputPushPopOffset();
                    Rectangle vlRect = m_vl.getBounds();

                    Dimension dim = getDisplayDimension();
                    Point p1 = m_visSimple.scale(new Point(e.getX(), e.getY()), true);
                    m_visSimple.pushTrans(vlRect.width, vlRect.height, 0, 0, dim.width, dim.height, true);
                    p = m_visSimple.unscale(p1, true);
                }

                Enumeration el = m_vl.elements();
                while (el.hasMoreElements()) {
                    VisualElem ve = (VisualElem) el.nextElement();
                    if (ve.isDragged(p.x, p.y, this)) {
                        ve.invalidate();
                    }
                }
                m_olOnlineLayer.setMonitoring(true);
            }
        }
        catch (Exception ex) {
            m_olOnlineLayer.setMonitoring(true);
        }
    }

    /**
     * Call back implementation of mouse moved event.
     * 
     * @param e the event to be processed.
     * 
     * @return void
     */
    public void mouseMoved(MouseEvent e) {

        try {
            if (m_olOnlineLayer.isLoadingVisualization()) {
                return;
            }
            if (!m_bDisableInput) {
                m_olOnlineLayer.setMonitoring(false);
                VisualElem.clearInputPushPopOffset();
                Point p = new Point(e.getX(), e.getY());

                // best fit and base element
                if (m_bBestFit) {
                    Rectangle vlRect = m_vl.getBounds();

                    Dimension dim = getDisplayDimension();
                    Point p1 = m_visSimple.scale(new Point(e.getX(), e.getY()), true);
                    m_visSimple.pushTrans(vlRect.width, vlRect.height, 0, 0, dim.width, dim.height, true);
                    p = m_visSimple.unscale(p1, true);
                }

                boolean bElemFound = false;

                Enumeration el = m_vl.elements();
                while (el.hasMoreElements()) {
                    VisualElem ve = (VisualElem) el.nextElement();
                    if (ve.isMoved(p.x, p.y, e.getX(), e.getY(), this)) {
                        setRenvaZaCursor(ve.getCursor());
                        bElemFound = true;
                    }
                }
                if (!bElemFound) {
                    setRenvaZaCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
                m_olOnlineLayer.setMonitoring(true);
            }
        }
        catch (Exception ex) {
            m_olOnlineLayer.setMonitoring(true);
        }
    }

    /**
     * Selects the next available input element of the current wirtual list.
     *
     * @param bBackward true if the former following element inside virtual list should be selected, feasle otherwise.
     *
     * @return void
     */
    public void selectNextElement(boolean bBackward) {
        if (m_vl.size() == 0) {
            return;
        }
        int nSel = m_vl.getSingleSelection();
        int nNewSel = 0;
        nNewSel = m_vl.selectNextElement(nSel, bBackward);

        if (nSel > -1) {
            m_vl.getVisualElem(nSel).invalidate();
        }
        if (nNewSel > -1) {
            m_vl.getVisualElem(nNewSel).invalidate();
        }
        doRepaint();
    }

    /**
     * Call back for special event handling of the RenvaZa.
     * 
     * @param e the event which is the reason of this function call.
     * 
     * @return void
     */
    public void doKeyEventAction(KeyEvent e) {
        // normal key event OR keyboard usage between open dialogs is allowed
        if (m_bOutputKeyEvents) {
            m_olOnlineLayer
                    .appendOutputString("Key Action Key: " + e.getKeyCode() + " Mod: " + e.getModifiers() + " ID: "
                            + e.getID());
        }
        if (m_basicPanel != null || m_tTextField != null) {
            if (e.getID() == KeyEvent.KEY_PRESSED) {
                if (m_bOutputKeyEvents) {
                    m_olOnlineLayer.appendOutputString(
                            "Key pressed Action Key: " + e.getKeyCode() + " Mod: " + e.getModifiers());
                }
                m_vl.doKeyAction(this, e.getKeyCode(), e.getModifiers(), true);
            }
            else if (e.getID() == KeyEvent.KEY_RELEASED) {
                if (m_bOutputKeyEvents) {
                    m_olOnlineLayer.appendOutputString(
                            "Key released Action Key: " + e.getKeyCode() + " Mod: " + e.getModifiers());
                }
                m_vl.doKeyAction(this, e.getKeyCode(), e.getModifiers(), false);
            }
        }
    }

    /**
     * Call back implementation of key pressed event.
     * 
     * @param e the event to be processed.
     *
     * @return void
     */
    public void keyPressed(KeyEvent e) {
        try {
            if (m_bOutputKeyEvents) {
                m_olOnlineLayer.appendOutputString("Key pressed Key: " + e.getKeyCode() + " Mod: " + e.getModifiers());
            }
            if (m_olOnlineLayer.isLoadingVisualization()) {
                return;
            }
            m_olOnlineLayer.setMonitoring(false);
            m_vl.redirectKeyEvent(e, PRESSED);
            {
                if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_ENTER) {
                    selectNextElement(e.getModifiers() == KeyEvent.SHIFT_MASK);
                }
                else if (e.getKeyCode() == KeyEvent.VK_UP) {
                    selectNextElement(true);
                }
            }
            boolean bKeyHandled = false;
            if (!m_bDisableInput) {
                bKeyHandled = m_vl.doKeyAction(this, e.getKeyCode(), e.getModifiers(), true);
            }
            if (!bKeyHandled) {
                int nSel = m_vl.getSingleSelection();
                if (nSel >= 0) {
                    if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                        m_vl.getVisualElem(nSel).handleKeyboardActivateClick(false, null);
                    }
                    // typing element: forward character keys as direct input
                    else if (m_vl.getVisualElem(nSel).getInputType() == VisualElem.IT_TEXT && e.getKeyCode() < KeyEvent.VK_F13
                            && e.getKeyCode() != KeyEvent.VK_KP_LEFT && e.getKeyCode() != KeyEvent.VK_KP_RIGHT
                            && e.getKeyCode() != KeyEvent.VK_KP_UP && e.getKeyCode() != KeyEvent.VK_KP_DOWN
                            && e.getKeyCode() != KeyEvent.VK_HELP && e.getKeyCode() != KeyEvent.VK_ACCEPT
                            && e.getKeyCode() != KeyEvent.VK_CANCEL && e.getKeyCode() != KeyEvent.VK_CLEAR
                            && e.getKeyCode() != KeyEvent.VK_PAUSE && e.getKeyCode() != KeyEvent.VK_PRINTSCREEN
                            && e.getKeyCode() != KeyEvent.VK_NUM_LOCK && e.getKeyCode() != KeyEvent.VK_SCROLL_LOCK
                            && e.getKeyCode() != KeyEvent.VK_LEFT && e.getKeyCode() != KeyEvent.VK_RIGHT
                            && e.getKeyCode() != KeyEvent.VK_UP && e.getKeyCode() != KeyEvent.VK_DOWN
                            && e.getKeyCode() != KeyEvent.VK_ENTER
                            && e.getKeyCode() != KeyEvent.VK_SHIFT && e.getKeyCode() != KeyEvent.VK_CONTROL
                            && e.getKeyCode() != KeyEvent.VK_ALT && e.getKeyCode() != KeyEvent.VK_ALT_GRAPH
                            && e.getKeyCode() != KeyEvent.VK_INSERT && e.getKeyCode() != KeyEvent.VK_DELETE
                            && e.getModifiers() != KeyEvent.CTRL_MASK
                            && (e.getKeyCode() < KeyEvent.VK_F1 || e.getKeyCode() > KeyEvent.VK_F12)
                            && e.getKeyCode() != KeyEvent.VK_ESCAPE
                            && (e.getKeyCode() < KeyEvent.VK_PAGE_UP || e.getKeyCode() > KeyEvent.VK_HOME)
                            && m_vl.hasSymplifiedUserInput()) {
                        m_vl.getVisualElem(nSel).handleMouseOnline(this, PRESSED, -1, -1, e.getKeyChar() + "");
                    }
                }
            }
            m_olOnlineLayer.setMonitoring(true);
        }
        catch (Exception ex) {
            m_olOnlineLayer.setMonitoring(true);
        }
    }

    /**
     * Call back implementation of key released event.
     * 
     * @param e the event to be processed.
     * 
     * @return void
     */
    public void keyReleased(KeyEvent e) {
        try {
            if (m_bOutputKeyEvents) {
                m_olOnlineLayer.appendOutputString("Key released Key: " + e.getKeyCode() + " Mod: " + e.getModifiers());
            }
            if (m_olOnlineLayer.isLoadingVisualization()) {
                return;
            }
            m_olOnlineLayer.setMonitoring(false);
            m_vl.redirectKeyEvent(e, RELEASED);

            boolean bKeyHandled = false;
            if (!m_bDisableInput) {
                if (e.getModifiers() == KeyEvent.SHIFT_MASK && e.getKeyCode() == KeyEvent.VK_SPACE) {
                    m_olOnlineLayer.openConfig();
                }
                bKeyHandled = m_vl.doKeyAction(this, e.getKeyCode(), e.getModifiers(), false);
            }
            if (!bKeyHandled && e.getKeyCode() == KeyEvent.VK_SPACE) {
                int nSel = m_vl.getSingleSelection();
                if (nSel >= 0) {
                    m_vl.getVisualElem(nSel).handleKeyboardActivateClick(true, null);
                }
            }
            m_olOnlineLayer.setMonitoring(true);
        }
        catch (Exception ex) {
            m_olOnlineLayer.setMonitoring(true);
        }

    }

    /**
     * Call back implementation of key typed event.
     * 
     * @param e the event to be processed.
     * 
     * @return void
     */
    public void keyTyped(KeyEvent e) {
        try {
            m_vl.redirectKeyEvent(e, TYPED);
        }
        catch (Exception ex) {
            m_olOnlineLayer.setMonitoring(true);
        }
    }

    /**
     * Returns an instance of the web visu object.
     * 
     * @return RenvaZa the singleton instance of RenvaZa.
     */
    public static RenvaZa getInstance() {
        return m_wvInstance;
    }

    /**
     * Returns the online layer of the renvaza
     * @return OnlineLayer The Singleton Instance of OnlineLayer.
     */
    public static OnlineLayer getOnlineLayer() {
        return m_olOnlineLayer;
    }

    /**
     * Sets the disable input flag.
     * 
     * @param b new disable input flag.
     * 
     * @return void 
     */
    public void setDisableInput(boolean b) {
        m_bDisableInput = b;
    }

    /**
     * Sets a new visualisation object to the windows applet.
     * 
     * @param vl new visualisation object.
     * 
     * @return void 
     */
    public void setVisualList(VisualList vl) {
        m_vl = vl;
        m_vl.setOwner(this);
        background = m_vl.getBitMap();

        if (m_vl.hasSymplifiedUserInput() && m_vl.getSingleSelection() < 0) {
            // if no element is currently selected
            selectNextElement(false);
        }
    }

    /**
     * Returns the current visualisation object.
     * 
     * @return VisualList current visualisation object.
     */
    public VisualList getVisualList() {
        return m_vl;
    }

    /**
     * Returns the current alarm configuration object.
     * 
     * @return AlarmConfig current alarm configuration.
     */
    public static AlarmConfig getAlarmConfig() {
        return m_AlarmConfig;
    }

    /**
     * Draws the bitmap in its own size at the upper left corner.
     * 
     * @param g The gui object parameter passed to the paint function.
     * @param	bitmap		Background picture which should be drawn.
     * 
     */
    public void drawImage(Graphics g, Image bitmap) {

        if (bitmap != null) {
            int bitmapwidth = bitmap.getWidth(this);
            int bitmapheight = bitmap.getHeight(this);
            g.drawImage(bitmap, 0, 0, bitmapwidth, bitmapheight, this);
        }

    }

    /**
     * Sets the current animation state.
     * 
     * @param b new animation state.
     * 
     * @return void 
     */
    public void setAnimation(boolean b) {
        animation = b;
        if (b) {
            if (isStandalone) {
                background = m_olOnlineLayer.getBitmap("3s_small.bmp");
            }
            else {
                background = m_olOnlineLayer.getBitmap("Circles.gif");
            }
        }
        else {
            background = m_vl.getBitMap();
        }

        doRepaint();
    }

    /**
     * Sets the current frame.
     * 
     * @param f new current frame.
     * 
     * @return void 
     */
    public static void setFrame(Frame f) {
        m_fFrame = f;
    }

    /**
     * Call back implementation of window activated event.
     * 
     * @param e the event to be processed.
     * 
     * @return void
     */
    public void windowActivated(WindowEvent e) {
        m_bUpdateAll = true;
        m_nTimes = UPDATE_CYCLES_FOR_REPAINT_ALL;
    }

    /**
     * Call back implementation of window closed event.
     * 
     * @param e the event to be processed.
     * 
     * @return void
     */
    public void windowClosed(WindowEvent e) {
        System.exit(0);
    }

    /**
     * Call back implementation of window closing event.
     * 
     * @param e the event to be processed.
     * 
     * @return void
     */
    public void windowClosing(WindowEvent e) {
        System.exit(0);
    }

    /**
     * Call back implementation of window deactivated event.
     * 
     * @param e the event to be processed.
     * 
     * @return void
     */
    public void windowDeactivated(WindowEvent e) {
        m_bUpdateAll = true;
        m_nTimes = UPDATE_CYCLES_FOR_REPAINT_ALL;
    }

    /**
     * Call back implementation of window deiconified event.
     * 
     * @param e the event to be processed.
     * 
     * @return void
     */
    public void windowDeiconified(WindowEvent e) {
        m_bUpdateAll = true;
        m_nTimes = UPDATE_CYCLES_FOR_REPAINT_ALL;
    }

    /**
     * Call back implementation of window iconified event.
     * 
     *@param  e  the event to be processed.
     * 
     * @return void
     */
    public void windowIconified(WindowEvent e) {
    }

    /**
     * Call back implementation of window opened event.
     * 
     * @param e the event to be processed.
     * 
     * @return void
     */
    public void windowOpened(WindowEvent e) {
        m_bUpdateAll = true;
        m_nTimes = UPDATE_CYCLES_FOR_REPAINT_ALL;
    }

    /** 
     * Sets the update all flag, and reinitalizes the whole visualisation.
     *
     * @return void
     */
    public void setUpdateAll() {
        doRepaintAll();
        removeAll();
        m_vl.visuLoaded();
    }

    /**
     * Sets the flag that a repaint is necessary and should be drawn at the updat function.
     * 
     * @return void
     */
    public void doRepaintAll() {
        m_bUpdateAll = true;
        m_nTimes = UPDATE_CYCLES_FOR_REPAINT_ALL;
        repaint();
    }

    /**
     * Calls the repaint method of the applet
     * 
     * @return void
     */
    public void doRepaint() {
        repaint();
    }

    /**
     * Registers a variable to be written to the PLC.
     *
     * @param stVariable the variable to be written.
     * @param stValue the value to be written.
     *
     * @return void
     */
    public void registerTapTrue(String stVariable, String stValue) {
        // forces the painting process, the value is written after painting
        doRepaint();

        m_bWriteSetTapTrue = true;
        m_stVariableTapTrue = stVariable;
        m_stValueTapTrue = stValue;
    }

    /**
     * Registers a variable to be written to the PLC.
     *
     * @param stVariable the variable to be written.
     * @param stValue the value to be written.
     *
     * @return void
     */
    public void registerTapFalse(String stVariable, String stValue) {
        // forces the painting process, the value is written after painting
        doRepaint();

        m_bWriteSetTapFalse = true;
        m_stVariableTapFalse = stVariable;
        m_stValueTapFalse = stValue;
    }

    /**
     * Adds a component with xy constraints to the current web visu instance.
     *
     * @param comp The component parameter to add to current web visu instance.
     * @param xyConst The constraints of the component.
     *
     * @return void
     */
    public void addComponent(Component comp, XYConstraints xyConst) {
        add(comp, xyConst);
        validate();

        doRepaint();
    }

    /**
     * Adds new Html editor to the current web visu instance.
     *
     * @param String stContent the html content.
     * @param XYConstraints xyConst The web visu constraints.
     * @param bool bNew Create a new editor even if one exists.
     *
     * @return void
     */
    public void addHtmlEditor(String stContent, XYConstraints xyConst, boolean bNew) {
        if (editorPane == null || bNew) {
            editorPane = EditorPaneWrapper.GetEditorPane();
            editorPane.setContent("text/html", stContent);

            editorPane.setEditable(false);
            addComponent(editorPane.getComponent(), xyConst);
        }
        else {
            editorPane.setText(stContent);
        }
    }

    /**
     * Add new html editor to current web visu instance.
     *
     * @param URL location The file url parameter.
     * @param XYConstraints xyConst The web visu constraints.
     *
     * @return void
     */
    public void addHtmlEditor(URL location, XYConstraints xyConst)
            throws Exception {
        if (editorPane == null) {
            editorPane = EditorPaneWrapper.GetEditorPane();
            editorPane.setEditable(false);
            editorPane.setPage(location);
            addComponent(editorPane.getComponent(), xyConst);
        }
    }

    /**
     * Removes HTML file viewer to current web visu instance.
     *
     * @return void
     */
    public void removeHtmlEditor() {
        if (editorPane != null) {
            remove(editorPane.getComponent());
            editorPane = null;
        }

        validate();
        doRepaint();
    }

    /**
     * Opens the text field which editing a variable or a table value.
     * 
     * @param r the box rectangle.
     * @param s the initial string of the text field.
     * @param len the length of the text field.
     * @param enforce true if it is a enforce edit.
     * @param v the nam of the variable.
     * @param min the min value for the enforced value.
     * @param max the max value for the enforced value.
     * @param varLoc the variable location.
     * @param bPasswordChars true if we want to be entered the password characters.
     * 
     * @return void
     */
    public void openTextField(Rectangle r, String s, int len, boolean enforce, String v, String min, String max,
            VarLocation varLoc, boolean bPasswordChars) {
        if (varLoc.getType() == DataType.TYPE_STRING) {
            m_tTextField = new TypeTextField(UtilFunctions.MakeIECString(s), len, enforce, this, v, min, max, varLoc,
                    bPasswordChars);
        }
        else {
            m_tTextField = new TypeTextField(s, len, enforce, this, v, min, max, varLoc, bPasswordChars);
        }

        {
            add(m_tTextField, new XYConstraints(r));
        }
        m_tTextField.requestFocus();
        m_tTextField.setCaretPosition(s.length());
        m_rInputRectangle = new Rectangle(r);
        m_bDisableInput = true;
        validate();
    }

    /**
     * Closes the text field from focus and makes it invisible.
     * 
     * @return void
     */
    public void closeTextField() {
        m_tTextField.setVisible(false);
        m_tTextField = null;
        m_bDisableInput = false;
        removeAll();
        doRepaint();
        requestFocus();

        if (m_vl.hasSymplifiedUserInput()) {
            selectNextElement(false);
        }
    }

    /**
     * Opens a simple message box with one button that has the catpion "OK".
     * 
     * @param st the message text, lines separated by newlines
     */
    public void openOKMessageBox(String st) {
        Vector v = new Vector();
        v.addElement(new String("Message"));
        Vector v2 = new Vector();
        StringTokenizer stTok = new StringTokenizer(st, "\n", false);
        while (v2.size() != 3) {
            if (stTok.hasMoreTokens()) {
                v2.addElement(stTok.nextToken());
            }
            else {
                v2.addElement(new String(""));
            }
        }

        v.addElement(v2);
        openPanel(7, v);
    }

    /**
     * Opens a dialog panel of the given type.
     *
     * @param nType The panel type.
     * @param vParameters The vector of parameters for the panel.
     *
     * @return void
     */
    public void openPanel(int nType, Vector vParameters) {
        try {
            XYLayout xYLayout = new XYLayout();

            // save current content
            if (this.getComponentCount() > 0) {
                Component[] components = this.getComponents();
                for (int i = 0; i < this.getComponentCount(); i++) {
                    if (components[i] instanceof BasicPanel) {
                        m_basicPanelSave = (BasicPanel) components[0];
                        this.remove(m_basicPanelSave);
                    }
                }
                validate();
            }

            // decide which panel should be shown
            switch (nType) {
                case 1:
                    if (vParameters.size() == 6) {
                        if (((VarLocation) vParameters.elementAt(4)).getType() == DataType.TYPE_STRING) {
                            m_basicPanel = new NumpadPanel(xYLayout, this, nType,
                                    (String) vParameters.elementAt(0), (String) vParameters.elementAt(1),
                                    (String) vParameters.elementAt(2),
                                    UtilFunctions.MakeIECString((String) vParameters.elementAt(3)),
                                    (VarLocation) vParameters.elementAt(4), (Boolean) vParameters.elementAt(5));
                        }
                        else {
                            m_basicPanel = new NumpadPanel(xYLayout, this, nType,
                                    (String) vParameters.elementAt(0), (String) vParameters.elementAt(1),
                                    (String) vParameters.elementAt(2), (String) vParameters.elementAt(3),
                                    (VarLocation) vParameters.elementAt(4), (Boolean) vParameters.elementAt(5));
                        }
                    }
                    break;
                case 2:
                    if (vParameters.size() == 6) {
                        if (((VarLocation) vParameters.elementAt(4)).getType() == DataType.TYPE_STRING) {
                            m_basicPanel = new KeypadPanel(xYLayout, this, nType, (String) vParameters.elementAt(0),
                                    (String) vParameters.elementAt(1), (String) vParameters.elementAt(2),
                                    UtilFunctions.MakeIECString((String) vParameters.elementAt(3)),
                                    (VarLocation) vParameters.elementAt(4),
                                    ((Boolean) vParameters.elementAt(5)).booleanValue());
                        }
                        else {
                            m_basicPanel = new KeypadPanel(xYLayout, this, nType, (String) vParameters.elementAt(0),
                                    (String) vParameters.elementAt(1), (String) vParameters.elementAt(2),
                                    (String) vParameters.elementAt(3), (VarLocation) vParameters.elementAt(4),
                                    ((Boolean) vParameters.elementAt(5)).booleanValue());
                        }
                    }
                    break;
                case 3:
                    m_basicPanel = new ChangeUserLevelPanel(xYLayout, this, nType,
                            (String) vParameters.elementAt(0), (Integer) vParameters.elementAt(1),
                            (String[]) vParameters.elementAt(2));
                    break;
                case 4:
                    m_basicPanel = new ChangeUserLevelPasswordPanel(xYLayout, this, nType,
                            (String) vParameters.elementAt(0), (Integer) vParameters.elementAt(1),
                            (String[]) vParameters.elementAt(2));
                    break;
                case 5:
                    m_basicPanel = new FileOpenSavePanel(xYLayout, this, nType);
                    break;
                case 6:
                    m_basicPanel = new FileOpenSavePanel(xYLayout, this, nType);
                    break;
                case 7:
                    m_basicPanel = new MessageBoxPanel(xYLayout, this, nType, (String) vParameters.elementAt(0),
                            (Vector) vParameters.elementAt(1), null);
                    break;
                case 8:
                    m_basicPanel = new MessageBoxPanel(xYLayout, this, nType, (String) vParameters.elementAt(0),
                            (Vector) vParameters.elementAt(1), (ReceiveAnswer) vParameters.elementAt(2));
                    break;
                case 9:
                    m_basicPanel = new LoginConfigPanel(xYLayout, this, nType, vParameters);
                    break;
                case 10:
                    if (vParameters.size() == 4) {
                        String stTitle = (String) vParameters.elementAt(0);
                        String stInit = (String) vParameters.elementAt(1);
                        boolean bPassword = ((Boolean) vParameters.elementAt(2)).booleanValue();
                        ActionListener actionListener = (ActionListener) vParameters.elementAt(3);

                        KeypadPanel keypad = new KeypadPanel(xYLayout, this, stTitle, "", "", stInit, bPassword);
                        keypad.addActionListener(actionListener);
                        m_basicPanel = keypad;

                    }
                    break;
                case 11:
                    m_basicPanel = new LanguageDialogPanel(xYLayout, this, nType, vParameters);
                    break;
            }

            if (m_basicPanel != null) {
                Dimension dim = m_basicPanel.getDimension();

                Rectangle r = new Rectangle((this.getSize().width - dim.width) / 2,
                        (this.getSize().height - dim.height) / 2, dim.width, dim.height);

                m_basicPanel.setConstraints(r);

                this.add(m_basicPanel, new XYConstraints(r), 0);
                if (m_basicPanelSave != null) {
                    this.add(m_basicPanelSave, new XYConstraints(m_basicPanelSave.getConstraints()), 1);
                }

                m_basicPanel.requestFocus();

                m_bDisableInput = true;
                validate();
            }
            doRepaint();
        }
        catch (Exception ex) {
            System.out.println(ex);
        }
    }

    /**
     * Closes the current panel; for file open/save panels the receipt is saved or uploaded.
     * 
     * @param nType the panel type.
     * @param bAnswer boolean result of the panel.
     * @param st The selected receipt file name.
     *
     * @return void
     */
    public void closePanel(int nType, boolean bAnswer, String st) {
        try {
            m_basicPanel.setVisible(false);

            if (bAnswer && (nType == 5 || nType == 6)) {
                if (!st.endsWith(".wtc")) {
                    st += ".wtc";
                }
                // if saving file, save receipt
                if (nType == 6 && st.length() > 0) {
                    saveReceipt(st);
                }
                else {
                    // load from PLC on PC
                    try {
                        m_olOnlineLayer.uploadReceipt(st);
                    }
                    catch (OnlineLayerException ole) {
                    }
                }
            }
            Component[] components = getComponents();
            boolean bBasicPanel = false;
            int nRemoveCount = 0;
            if (this.getComponentCount() > 1) {
                for (int i = 0; i < this.getComponentCount(); i++) {
                    if (components[i] instanceof BasicPanel) {
                        if (components[i] == m_basicPanel && nRemoveCount == 0) {
                            this.remove(components[i]);
                            m_basicPanel = m_basicPanelSave;
                            m_basicPanelSave = null;
                            bBasicPanel = true;
                            nRemoveCount++;
                        }
                    }
                }
            }
            else {
                for (int i = 0; i < this.getComponentCount(); i++) {
                    if (components[i] instanceof BasicPanel) {
                        this.remove(components[i]);
                    }
                }
                requestFocus();
            }
            if (!bBasicPanel) {
                m_basicPanel = null;
            }
            // a covered panel shown again keeps the visualisation's input off
            m_bDisableInput = m_basicPanel != null;
            validate();
            doRepaint();
        }
        catch (Exception ex) {
            System.out.println(ex);
        }
    }

    /**
     * Adds a receipt and makes it the current one.
     *
     * @param r the receipt.
     *
     * @return void
     */
    public void addReceipt(Receipt r) {
        m_vReceiptList.addElement(r);
        m_stCurrentReceipt = r.getName();
    }

    /**
     * Sets the currently selected receipt.
     *
     * @param st the selected receipt.
     *
     * @return void
     */
    public void setCurrentReceipt(String st) {
        m_stCurrentReceipt = st;
    }

    /**
     * Reads or write a specific reipt on the PLC.
     *
     * @param nType the type of operation ( write - nType = 2 ; read else)
     *
     * @return void
     */
    public void readWriteReceipt(int nType) {
        // find current receipt
        Receipt l_rReceipt;
        for (int i = 0; i < m_vReceiptList.size(); i++) {
            l_rReceipt = (Receipt) m_vReceiptList.elementAt(i);
            if (l_rReceipt.getName().equals(m_stCurrentReceipt)) {
                if (nType == WRITE_RECEIPT) {
                    m_olOnlineLayer.writeValues(l_rReceipt.getVarLocations());
                }
                else {
                    m_olOnlineLayer.readValues(l_rReceipt.getVarLocations());
                }
                break;
            }
        }
    }

    /**
     * Sends the variable values of the current receipt to be saved under the given file name.
     *
     * @param stFileName the file name of the receipt.
     *
     * @return void
     */
    public void saveReceipt(String stFileName) {
        //create new request to write to the OpcController.
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("|3|" + stFileName + "|");

        // find current receipt
        Receipt l_rReceipt = null;
        for (int i = 0; i < m_vReceiptList.size(); i++) {
            l_rReceipt = (Receipt) m_vReceiptList.elementAt(i);
            if (l_rReceipt.getName().equals(m_stCurrentReceipt)) {
                Vector l_vVarLocations = l_rReceipt.getVarLocations();
                for (int j = 0; j < l_vVarLocations.size(); j++) {
                    VarLocation varLoc = (VarLocation) l_vVarLocations.elementAt(j);
                    Object obj = varLoc.getValueAsObject();
                    String stValue;
                    if (obj == null) {
                        stValue = "";
                    }
                    else if (varLoc.getType() == DataType.TYPE_STRING) {
                        // string values have to be set between single quotes
                        stValue = "'" + obj.toString() + "'";
                    }
                    else {
                        stValue = obj.toString();
                    }
                    strBuf.append(varLoc.getName() + ":=" + stValue + ";\n");
                }
            }
        }

        m_olOnlineLayer.sendRequest(null, strBuf, 3);
    }

    /**
     * Sets the values of the current receipt from the given receipt content and writes them.
     *
     * @param stReceipt the receipt content as lines of "variable:=value;".
     *
     * @return void
     */
    public void loadReceipt(String stReceipt) {
        // find current receipt
        Receipt l_rReceipt = null;
        for (int i = 0; i < m_vReceiptList.size(); i++) {
            Receipt candidate = (Receipt) m_vReceiptList.elementAt(i);
            if (candidate.getName().equals(m_stCurrentReceipt)) {
                l_rReceipt = candidate;
                break;
            }
        }
        if (l_rReceipt == null) {
            return;
        }

        // set new var values
        Vector l_vVarLocations = l_rReceipt.getVarLocations();
        int nStart = 0;
        int nEnd = 0;
        int nPos;
        String stVar, stVal;
        // cut stReceipt in lines
        while ((nPos = stReceipt.indexOf(":=", nStart)) >= 0) {
            stVar = stReceipt.substring(nStart, nPos).trim();
            // find location
            VarLocation varLoc = null;
            for (int i = 0; i < l_vVarLocations.size(); i++) {
                VarLocation candidate = (VarLocation) l_vVarLocations.elementAt(i);
                if (stVar.equals(candidate.getName())) {
                    varLoc = candidate;
                    break;
                }
            }
            if (varLoc == null) {
                return;
            }

            nEnd = stReceipt.substring(nPos + 2).indexOf("\n");
            if (nEnd < 0) {
                nEnd = stReceipt.length();
            }
            else {
                nEnd += nPos + 2;
            }
            stVal = stReceipt.substring(nPos + 2, nEnd).trim();
            if (stVal.endsWith(";")) {
                stVal = stVal.substring(0, stVal.length() - 1);
            }
            varLoc.setReceiptValue(stVal);
            nStart = nEnd + 1;
        }

        // update location on opc server
        m_olOnlineLayer.writeValues(l_vVarLocations);
    }

    /**
     * Gets the list of file names received from the opc server.
     *
     * @return Vector a vector of strings that represent the file names.
     */
    public Vector getReceiptFileNames() {
        Vector vResult = new Vector();
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("|2|");
        m_olOnlineLayer.sendRequest(null, strBuf, 2);
        String stResult = strBuf.toString();
        if (stResult.length() > 0) {
            StringTokenizer stTok = new StringTokenizer(stResult.substring(2, stResult.length()), "|\n", false);
            String text;
            while (stTok.hasMoreTokens()) {
                text = stTok.nextToken();
                vResult.addElement(text);
            }
        }
        return vResult;
    }

    /**
     * Function which outputs exception message or a custom message on JVM java console.
     *
     * @param ex The exception to be displayed.
     * @param stOutput The string to be displayed.
     *
     * @return void
     */
    public static void outputErrorMessage(Exception ex, String stOutput) {
        int nLimit = 100;
        if (m_nDebugLines < nLimit) {
            if (ex != null) {
                ex.printStackTrace(System.out);
            }
            if (stOutput != null && stOutput.length() > 0) {
                System.out.println(stOutput);
            }
            m_nDebugLines++;
        }
    }

    /**
     * Sets new cursor of the web visu.
     *
     * @param cursor The cursor object to be displayed.
     * 
     * @return void
     */
    public void setRenvaZaCursor(Cursor cursor) {
        setCursor(cursor);
    }

    /**
     * Assigns the forced loaded visualisations to the private member variable.
     * 
     * @return void
     */
    private void assignForcedLoadedVisus() {
        // load forced visualisations
        m_stsForcedLoadedVisus = new String[0];
        if (m_stForcedLoad != null) {
            Vector v = new Vector();
            StringTokenizer strTok = new StringTokenizer(m_stForcedLoad, ",");
            while (strTok.hasMoreTokens()) {
                v.addElement(strTok.nextToken().trim());
            }
            m_stsForcedLoadedVisus = new String[v.size()];
            v.copyInto(m_stsForcedLoadedVisus);
        }
    }

    /**
     * read the values out of the configuration file.
     *
     * @param applet the application.
     * @param frame frame.
     * 
     * @return boolean true on success, false otherwise.
     */
    public boolean getConfValues(RenvaZa applet, Frame frame) {
        try {
            String key;
            String value;
            int index;
            String sline = null;

            String sPfad = System.getProperty("user.dir");
            String sFileSeperator = File.separator;
            String stFile = sPfad + sFileSeperator + "webclient_conf.ini";
            BufferedReader iniFile = new BufferedReader(new FileReader(stFile));

            while ((sline = iniFile.readLine()) != null) {
                if (sline.equals("")) {
                    /* nothing */
                }
                else if (sline.startsWith("#")) {
                    /* commented line */
                }
                else if (sline.startsWith("[") && sline.endsWith("]")) {
                    /* section */
                }
                else {
                    index = sline.indexOf("=");
                    key = sline.substring(0, index).trim().toLowerCase();
                    value = sline.substring(index + 1).trim();

                    if (key.equalsIgnoreCase("URL")) {
                        applet.standaloneURL = value;
                    }
                    else if (key.equalsIgnoreCase("SIZE")) {
                        StringTokenizer strTok = new StringTokenizer(value, ",");
                        if (strTok.countTokens() == 2) {
                            frame.setSize(new Integer(strTok.nextToken()).intValue(),
                                    new Integer(strTok.nextToken()).intValue());
                        }
                        else if (strTok.countTokens() == 4) {
                            int x1 = (new Integer(strTok.nextToken())).intValue();
                            int y1 = (new Integer(strTok.nextToken())).intValue();
                            int x2 = (new Integer(strTok.nextToken())).intValue();
                            int y2 = (new Integer(strTok.nextToken())).intValue();

                            frame.setLocation(x1, y1);
                            frame.setSize(x2, y2);

                        }
                    }
                    else if (key.equalsIgnoreCase("OPC")) {
                        m_stStartOPC = value;
                    }
                    else if (key.equalsIgnoreCase("UPDATETIME")) {
                        m_stUpdateTime = value;
                    }
                    else if (key.equalsIgnoreCase("STARTVISU")) {
                        m_stStartVisu = value;
                    }
                    else if (key.equalsIgnoreCase("UPDATETIME")) {
                        m_stUpdateTime = value;
                    }
                    else if (key.equalsIgnoreCase("USECURRENTVISU")) {
                        m_stUseCurrentVisu = value;
                    }
                    else if (key.equalsIgnoreCase("USEFIXSOCKETCONNECTION")) {
                        m_stUseFixSocketConnection = value;
                    }
                    else if (key.equalsIgnoreCase("AUTORELOAD")) {
                        m_stAutoReload = value;
                    }
                    else if (key.equalsIgnoreCase("FORCEDLOAD")) {
                        m_stForcedLoad = value;
                    }
                    else if (key.equalsIgnoreCase("MONITORINGPORT")) {
                        m_stOtherMonitoringPort = value;
                    }
                    else if (key.equalsIgnoreCase("SELECTION")) {
                        m_stSelection = value;
                    }
                    else if (key.equalsIgnoreCase("USEURLCONNECTION")) {
                        m_stUseUrlConnection = value;
                    }
                    else if (key.equalsIgnoreCase("ERROR_SENSITIVITY")) {
                        m_nErrorSensitivity = new Integer(value);
                    }
                    else if (key.equalsIgnoreCase("KEYPADINDIALOGS")) {
                        m_bUseKeypadInDialogs = value.equalsIgnoreCase("true");
                    }
                    else if (key.equalsIgnoreCase("KEYBOARDUSAGEFROMDIALOGS")) {
                        m_bUseKeyboardUsageFromDialogs = value.equalsIgnoreCase("true");
                    }
                    else if (key.equalsIgnoreCase("WRITEACCESSLOCK")) {
                        m_bUseWriteAccessLock = value.equalsIgnoreCase("true");
                    }
                    else if (key.equalsIgnoreCase("DEFAULTENCODING")) {
                        m_bUseDefaultEncoding = value.equalsIgnoreCase("true");
                    }
                    else if (key.equalsIgnoreCase("ENCODINGSTRING")) {
                        m_stEncodingString = value;
                    }
                    else if (key.equalsIgnoreCase("PLCSTATEINTERVAL")) {
                        m_iReadStatusInterval = new Integer(value);
                    }
                    else if (key.equalsIgnoreCase("ALARMUPDATEBLOCKSIZE")) {
                        m_iAlarmUpdateBlockSize = new Integer(value);
                    }
                    else if (key.equalsIgnoreCase("SUPPORTTOOLTIPSINALARMTABLE")) {
                        m_bSupportTooltipsInAlarmTable = value.equalsIgnoreCase("true");
                    }
                    else if (key.equalsIgnoreCase("TOOLTIPFONT")) {
                        m_stTooltipFont = value;
                    }
                    else if (key.equalsIgnoreCase("FILEOPENSAVEDIALOGFONT")) {
                        m_stFileOpenSaveDialogFont = value;

                    }
                    else if (key.equalsIgnoreCase("ALARMTABLEFONT")) {
                        m_stAlarmTableFont = value;
                    }
                    else if (key.equalsIgnoreCase("USECURRENTLANGUAGE")) {
                        m_bUseCurrentLanguage = value.equalsIgnoreCase("true");
                    }
                    else if (key.equalsIgnoreCase("IGNOREERRORHANDLING")) {
                        m_nIgnoreErrorHandling = new Integer(value);
                    }
                }
            }
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /** flag if running as standalone application */
    public static boolean isStandalone = false;

    /** standalone url */
    private String standaloneURL = "";

    /** current used frame */
    public static Frame m_fFrame = null;

    /**
     * Main method to run the web visualisation as standalone.
     * 
     * @param args the arguments of the methods.
     * 
     * @return void
     */
    public static void main(String[] args) {

        RenvaZa applet = new RenvaZa();
        isStandalone = true;

        Frame frame = new Frame();

        /* set full screen */
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        final int xDim = d.width;
        final int yDim = d.height;
        final int xPos = 0;
        final int yPos = 0;
        frame.setSize(d);
        frame.setLocation(xPos, yPos);
        frame.setBackground(Color.white);
        setFrame(frame);

        frame.setTitle("WebVisualization");
        frame.add(applet, BorderLayout.CENTER);

        m_fFrame = frame;

        frame.addKeyListener(applet);
        frame.addWindowListener(applet);

        // try to read out conf-Values
        boolean bConf = applet.getConfValues(applet, frame);
        if (!bConf && (args != null && args.length >= 1)) {
            // INIT PARAMS
            // url
            if (args.length >= 1) {
                applet.standaloneURL = args[0];
            }
            // initial visualisation
            if (args.length >= 2) {
                m_stStartVisu = args[1];
            }
            // the start PLC
            if (args.length >= 3) {
                m_stStartPLC = args[2];
            }
            // the size of the frame
            if (args.length >= 4) {
                StringTokenizer strTok = new StringTokenizer(args[3], ",");
                if (strTok.countTokens() == 2) {
                    frame.setSize(new Integer(strTok.nextToken()).intValue(),
                            new Integer(strTok.nextToken()).intValue());
                }
                else if (strTok.countTokens() == 4) {
                    int x1 = (new Integer(strTok.nextToken())).intValue();
                    int y1 = (new Integer(strTok.nextToken())).intValue();
                    int x2 = (new Integer(strTok.nextToken())).intValue();
                    int y2 = (new Integer(strTok.nextToken())).intValue();

                    frame.setLocation(x1, y1);
                    frame.setSize(x2, y2);
                }
            }
            // the update time
            if (args.length >= 5) {
                m_stUpdateTime = args[4];
            }
            // use current root visualisation
            if (args.length >= 6) {
                m_stUseCurrentVisu = args[5];
            }
            // auto reload setting
            if (args.length >= 7) {
                m_stAutoReload = args[6];
            }
            // use fix socket connection
            if (args.length >= 8) {
                m_stUseFixSocketConnection = args[7];
            }
            // use user keyboard usage from open dialogs
            if (args.length >= 9) {
                m_bUseKeyboardUsageFromDialogs = args[8].equalsIgnoreCase("true");
            }
            // use keypad in dialogs
            if (args.length >= 10) {
                m_bUseKeypadInDialogs = args[9].equalsIgnoreCase("true");
            }
            // interval for reading states from PLC
            if (args.length >= 11) {
                try {
                    m_iReadStatusInterval = Integer.parseInt(args[10]);
                }
                catch (Exception ex) {
                }
            }
            // switch for use write access lock to write to the PLC
            if (args.length >= 12) {
                m_bUseWriteAccessLock = args[11].equalsIgnoreCase("true");
            }
            // error sensitivity
            if (args.length >= 13) {
                try {
                    m_nErrorSensitivity = Integer.parseInt(args[12]);
                }
                catch (Exception ex) {
                }
            }
            // alarm table update block size
            if (args.length >= 14) {
                try {
                    m_iAlarmUpdateBlockSize = Integer.parseInt(args[13]);
                }
                catch (Exception ex) {
                }
            }
            // supports tooltip functionality in the alarm table
            if (args.length >= 15) {
                m_bSupportTooltipsInAlarmTable = args[14].equalsIgnoreCase("true");
            }
        }
        else if (!bConf) {
            applet.standaloneURL = "http://localhost:80/RenvaZa/";
            m_stUpdateTime = "200";
            m_stStartOPC = "http://localhost/RenvaZa/TcOpcXmlDa.dll";
            m_stStartVisu = "TC_VISU_MAIN";
        }

        applet.init();
        applet.start();

        frame.setResizable(true);
        frame.setVisible(true);
    }
}
