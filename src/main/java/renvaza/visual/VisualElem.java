package renvaza.visual;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.VarLocation;
import renvaza.VisualList;
import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;
import renvaza.expression.Constant;
import renvaza.expression.ExpressionType;
import renvaza.expression.Placeholder;
import renvaza.expression.Variable;
import renvaza.util.Action;
import renvaza.util.Actionlist;
import renvaza.util.ColorCalculator;
import renvaza.util.UtilFunctions;

/**
 * Base class of all visualisation elements. It holds the attributes read by setAttribute,
 * evaluates the element's UPN expressions and provides drawing helpers that map unscaled
 * coordinates through the static zoom state kept by pushTrans and popTrans. That zoom state, the
 * font cache and the tooltip are static, so every element shares them.
 */
public abstract class VisualElem {
    // Constants
    public static final double VIS_SCALEFACTOR = 1000;

    /* Font weight */
    public static final int FW_THIN = 100;
    public static final int FW_EXTRALIGHT = 200;
    public static final int FW_LIGHT = 300;
    public static final int FW_NORMAL = 400;
    public static final int FW_MEDIUM = 500;
    public static final int FW_SEMIBOLD = 600;
    /**
     * createFont sets a bold style only for exactly this weight.
     */
    public static final int FW_BOLD = 700;
    public static final int FW_EXTRABOLD = 800;
    public static final int FW_HEAVY = 900;

    /**
     * There is one access entry per user level, and OnlineLayer.getCurrentUserLevel() indexes
     * m_nSecurityLevel directly.
     */
    public static final int NUMOFACCESSLEVELS = 8;
    protected static final int PWD_FULL_ACCESS = 2;
    protected static final int PWD_READ_ACCESS = 1;
    protected static final int PWD_NO_ACCESS = 0;

    private static final String[] s_stShortMonthNames = {
        "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };
    private static final String[] s_stMonthNames = {
        "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"
    };
    private static final String[] s_stWeekNames = {
        "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"
    };

    /**
     * Text flag bits: bits 0 to 2 hold the horizontal and bits 3 to 5 the vertical alignment, as
     * read by setTextFlags.
     */
    protected static final int DF_LEFT = 1;
    protected static final int DF_RIGHT = 2;
    protected static final int DF_HCENTER = 4;
    protected static final int DF_TOP = 8;
    protected static final int DF_BOTTOM = 16;
    protected static final int DF_VCENTER = 32;
    /**
     * Font flag bits from the font flags expression. createFont uses bold and italic, and drawText
     * uses underline and strike-out.
     */
    protected static final int FF_ITALIC = 1;
    protected static final int FF_BOLD = 1<<1;
    protected static final int FF_UNDERLINE = 1<<2;
    protected static final int FF_STRIKEOUT = 1<<3;
    

    /* InputType */
    public static final int IT_TOGGLE       = 0;
    public static final int IT_TAP          = 1;
    public static final int IT_ZOOM         = 2;
    public static final int IT_EXEC         = 3;
    public static final int IT_TEXT         = 4;
    public static final int IT_NONE         = 5;

    /* TextInputType */
    protected static final int TI_TEXT      = 0;
    protected static final int TI_NUMPAD    = 1;
    protected static final int TI_KEYPAD    = 2;

    /* frame-type */
    protected static final int ANISOTROPIC = 1;  ///< Intended to suppress aspect ratio when resizing
    protected static final int ISOTROPIC = 2;  ///< Intended to keep aspect ratio the same when resizing
    protected static final int STATIC = 3;  ///< Intended to keep aspect ratio and the absolute position the same when resizing
    
    /**
     * Default button face color. drawButton derives its own bevel colors only for other face
     * colors.
     */
    protected static Color ms_cColorNormal = new Color(0xd4d0c8);
    protected static Color ms_cColorLightGray = new Color(0x808080);
    protected static Color ms_cColorDarkGrey = new Color(0x404040);
    protected static Color ms_cColorWhite = new Color(0xffffff);


    /**
     * Null until getCursor derives a cursor or setCursor sets one.
     */
    protected Cursor m_cCursor = null;

    protected boolean m_bSelected = false;
   
    // Attributes
    protected int m_nLineWidth;
    protected int m_nOnlineLineWidth;
    protected String m_stFontName;
    protected int m_nFontHeight;
    protected int m_nFontWeight;
    protected int m_nFontCharSet;
    protected boolean m_bFontItalic;
    protected boolean m_bFontUnderline;
    protected boolean m_bFontStrikeOut;
    /**
     * The alignment words used by getTextPosition are left, center and right, and top, center and
     * bottom.
     */
    protected String m_stTextHorzAlign = "left";
    protected String m_stTextVertAlign = "top";
    protected boolean m_bEnableTextInput;
    protected String m_stTextFormat;
    protected String m_stTextDisplay;
    /**
     * -1 means no text id.
     */
    protected int m_nTextId = -1;
    protected int m_nElemId;
    protected String m_stTooltip;

    protected String m_stExprAngle;
    protected String m_stExprBottom;
    protected String m_stExprInvisible;
    protected String m_stExprLeft;
    protected String m_stExprLowerBound;
    protected String m_stExprRight;
    protected String m_stExprScale;

    protected String m_stExprTapVar;
    protected boolean m_bTapFalse;
    protected String m_stExprToggleColor;
    protected String m_stExprToggleVar;
    protected String m_stExprTop;
    protected String m_stExprUpperBound;
    protected String m_stExprXpos;

    protected String m_stExprYpos;
    protected String m_stExprZoom;
    protected String m_stExecute;

    protected Color m_cFrameColor;
    protected Color m_cAlarmFrameColor;
    protected Color m_cFontColor;
    protected Color m_cFillColor;
    protected Color m_cAlarmFillColor;
    protected Color m_cTransparencyColor;

    protected boolean m_bHasFrameColor;
    protected boolean m_bHasInsideColor;
    protected boolean m_bToggleColor;
    protected boolean m_bTransparent;
    protected boolean m_bVisible;

    protected int center_x;
    protected int center_y;
    protected boolean m_bIsoFrame = false;
    
    /**
     * Access per user level, one of PWD_NO_ACCESS, PWD_READ_ACCESS and PWD_FULL_ACCESS.
     */
    protected int[] m_nSecurityLevel;
    
    protected String m_stExprInputDisabled;
    protected String m_stExprTooltipDisplay;
    protected String m_stExprTextFlags;
    protected String m_stExprTextColor;
    protected String m_stExprFontHeight;
    protected String m_stExprFontFlags;
    protected String m_stExprFontName;
    protected String m_stExprLineWidth;

    protected String m_stExprFillColor;
    protected String m_stExprFillColorAlarm;
    protected String m_stExprFrameColor;
    protected String m_stExprFrameColorAlarm;
    protected String m_stExprFillFlags;
    protected String m_stExprFrameFlags;
    
    
    protected int m_nTextInputType;
    protected String m_stTextInputMin;
    protected String m_stTextInputMax;
    protected String m_stTextInputDialogTitle;

    // colors of the unselected object
    protected Color m_cCurrentFillColor = Color.white;
    protected Color m_cCurrentFrameColor = Color.white;

    protected Actionlist m_alClickAction;
    
    /**
     * True between a press and the following release, see handleMouseOnline.
     */
    boolean bPressed;

    // this hashtable holds all expressions of each visualElem
    protected Hashtable m_htExpressions;

    // variables used to scale the visualization
    protected static int XOffset = 0;
    protected static int YOffset = 0;

    // stack to keep the scaling parameters, push these parameters from the parent groups
    // before to zoom inside the group and re-scale rectangles
    protected static Stack offsetStack = new Stack();
    /**
     * Per axis, zoom is a multiplier and divisor pair. An unscaled coordinate v is drawn at
     * v*Mul/Div + Offset. These statics are shared by every element, so all painting that reads
     * them relies on balanced pushTrans and popTrans calls.
     */
    protected static double ScaleXDiv = 1;
    protected static double ScaleXMul = 1;
    protected static double ScaleYDiv = 1;
    protected static double ScaleYMul = 1;
    
    // we need to use another set of scaling parameters for the input elements, and they must be different
    // from the normal parameter, because the input element position has to update according to the mouse position
    // while the normal one only see the original map (before zooming)
    protected static int XOffsetInput = 0;
    protected static int YOffsetInput = 0;
    protected static Stack offsetStackInput = new Stack();
    protected static double ScaleXDivInput = 1;
    protected static double ScaleXMulInput = 1;
    protected static double ScaleYDivInput = 1;
    protected static double ScaleYMulInput = 1;

    // Variables for dynamic tooltip
    public static ToolTip toolTip = new ToolTip();

    protected VisualList myList;       // reference to the parent visuallist
    // font list with all created fonts
    protected static Vector sm_vFont = new Vector();
    // default font (Arial 12)
    protected static Font s_defaultFont = new Font("Arial", Font.PLAIN, 12);

    /**
     * Set whenever the element has to be repainted. getUpdateRects collects and clears it.
     */
    protected boolean m_bUpdateElement = true;
    protected int m_nPaintCount = 0;
    /**
     * Set once a %t time text is shown. It keeps the element updating on every cycle.
     */
    protected boolean m_bTimeDisplay = false;
    protected int MAX_UPDATE_CYCLES = 1;
    protected int m_nTimesToReset = MAX_UPDATE_CYCLES;
    /**
     * Counts unresolved dynamic text lookups; after 11 misses the prefix and id are shown instead
     * of an empty text. m_bDynamicTextFirstTime records that the one repaint after the first
     * resolved text was requested.
     */
    protected int m_nDynamicTextCount = 0;
    protected boolean m_bDynamicTextFirstTime = false;
    
    // We always clip the text to this rectangle. If it is null we use the text rectangle
    protected static Rectangle m_rAddClipRect = null;
    // The text rectangle
    protected static Rectangle m_rElemTextRect = new Rectangle();  
    // Type of the frame line
    protected int m_nFrameType = 0;
    // Whether the input value is displayed masked with stars
    protected boolean m_bHiddenInput = false;
    
    /**
     * Colors, line width and access levels are preset so that elements without those attributes
     * can still be painted and used. Every access level starts with full access.
     */
    public VisualElem(VisualList list) {
        m_htExpressions = new Hashtable();
        
        // to prevent null pointers in all elements
        m_cFrameColor = new Color(0,0,0);
        m_cAlarmFrameColor = new Color(0,0,0);
        m_cFillColor = new Color(255,255,255);
        m_cAlarmFillColor = new Color(255,255,255);
        m_nLineWidth = 1;

        myList = list;
        m_bVisible = true;
        m_nSecurityLevel = new int[NUMOFACCESSLEVELS];
        for (int i = 0; i < NUMOFACCESSLEVELS; i++)
        {
            m_nSecurityLevel[i] = PWD_FULL_ACCESS;
        }
        
        m_nTextInputType = TI_TEXT;
        m_stTextInputMin = "";
        m_stTextInputMax = "";
        m_stTextFormat = "";        
        m_stTextInputDialogTitle = "";
        // Starts as an empty list, so hasAction() can be called without a null check.
        m_alClickAction = new Actionlist();
    }
    
    static public ToolTip getToolTip()
    {
        return toolTip;
    }

    /**
     * Reset the top group scaling parameters.
     * 
     */
    public static void clearPushPopOffset() {
        XOffset = 0;
        YOffset = 0;
        offsetStack.removeAllElements();
        ScaleXDiv = 1;
        ScaleXMul = 1;
        ScaleYDiv = 1;
        ScaleYMul = 1;
    }

    /**
     * Reset the global scaling parameters affecting the input elements.
     *
     * @see #clearPushPopOffset
     */
    public static void clearInputPushPopOffset() {
        XOffsetInput = 0;
        YOffsetInput = 0;
        offsetStackInput.removeAllElements();
        ScaleXDivInput = 1;
        ScaleXMulInput = 1;
        ScaleYDivInput = 1;
        ScaleYMulInput = 1;
    }

    /**
     * This method must be overwritten to do some special operations after the visu is loaded.
     * For instance the reset of calculations.
     */
    public void visuLoaded() {
        // Restarts the grace period of HandleDynamicTexts for unresolved texts, and the one
        // repaint after the first resolved text.
        m_nDynamicTextCount = 0;
        m_bDynamicTextFirstTime = false;        
    }
    
    /**
     * This method must be overwritten to do some special operations after the visu is unloaded.
     * For instance the reset of calculations.
     */
    public void visuUnloaded() {        
    }   
    
    /**
     * This method has to be overwritten in each element to draw the element. It will
     * be called by the renvaza.
     * @param g graphics interface element
     * @param ol The online layer
     * @param owner The current group
     * @param vParams Vector with parameters.
     */
    public abstract void paint(Graphics g, OnlineLayer ol, VisualGroup owner, Vector vParams);
     
    /**
     * Paint the selection for this element. The task of this method is to draw small rectangles 
     * at the corner and the middle of the associated rectangle (and connection points for lines)
     * in order to identify to the user that he can move, resize or connect this element.
     *  
     * @param g The Graphics object.
     * @param ol The OnlineLayer object
     */
    public abstract void paintSelection(Graphics g, OnlineLayer ol); 
    
    /**
     * This method has to return the surrounding rectangle of this element.
     * @return A rectangle describing the surrounding rectangle
     */
    public abstract Rectangle getSurroundingRect();

    public void updateVarLocationState( Vector vVarLocations )
    {
    }
    /**
     * The method may be overhanged in the child classes. It  returns the current rectangle
     * of the visual element including the areas which are additionally used to draw 
     * the frame line.
     * 
     * @return A rectangle describing the current position of the element.
     */
    public Rectangle getSurroundingRectWithLine() {        
        // setLine refreshes the online line width first, so the margin follows the current zoom
        // and width expression.
        setLine();
        Rectangle rResult = getSurroundingRect();
        normalize(rResult);
        // + 1 because of line frames
        int nLine = m_nOnlineLineWidth + 1;
        // Example: online width 2 grows the rectangle by 3 on each side, so width and height grow
        // by 6.
        moveRect(rResult, -nLine, -nLine, 2*nLine, 2*nLine);
        return rResult;
    }
    
    /**
     * This method has to deliver a rectangle containing the old and new element position
     * inculding the area used to draw the frame line.
     *
     * @return A rectangle describing the union of the surrounding rectangles
     * of the current and pre renedered position. 
     * @See getSurroundingRectWithLine
     * @See getSurroundingRect
     */
    public abstract Rectangle getOldNewSurroundingRect();
    
    /**
     * This method has to clone the Object.
     * @return the new object
     */
    @Override
    public abstract Object clone();
    
    /** 
     * Extracts a color from an integer value.
     * @param nColor The integer representation of a color
     * @return The color object
     */
    protected Color getColorFromInt(int nColor) {
        // The integer is read as 0xBBGGRR, so the low byte is red. Only the low 24 bits count, and
        // shorter hex strings are left-padded to six digits. Examples: 0x0000FF gives "0000ff" and
        // Color(255, 0, 0), red; -1 keeps "ffffff", white.
        String stColor = Integer.toHexString(nColor);
        int nLen = stColor.length();
        if (nLen > 6) {
            stColor = stColor.substring(nLen -6, nLen);
        }
        for (int i = 6 - nLen; i > 0; i--) {
            stColor = "0" + stColor;
        }
        int colors[] = new int[3];
        for (int i = 0; i < 3; i++) {
            // getIntFromHexString accepts lower-case hex digits only.
            colors[i] = getIntFromHexString( stColor.substring(i*2, i*2+2).toLowerCase() );
        }
        return new Color( colors[2], colors[1], colors[0]);         
    }
    
    /**
     * Converts a string representing a hex number to an int.
     * @param stHex String representing a hex number
     * @return The number.
     */
    public static int getIntFromHexString(String stHex) {
        // Accepts only 0-9 and a-f. Any other character, including upper-case A-F, makes the whole
        // result 0, and an empty string also gives 0. Examples: "1f" gives 31, "1F" gives 0.
        int result = 0;
        int end = stHex.length();
        for (int i = 0; i < end; i++) {
            char chr = stHex.charAt(i);
            if( chr >= '0' && chr <= '9') {
                result = result * 0x10 + (chr - '0');
            }
            else if ( chr >= 'a' && chr <= 'f' ) {
                result = result * 0x10 + (chr - 'a' + 0xa );
            }
            else {  // illegal character
                result = 0;
                break;
            }
        }
        return result;
    }
    
    /**
     * This method is called to detect dragging from an input element.
     * The default value is false (no dragging, use single click).
     * To enable dragging you have to overwrite this method. 
     * 
     * @param x The current mouse x coordinate.
     * @param y The current mouse y coordinate. 
     * @param wv The current applet.
     * 
     * @return True or false.
     */
    public boolean isDragged(int x, int y, RenvaZa wv)
    {
        return false;
    }

    /**
     * Sets the mouse cursor for input element.
     * @param cursor The new cursor.
     */
    public void setCursor(Cursor cursor)
    {
        m_cCursor = cursor;
    }
    
    /** 
     * Evaluates the input type of this elem.
     * Be sure all added or overwritten members for this evaluation have been initialized.
     * @return The inputtype. One of VisuElem.IT_TOGGLE, VisuElem.IT_TEXT, VisuElem.IT_NONE.
     */
    public int getInputType()
    {
        // Text input wins over the other kinds. Tap, toggle, zoom and click actions all map to
        // IT_TOGGLE, so IT_TAP, IT_ZOOM and IT_EXEC are not returned here. Visibility is not
        // checked, unlike in hasInput.
        if (m_bEnableTextInput) {
            return IT_TEXT;
        }
        else if (m_stExprTapVar == null && m_stExprToggleVar == null && m_stExprZoom == null && !m_alClickAction.hasAction()) {
            return IT_NONE;
        }
        return IT_TOGGLE;
    }

    /**
     * Get the cursor for this current input element.
     * If no cursor was set, it is derived from the input type.
     *
     * @return The cursor for this input element.
     *
     * @see #setCursor 
     */
    public Cursor getCursor()
    {
        // The cursor is derived once and cached. Later changes of the input type do not change it
        // unless setCursor is called.
        if (m_cCursor == null) {
            if ( getInputType() == IT_TEXT) {
                m_cCursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
            }            
            else if (getInputType() != IT_NONE) {
                m_cCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR );
            } 
            else {
                m_cCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
            }
        }
        return m_cCursor;
    }
    
    /**
     * Whether the element rectangle contains a point.
     * Derived classes with different shapes such as arrow buttons 
     * may overwrite this method.
     *
     * @param x The x coordinate.
     * @param y The y coordinate.
     *
     * @return Returns true if the element shape contains the specified position, otherwise false.
     */
    protected boolean elementContains(int x, int y) {
        return getSurroundingRect().contains(x, y);
    }
    

    /**
     * Fills the alarm group list with all group list on which the alarm status has
     * to be refreshed.
     *
     * @param v The list with all alarm groups.
     *
     */
    public void FillAlarmGroupLists(Vector v) {
        return;
    }

    /**
     * Resolves a dynamic text placeholder (%<prefix>) in the given text using the text lists.
     * @return True if the text contains a dynamic text placeholder.
     */
    private boolean HandleDynamicTexts( String stTextToCheck, ExpressionType expr, DynamicTextResult result ) {
        if (stTextToCheck == null) return false;
        // Only the prefix of the first "%<" is looked up. The lookup path is prefix in lower case,
        // then id, then language, then text.
        int nIndex = stTextToCheck.indexOf( "%<" );
        if (nIndex >= 0 ) {
            boolean bFound = false;
            String language = OnlineLayer.getCurrentLanguage().trim();
            String stPrefix = stTextToCheck.substring( nIndex + 2, stTextToCheck.indexOf( ">", nIndex) );
            String stId = expr.getValue().toString();

            Hashtable htPrefixHashtables = OnlineLayer.getCurrentVisualList().getPrefixHashtables();
            if (htPrefixHashtables != null) {
                Hashtable htPrefix = (Hashtable) htPrefixHashtables.get(stPrefix.toLowerCase());
                if (htPrefix != null) {
                    Hashtable htLanguage = (Hashtable) htPrefix.get(stId);
                    if (htLanguage == null) {
                        // retry with the numeric value of the expression
                        stId = expr.getNumberValue().toString();
                        htLanguage = (Hashtable) htPrefix.get(stId);
                    }
                    if (htLanguage != null) {
                        String stText = (String) htLanguage.get(language);
                        if (stText != null) {
                            result.text = UtilFunctions.replaceString( stTextToCheck, "%<"+stPrefix+">", stText );  
                            // A default font configured for the language replaces the element font
                            // for this text.
                            String stFont = (String) OnlineLayer.getCurrentVisualList().getDefaultFonts().get(language);
                            if( stFont != null )
                                result.textFont = createFont(stFont);
                            bFound = true;
                        }
                        // If the current language has no entry for the id, the default language's
                        // text and font are used.
                        if (!bFound) {
                            String stDefaultLanguage = VisualList.getDefaultLanguage();
                            stText = (String) htLanguage.get(stDefaultLanguage);
                            if (stText != null) {
                                result.text = UtilFunctions.replaceString( stTextToCheck, "%<"+stPrefix+">", stText );  
                                String stFont = (String) OnlineLayer.getCurrentVisualList().getDefaultFonts().get(stDefaultLanguage);
                                if( stFont != null )
                                    result.textFont = createFont(stFont);
                                bFound = true;
                            }
                        }
                    }
                }
            }
            if (!bFound) {
                // 10 is an arbitrary number of update cycles
                // to find out if this is just a one or two cycle problem. 
                // After that the prefix and id are displayed
                if (m_nDynamicTextCount > 10) {
                    if (m_nDynamicTextCount == 10 + 1) {
                        m_nDynamicTextCount = m_nDynamicTextCount + 1;
                        m_bUpdateElement = true;
                    }
                    result.text = stPrefix.toLowerCase()+" "+stId;
                }
                else {
                    result.text = "";
                    m_nDynamicTextCount++;
                }
            }
            else {
                // The first successful lookup after loading requests one repaint, so the resolved
                // text replaces the empty one shown while lookups failed.
                if ( !m_bDynamicTextFirstTime ) {
                    m_bDynamicTextFirstTime = true;
                    m_bUpdateElement = true;
                }
            }
            // Returns true as soon as the text contains "%<", even when nothing was resolved.
            // Callers then show result.text instead of formatting the value.
            return true;
        }
        return false;
    }  
    /**
     * Output of HandleDynamicTexts: the text with its placeholder resolved, and a font for it, or
     * null to keep the current font.
     */
    private class DynamicTextResult {
        public Font textFont = null;
        public String text = null;
    } 
    
    /**
     * Is called if mouse is moved and checks if position is inside the element.
     * If so the tooltip of the element is shown.
     * @param x The mouse x coordinate of mouse movement event
     * @param y The mouse y coordinate of mouse movement event
     * @param xOrg Is the offline x position used for the tooltip popup.
     * @param yOrg Is the offline y position used for the tooltip popup.
     * @param wv The associated RenvaZa
     * @return Whether the current element got an mouse moved event.
     * @see #getToolTip
     */
    public boolean isMoved(int x, int y, int xOrg, int yOrg, RenvaZa wv) {
        if (!m_bVisible) {
            return false;
        }
        if (elementContains(x, y)) {
            // The tooltip appears 20 pixels right of and below the unscaled mouse position.
            Point ptTooltip = new Point(xOrg + 20, yOrg + 20);
            if ( m_stExprTooltipDisplay != null && m_stExprTooltipDisplay.length()>0 ) {
                ExpressionType et = Action.doUPN((Vector)m_htExpressions.get(m_stExprTooltipDisplay)); 
                if (et != null) {
                    DynamicTextResult dtr = new DynamicTextResult();
                    // A tooltip text containing a dynamic text placeholder is resolved, using the
                    // tooltip expression's value as the id.
                    if( HandleDynamicTexts( m_stTooltip, et, dtr ) ) {
                        if (toolTip.isMe(this)) {
                            toolTip.dispose();
                        }
                        toolTip.init(dtr.text, ptTooltip, this, 0);
                        return true;
                    }
                }
                // From here on m_stTooltip holds the evaluated expression text, replacing the
                // configured tooltip for later calls as well.
                m_stTooltip = getExpressionAsString(m_stExprTooltipDisplay);
            }
            if (m_stTooltip != null && m_stTooltip.length() > 0) {
                if (toolTip.isMe(this)) {
                    toolTip.dispose();
                }
                toolTip.init(m_stTooltip, ptTooltip, this, 0);
            }
            else {
                toolTip.dispose();
            }
            // Returns true whenever the point lies inside a visible element, whether or not a
            // tooltip was shown.
            return true;
        }
        // Leaving the element closes the tooltip only if this element owns it, so another
        // element's tooltip stays.
        if (toolTip!=null && toolTip.isMe(this)) {
            toolTip.dispose();
        }
        return false;
    }
    public void setStartAttribute(String stName, String stValue)
    {
    }

    /**
     * Initializes a visual element with attributes.
     * @param stName The name of the attribute 
     * @param stValue The value of the attribute
     */
    public void setAttribute(String stName, String stValue) {
        // Names are matched case-insensitively. Numbers other than text-id are parsed without a
        // catch, so a malformed number throws NumberFormatException to the caller. Booleans are
        // true only for "true" in any case.
        if (stName.equalsIgnoreCase("line-width") )
            m_nLineWidth = new Integer(stValue).intValue();
        else if (stName.equalsIgnoreCase("text-format")) {
            // Enclosing double quotes are removed first, and then the && and || escapes are
            // undone.
            m_stTextFormat = unmask(readString(stValue));
        } else if (stName.equalsIgnoreCase("text-display"))
            m_stTextDisplay = readString(stValue);
        else if (stName.equalsIgnoreCase("tooltip"))
            m_stTooltip = readString(stValue);
        else if (stName.equalsIgnoreCase("text-align-horz"))
            m_stTextHorzAlign = stValue;
        else if (stName.equalsIgnoreCase("text-align-vert"))
            m_stTextVertAlign = stValue;
        else if (stName.equalsIgnoreCase("frame-color")) {
            // Setting a base color also sets the current color, so the element shows it before the
            // first setCurrentColors.
            m_cFrameColor = UtilFunctions.readColor(stValue);
            m_cCurrentFrameColor = m_cFrameColor;
        }
        else if (stName.equalsIgnoreCase("fill-color")) {
            m_cFillColor = UtilFunctions.readColor(stValue);
            m_cCurrentFillColor = m_cFillColor;
        }
        else if (stName.equalsIgnoreCase("frame-color-alarm"))
            m_cAlarmFrameColor = UtilFunctions.readColor(stValue);
        else if (stName.equalsIgnoreCase("fill-color-alarm"))
            m_cAlarmFillColor = UtilFunctions.readColor(stValue);
        else if (stName.equalsIgnoreCase("font-color"))
            m_cFontColor = UtilFunctions.readColor(stValue);
        else if (stName.equalsIgnoreCase("transparency-color"))
            m_cTransparencyColor = UtilFunctions.readColor(stValue);
        else if (stName.equalsIgnoreCase("text-id")) {
            try
            {
                // An unparsable text id becomes -1, which drawText treats as no text id.
                m_nTextId = new Integer(stValue).intValue();
            }
            catch (Exception ex)
            {
                m_nTextId = -1;
            }
        }
        else if (stName.equalsIgnoreCase("elem-id"))
            m_nElemId = new Integer(stValue).intValue();
        else if (stName.equalsIgnoreCase("has-frame-color"))
            m_bHasFrameColor = new Boolean(stValue).booleanValue();
        else if (stName.equalsIgnoreCase("has-inside-color"))
            m_bHasInsideColor = new Boolean(stValue).booleanValue();
        else if (stName.equalsIgnoreCase("expr-xpos"))
            m_stExprXpos = stValue;
        else if (stName.equalsIgnoreCase("expr-ypos"))
            m_stExprYpos = stValue;
        else if (stName.equalsIgnoreCase("expr-top"))
            m_stExprTop = stValue;
        else if (stName.equalsIgnoreCase("expr-bottom"))
            m_stExprBottom = stValue;
        else if (stName.equalsIgnoreCase("expr-left"))
            m_stExprLeft = stValue;
        else if (stName.equalsIgnoreCase("expr-right"))
            m_stExprRight = stValue;
        else if (stName.equalsIgnoreCase("expr-scale"))
            m_stExprScale = stValue;
        else if (stName.equalsIgnoreCase("expr-angle"))
            m_stExprAngle = stValue;
        else if (stName.equalsIgnoreCase("expr-invisible"))
            m_stExprInvisible = stValue;
        else if (stName.equalsIgnoreCase("expr-lower-bound"))
            m_stExprLowerBound = stValue;
        else if (stName.equalsIgnoreCase("expr-toggle-color"))
            m_stExprToggleColor = stValue;
        else if (stName.equalsIgnoreCase("expr-tap-var"))
            m_stExprTapVar = stValue;
        else if (stName.equalsIgnoreCase("tap-false"))
            m_bTapFalse = new Boolean(stValue).booleanValue();
        else if (stName.equalsIgnoreCase("expr-toggle-var"))
            m_stExprToggleVar = stValue;
        else if (stName.equalsIgnoreCase("expr-upper-bound"))
            m_stExprUpperBound = stValue;
        else if (stName.equalsIgnoreCase("expr-xpos"))
            m_stExprXpos = stValue;
        else if (stName.equalsIgnoreCase("expr-ypos"))
            m_stExprYpos = stValue;
        else if (stName.equalsIgnoreCase("expr-zoom"))
            m_stExprZoom = stValue;
        else if (stName.equalsIgnoreCase("font-name"))
            m_stFontName = stValue;
        else if (stName.equalsIgnoreCase("font-height")) {
            // 0 becomes 11, and a negative height is replaced by its absolute value. createFont
            // applies the same rule for 0 to expression heights.
            m_nFontHeight = new Integer(stValue).intValue();
            if (m_nFontHeight == 0)
                m_nFontHeight = 11;

            // If negative font height is set, than the abs value is taken
            if (m_nFontHeight < 0) {
                m_nFontHeight = Math.abs(m_nFontHeight);
            }
        }
        else if (stName.equalsIgnoreCase("font-weight"))
            m_nFontWeight = new Integer(stValue).intValue();
        else if (stName.equalsIgnoreCase("font-char-set"))
            m_nFontCharSet = new Integer(stValue).intValue();
        else if (stName.equalsIgnoreCase("font-italic"))
            m_bFontItalic = new Boolean(stValue).booleanValue();
        else if (stName.equalsIgnoreCase("font-underline"))
            m_bFontUnderline = new Boolean(stValue).booleanValue();
        else if (stName.equalsIgnoreCase("font-strike-out"))
            m_bFontStrikeOut = new Boolean(stValue).booleanValue();
        else if (stName.equalsIgnoreCase("enable-text-input"))
            m_bEnableTextInput = new Boolean(stValue).booleanValue();
        else if (stName.equalsIgnoreCase("transparent"))
            m_bTransparent = new Boolean(stValue).booleanValue();
        else if (stName.equalsIgnoreCase("center")) {
            // Expects "x,y" with two integers.
            StringTokenizer st = new StringTokenizer(stValue, ",");
            center_x = new Integer(st.nextToken()).intValue();
            center_y = new Integer(st.nextToken()).intValue();
        }

        else if (stName.equalsIgnoreCase("access-levels")) {
            // Reads one token per user level: "rw" means full access, "r" read access and "-" no
            // access. Unknown tokens keep the previous level, which is full access from the
            // constructor. The value must hold at least NUMOFACCESSLEVELS tokens, and any extra
            // tokens are ignored.
            StringTokenizer st = new StringTokenizer(stValue, ",");
            for (int i = 0; i < NUMOFACCESSLEVELS; i++) {
                String stTmp = st.nextToken();
                if (stTmp.equals("rw"))
                    m_nSecurityLevel[i] = PWD_FULL_ACCESS;
                else if (stTmp.equals("r"))
                    m_nSecurityLevel[i] = PWD_READ_ACCESS;
                else if (stTmp.equals("-"))
                    m_nSecurityLevel[i] = PWD_NO_ACCESS;
            }
        }
        
        else if (stName.equalsIgnoreCase("expr-input-disabled"))
            m_stExprInputDisabled = stValue;
        else if (stName.equalsIgnoreCase("expr-tooltip-display"))
            m_stExprTooltipDisplay = stValue;
        else if (stName.equalsIgnoreCase("expr-text-flags"))
            m_stExprTextFlags = stValue;
        else if (stName.equalsIgnoreCase("expr-text-color"))
            m_stExprTextColor = stValue;
        else if (stName.equalsIgnoreCase("expr-font-height"))
            m_stExprFontHeight = stValue;
        else if (stName.equalsIgnoreCase("expr-font-flags"))
            m_stExprFontFlags = stValue;
        else if (stName.equalsIgnoreCase("expr-font-name"))
            m_stExprFontName = stValue;
        else if (stName.equalsIgnoreCase("expr-line-width"))
            m_stExprLineWidth = stValue;
        
        else if (stName.equalsIgnoreCase("expr-fill-color"))
            m_stExprFillColor = stValue;
        else if (stName.equalsIgnoreCase("expr-fill-color-alarm"))
            m_stExprFillColorAlarm = stValue;
        else if (stName.equalsIgnoreCase("expr-frame-color"))
            m_stExprFrameColor = stValue;
        else if (stName.equalsIgnoreCase("expr-frame-color-alarm"))
            m_stExprFrameColorAlarm = stValue;
        else if (stName.equalsIgnoreCase("expr-fill-flags"))
            m_stExprFillFlags = stValue;
        else if (stName.equalsIgnoreCase("expr-frame-flags"))
            m_stExprFrameFlags = stValue;
        
        else if (stName.equalsIgnoreCase("text-input-type"))
            m_nTextInputType = new Integer(stValue).intValue();
        else if (stName.equalsIgnoreCase("text-input-min"))
            m_stTextInputMin = stValue;
        else if (stName.equalsIgnoreCase("text-input-max"))
            m_stTextInputMax = stValue;
        else if (stName.equalsIgnoreCase("text-input-dialog-title"))
           m_stTextInputDialogTitle = stValue;
         else if (stName.equalsIgnoreCase("hidden-input"))
            m_bHiddenInput = new Boolean(stValue).booleanValue();
    }

    public void setSelected(boolean bSelect, boolean bBackward)
    {
        m_bSelected = bSelect;
    }

    public boolean isSelected()
    {
        return m_bSelected;
    }
        
    /**
     * Handles a click triggered by the keyboard like a mouse click in the element center.
     * 
     * @param bUp True for the release of the key, false for the press.
     * @param stInit Enter value for textfields
     * @return Always true.
     */    
    public boolean handleKeyboardActivateClick(boolean bUp, String stInit) {        
        // bUp maps to message 1 (release) and a press to 0. -1, -1 tells handleMouseOnline to use
        // the element center. The handler's result is ignored.
        handleMouseOnline(RenvaZa.getInstance(), bUp ? 1 : 0, -1, -1, stInit);
        return true;
    }    
     /**
     * Selects the next element with input in the traversal direction (forward or backward).
     * If a sub element of this element can be selected, the own index is returned.
     * 
     * @param vl The parent visuallist
     * @param nOwnNumber The index of the element in the vector
     * @param bBackward The direction of the traversal: forward or backward
     * @return The index of the selected element, or -1 if the traversal came back to this element.
     */    
    public int selectNextElement(VisualList vl, int nOwnNumber, boolean bBackward) {
        VisualElem elem = null;
        int nNext = 0;
        int nToSelect = -1;
        // When a sub element takes the focus, the focus stays inside this element, so the own
        // index is returned.
        if (SelectNextSubElement(bBackward)) {
            return nOwnNumber;
        }        
        // Backward walk: from index 0, or from an index outside the list, it wraps to the last
        // element. It stops at the first element with input or when it comes back to nOwnNumber.
        if (bBackward) {
            nNext = nOwnNumber;
            while (true) {
                if (nNext > vl.size() - 1 || nNext <= 0)
                {
                    nNext = vl.size() - 1;
                }
                else
                {
                    nNext--;
                }
                elem = vl.getVisualElem(nNext);
                if (elem.hasInput()) {
                    nToSelect = nNext;
                    break;
                }                    
                if(nNext == nOwnNumber)
                {
                    break;
                }
            }
        } else {
            // Forward walk: it wraps from the last index to 0 and stops at the first element with
            // input, or after reaching nBreak. nBreak is the last index when starting from -1, and
            // the own index otherwise, so the whole list is walked.
            nNext = nOwnNumber;
            int nBreak = 0;            
            if (nOwnNumber == -1)
            {
                nBreak = vl.size() - 1;
            }
            else
            {
                nBreak = nOwnNumber;
            }
            while (true) {
                if(nNext >= vl.size() - 1)
                {
                    nNext = 0;
                }
                else
                {
                    nNext++;
                }
                elem = vl.getVisualElem(nNext);
                if (elem.hasInput()) {
                    nToSelect = nNext;
                    break;
                }                    
                if(nNext == nBreak)
                {
                    break;
                }             
            }
        }
        if (nToSelect != -1) {
            vl.getVisualElem(nToSelect).setSelected(true, bBackward);
        }

        // When the walk ended on the own index, -1 is returned even if that element was found and
        // selected above.
        if (nNext == nOwnNumber) {
            return -1;
        }

        return nToSelect;       
    }

    /**
     * Whenever a sub element knows about commands needed to perform tab traversal, overwrite this method
     */
    public boolean SelectNextSubElement(boolean bBackward) {
        return false;
    }
    
    /**
     * Reads a string value from an xml file and removes apostrophs.
	 * @param stValue The String representing a string value and eventually apostrophs.
	 * @return The string without apostrophs.
	 */
    public String readString(String stValue) {
        if (stValue.startsWith("\"") && stValue.endsWith("\"")) {
            return stValue.substring(1, stValue.length()-1);
        }
        return stValue;
    }
    
    /**
     * This method has to return the text of the given expression. If the expression is not found 
     * in the expression list or the concerning expression list is empty, it has to return an empty 
     * string.
	 * @param stExpr The Name of the expression.
	 * @return the text of the given expression.
	 */
    protected String getExpressionAsString(String stExpr) {
        // The name is lowered before the lookup. putExpression stores keys as given, so keys must
        // be stored in lower case to be found.
        Vector v = (Vector)m_htExpressions.get(stExpr.toLowerCase());
        if (v == null) {
            return "";
        }
        ExpressionType et = Action.doUPN(v);
        if ( et == null ) {
            return "";
        }
        Object oValue = et.getValue();
        if (oValue == null) {
            return "";
        }
        return oValue.toString();        
    }
    
    /**
     * This method has to return the boolean of the given expression. If the expression is not 
     * found in the expression list or the concerning expression list is empty, it has to return 
     * false.
	 * @param str The Name of the expression.
	 * @return the boolean of the given expression.
	 */
    protected boolean getExpressionAsBoolean(String str) {
        Vector v = (Vector)m_htExpressions.get(str.toLowerCase());
        if (v == null) {
            return false;
        }
        ExpressionType et = Action.doUPN(v);
        if ( et == null ) {
            return false;
        }
        Object oValue = et.getValue();
        if (oValue == null) {
            return false;
        }
        // A number counts as true only when its int value is 1. So 2 and -1 are false, and 1.9 is
        // true because intValue truncates. Strings and other types give false.
        if (oValue instanceof Double || oValue instanceof Long || oValue instanceof Integer) {
            return (((Number) oValue).intValue() == 1) ? true : false;
        }
        else if (oValue instanceof Boolean) {
            return ((Boolean) oValue).booleanValue();
        }
        return false;        
    }
    
    /**
     * This method has to return the number of the given expression. If the expression is not 
     * found in the expression list or the concerning expression list is empty, it has to return 
     * 0.
     * 
     * @param str The Name of the expression.
     * @return the integer value of the given expression.
     */
    protected int getExpressionAsInt(String str) {
        Vector v = (Vector)m_htExpressions.get(str.toLowerCase());
        if (v == null) {
            return 0;
        }
        ExpressionType et = Action.doUPN(v);
        if ( et == null ) {
            return 0;
        }
        Object oValue = et.getValue();
        if (oValue == null) {
            return 0;
        }
        if (oValue instanceof Double || oValue instanceof Long || oValue instanceof Integer) {
            // Doubles are truncated toward zero: 2.9 gives 2 and -2.9 gives -2. true gives 1.
            return ((Number) oValue).intValue();
        }
        else if (oValue instanceof Boolean) {
            return  ((Boolean) oValue).booleanValue() ? 1 : 0;
        }
        return 0;        
    }
    
    protected String getExpressionAsStringWithoutChangingConstants(String stExpr) {
        Vector v = (Vector)m_htExpressions.get(stExpr.toLowerCase());
        // A single constant returns its literal text instead of the evaluated value.
        if (v != null && v.size() == 1 && v.elementAt(0) instanceof renvaza.expression.Constant) {
            return ((renvaza.expression.Constant)v.elementAt(0)).getLiteralValue();
        }
        return getExpressionAsString(stExpr);
    }
            
    /**
     * Sets the current frame and fill colors depending on toggle color flag.
     * @param onlineLayer The online layer.
     * @see OnlineLayer
     */
    public void setCurrentColors(OnlineLayer onlineLayer)
    {
        // Visibility and toggle state start from true and false on each call and are then derived
        // again from the current expression values.
        m_bVisible = true;
        m_bToggleColor = false;
        
        // button elements do not know toggle color expressions
        if (!(this instanceof VisualButton)) {
            // This whole block is skipped for VisualButton, including the fill and frame flags. A
            // button keeps its current colors and flags as they were.
            if (m_stExprToggleColor != null && m_stExprToggleColor.length() > 0) {
                // Every branch of the parsing below assigns m_bToggleColor again, so this first
                // result is replaced.
                m_bToggleColor = getExpressionAsBoolean(m_stExprToggleColor);
             
                // Parses String for VarLocations returned by compareVars. 
                Object et = m_htExpressions.get(m_stExprToggleColor.toLowerCase());
                // Vector.toString renders the UPN list as "[a, b, c]". The brackets are stripped
                // and the items are split at ", ", which is why start skips two characters after
                // each comma.
                String stToggle = et. toString();
                stToggle = stToggle.substring(1, stToggle.length()-1);

                int start = 0;
                int end = stToggle.toString().indexOf(",");
                if (end > 0) {          //simple compare var / var
                    // Three or more items: the first two are compared. A side that names a known
                    // variable is read from its VarLocation. A side without one is passed as text
                    // to the other VarLocation's getValueAsObject(String). Two sides without
                    // VarLocation are compared as plain strings.
                    String stVar1 = stToggle.toString().substring(start, end);
                    start = end + 2;
                    end = stToggle.toString().indexOf(",", start);
                    if (end > 0) {          // simple compare var / var
                        String stVar2 = stToggle.toString().substring(start, end);
                    
                        // Compare var / var
                        VarLocation varLoc1 = RenvaZa.getOnlineLayer().getVarLocation(stVar1);
                        VarLocation varLoc2 = RenvaZa.getOnlineLayer().getVarLocation(stVar2);
                        if (varLoc1 == null && varLoc2 == null) {                   //Simple compare for constants
                            m_bToggleColor = stVar1.equals(stVar2);
                        } else if (varLoc1 != null && varLoc2 == null) {            //VarLocation and constant
                            m_bToggleColor = varLoc1.getValueAsObject(stVar2).equals(varLoc1.getValueAsObject());   
                        } else if (varLoc1 == null && varLoc2 != null) {            //VarLocation and constant
                            m_bToggleColor = varLoc2.getValueAsObject(stVar1).equals(varLoc2.getValueAsObject());   
                        } else { 
                            m_bToggleColor = (varLoc2.getValueAsObject()).equals(varLoc1.getValueAsObject());
                        }                                            
                    } else {            // simple toggle / tap with 2 or more assigned variables
                        // Exactly two items reach here. Only the first one is used, read as a
                        // boolean variable.
                        m_bToggleColor = (RenvaZa.getOnlineLayer().getVarLocation(stVar1).getBoolValue());
                    }
                } else {                     
                    // A single item: a placeholder supplies its own boolean. Otherwise the whole
                    // stripped string is taken as a variable name.
                    Vector vet = (Vector)et;
                    Object oet = vet.get(0);
                    if (oet instanceof Placeholder) // PlaceHolder in CompareVar
                        m_bToggleColor = ((Placeholder)oet).getBooleanValue(); 
                    else
                        m_bToggleColor = (RenvaZa.getOnlineLayer().getVarLocation(stToggle).getBoolValue());
                }
                // The toggled state selects the alarm colors. In both states a color expression,
                // when present, wins over the static attribute color.
                if (!m_bToggleColor) {
                    
                    // Bitmaps keep their current fill color in the normal state. In the alarm
                    // state they take the alarm fill like every other element.
                    if (!(this instanceof VisualBitMap)) {
                        if (m_stExprFillColor != null && m_stExprFillColor.length() > 0) {
                            m_cCurrentFillColor = getColorFromInt(getExpressionAsInt(m_stExprFillColor));
                        }    
                        else {
                            m_cCurrentFillColor = m_cFillColor;
                        }    
                    }
                    if (m_stExprFrameColor != null && m_stExprFrameColor.length() > 0) {
                        m_cCurrentFrameColor = getColorFromInt(getExpressionAsInt(m_stExprFrameColor));
                    }    
                    else {
                        m_cCurrentFrameColor = m_cFrameColor;
                    }
                } else {
                    if (m_stExprFillColorAlarm != null && m_stExprFillColorAlarm.length() > 0) {
                        m_cCurrentFillColor =  getColorFromInt(getExpressionAsInt(m_stExprFillColorAlarm));
                    }    
                    else {
                        m_cCurrentFillColor = m_cAlarmFillColor;
                    }
                    if (m_stExprFrameColorAlarm != null && m_stExprFrameColorAlarm.length() > 0) {
                        m_cCurrentFrameColor = getColorFromInt(getExpressionAsInt(m_stExprFrameColorAlarm));
                    }    
                    else {
                        m_cCurrentFrameColor = m_cAlarmFrameColor;
                    }        
                }
            }  else {
                if (m_stExprFillColor != null && m_stExprFillColor.length() > 0) {
                    m_cCurrentFillColor = getColorFromInt(getExpressionAsInt(m_stExprFillColor));
                }    
                else {
                    m_cCurrentFillColor = m_cFillColor;
                }    
                if (m_stExprFrameColor != null && m_stExprFrameColor.length() > 0) {
                    m_cCurrentFrameColor = getColorFromInt(getExpressionAsInt(m_stExprFrameColor));
                }    
                else {
                    m_cCurrentFrameColor = m_cFrameColor;
                }        
            }
            if (m_stExprFillFlags != null && m_stExprFillFlags.length() > 0) {
                // A flags value of 0 means the fill is painted, and any other value suppresses it.
                // The frame flags below follow the same rule.
                m_bHasInsideColor = getExpressionAsInt(m_stExprFillFlags) == 0;
            }
            if (m_stExprFrameFlags != null && m_stExprFrameFlags.length() > 0) {
                m_bHasFrameColor = getExpressionAsInt(m_stExprFrameFlags) == 0;
            }
        }
            
        if (m_stExprInvisible != null && m_stExprInvisible.length() > 0) {
            boolean bInvisible = getExpressionAsBoolean(m_stExprInvisible);
            if ( bInvisible ) {
                m_bVisible = false;
            }
        }
                
        if (m_stExprFrameFlags != null && m_stExprFrameFlags.length() > 0) {
            // This lies outside the button check, so buttons also take their frame type from the
            // frame flags. drawRect uses the frame type for one-pixel frames.
            m_nFrameType = getExpressionAsInt(m_stExprFrameFlags);
        }
                
        // The user level indexes m_nSecurityLevel directly, so it must lie in
        // 0..NUMOFACCESSLEVELS-1.
        if (m_nSecurityLevel[OnlineLayer.getCurrentUserLevel()] == PWD_NO_ACCESS)
        {
            m_bVisible = false;
        }
        
        // With hiding enabled, an element whose format contains a dynamic text placeholder is
        // shown only if a text exists for the current language. Unlike HandleDynamicTexts, this
        // check neither retries with the numeric value nor falls back to the default language.
        if ( VisualList.m_bHasDynamicText && VisualList.m_bHideElements ) {
            String text = getTextFormat();
            if ( text != null && text.length() > 0 && text.indexOf( "%<" ) >= 0 && m_stTextDisplay != null && m_htExpressions != null ) {
                ExpressionType et = Action.doUPN((Vector)m_htExpressions.get(m_stTextDisplay)); 
                if (et != null && et.getValue() != null ) {
                    m_bVisible = false;
                    // elem is only visible if there is a text for it
                    int nIndex = text.indexOf( "%<" );
                    String language = OnlineLayer.getCurrentLanguage().trim();
                    String stPrefix = text.substring( nIndex + 2, text.indexOf( ">", nIndex) );
                    String stId = et.getValue().toString();
        
                    // take hashtables of visulist to which the actual prefix matches
                    Hashtable htPrefixHashtables = OnlineLayer.getCurrentVisualList().getPrefixHashtables();
                    if (htPrefixHashtables != null) {
                        // take hashtable of actual prefix
                        Hashtable htPrefix = (Hashtable) htPrefixHashtables.get(stPrefix.toLowerCase());
                        // secure null pointers
                        if (htPrefix != null) {
                            // take hashtable which hold all texts for actual id
                            Hashtable htLanguage = (Hashtable) htPrefix.get(stId);
                            if (htLanguage != null) {
                                // take text of actual language
                                String stText = (String) htLanguage.get(language);
                                if ( stText != null ) {
                                    // text is found, Elem is visible again
                                    m_bVisible = true;
                                }
                            }   
                        }
                    }
                }
            }
        }
    }
    
    public Actionlist getActionList() {
        return m_alClickAction;
    }

    /**
     * Sets the horizontal and vertical text align from text flags
     */
    protected void setTextFlags()
    {
        if( m_stExprTextFlags != null && m_stExprTextFlags.length() > 0 ) {
            int textFlags = getExpressionAsInt( m_stExprTextFlags );             
            // The low three bits select the horizontal alignment and bits 3 to 5 the vertical one.
            // Only a single set bit per group is recognised; 0 or a combination leaves the
            // previous alignment. Example: 0x22 (DF_RIGHT | DF_VCENTER) gives right, center.
            int sw = textFlags & 7;
            switch( sw ) {
            case DF_LEFT:  
                m_stTextHorzAlign = "left";
                break;
            case DF_RIGHT:  
                m_stTextHorzAlign = "right";
                break;
            case DF_HCENTER:
                m_stTextHorzAlign = "center";
                break;
            }
            sw = textFlags & 0x38;
            switch( sw ) {
            case DF_TOP:  
                m_stTextVertAlign = "top";
                break;
            case DF_BOTTOM:
                m_stTextVertAlign = "bottom";
                break;
            case DF_VCENTER:
                m_stTextVertAlign = "center";
                break;
            }
        }
    }

    /**
     * Temporarily uses the given string as text format and paints the text.
     * 
     * @param g The graphics object
     * @param onlLayer The onlinelayer to use
     * @param r The surrounding rectangle without frame line
     * @param stText The string which is used as text format
     */
    public void drawTextWithString(Graphics g, OnlineLayer onlLayer, Rectangle r, String stText)
    {
        String stHelp = m_stTextFormat;
        m_stTextFormat = stText;
        drawText(g, onlLayer, r);
        m_stTextFormat = stHelp;
    }
    
    /**
     * Paints the text regarding the def. text format
     * @param g The graphics object
     * @param onlLayer The onlinelayer to use
     * @param r The surrounding rectangle without frame line
     */
    protected void drawText(Graphics g, OnlineLayer onlLayer, Rectangle r) {
        if( m_stTextFormat != null && m_stTextFormat.length()>0) {
            Rectangle rect = new Rectangle( r );
            // Corners are scaled and rounded separately, as in scaleRect, so the text rectangle
            // matches the drawn shape.
            rect.x = RoundInt(r.x*ScaleXMul/ScaleXDiv + XOffset);
            rect.y = RoundInt(r.y*ScaleYMul/ScaleYDiv + YOffset);
            int x2 = RoundInt((r.x+r.width)*ScaleXMul/ScaleXDiv + XOffset);
            int y2 = RoundInt((r.y+r.height)*ScaleYMul/ScaleYDiv + YOffset);
            rect.width = x2 - rect.x;
            rect.height = y2 - rect.y;
            // setTextFlags must run before the alignment is read below.
            setTextFlags();
            // Clip the text to the text rectangle
            Shape oldShape = g.getClip();
            if ( m_rAddClipRect != null ) {
                // The additional clip limits only the right and bottom edges. Left and top stay
                // those of the text rectangle. m_rElemTextRect is a shared static object that
                // every call overwrites.
                m_rElemTextRect.x = rect.x;
                m_rElemTextRect.y = rect.y;
                m_rElemTextRect.width = Math.min(rect.x + rect.width, m_rAddClipRect.x + m_rAddClipRect.width) - m_rElemTextRect.x;
                m_rElemTextRect.height = Math.min(rect.y + rect.height, m_rAddClipRect.y + m_rAddClipRect.height) - m_rElemTextRect.y;
                g.setClip(m_rElemTextRect.x, m_rElemTextRect.y, m_rElemTextRect.width, m_rElemTextRect.height);
            }
            else {
              g.setClip(rect.x, rect.y, rect.width, rect.height);                
            }
            
            if( m_stExprTextColor != null && m_stExprTextColor.length() >0) {
                g.setColor( getColorFromInt(getExpressionAsInt(m_stExprTextColor)) );
            }
            else {
                g.setColor(m_cFontColor);
            }
            
            // null means no font override. Size, name and flag expressions are applied inside
            // createFont.
            g.setFont( createFont( null ) );
            FontMetrics fm = g.getFontMetrics();
            // Line height is (max ascent + max descent) * 0.95. Example: ascent 15 and descent 5
            // give 19.
            double maxAscent = (fm.getMaxAscent()+fm.getMaxDescent()) * 0.95;
            
            String textDisplay = getTextDisplay(g);
            
            // Newlines come back as tokens so that empty lines can be counted. A newline right
            // after text only ends that line, a newline after another newline is an empty line,
            // and a leading newline is skipped. lines ends as the number of lines minus one:
            // "a\nb" gives 1, "a\n\nb" gives 2, and empty text gives -1.
            StringTokenizer st = new StringTokenizer( textDisplay, "\n", true );
            int lines = 0;
            boolean lastDel = true;
            boolean isDel = false;            
            while( st.hasMoreTokens() ) {
                lastDel = isDel;
                String token = st.nextToken();
                isDel = token.equals("\n");
                if( lastDel ) {
                    token = isDel ? "" : token;
                }
                else if( isDel ) continue;
                lines++;
            }
            lines--;
            // The count used up the first tokenizer, so drawing needs a fresh one.
            st = new StringTokenizer( textDisplay, "\n", true );

            // If the alignment is not set, then set it to the center
            if (m_stTextHorzAlign == null) {
                m_stTextHorzAlign = "center";
            }
            if (m_stTextVertAlign == null) {
                m_stTextVertAlign = "center";
            }
            
            int deltay;
            // Multi-line text is shifted up so the block stays centered or bottom aligned.
            // Example: three lines with line height 20 give lines 2, so deltay is 20 for center
            // and 40 for bottom. Top alignment needs no shift.
            if( lines >= 1 && m_stTextVertAlign.equals("center") ) {
                deltay = (int)(maxAscent*(double)lines / 2.);
            }
            else if( lines >= 1 && m_stTextVertAlign.equals("bottom") ) {
                deltay = (int)(maxAscent * lines);
            }
            else {
                deltay = 0;
            }

            int ypos = rect.y;
            lastDel = true;
            isDel = false;
            while( st.hasMoreTokens() ) {
                lastDel = isDel;
                String token = st.nextToken();
                isDel = token.equals("\n");
                if( lastDel ) {
                    token = isDel ? "" : token;
                }
                else if( isDel ) continue;
                // Each line is aligned in a rectangle moved down one line height per line, with
                // its height unchanged. Together with deltay, this stacks the lines around the
                // aligned position.
                Point p = getTextPosition(g, rect, token, m_stTextHorzAlign, m_stTextVertAlign);
                int nWidthToken = fm.stringWidth(token);
                g.drawString(token, p.x , p.y - deltay);
                // The font flags expression, when present, replaces the underline and strike-out
                // attributes. The underline lies two pixels below the baseline. The strike-out
                // lies half a line height above the baseline, plus two pixels.
                if( m_stExprFontFlags != null && m_stExprFontFlags.length() >0) {
                    int fontFlags = getExpressionAsInt(m_stExprFontFlags);
                    if( (fontFlags & FF_UNDERLINE) > 0 )
                        g.drawLine(p.x, p.y - deltay + 2, p.x + nWidthToken, p.y - deltay + 2 );
                    if( (fontFlags & FF_STRIKEOUT) > 0 )
                        g.drawLine(p.x, p.y - (int)(maxAscent/2.) - deltay + 2, p.x + nWidthToken, p.y - (int)(maxAscent/2.) - deltay + 2 );
                }
                else
                {
                     if( m_bFontUnderline )
                         g.drawLine(p.x, p.y - deltay + 2, p.x + nWidthToken, p.y - deltay + 2 );
                     if( m_bFontStrikeOut )
                         g.drawLine(p.x, p.y- (int)(maxAscent/2.) - deltay + 2, p.x + nWidthToken, p.y- (int)(maxAscent/2.) - deltay + 2 );
                }

                // The line height is added and truncated on each line, so the fractional part is
                // dropped at every step.
                rect.y = (int)( rect.y + maxAscent );
            }
            // Restores the clip saved above for the elements painted after this one.
            g.setClip(oldShape);
         } else if (m_nTextId >= 0){
            // Without a text format, a text id refreshes only the tooltip, and only when the
            // language state is 1. The key is "<list name>.<id>.tip", and no text is drawn.
            int languageState = myList.getLanguageState();
            switch (languageState)
            {
                case 1: 
                    Hashtable lanMap = myList.getLanguages();
                    Hashtable lan = null;
                    String language = OnlineLayer.getCurrentLanguage().trim();
                    String visuTooltip = myList.getName().toLowerCase() + "."+m_nTextId+".tip";
                    if (lanMap != null) {
                        lan = (Hashtable) lanMap.get(language);
                    }
                    if (lan != null) {
                        m_stTooltip = (String) lan.get(visuTooltip);
                    }   
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Replaces '&&' with '&', '||' with '|' and '|x|' with 'x'.
     *  
     * @param stText
     * @return The unmasked text.
     */
    public static String unmask(String stText) {
        
        // Returns the input unchanged when there is nothing to unmask. Examples: "a&&b|c|" gives
        // "a&bc", and "x||y" gives "x|y". A single '&' or '|' followed by other characters, or
        // at the end, is copied as it is.
        if (stText.indexOf('&') < 0 && stText.indexOf('|') < 0 ) {
            return stText;
        }
        
        StringBuffer strBuf = new StringBuffer();
        
        for (int i = 0; i < stText.length(); i++) {
            if (stText.charAt(i) == '&' && i+1 < stText.length() && stText.charAt(i+1) == '&') {
                strBuf.append(stText.charAt(i));
                i++;
            } 
            else if (stText.charAt(i) == '|' && i+1 < stText.length() && stText.charAt(i+1) == '|') {
                strBuf.append(stText.charAt(i));
                i++;
            } 
            else if (stText.charAt(i) == '|' && i+2 < stText.length() && stText.charAt(i+2) == '|') {
                strBuf.append(stText.charAt(i+1));
                i++;
                i++;
            }
            else {
                strBuf.append(stText.charAt(i));
            }
        }
        
        return strBuf.toString();
    }

    /**
     * Formats a text and multilanguage string.
     * @return The formated text.
     */
    protected String getTextFormat() {
        // m_stTextFormat must not be null. The constructor sets it to an empty string.
        if (m_stTextFormat.length()>0) {
            String text= new String("");
            Vector vector = null;
            if (m_htExpressions != null) {
                // The format may also name an expression. A constant then gives its text, and a
                // placeholder gives its variable name.
                vector = ((Vector)m_htExpressions.get(m_stTextFormat.toLowerCase()));
            }
            if (vector != null) {
                if (vector.elementAt(0) instanceof Constant) {
                    text = ((Constant)vector.elementAt(0)).toString();
                }
                else if (vector.elementAt(0) instanceof Placeholder) {
                    text = ((Placeholder)vector.elementAt(0)).getVariable();
                }        
            }
            else if (m_stTextFormat.length()!=0) {
                text = m_stTextFormat;
            }
            int languageState = myList.getLanguageState();

            switch (languageState)
            {
                // State 1: the text comes from the language table under "<list name>.<text id>",
                // and the tooltip under the same key plus ".tip". A missing key makes text null,
                // which callers check. A missing language table keeps the format text.
                case 1: 
                    Hashtable lanMap = myList.getLanguages();
                    Hashtable lan = null;
                    String language = OnlineLayer.getCurrentLanguage().trim();
                    String visuText = myList.getName().toLowerCase() + "."+m_nTextId;
                    String visuTooltip = myList.getName().toLowerCase() + "."+m_nTextId+".tip";
                    if (lanMap != null) {
                        lan = (Hashtable) lanMap.get(language);
                    }
                    if (lan != null) {
                        text = (String) lan.get(visuText);
                        m_stTooltip = (String) lan.get(visuTooltip);
                    }   
                    break;
                // State 2: the first "#key#", including both '#', is replaced by the entry for the
                // current language. A text with a single '#' stays as it is.
                case 2:
                    // Multilingual Text
                    if (text.indexOf("#") >= 0 && text.indexOf("#") < text.lastIndexOf("#")) {
                        int firstPos = 0;
                        String currentLanguage = OnlineLayer.getCurrentLanguage();
                        firstPos = text.indexOf("#");
                        String stKey = text.substring(firstPos, text.indexOf("#", firstPos+1) + 1);
                        Hashtable htLanguages = myList.getLanguages();
                        Hashtable lans = null;
                       
                        if (htLanguages != null) {
                            lans = (Hashtable) htLanguages.get(stKey);
                        }
                        if (lans != null) {
                            text = replace(text, stKey, (String)lans.get(currentLanguage));
                        }
                    }
                    break;
                default:
                    break;
            }
            return text;
        }
        return "";
    }

    /**
     * This is a helpfunction for formatting a date text.
     * It appends a string with a leading and succedent '
     */
    private void AppendFormatString( StringBuffer strBuf, String stAppend ) {
        // double ''
        if ( strBuf.length() != 0 && strBuf.charAt(strBuf.length()-1) == '\'') {
            strBuf.setLength(strBuf.length()-1);
        }
        else {
            strBuf.append("'");
        }
        strBuf.append(stAppend + "'");
    }

    /**
     * This function is used to format the time using a C strftime like format description.
     * It is used to implement the %t[format] text output format.
     */
    /*
    Format string: 
        - %a day of week name, abbreviated
        - %A day of week name, full
        - %b month name, abbreviated
        - %B month name, full
        - %c date and time representation (as %x and %X)
        - %d day of month in decimal format ( 1 ... 31 )
        - %H hour in 24-hour format ( 0 ... 23 )
        - %I hour in 12-hour format ( 1 ... 12 )
        - %j day of year in decimal ( 1 ... 366 )
        - %m month of year in decimal ( 1 ... 12 )
        - %M minute in decimal ( 0 ... 59 )
        - %p A.M./P.M. indicator for 12-hour clock
        - %S second in decimal
        - %U week of year ( sunday as first day of week)
        - %w day of week in decimal ( 0 ... 6 ) ( 0 means sunday)
        - %W week of year ( monday as first day of week)
        - %x date representation
        - %X time representation
        - %y year in decimal without century ( 0 ... 99 )
        - %Y year with century
        - %z time zone name or abbreviation
        - %Z time zone name or abbreviation
        Other characters following a % are printed as they are.
     */    
    private String formatDate( Date dDate, String stFormat ) {
        // translate the format string to a Java SimpleDateFormat pattern
        StringBuffer strBuf = new StringBuffer();
        // Translates a strftime-like format into a SimpleDateFormat pattern, quoting ordinary
        // characters as literals. Example: "%H:%M" becomes HH':'mm and prints 14:05.
        for (int i = 0; i < stFormat.length(); i++)
        {
            // command mode
            if (stFormat.charAt(i) == '%') {
                // Every '%' also consumes the character after it. A character without its own
                // branch is emitted as a literal, so "%%" prints '%'.
                if (stFormat.charAt(i+1) == 'a') {
                    strBuf.append("EEE");
                }                
                else if (stFormat.charAt(i+1) == 'A') {
                    // Four or more E letters select the full day name.
                    strBuf.append("EEEEEEEEEE");
                }
                else if (stFormat.charAt(i+1) == 'b' || stFormat.charAt(i+1) == 'B') {
                    // instead of using the format of java directly, we use the number of the month
                    // and then lookup a simple string of our own. This is done, because we have no exact
                    // definition of the returned month names of java. 
                    String tmp = "M";
                    SimpleDateFormat formatter = new SimpleDateFormat( tmp );
                    tmp = formatter.format(dDate);
                    // The month number indexes the fixed English name tables, so %b and %B do not
                    // depend on the locale.
                    int n = (new Integer(tmp)).intValue() - 1;
                    if ( stFormat.charAt(i+1) == 'b' ) AppendFormatString( strBuf, s_stShortMonthNames[n] );
                    else AppendFormatString( strBuf, s_stMonthNames[n] );
                }
                else if (stFormat.charAt(i+1) == 'c') {
                    strBuf.append("MM/dd/yy HH:mm:ss");
                }
                else if (stFormat.charAt(i+1) == 'd') {
                    strBuf.append("dd");
                }
                else if (stFormat.charAt(i+1) == 'H') {
                    strBuf.append("HH");
                }
                else if (stFormat.charAt(i+1) == 'I') {
                    strBuf.append("hh");
                }
                else if (stFormat.charAt(i+1) == 'j') {
                    strBuf.append("D");
                }
                else if (stFormat.charAt(i+1) == 'm') {
                    strBuf.append("MM");
                }
                else if (stFormat.charAt(i+1) == 'M') {
                    strBuf.append("mm");
                }
                else if (stFormat.charAt(i+1) == 'p') {
                    strBuf.append("a");
                }
                else if (stFormat.charAt(i+1) == 'S') {
                    strBuf.append("ss");
                }
                else if (stFormat.charAt(i+1) == 'U') {
                    // week number of java reduced by one
                    String tmp = "w";
                    // %U and %W both take the week of year from the default locale minus one and
                    // insert it as a literal. The first day of the week comes from the locale, not
                    // from the letter used.
                    SimpleDateFormat formatter = new SimpleDateFormat( tmp );
                    try {
                        tmp = formatter.format(dDate);                    
                        int n = (new Integer(tmp)).intValue() - 1;
                        AppendFormatString( strBuf, n + "");                    
                    }
                    catch (Exception ex) {
                        strBuf.append("w" );                        
                    }
                }
                else if (stFormat.charAt(i+1) == 'w') {
                    // The abbreviated day name is matched against s_stWeekNames to get 0 for
                    // Sunday through 6 for Saturday. If the default locale prints other names,
                    // nothing matches and 0 is emitted.
                    String tmp = "EEE";
                    SimpleDateFormat formatter = new SimpleDateFormat( tmp );
                    try {
                        tmp = formatter.format(dDate);
                        // make into a number
                        int n = 0;
                        for (int j = 0; j < s_stWeekNames.length; j++)
                        {
                            if (tmp.equals(s_stWeekNames[j])) {
                                n = j;
                                break;
                            }
                        }
                        AppendFormatString( strBuf, n + "");
                    }
                    catch (Exception ex) {
                        strBuf.append("EEE" );
                    }
                }
                else if (stFormat.charAt(i+1) == 'W') {
                    // week number of java reduced by one
                    String tmp = "w";
                    SimpleDateFormat formatter = new SimpleDateFormat( tmp );
                    try {
                        tmp = formatter.format(dDate);                    
                        int n = (new Integer(tmp)).intValue() - 1;
                        AppendFormatString( strBuf, n + "");                    
                    }
                    catch (Exception ex) {
                        strBuf.append("w");           
                    }
                }
                else if (stFormat.charAt(i+1) == 'x') {
                    strBuf.append("MM/dd/yy");
                }
                else if (stFormat.charAt(i+1) == 'X') {
                    strBuf.append("HH:mm:ss");
                }
                else if (stFormat.charAt(i+1) == 'y') {
                    strBuf.append("yy");
                }
                else if (stFormat.charAt(i+1) == 'Y') {
                    strBuf.append("yyyy");
                }
                else if (stFormat.charAt(i+1) == 'z' || stFormat.charAt(i+1) == 'Z') {
                    strBuf.append("z");
                }
                else {
                    AppendFormatString( strBuf, stFormat.charAt(i+1) + "");
                }
                i++;
                continue;
            }
            else {
                AppendFormatString( strBuf, stFormat.charAt(i) + "" );
            }
        }
        String tmp = strBuf.toString();
        String stResult = stFormat;
        SimpleDateFormat formatter = new SimpleDateFormat( tmp );
        // If the generated pattern is rejected, the format string is returned unchanged.
        try {
            stResult = formatter.format( dDate );
        }
        catch( Exception ex ) {
            // if we have some failures, we just return the original format string.
            stResult = stFormat;
        }
        return stResult;
    }
    private String UnmaskAmpersand(String pszValue)
    {
        StringBuffer strBuf = new StringBuffer();
        
        int nLength = pszValue.length();
        // Each '&' is dropped unless it directly follows another '&', so a run of n ampersands
        // yields n-1. Examples: "a&b" gives "ab", "a&&b" gives "a&b".
        int nTimes = 0;
        
        for (int i = 0; i < nLength; i++)
        {
            switch (pszValue.charAt(i))
            {
                case '&':
                {
                    if (nTimes == 1)
                    {
                        strBuf.append('&');
                        nTimes = 0;
                    }
                    nTimes++;
                    break;
                }
                default:
                {
                    strBuf.append(pszValue.charAt(i));
                    nTimes = 0;
                }
            }
        }  
        return strBuf.toString();
    }
    /**
     * Builds the displayed text from the text format and the text display expression.
     *
     * @return The text described by stFormat-String and eventually additionally interpreted
     * by additional Objects.
     */
    protected String getTextDisplay(Graphics g) {
        String text = getTextFormat();
        
        if( text != null && text.length()>0) {
            // With a display expression, a format containing '%' is either a dynamic text or a
            // printf pattern. A format without '%' is returned as it is.
            if (m_stTextDisplay != null) {
                ExpressionType et = Action.doUPN((Vector)m_htExpressions.get(m_stTextDisplay.toLowerCase()));
                if( text.indexOf( "%" ) >= 0 ) {
                    if (et != null && et.getValue() != null ) {
                        DynamicTextResult dtr = new DynamicTextResult();
                        // A dynamic text may also set the font of the graphics for the current
                        // language.
                        if( HandleDynamicTexts( text, et, dtr ) ) {
                            text = dtr.text;
                            if( dtr.textFont != null )
                                g.setFont(dtr.textFont);
                        }
                        else {
                            // The value uses the time format only when UseFormattedTextOutput
                            // allows it. Ampersands are unmasked afterwards by UnmaskAmpersand.
                            text = doPrintf(text, et.getValue(UseFormattedTextOutput(text)).toString(), m_bHiddenInput);
                            text = UnmaskAmpersand(text);
                        }
                    } 
                    else {
                        // A missing value shows nothing rather than the pattern.
                        text = "";
                    }
                }                
            }
            else if( text.length() > 1 && text.charAt(0) == '%' && text.charAt(1) == 't' ) {

                // here there must be displayed a date
                long lDate = System.currentTimeMillis();
                Date dDate= new Date( lDate );                
                text = formatDate( dDate, text.substring(2) );
                // Once set, m_bTimeDisplay keeps isUpdateElement true, so the element repaints on
                // every cycle.
                if( !m_bTimeDisplay ) {
                    m_bTimeDisplay = true;
                }
            }
        } 
        else {
            text = "";
        }

        return text;
    }
   
    /**
     * Emulates printf C-Library function for text formating reason of textdisplay
     * This method may find results which differs to those of C-Library cause of rounding.
     *
     * @param stFormat Command of formating
     * @param stValue Given value as a string which will be formated
     * @return The text described by stFormat-String and eventually additionally interpreted
     * by additional Objects.
     * @see printf of C-Library
     */
    public static String doPrintf(String stFormat, String stValue) {
        return doPrintf(stFormat, stValue, false);
    }
    private static void appendMaskChars(StringBuffer strBuf, int iCount)
    {
        for (int i = 0; i < iCount ; i++)
        {
            strBuf.append('*');
        }
    }
    /**
     * Formats one value into a printf-like pattern, and every conversion in the pattern receives
     * the same value. It supports %d %u %s %o %x with an optional width, %.Nd and %f with a
     * precision. With bMaskWithStars each character of the value becomes '*' while padding stays
     * spaces. Examples: "%5d" with "42" gives "   42", "%.3d" with "7" gives "007", "%.2f" with
     * "3.14159" gives "3.14".
     */
    public static String doPrintf(String stFormat, String stValue, boolean bMaskWithStars) {
                
        // bAppendPercent marks that the previous token was a '%'. A second '%' right after it
        // emits a single '%'.
        boolean bAppendPercent = false;
        StringBuffer strBuf = new StringBuffer();
        // '%' comes back as its own token. Each token after it starts with the conversion spec and
        // carries the literal text that follows the spec.
        StringTokenizer strTok = new StringTokenizer(stFormat,"%",true);
        String stHelp = strTok.nextToken();
        if (!stHelp.equals("%")) {
            strBuf.append(stHelp);
        }
        else {
            bAppendPercent = true;
        }

        while (strTok.hasMoreTokens()) {
            int i = 0;
            stHelp = strTok.nextToken();
            if (stHelp.equals("%")) {                
                if (bAppendPercent) {
                    strBuf.append(stHelp);
                }
                bAppendPercent = true;
                continue;
            }
            bAppendPercent = false;
            int prefix =  -1;
            int postfix = -1;
            // prefix ends as the index of the last leading digit, or -1 when there is no width.
            while (isDigit(stHelp.charAt(i))){
                prefix = i++;
            }
            
            // no point and no float: integer and string conversions
            if (!isPoint(stHelp.charAt(i)) && stHelp.charAt(i) != 'f') {
                if (prefix >= 0) {
                    prefix = (new Integer(stHelp.substring(0, prefix + 1))).intValue();
                }
                char end = stHelp.charAt(i);
                // Every conversion except %s drops the fraction by cutting at the first '.'. So %d
                // with "12.7" prints 12, not 13.
                if (end != 's') {
                    int point = stValue.indexOf(".");
                    if (point > 0) {
                        stValue = stValue.substring(0, point);
                    }              
                }
                String out = "";
                switch (end) {
                    case 'd':
                    case 's':
                    case 'u':
                        {
                            out = stValue;
                            break;
                        }
                    case 'o':
                        {
                            // %o and %x need an integer in int range after the cut. Any other text
                            // throws NumberFormatException.
                            out = Integer.toOctalString(new Integer(stValue));                                                               
                            break;
                        }                                
                    case 'x':
                        {
                            out = Integer.toHexString(new Integer(stValue));                                                         
                            break;
                        }
                    default :
                        {
                            out = stValue;
                            break;
                        }
                }
                switch (end) {
                    case ('d') :
                    case ('o') :
                    case ('s') :
                    case ('u') :
                    case ('x') : {
                        int len = out.length();                        
                        // Width pads with spaces on the left up to the given width. Longer values
                        // are not cut.
                        for (int j = len; j < prefix; j++) {
                            strBuf.append(" ");
                        }
                        if (bMaskWithStars)
                        {
                            appendMaskChars(strBuf, out.length());
                        }
                        else 
                        {
                            strBuf.append(out);
                        }
                        strBuf.append(stHelp.substring(i + 1, stHelp.length()));
                        break;
                    }
                    // An unknown conversion letter keeps the token as written and drops the value.
                    default: {
                        strBuf.append(stHelp);
                        break;
                    }
                }
                continue;
            }
            
            /* A point or float was found, a simple float formatting is performed. 
                Attention: %nn.f makes same as %nnf
             */
            boolean bPoint = false;
            if (isPoint(stHelp.charAt(i))) {
                bPoint = true;
                i++;
            }
            while (isDigit(stHelp.charAt(i))){
                i++;
            }
            // Without a width, the precision follows the leading '.' and so starts at index 1.
            // With a width, it starts two places after the last width digit. A missing or
            // unparsable precision becomes -1 and then 6. Examples: "6.2f" gives width 6 and
            // precision 2, and "f" alone gives precision 6.
            if (prefix == -1) {                    
                try {
                    postfix = (new Integer(stHelp.substring(1, i))).intValue();
                } catch (Exception ex) {
                    postfix = -1;
                }
            }
            else {
                int prefixTmp = prefix;
                try {
                    prefix = (new Integer(stHelp.substring(0, prefix+1))).intValue();    
                } catch (Exception ex) {
                    prefix = -1;
                }
                try {
                    postfix = (new Integer(stHelp.substring(prefixTmp + 2, i ))).intValue();
                } catch (Exception ex) {
                    postfix = -1;
                }
            }
            
            char end = stHelp.charAt(i);
            if (postfix == -1) {
                postfix = 6;
            }
            switch (end) {
                case ('d') : {
                   // With a point, %d zero-pads the integer to the precision. The value must be an
                   // integer string here.
                   long myNumber = (new Long(stValue)).longValue();
                   String stOut = myNumber + "";
                   while (stOut.length() < postfix) {
                       stOut = "0" + stOut;
                   }
                   strBuf.append(stOut);
                   break;
                }
                case ('f') : {
                    /* The prefix is not interpreted as in case of the C-Lib (where the output is
                       filled up with whitespace or zero to this width). */
                    double myNumber = (new Double(stValue)).doubleValue();
                    String st = "#################.#################";
                    DecimalFormat decimalFormat = new DecimalFormat(st);
                    // Fraction digits are fixed to the precision, so 2.5 with %.3f gives 2.500.
                    // DecimalFormat rounds half-even by default, and the width is not applied.
                    decimalFormat.setMaximumFractionDigits(postfix);
                    decimalFormat.setMinimumFractionDigits(postfix);
                    decimalFormat.setMinimumIntegerDigits(1);
                    try {
                        String stFormatedVal = decimalFormat.format(myNumber);
                        int nValueStart = strBuf.length();
                        if (bMaskWithStars)
                        {
                            appendMaskChars(strBuf, stFormatedVal.length());
                        }
                        else 
                        {
                            strBuf.append(stFormatedVal);
                        }
                        // maybe we got a value like this: ,0
                        // so the decimal comma of the value is changed to a point
                        for (int k = nValueStart; k < strBuf.length(); k++)
                        {
                            if (strBuf.charAt(k) == ',') {
                                strBuf.setCharAt(k, '.');
                            }
                        }
                    }
                    catch (IllegalArgumentException iae) {
                        // ignored, the value is not appended
                    }
                       
                    // if strBuf's length is non-zero and if the last char is '.', it should be deleted
                    if ((strBuf.length() > 0) && (strBuf.charAt(strBuf.length()-1) == '.')) {
                        strBuf.setLength(strBuf.length()-1);    
                    }                 
                    // --> if the formated value is something like: ".75", there should be a zero before the point
                    if ((strBuf.length() > 0) && (strBuf.charAt(0) == '.')) {
                        strBuf.insert(0, '0');                                                             
                    }
                    // -->  if the formated value is something like: "-.75" or "+.75", there should be a zero 
                    //      before the point -> "-0.75" or "+0.75"
                    if (strBuf.length() > 1) {
                        if (((strBuf.charAt(0) == '-') || (strBuf.charAt(0) == '+')) && ((strBuf.charAt(1)) == '.')) {
                            strBuf.insert(1, '0');                                                             
                        }
                    }
                    strBuf.append(stHelp.substring(i + 1, stHelp.length()));
                    break;
                }
                default: {                    
                    strBuf.append(stHelp);
                }
            }
        }        
        return strBuf.toString();
    }

    /**
     * Checks if given character is a digit.
     */
    public static boolean isDigit(char c) {
        if (c >= '0' && c <= '9') {
         return true;            
        }
        return false;
    }
    /**
     * Checks if given character belongs to ASCII characters.
     */
    public static boolean isAscii(char c) {
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return true;   
        }
        return false;
    }
    /**
     * Checks if given character is a point.
     */
    public static boolean isPoint(char c) {
         if (c == '.') {
         return true;   
        }
        return false;
    }
    /**
     * Get a existing font with the same properties or create one if not
     * existing currently.
     *
     * @param stFontName The name of the font
     * @param nFontStyle The style of the font.
     * @param nFontSize The size of the font.
     * @return The font with the given properties.
     */
    protected static Font getFont(String stFontName, int nFontStyle, int nFontSize) {
        // Fonts are cached in a static list of [name, Integer style, Integer size, Font] vectors
        // and searched linearly. Nothing here removes entries, so each new size produced by
        // zooming adds one.
        for (int i = 0; i < sm_vFont.size(); i++) {
            Vector vTmp = (Vector)sm_vFont.elementAt(i);
            if (vTmp.elementAt(0).equals(stFontName)){
                if (((Integer)vTmp.elementAt(1)).intValue() == nFontStyle){
                    if (((Integer)vTmp.elementAt(2)).intValue() == nFontSize){
                        return (Font)vTmp.elementAt(3);
                    }
                }
            }
        }
        Vector vTmp = new Vector();
        vTmp.addElement(stFontName);
        vTmp.addElement(new Integer(nFontStyle));
        vTmp.addElement(new Integer(nFontSize));
        Font fTmp = new Font(stFontName, nFontStyle, nFontSize);
        vTmp.addElement(fTmp);
        sm_vFont.addElement(vTmp);
        return fTmp;
    }

    /**
     * Creates the font from the font name, style and height of this element.
     *
     * @param stFont A font name overriding the element font, or null.
     * @return The font, created by font properties of member variables of this instance.
     */
    protected Font createFont(String stFont) {
        int style = 0;
        
        if ( m_stExprFontName != null && m_stExprFontName.length() > 0 ) {
            // The font name expression overwrites m_stFontName itself, and so does the stFont
            // override below. The last name set stays for later calls that pass null.
            m_stFontName = getExpressionAsString(m_stExprFontName);
        }
        if( m_stFontName == null || m_stFontName.length() == 0)
        {        
            m_stFontName = "Arial";
        }
        // was Textfont set as an attribute?
        if (stFont != null && stFont.length() > 0) {
            m_stFontName = stFont;
        }
        if( m_stExprFontFlags != null && m_stExprFontFlags.length() > 0 ) {
            int FontFlags = getExpressionAsInt(m_stExprFontFlags);
            // With a font flags expression, only bold and italic come from it; underline and
            // strike-out are drawn as lines in drawText. Without the expression, bold is set only
            // for a weight of exactly FW_BOLD, so 600 or 800 give a plain font.
            if( (FontFlags & FF_BOLD) > 0 )
                style |= Font.BOLD;
            if( (FontFlags & FF_ITALIC) > 0 )
                style |= Font.ITALIC;
        }
        else {        
            if (m_nFontWeight == FW_BOLD) {
                style |= Font.BOLD;
            }
            
            if (m_bFontItalic) {
                style |= Font.ITALIC;
            }
        }
        if( m_stExprFontHeight != null && m_stExprFontHeight.length() > 0 ) {
            m_nFontHeight = getExpressionAsInt(m_stExprFontHeight);
        }
        if (m_nFontHeight == 0) {
            m_nFontHeight = 11;
        }    
        // the scaled font height is reduced to 95%
        int nHeight = Math.abs(m_nFontHeight);
        // Only a zoomed font is reduced and rounded up, and only the Y scale decides its size.
        // Example: height 12 at scale 2 gives ceil(22.8) = 23.
        if (ScaleYMul != 1 || ScaleYDiv != 1) {
            nHeight = (int) Math.ceil(nHeight * (ScaleYMul / ScaleYDiv) * 0.95);
        }
        return getFont(m_stFontName, style, nHeight);
    }

    /**
     * Gets a position inside of a rectangle computed for a text string and a
     * horizontal/vertical alignment.  
     * Be aware that for the alignments the default AWT graphics are used (origin upperleft).
     * 
     * @param g The graphics object.
     * @param rect The rectangle to use as measure.
     * @param text The text string.
     * @param stHorzAlign The horizontal aligment (center, left, right).
     * @param stVertAlign The vertical aligment (center, top, bottom).
     *
     * @return Please notice that for the baseline of the text is the y coordinate of the 
     *    point successively computed (depending on the aligment chosen) !
     */ 
    public static Point getTextPosition(Graphics g, Rectangle rect, String text, String stHorzAlign, String stVertAlign) {
        
        // The returned y is the baseline for drawString. Ascent and descent are cut to 95% and
        // truncated. Example: rectangle 0,0,100,20, text width 40 and max ascent 10 (cut to 9)
        // give (30, 14) for center/center. Right and bottom alignment add one pixel. Any other
        // alignment pair gives (0, 0).
        FontMetrics fm = g.getFontMetrics();
        int nstWidth = fm.stringWidth(text);
        int maxAscent = (int)(fm.getMaxAscent()*0.95);
        int maxDescent = (int)(fm.getMaxDescent()*0.95);

        Rectangle r = new Rectangle(rect);
        int centerx = r.x + r.width/2;
        int centery = r.y + r.height/2;

        if (stHorzAlign.equals("center") && stVertAlign.equals("center")) {
            return new Point(centerx - nstWidth/2 , centery + maxAscent/2);
        } else if (stHorzAlign.equals("center") && stVertAlign.equals("bottom")) {
            return new Point(centerx - nstWidth/2 , r.y + r.height + 1 - maxDescent);
        } else if (stHorzAlign.equals("center") && stVertAlign.equals("top")) {
            return new Point(centerx - nstWidth/2 , r.y + maxAscent);
        } else if (stHorzAlign.equals("left") && stVertAlign.equals("center")) {
            return new Point(r.x , centery + maxAscent/2);
        } else if (stHorzAlign.equals("left") && stVertAlign.equals("bottom")) {
            return new Point(r.x , r.y + r.height + 1 - maxDescent);
        } else if (stHorzAlign.equals("left") && stVertAlign.equals("top")) {
            return new Point(r.x , r.y + maxAscent);
        } else if (stHorzAlign.equals("right") && stVertAlign.equals("center")) {
            return new Point(r.x + r.width + 1 - nstWidth, centery + maxAscent/2);
        } else if (stHorzAlign.equals("right") && stVertAlign.equals("bottom")) {
            return new Point(r.x + r.width + 1 - nstWidth, r.y + r.height + 1 - maxDescent);
        } else if (stHorzAlign.equals("right") && stVertAlign.equals("top")) {
            return new Point(r.x + r.width + 1 - nstWidth, r.y + maxAscent);
        }
        return new Point(0, 0);
    }
    
    /**
     * Replaces the first occurrence of a string in a text.
     * @param source The current text
     * @param oldStr The part of the text that has to be replaced
     * @param newStr The replacement
     */
    public String replace(String source, String oldStr, String newStr) {
        StringBuffer str = new StringBuffer();
        // oldStr must occur in source. Only its first occurrence is replaced.
        str.append(source.substring(0, source.indexOf(oldStr)));
        str.append(newStr);
        str.append(source.substring(source.indexOf(oldStr) + oldStr.length(), source.length()));
        return str.toString();
    }
    
    /**
     * Set line width to 1 it is 0 or not available.
     */
    protected void setLine() {
        // The online width is derived again on every call. A width of 1 stays one pixel at any
        // zoom, while wider lines scale with the Y factor only. Example: width 3 at Y scale 0.5
        // gives RoundInt(1.5) = 2. A width expression of 0 or less counts as 1.
        if (m_nLineWidth == 0) {
            m_nLineWidth = 1;
        }
        
        m_nOnlineLineWidth = m_nLineWidth;
        if (m_stExprLineWidth != null && m_stExprLineWidth.length() > 0 ) {
            m_nOnlineLineWidth = getExpressionAsInt(m_stExprLineWidth);
            if (m_nOnlineLineWidth <= 0) {
                m_nOnlineLineWidth = 1;
            }
            if (m_nOnlineLineWidth > 1) {
                m_nOnlineLineWidth = RoundInt(m_nOnlineLineWidth*(ScaleYMul/ScaleYDiv));
            }
        }
        else if (m_nLineWidth > 1) {
            m_nOnlineLineWidth = RoundInt(m_nLineWidth*(ScaleYMul/ScaleYDiv));
        }
    }

    
    /**
     * Draw a line based on actual scaling and linewidth.
     */
    protected void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
        
        // The coordinates are already on screen, and this method does not scale them. A thick line
        // is drawn as parallel one-pixel lines offset alternately to both sides across the shorter
        // axis. For width 4 the offsets are 0, -1, +1, -2. Filled circles of the line width at
        // both ends round off the line.
        setLine();
        int remain = m_nOnlineLineWidth;
        boolean up =  true;
        int step = 0;
        int deltax = Math.abs(x2 - x1);
        int deltay = Math.abs(y2 - y1);
        g.fillOval(x1-m_nOnlineLineWidth/2, y1-m_nOnlineLineWidth/2, m_nOnlineLineWidth, m_nOnlineLineWidth);
        g.fillOval(x2-m_nOnlineLineWidth/2, y2-m_nOnlineLineWidth/2, m_nOnlineLineWidth, m_nOnlineLineWidth);
        while (remain > 0) {
            if (deltax > deltay) {
                if (up) {
                    g.drawLine(x1, y1+step, x2, y2+step);
                }
                else {
                    g.drawLine(x1, y1-step, x2, y2-step);
                }
            }
            else {
                if (up) {
                    g.drawLine(x1+step, y1, x2+step, y2);
                }
                else {
                    g.drawLine(x1-step, y1, x2-step, y2);
                }
            }
            if (up) {
                up = false;
                step++;
            }
            else {
                up = true;
            }
            remain--;
        }
    }

    /**
     * Fill a rect based on actual scaling.
     */
    protected void fillRect(Graphics g, int xTmp, int yTmp, int widthTmp, int heightTmp) {
        // As in scaleRect, both corners are rounded and the size is their difference.
        final int x = RoundInt(xTmp*ScaleXMul/ScaleXDiv + XOffset);
        final int y = RoundInt(yTmp*ScaleYMul/ScaleYDiv + YOffset);
        final int x2 = RoundInt((xTmp+widthTmp)*ScaleXMul/ScaleXDiv + XOffset);
        final int y2 = RoundInt((yTmp+heightTmp)*ScaleYMul/ScaleYDiv + YOffset);
        final int width = x2 - x;
        final int height = y2 - y;

        g.fillRect(x, y, width, height);
    }
    
    /**
     * Delivers a scaled rectangle based on unscaled one.
     */
    protected Rectangle getScaledRect(int xTmp, int yTmp, int widthTmp, int heightTmp) {
        final int x = RoundInt(xTmp*ScaleXMul/ScaleXDiv + XOffset);
        final int y = RoundInt(yTmp*ScaleYMul/ScaleYDiv + YOffset);
        final int x2 = RoundInt((xTmp+widthTmp)*ScaleXMul/ScaleXDiv + XOffset);
        final int y2 = RoundInt((yTmp+heightTmp)*ScaleYMul/ScaleYDiv + YOffset);
        final int width = x2 - x;
        final int height = y2 - y;
        
        return new Rectangle(x, y, width, height);        
    }
    /**
     * Draw a rect based on actual scaling.
     */
    protected void drawRect(Graphics g, int xTmp, int yTmp, int widthTmp, int heightTmp) {
        
        setLine();
        final int x = RoundInt(xTmp*ScaleXMul/ScaleXDiv + XOffset);
        final int y = RoundInt(yTmp*ScaleYMul/ScaleYDiv + YOffset);
        final int x2 = RoundInt((xTmp+widthTmp)*ScaleXMul/ScaleXDiv + XOffset);
        final int y2 = RoundInt((yTmp+heightTmp)*ScaleYMul/ScaleYDiv + YOffset);
        final int width = x2 - x;
        final int height = y2 - y;
        // Only one-pixel frames use the frame type. Thicker frames are drawn as nested rectangles
        // growing outward one pixel at a time, so the thickness lies outside the shape.
        if (m_nOnlineLineWidth == 1 && m_nFrameType != 0) {
            // The normal line
            UtilFunctions.drawLine(g, x, y, x + width, y,   m_nFrameType);
            UtilFunctions.drawLine(g, x + width, y, x + width, y + height,   m_nFrameType);
            UtilFunctions.drawLine(g, x, y + height, x + width, y + height,   m_nFrameType);
            UtilFunctions.drawLine(g, x, y, x, y + height,   m_nFrameType);
        }
        else {
            for (int i = 0; i < m_nOnlineLineWidth; i++) {
                g.drawRect(x-i, y-i, width + 2*i, height + 2*i);
            }
        }
    }
    
    protected void fillRoundRect(Graphics g, int xTmp, int yTmp, int widthTmp, int heightTmp, int arcWidth, int arcHeight) {
        
        final int x = RoundInt(xTmp*ScaleXMul/ScaleXDiv + XOffset);
        final int y = RoundInt(yTmp*ScaleYMul/ScaleYDiv + YOffset);
        final int x2 = RoundInt((xTmp+widthTmp)*ScaleXMul/ScaleXDiv + XOffset);
        final int y2 = RoundInt((yTmp+heightTmp)*ScaleYMul/ScaleYDiv + YOffset);
        final int width = x2 - x;
        final int height = y2 - y;

        g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }
    
    protected void drawRoundRect(Graphics g, int xTmp, int yTmp, int widthTmp, int heightTmp, int arcWidth, int arcHeight, boolean filledBefor) {
        
        setLine();
        final int x = RoundInt(xTmp*ScaleXMul/ScaleXDiv + XOffset);
        final int y = RoundInt(yTmp*ScaleYMul/ScaleYDiv + YOffset);
        final int x2 = RoundInt((xTmp+widthTmp)*ScaleXMul/ScaleXDiv + XOffset);
        final int y2 = RoundInt((yTmp+heightTmp)*ScaleYMul/ScaleYDiv + YOffset);
        final int width = x2 - x;
        final int height = y2 - y;

        // With filledBefor, the frame is one filled round rectangle reaching m_nOnlineLineWidth
        // beyond every side, which also covers the interior. Otherwise rings grow outward as in
        // drawRect. In both cases the arcs grow by the line width.
        if (filledBefor) {
            g.fillRoundRect(x - m_nOnlineLineWidth, y - m_nOnlineLineWidth, width + 2 * m_nOnlineLineWidth, height + 2 * m_nOnlineLineWidth, arcWidth + m_nOnlineLineWidth, arcHeight + m_nOnlineLineWidth);        
        }
        else {
            for (int i = 0; i < m_nOnlineLineWidth; i++) {
                g.drawRoundRect(x - i, y - i, width + 2 * i, height + 2 * i, arcWidth + m_nOnlineLineWidth, arcHeight + m_nOnlineLineWidth);        
            }
        }
    }    
    protected void fillOval(Graphics g, int xTmp, int yTmp, int widthTmp, int heightTmp) {
    
        setLine();
        final int x = RoundInt(xTmp*ScaleXMul/ScaleXDiv + XOffset);
        final int y = RoundInt(yTmp*ScaleYMul/ScaleYDiv + YOffset);
        final int x2 = RoundInt((xTmp+widthTmp)*ScaleXMul/ScaleXDiv + XOffset);
        final int y2 = RoundInt((yTmp+heightTmp)*ScaleYMul/ScaleYDiv + YOffset);
        final int width = x2 - x;
        final int height = y2 - y;
        
        g.fillOval(x, y, width, height);
    }
    
    protected void drawOval(Graphics g, int xTmp, int yTmp, int widthTmp, int heightTmp, boolean filledBefor) {
        
        setLine();
        final int x = RoundInt(xTmp*ScaleXMul/ScaleXDiv + XOffset);
        final int y = RoundInt(yTmp*ScaleYMul/ScaleYDiv + YOffset);
        final int x2 = RoundInt((xTmp+widthTmp)*ScaleXMul/ScaleXDiv + XOffset);
        final int y2 = RoundInt((yTmp+heightTmp)*ScaleYMul/ScaleYDiv + YOffset);
        final int width = x2 - x;
        final int height = y2 - y;

        // Same scheme as drawRoundRect: one filled oval reaching the line width beyond the shape,
        // or rings growing outward.
        if (filledBefor) {
            g.fillOval(x - m_nOnlineLineWidth, y - m_nOnlineLineWidth, width + 2 *m_nOnlineLineWidth, height + 2 *m_nOnlineLineWidth);
        }
        else {
            for (int i = 0; i < m_nOnlineLineWidth; i++) {
                g.drawOval(x - i, y - i, width + 2 * i, height + 2 * i);
            }
        }
    }

    public void fillPolygon(Graphics g, Point[] points, int nPoints) {
        int i = 0;
        int[] x = new int[nPoints];
        int[] y = new int[nPoints];
        // nPoints must not exceed the array lengths. Each vertex is scaled and rounded on its own.
        for (i = 0; i < nPoints; i++)
        {
            x[i] = RoundInt(points[i].x*ScaleXMul/ScaleXDiv + XOffset);
            y[i] = RoundInt(points[i].y*ScaleYMul/ScaleYDiv + YOffset);            
        }
        g.fillPolygon(x, y, nPoints);
    }
    
    public void fillPolygon(Graphics g, int[] xTmp, int[] yTmp, int points) {
        int i = 0;
        int[] x = new int[points];
        int[] y = new int[points];
        for (i = 0; i < points; i++) {
            x[i] = RoundInt(xTmp[i]*ScaleXMul/ScaleXDiv + XOffset);
            y[i] = RoundInt(yTmp[i]*ScaleYMul/ScaleYDiv + YOffset);            
        }
        g.fillPolygon(x, y, points);
    }

    protected void drawPolygon(Graphics g, int[] xTmp, int[] yTmp, int points) {
        
        int i = 0;
        int[] x = new int[points];
        int[] y = new int[points];
        for (i = 0; i < points; i++) {
            x[i] = RoundInt(xTmp[i]*ScaleXMul/ScaleXDiv + XOffset);
            y[i] = RoundInt(yTmp[i]*ScaleYMul/ScaleYDiv + YOffset);            
        }
        for (i = 0; i < points - 1; i++) {
           drawLine(g, x[i], y[i], x[i+1], y[i+1]);
        }
        // After the loop i is points - 1, so this closes the outline from the last vertex back to
        // the first. points must be at least 1.
        drawLine(g, x[0], y[0], x[i], y[i]);
    }
    
    protected void drawPolyline(Graphics g, int[] xTmp, int[] yTmp, int points) {
        int i = 0;
        int[] x = new int[points];
        int[] y = new int[points];
        for (i = 0; i < points; i++) {
            x[i] = RoundInt(xTmp[i]*ScaleXMul/ScaleXDiv + XOffset);
            y[i] = RoundInt(yTmp[i]*ScaleYMul/ScaleYDiv + YOffset);            
        }
        for (i = 0; i < points - 1; i++) {
           drawLine(g, x[i], y[i], x[i+1], y[i+1]);
        }
    }
   
    public void drawPolyline(Graphics g, Point[] points, int nPoints, int nLineType) {
        int i = 0;
        int[] x = new int[nPoints];
        int[] y = new int[nPoints];
        for (i = 0; i < nPoints; i++) {
            x[i] = RoundInt(points[i].x*ScaleXMul/ScaleXDiv + XOffset);
            y[i] = RoundInt(points[i].y*ScaleYMul/ScaleYDiv + YOffset);            
        }
        for (i = 0; i < nPoints - 1; i++) {
            // Line type 0 draws with the element line width. Any other type uses
            // UtilFunctions.drawLine with that type, which receives no width.
            if (nLineType == 0) {
                drawLine(g, x[i], y[i], x[i+1], y[i+1]);
            }
            else {
                UtilFunctions.drawLine(g, x[i], y[i], x[i+1], y[i+1],   nLineType);
            }
        }
    }
    
    /**
     * Paint a button with given coordinates.
     * All positions and dimensions are relative to the unscaled frame!
     *
     * @param g     
     * @param x     
     * @param y     
     * @param width     
     * @param height     
     * @param bPressed True if the button is in state 'pressed'.
     * 
     * @see #drawButton(Graphics g, Rectangle r, boolean bPressed)
     */
    public static void drawButton(Graphics g, int x, int y, int width, int height, boolean bPressed) {
        drawButton(g, new Rectangle(x, y, width, height), bPressed);
    }
    
    /**
     * Paint a button with given coordinates. 
     * In opposite to the other methods here the coordinates are not scaled.
     */
    public static void drawUnscaledButton(Graphics g, int x, int y, int width, int height, boolean bPressed) {
        drawButton(g, new Rectangle(x, y, width, height), bPressed, true);
    }


    /**
     * Paint a button with given properties.
     * @param g     
     * @param r     
     * @param bPressed True if the button is in state 'pressed'.
     * 
     * @see #drawButton(Graphics g, int x, int y, int width, int height, boolean bPressed)
     */
    public static void drawButton(Graphics g, Rectangle r, boolean bPressed) {
        drawButton(g, r, bPressed, false);
    }

    /**
     * Paint a button with given properties.
     * @param g     
     * @param r     
     * @param bPressed True if the button is in state 'pressed'.
     * @param bUnScaled Indicates whether the given coordinates are in scaled. 
     * 
     * @see #drawButton(Graphics g, int x, int y, int width, int height, boolean bPressed)
     * @see #drawUnscaledButton
     */    
    public static void drawButton(Graphics g, Rectangle r, boolean bPressed, boolean bUnScaled) {
        drawButton(g, r, bPressed, bUnScaled, ms_cColorNormal, ms_cColorNormal);
    }
    /**
     * Paint a button with user given colors.
     * @param g     
     * @param r     
     * @param bPressed True if the button is in state 'pressed', then there will be cColorAlarm used.
     * @param bUnScaled Indicates whether the given coordinates are in scaled. 
     * @param cColor
     * @param cColorAlarm
     * 
     * @see #drawButton(Graphics g, int x, int y, int width, int height, boolean bPressed)
     */
    public static void drawButton(Graphics g, Rectangle r, boolean bPressed, boolean bUnScaled, Color cColor, Color cColorAlarm) {
        
        int x, y, x2, y2;
        
        if (bUnScaled) {
            x = r.x;
            y = r.y;
            x2 = r.x + r.width;
            y2 = r.y + r.height;
        }
        else {
            // The scaled corners are truncated by the cast here, not rounded with RoundInt.
            x = (int)(r.x*ScaleXMul/ScaleXDiv + XOffset);
            y = (int)(r.y*ScaleYMul/ScaleYDiv + YOffset);
            x2 = (int)((r.x+r.width)*ScaleXMul/ScaleXDiv + XOffset);
            y2 = (int)((r.y+r.height)*ScaleYMul/ScaleYDiv + YOffset);
        }
        int width = x2 - x;
        int height = y2 - y;
        
        Color cWhite = new Color(0xffffff);
        Color cColorNormal = cColor;
        Color cColorNormalAlarm = cColorAlarm;
        Color cColorLightGray = ms_cColorLightGray;
        Color cColorDarkGray = ms_cColorDarkGrey;
        // only use these new colors if user has used a color from the palette or extended dialog
        if (!cColor.equals(ms_cColorNormal)) {
            // Bevel colors are derived from the alarm color when pressed and from the normal color
            // otherwise. With the default face color, the fixed white and grays are used.
            ColorCalculator calc = null;
            if (bPressed) {
                calc = new ColorCalculator(2, cColorAlarm);
            }
            else {
                calc = new ColorCalculator(2, cColor);
            }
            cWhite = calc.GetLightColor(0);
            cColorLightGray = calc.GetDarkColor(1);
            cColorDarkGray = calc.GetDarkColor(0);                
        }
        if (bPressed) {
            g.setColor(cColorNormalAlarm);
        }
        else {
            g.setColor(cColorNormal);
        }
        g.fillRect(x, y, width, height);           
        g.setColor(cWhite);
        g.drawRect(x, y, width, height) ;
        // Pressed: dark lines on the top and left make the button look sunken. Released: dark
        // lines on the right and bottom make it look raised.
        if (bPressed) {
            g.setColor(cColorLightGray);
            g.drawLine(x+1, y+1, x+width-2, y+1);
            g.drawLine(x+1, y+1, x+1, y+height-2);
            g.setColor(cColorDarkGray);
            g.drawLine(x, y, x+width-1, y);
            g.drawLine(x, y, x, y+height-1);
        } else {
            g.setColor(cColorLightGray);
            g.drawLine(x+width-1, y+1, x+width-1, y+height-1);
            g.drawLine(x+width-1, y+height-1, x+1, y+height-1);
            g.setColor(cColorDarkGray);
            g.drawLine(x+width, y, x+width, y+height);
            g.drawLine(x+width, y+height, x, y+height);
        }        
    }

    /**
     * Draw an image based on actual scaling.
     * In difference to other "drawRect"-functions this method needs to be based on scaled reactangle
     * because of the image needs to be scaled exactly as the arrow buttons to draw scroll images.
     */
    public void drawImage(Graphics g, RenvaZa renvaZa, Image bitmap, Rectangle currentRect, int nFrameTyp, boolean bClipFrame) {
        if (bitmap != null) {
            setLine();
            // As in drawButton, the corners are truncated rather than rounded.
            final int x = (int)(currentRect.x*ScaleXMul/ScaleXDiv + XOffset);
            final int y = (int)(currentRect.y*ScaleYMul/ScaleYDiv + YOffset);
            final int x2 = (int)((currentRect.x+currentRect.width)*ScaleXMul/ScaleXDiv + XOffset);
            final int y2 = (int)((currentRect.y+currentRect.height)*ScaleYMul/ScaleYDiv + YOffset);
            int width = x2 - x;
            int height = y2 - y;
            // The bitmap size is scaled from the element's top-left corner, so its scaled size
            // truncates the same way as the element edges.
            int bitmapwidth = bitmap.getWidth(renvaZa);
            int bitmapheight = bitmap.getHeight(renvaZa);         
            
            // calculate new position if unscaled bitmap is to be scaled
            int rx2 = (int)((currentRect.x + bitmapwidth)*ScaleXMul/ScaleXDiv + XOffset);
            int ry2 = (int)((currentRect.y + bitmapheight)*ScaleYMul/ScaleYDiv + YOffset);
            
            bitmapwidth = rx2 - x;
            bitmapheight = ry2 - y;
            
            if (nFrameTyp == ANISOTROPIC) {
                // drawImage returns false while the image is not completely loaded. invalidate
                // then makes the element repaint later.
                if( !g.drawImage(bitmap, x, y, width, height, renvaZa) ) {
                    invalidate();
                }
            }
            else if (nFrameTyp == ISOTROPIC) {
                // Isotropic drawing fits the scaled bitmap into the rectangle with one factor for
                // both axes. Example: a 100x50 bitmap in 200x200 gives factor 2 and 200x100.
                double scale = Math.min((width * 1.0 / bitmapwidth), (height * 1.0 / bitmapheight)) ;
                if( !g.drawImage(bitmap, x, y, (int)(bitmapwidth * scale), (int)(bitmapheight * scale), renvaZa) ) {
                    invalidate();
                }
            }
            else {  // Draw the image with a default size       
                Shape oldShape = g.getClip();
                // At natural size, the image is clipped to the element intersected with the clip
                // in force. The old clip is restored afterwards.
                if ( bClipFrame ) {
                    Rectangle rect = new Rectangle(x , y, width, height);
                    if (oldShape != null) {                    
                        Rectangle rect2 = oldShape.getBounds();
                        rect = rect.intersection(rect2);
                    }
                    g.setClip(rect.x, rect.y, rect.width, rect.height);
                }
                if ( g.drawImage(bitmap, x, y, bitmapwidth, bitmapheight, renvaZa) == false) {
                    invalidate();
                }
                g.setClip(oldShape);
            }
        }
    }
    
    /**
     * Puts all found expressions in the visual element object
     * @param str The name of the expression - it is used to fast 
     * get the expression (UPN) without linear seaching. The keys
     * are stored in hashtable.
     * @see Vector
     * @see Hashtable
     */
    public void putExpression(String str, Vector v) {
        // Lookups lower-case the key, so str has to be stored in lower case.
        m_htExpressions.put(str, v);
    }

    /**
     * Shows the content of the given hashtable.
     * @see Hashtable
     */
    public void showHashtable(Hashtable hash) {
        Enumeration myEnum = hash.keys();
        while (myEnum.hasMoreElements()) {
            System.out.println( myEnum.nextElement());
        }
        
        myEnum = hash.elements();
        while (myEnum.hasMoreElements()) {
            System.out.println( myEnum.nextElement());
        }
    }

    /**
     * Gets corresponding parent list.
     * @see VisualList
     */
    public VisualList getMyList() {
        return myList;
    }

    /**
     * Sets the refernce of the parent vl.
     * @see VisualList
     */
    public void setMyList(VisualList list) {
        myList = list;
    }

    /**
     * Checks whether input is allowed.
     * @return True when the current input of this element shall be disabled.
     */
    protected boolean isInputDisabled() {
        // Test for security level and expression-input-disabled
        if (m_nSecurityLevel[OnlineLayer.getCurrentUserLevel()] != PWD_FULL_ACCESS ) {
            // Read access and no access both disable input.
            return true;
        }
        if (m_stExprInputDisabled != null && m_stExprInputDisabled.length() > 0) {
            return getExpressionAsBoolean(m_stExprInputDisabled);
        }
        return false;
    }    
    /**
    * If an element uses expressions with placeholders it returns true otherwise false
    */
    public boolean hasPlaceholder() {
        Enumeration myEnum = m_htExpressions.elements();
        while (myEnum.hasMoreElements() ) {
            Vector v = (Vector) myEnum.nextElement();
            for (int i = 0; i < v.size(); i++ ) {
                // type 3 is a placeholder
                if ( ( (ExpressionType) v.elementAt(i) ).getType() == ExpressionType.PLACEHOLDER ) {
                    return true;
                }
            }
        }
        return false;
    }
    
    
    /**
     * Displays a text field with a x,y position for the text field at the top left corner
     */    
    public boolean showTextField(RenvaZa wv, int x, int y, boolean key, boolean bInput, String stInitText) {
        Vector textDisplayVector = (Vector)m_htExpressions.get(m_stTextDisplay);
        String textDisplay = Action.getFirstVariable(textDisplayVector);
        // A leading '.' is removed from the variable name before the VarLocation lookup.
        if (textDisplay.startsWith(".")) {
            textDisplay = textDisplay.substring(1);
        }
        VarLocation varLoc = RenvaZa.getOnlineLayer().getVarLocation(textDisplay.toLowerCase());
        String textFormat = getTextFormat();
        setTextFlags();
        
        if ( m_stTextDisplay != null && varLoc != null && m_stTextHorzAlign != null && m_stTextVertAlign != null ) {
            Point textPos = getTextFieldPosition(wv, textFormat, varLoc);
            int textFieldSize = getTextFieldSize(varLoc.getType());
            boolean bInputLimited = isInputLimited(varLoc.getType());
            Rectangle rectTmp = new Rectangle( getSurroundingRect());
            // The hit area is 90% of the element width, centered, and at least textFieldSize*10
            // pixels wide. It starts 15 pixels above the value baseline and is 20 pixels high.
            // Example: width 200 gives x + 10 and width 180.
            int nWidth = (int)(rectTmp.width *0.1);
            rectTmp.x = rectTmp.x + nWidth / 2;
            rectTmp.width = (int)(rectTmp.width *0.9);
            rectTmp.width = Math.max(rectTmp.width, textFieldSize*10);
            // Position is at upper left corner. Normal y position is bottom. So deduct textField height to correct direction of drawn button.
            rectTmp.y = textPos.y-15; 
            rectTmp.height = 20;
            Point p = new Point(x, y);
            // When key is set, the field opens without a hit test, as for keyboard activation.
            if (rectTmp.contains(p.x, p.y) || key) {
                if (getMyList().getOwner() instanceof RenvaZa) {
                    VisualSimple visElem = RenvaZa.getInstance().getDefaultElem();
                    if (visElem != null) {
                        // For the top-level visualisation and for references, the value position
                        // is mapped through scale and the field height is scaled. The field is
                        // textFieldSize*10 pixels wide and centered on that position.
                        p = visElem.scale(textPos, bInput);
                        int nScaledHeight = scaleYInt(rectTmp.height, true);
                        rectTmp.x = p.x - textFieldSize*10/2;
                        rectTmp.y = p.y - nScaledHeight + 2;
                        rectTmp.width = textFieldSize*10;
                    }
                }
                if (getMyList().getOwner() instanceof VisualReference) {
                    VisualReference ref = (VisualReference)getMyList().getOwner();
                    p = ref.scale(textPos, bInput);
                    int nScaledHeight = scaleYInt(rectTmp.height, true);
                    rectTmp.x = p.x - textFieldSize*10/2;
                    rectTmp.y = p.y - nScaledHeight + 2;
                    rectTmp.width = textFieldSize*10;
                }
                if (getMyList().getOwner() instanceof VisualGroup) {
                    VisualGroup group = (VisualGroup)getMyList().getOwner();
                    // For a group owner, the mouse position passed through unoffset is the center
                    // instead, and the height stays unscaled.
                    p = group.unoffset(p);
                    rectTmp.x = p.x - textFieldSize*10/2;
                    rectTmp.y = p.y - rectTmp.height + 2;
                    rectTmp.width = textFieldSize*10;
                }
                // Min and max from the "text-input-min-expr" and "text-input-max-expr" expressions
                // replace the attributes when they give a non-empty text. The new values are kept
                // for later calls.
                if ((getExpressionAsString("text-input-min-expr")).length() > 0) {
                    m_stTextInputMin = getExpressionAsString("text-input-min-expr");
                }
                if ((getExpressionAsString("text-input-max-expr")).length() > 0) {
                    m_stTextInputMax = getExpressionAsString("text-input-max-expr");
                }    
                // stInitText, when given, replaces the current variable value as the initial field
                // content.
                if (stInitText != null) {
                    wv.openTextField(rectTmp, stInitText, textFieldSize, bInputLimited, textDisplay, m_stTextInputMin, m_stTextInputMax, varLoc, m_bHiddenInput);    
                } else {
                    wv.openTextField(rectTmp, varLoc.getValueAsObject(RenvaZa.getUseTimeFormat()).toString(), textFieldSize, bInputLimited, textDisplay, m_stTextInputMin, m_stTextInputMax, varLoc, m_bHiddenInput);
                }
                return true;
            }
            else {
                return false;
            }
        }
        return false;
    }
    
    /**
     * Maps a variable type code to the text field width in characters. Codes not listed get 10.
     */
    protected int getTextFieldSize(int type) {
        int textFieldSize = 0;
        switch (type) {
            case 0:
            case 16:
                textFieldSize = 5;
                break;
            case 1:
            case 3: 
                textFieldSize = 6;
                break;
            case 2:
            case 15: 
                textFieldSize = 4;
                break;
            case 4:
                textFieldSize = 11;
                break;
            case 5: 
            case 6:
            case 17: 
            case 22:
                textFieldSize = 10;
                break;
            case 8:
                textFieldSize = 8;
                break;
            case 14:
                textFieldSize = 5;
                break;
            default:
                textFieldSize = 10;
                break;
        }
        return textFieldSize;
    }
    
    /**
     * Input is limited for every type code except the listed ones.
     */
    protected boolean isInputLimited(int type) {
        boolean bInputLimited = true;
        switch (type) {
            case 7:
            case 8:
            case 10: 
            case 18: 
            case 19: 
            case 20:
                bInputLimited = false;
                break;
        }
        return bInputLimited;
    }
    
    protected Point getTextFieldPosition(RenvaZa wv, String textFormat, VarLocation varLoc) {
        Graphics g = wv.getGraphics();
        Rectangle rect = getSurroundingRect();
        FontMetrics fm = g.getFontMetrics();
        int maxAscent = fm.getMaxAscent();
        // The format is split at '$' into lines, and each line without '%' moves the rectangle
        // down by one max ascent. The first line with '%' gives the position where the value
        // begins: the aligned line position plus the width of the text before the '%'. Without any
        // '%' the result is (0, 0). Measurements use the font currently set on the graphics.
        StringTokenizer st = new StringTokenizer(textFormat, "$");
        while (st.hasMoreTokens()) {
            String text = st.nextToken();
            int pos = 0;
            if ((pos = text.indexOf("%")) >= 0) {
                String subString = text.substring(0, pos);
                String replacedText = doPrintf(text, varLoc.getValueAsObject(UseFormattedTextOutput(text)).toString(), m_bHiddenInput);
                Point p = getTextPosition(g, rect, replacedText, m_stTextHorzAlign, m_stTextVertAlign);
                return new Point(p.x + fm.stringWidth(subString), p.y);
            } else {
                rect.y += maxAscent;
            }
        }
        return new Point(0,0);
    }
    
    /**
     * Whether this current element is an input element.
     *
     * @see #getInputType
     */
    public boolean hasInput() {
        // Invisible elements do not count as input here, unlike in getInputType.
        if (!m_bVisible) {
            return false;
        }
        return ((m_stExprTapVar != null) || (m_stExprToggleVar != null) || m_bEnableTextInput || (m_stExprZoom != null) || m_alClickAction.hasAction()); 
    }
    
    public boolean isClicked(int x, int y) {
        return false;
    }

    /**
     * Handle OnLine mouse event for this VisualElement object.
     *
     * @param wv The RenvaZa.
     *           
     * @param iMessage Mouse event. 0: activate click (mouse pressed), 1: toggle click (mouse released)
     * @param x Mouse position x.
     * @param y y Mouse position y.
     * @param stInitText Enter value for textfields
     * 
     * @return Whether the mouse event was successful or not.
     */
    public boolean handleMouseOnline(RenvaZa wv, int iMessage, int x, int y, String stInitText) {
        
        // A disabled element returns false before invalidate, so this event does not trigger a
        // repaint.
        if (isInputDisabled()) {
            return false;
        }
        
        boolean bReturn = true;        
        // Every accepted event marks the element for repaint, so a pressed state or a new value
        // gets shown.
        invalidate();
        Vector expression;
        switch(iMessage) {
            // mouse pressed
            case 0 : {
                if (m_bEnableTextInput) {   
                    // -1, -1 comes from keyboard activation, and the element center is used
                    // instead.
                    if (x == -1 && y == -1)
                    {
                        Rectangle currentRect = getSurroundingRect();
                        x = currentRect.x + (currentRect.width / 2);
                        y = currentRect.y + (currentRect.height / 2);
                    }
                    if (m_nTextInputType == TI_TEXT) 
                    {
                        // Monitoring is switched off while the text field opens and switched on
                        // again afterwards.
                        RenvaZa.m_olOnlineLayer.setMonitoring(false);
                        bReturn = showTextField(wv, x, y, false, true, stInitText);
                        RenvaZa.m_olOnlineLayer.setMonitoring(true);
                    }
                    else if(m_nTextInputType == TI_NUMPAD)
                    {
                        Vector textDisplayVector = (Vector)m_htExpressions.get(m_stTextDisplay);
                        String textDisplay = Action.getFirstVariable(textDisplayVector);
                        if (textDisplay.startsWith(".")) {
                            textDisplay = textDisplay.substring(1);
                        }
                        renvaza.VarLocation varLoc = RenvaZa.getOnlineLayer().getVarLocation(textDisplay.toLowerCase());
                        if ( m_stTextDisplay != null && m_stTextFormat != null && varLoc != null ) {
                            String stTemp = getExpressionAsStringWithoutChangingConstants("text-input-min-expr");
                            if ((stTemp).length() > 0) {
                                m_stTextInputMin = stTemp;
                            }
                            stTemp = getExpressionAsStringWithoutChangingConstants("text-input-max-expr");
                            if ((stTemp).length() > 0) {
                                m_stTextInputMax = stTemp;
                            }    
                            // openPanel receives these entries in this order: dialog title, min,
                            // max, current value as text, VarLocation, hidden flag. Panel 1 is
                            // opened for TI_NUMPAD and panel 2 for TI_KEYPAD below.
                            Vector v = new Vector();
                            v.addElement(m_stTextInputDialogTitle);
                            v.addElement(m_stTextInputMin);
                            v.addElement(m_stTextInputMax);
                            v.addElement(varLoc.getValueAsObject(RenvaZa.getUseTimeFormat()).toString());
                            v.addElement(varLoc);
                            v.addElement(new Boolean(m_bHiddenInput));
                            wv.openPanel(1, v);
                        }
                    }
                    else if(m_nTextInputType == TI_KEYPAD)
                    {
                        Vector textDisplayVector = (Vector)m_htExpressions.get(m_stTextDisplay);
                        String textDisplay = Action.getFirstVariable(textDisplayVector);
                        if (textDisplay.startsWith(".")) {
                            textDisplay = textDisplay.substring(1);
                        }
                        VarLocation varLoc = RenvaZa.getOnlineLayer().getVarLocation(textDisplay);
                        if ( m_stTextDisplay != null && m_stTextFormat != null && varLoc != null ) {
                            String stTemp = getExpressionAsStringWithoutChangingConstants("text-input-min-expr");
                            if ((stTemp).length() > 0) {
                                m_stTextInputMin = stTemp;
                            }
                            stTemp = getExpressionAsStringWithoutChangingConstants("text-input-max-expr");
                            if ((stTemp).length() > 0) {
                                m_stTextInputMax = stTemp;
                            }    
                            Vector v = new Vector();
                            v.addElement(m_stTextInputDialogTitle);
                            v.addElement(m_stTextInputMin);
                            v.addElement(m_stTextInputMax);
                            v.addElement(varLoc.getValueAsObject(RenvaZa.getUseTimeFormat()).toString());
                            v.addElement(varLoc);
                            v.addElement(new Boolean(m_bHiddenInput));
                            wv.openPanel(2, v);
                        }
                    }
                }
                // bPressed stops a repeated press from running the tap action again before a
                // release. Press and release use opposite action codes, and the codes are swapped
                // when m_bTapFalse is set.
                if (m_stExprTapVar != null && !bPressed) {
                    expression = (Vector)m_htExpressions.get(m_stExprTapVar.toLowerCase());                     
                    if (m_bTapFalse) {
                        bReturn = Action.doAction(wv, Action.KIT_TAP_FALSE, expression, null, "", this, true);
                    }
                    else {                        
                        bReturn = Action.doAction(wv, Action.KIT_TAP_TRUE, expression, null, "", this, true);
                    } 
                }
                bPressed = true;
                break;
            }
            // mouse released
            case 1 : {
                // Release clears the pressed state before the release actions run.
                bPressed = false;
                if (m_stExprTapVar != null) {
                    expression = (Vector)m_htExpressions.get(m_stExprTapVar);               
                    if (m_bTapFalse) {
                        bReturn = Action.doAction(wv, Action.KIT_TAP_TRUE, expression, null, "", this, false);
                    }
                    else {
                        bReturn = Action.doAction(wv, Action.KIT_TAP_FALSE, expression, null, "", this, false);
                    }
                }
                if (m_stExprToggleVar != null) {
                    expression = (Vector)m_htExpressions.get(m_stExprToggleVar);                     
                    // Toggle, click actions and zoom run on release. Each of them replaces
                    // bReturn, so the result reflects the last action that ran.
                    bReturn = Action.doAction(wv, Action.KIT_TOGGLE, expression, null, "", this, false);
                }
                // Because of &&, the click action list does not run at all when an earlier tap or
                // toggle action returned false.
                bReturn = bReturn && m_alClickAction.doAction(wv, this, true);

                if (m_stExprZoom != null) {
                    expression = (Vector)m_htExpressions.get(m_stExprZoom);
                    bReturn = Action.doAction(wv, Action.KIT_ZOOM, expression, null, "", this, false);
                }    
                break;
            }
        }
        return bReturn;
    }
    /**
     * Clones only this specific element without a referencee VisualElem!!!.
     * If it is clickable to a reference, that has to be copied also you must
     * overwrite this method.
     */    
    
    public VisualElem cloneVisualElem()
    {
        // If an element uses a placeholder, it has to create a new instance
        // because the placeholder is resolved per instance
        if (hasPlaceholder()) {
            // Without placeholders, the same instance is returned and shared wherever it is used.
            return (VisualElem) this.clone();
        }
        else {
            return this;
        }
    }
    
    /**
     * Converts a degree to a radiant value (for sinus ...)
     * @param d The matching value in degree
     * @return the radiant value of the parameter
     */
    public double degToRad(double d) {
        return d* Math.PI / 180;
    }
    
    /**
     * Rounds a value to an integer value
     * @param val value to be rounded
     * @return Rounded integer value
     */
    protected int RoundInt(double val) {
        if (val > 0) {
            // Rounds half away from zero. Examples: 2.5 gives 3, -2.5 gives -3, -2.4 gives -2.
            // Values beyond the int range are clamped by the cast.
            return (int)(val+0.5);
        }
        return (int)(val-0.5); 
    }
        
    /**
     * Based on the definition of the parent group / visual list the
     * child group scaling will be set in here.
     * 
     * @param mXMother The direct maximum offset to the bound of the mother group.
     * @param mYMother The direct maximum offset to the bound of the mother group.
     * @param nXChild The very small size of the current child group in x.
     * @param nYChild The very small size of the current child group in y.
     * @param mXChild The max size of the current child group in x.
     * @param mYChild The max size of the current child group in y.
     *
     * @see #popTrans
     */
    public boolean pushTrans(int mXMother, int mYMother, int nXChild, int nYChild, int mXChild, int mYChild, boolean bInput) {
        // A zero mother extent would become a divisor, so nothing is pushed and false is returned.
        // popTrans returns false for the same input without popping, which keeps the offset stack
        // balanced as long as both get the same arguments.
        if ((mXMother) == 0 || (mYMother) == 0) {
            return false;
        }
        // Make sure no division by zero for empty children.
        if ((mXChild - nXChild) == 0 || (mYChild - nYChild) == 0) {
            // Both extents grow by one even when only one of them is zero. popTrans repeats this
            // adjustment, so the inverse divides by the same values.
            mXChild += 1;
            mYChild += 1;
        }

        // Each call pushes exactly one offset onto the chosen stack and popTrans pops it. Push and
        // pop must be called in LIFO order with identical arguments, the same bInput and the same
        // m_bIsoFrame. Otherwise the offsets and scale factors used by all later drawing no longer
        // match the nesting.
        if (bInput) {
            offsetStackInput.push(new Point(XOffsetInput, YOffsetInput));
            // The new origin is the child's top-left corner mapped by the current scale, plus one
            // pixel. Example: offset 0, scale 1 and nXChild 10 give XOffset 11.
            XOffsetInput = RoundInt(XOffsetInput + nXChild*(ScaleXMulInput/ScaleXDivInput))+1;
            YOffsetInput = RoundInt(YOffsetInput + nYChild*(ScaleYMulInput/ScaleYDivInput))+1;
        } else {
            offsetStack.push(new Point(XOffset, YOffset));
            XOffset = RoundInt(XOffset + nXChild*(ScaleXMul/ScaleXDiv))+1;
            YOffset = RoundInt(YOffset + nYChild*(ScaleYMul/ScaleYDiv))+1;
        }
        // If levels are full no change should be performed, zoom is over
        if ((mXChild - nXChild + 2) == mXMother) {
            return true;
        }
        
        // switch between isometric and anisometric zoom
        if ( m_bIsoFrame ) {               // isometric zoom
            // Isometric zoom takes the smaller of the two shrink ratios and applies it to both
            // axes. The content then keeps its aspect ratio and fits the child in both directions.
            if ( ( (double)(mXChild - nXChild - 2) / (double)mXMother) <= ( (double)(mYChild - nYChild - 2) / (double)mYMother) ) {
                if (bInput) {
                    ScaleXMulInput = (double)(mXChild - nXChild - 2) * ScaleXMulInput;
                    ScaleXDivInput = (double)mXMother * ScaleXDivInput;
                    ScaleYMulInput = (double)(mXChild - nXChild - 2) * ScaleYMulInput;
                    ScaleYDivInput = (double)mXMother * ScaleYDivInput;
                } else {
                    ScaleXMul = (double)(mXChild - nXChild - 2) * ScaleXMul;
                    ScaleXDiv = (double)mXMother * ScaleXDiv;
                    ScaleYMul = (double)(mXChild - nXChild - 2) * ScaleYMul;
                    ScaleYDiv = (double)mXMother * ScaleYDiv;
                }
            }
            else {
                if (bInput) {
                    ScaleXMulInput = (double)(mYChild - nYChild - 2) * ScaleXMulInput;
                    ScaleXDivInput = (double)mYMother * ScaleXDivInput;
                    ScaleYMulInput = (double)(mYChild - nYChild - 2) * ScaleYMulInput;
                    ScaleYDivInput = (double)mYMother * ScaleYDivInput;
                } else {
                    ScaleXMul = (double)(mYChild - nYChild - 2) * ScaleXMul;
                    ScaleXDiv = (double)mYMother * ScaleXDiv;
                    ScaleYMul = (double)(mYChild - nYChild - 2) * ScaleYMul;
                    ScaleYDiv = (double)mYMother * ScaleYDiv;
                }
            }
        }
        else {                          // anisometric zoom
            if (bInput) {
                ScaleXMulInput = (double)(mXChild - nXChild - 2) * ScaleXMulInput;
                ScaleXDivInput = mXMother * ScaleXDivInput;
                ScaleYMulInput = (double)(mYChild - nYChild - 2) * ScaleYMulInput;
                ScaleYDivInput = mYMother * ScaleYDivInput;
            } else {
                // The scale is kept as a separate multiplier and divisor, and both are multiplied
                // once per nesting level. Example: mother width 200 and child 10..112 give
                // 100/200, so content 200 wide fits into 100 pixels. A second level of the same
                // shape gives 10000/40000.
                ScaleXMul = (double)(mXChild - nXChild - 2) * ScaleXMul;
                ScaleXDiv = mXMother * ScaleXDiv;
                ScaleYMul = (double)(mYChild - nYChild - 2) * ScaleYMul;
                ScaleYDiv = mYMother * ScaleYDiv;
            }
        }
        return true;
    }

    /**
     * Inverse function of pushTrans.
     * see pushTrans
     */
    public boolean popTrans(int mXMother, int mYMother, int nXChild, int nYChild, int mXChild, int mYChild, boolean bInput) {
        if ((mXMother) == 0 || (mYMother) == 0) {
            return false;
        }
        if ((mXChild - nXChild) == 0 || (mYChild - nYChild) == 0) {
            mXChild++;
            mYChild++;
        }
        // If levels are full no change should be performed, zoom is over
        if ((mXChild - nXChild + 2) != mXMother) {
            // switch between isometric and anisometric zoom
            if ( m_bIsoFrame ) {
                if ( ( (double)(mXChild - nXChild - 2) / (double)mXMother) <= ( (double)(mYChild - nYChild - 2) / (double)mYMother) ) {
                    if (bInput) {
                        // Dividing by the same factors restores the parent scale. The operands
                        // match those of pushTrans only because the empty-child adjustment and the
                        // full-level test above are repeated here.
                        ScaleXMulInput = ScaleXMulInput / (double)(mXChild - nXChild - 2);
                        ScaleXDivInput = ScaleXDivInput / (double)mXMother;
                        ScaleYMulInput = ScaleYMulInput / (double)(mXChild - nXChild - 2);
                        ScaleYDivInput = ScaleYDivInput / (double)mXMother;
                    } else {
                        ScaleXMul = ScaleXMul / (double)(mXChild - nXChild - 2);
                        ScaleXDiv = ScaleXDiv / (double)mXMother;
                        ScaleYMul = ScaleYMul / (double)(mXChild - nXChild - 2);
                        ScaleYDiv = ScaleYDiv / (double)mXMother;
                    }
                }
                else {
                    if (bInput) {
                        ScaleXMulInput = ScaleXMulInput / (double)(mYChild - nYChild - 2);
                        ScaleXDivInput = ScaleXDivInput / (double)mYMother;
                        ScaleYMulInput = ScaleYMulInput / (double)(mYChild - nYChild - 2);
                        ScaleYDivInput = ScaleYDivInput / (double)mYMother;
                    } else {
                        ScaleXMul = ScaleXMul / (double)(mYChild - nYChild - 2);
                        ScaleXDiv = ScaleXDiv / (double)mYMother;
                        ScaleYMul = ScaleYMul / (double)(mYChild - nYChild - 2);
                        ScaleYDiv = ScaleYDiv / (double)mYMother;
                    }
                }
            }
            else {
                if (bInput) {                    
                    ScaleXDivInput = ScaleXDivInput / (double)mXMother;
                    ScaleXMulInput = ScaleXMulInput / (double)(mXChild - nXChild - 2);
                    ScaleYDivInput = ScaleYDivInput / (double)mYMother;
                    ScaleYMulInput = ScaleYMulInput / (double)(mYChild - nYChild - 2);
                } else {                    
                    ScaleXDiv = ScaleXDiv / (double)mXMother;                    
                    ScaleXMul = ScaleXMul / (double)(mXChild - nXChild - 2);
                    ScaleYDiv = ScaleYDiv / (double)mYMother;
                    ScaleYMul = ScaleYMul / (double)(mYChild - nYChild - 2);
                }
            }
        }            
        // The offset is restored from the stack instead of being recomputed, so rounding done in
        // pushTrans does not add up over several levels.
        if (bInput) {
            Point p = (Point)offsetStackInput.pop();
            XOffsetInput = p.x;
            YOffsetInput = p.y;
        } else {
            Point p = (Point) offsetStack.pop();
            XOffset =  p.x;
            YOffset =  p.y;
        }
        
        return true;
    }

    /**
     * Move an element back to its original position in respect to scaling and current offset.
     * @see #scale
     */   
    public Point unscale(Point p, boolean bInput) {
        // Maps a screen point back to unscaled coordinates using the offset and scale of the
        // chosen set. Because of RoundInt, scale(unscale(p)) can differ from p when the scale is
        // above 1.
        int x, y;
        if (bInput) {
            x = RoundInt((p.x - XOffsetInput)*ScaleXDivInput/ScaleXMulInput);
            y = RoundInt((p.y - YOffsetInput)*ScaleYDivInput/ScaleYMulInput);
        } else {
            x = RoundInt((p.x - XOffset)*ScaleXDiv/ScaleXMul);
            y = RoundInt((p.y - YOffset)*ScaleYDiv/ScaleYMul);
        }
        return new Point(x, y);
    }
    
    public int scaleXInt(int nIn, boolean bInput) {
        if (bInput) {
            // Rounds up rather than using RoundInt, so a positive size stays at least one pixel
            // after shrinking. Example: 3 at scale 0.1 gives 1.
            return (int)Math.ceil(nIn*(ScaleXMulInput/ScaleXDivInput)) ;
        } else {
            return (int)Math.ceil(nIn*(ScaleXMul/ScaleXDiv)) ;
        }
    }
    
    public int scaleYInt(int nIn, boolean bInput) {
        if (bInput) {
            return (int)Math.ceil(nIn*(ScaleYMulInput/ScaleYDivInput)) ;
        } else {
            return (int)Math.ceil(nIn*(ScaleYMul/ScaleYDiv)) ;
        }
    }
       
    /**
     * Inverse function of unscale.
     * @see #unscale
     */   
    public Point scale(Point p, boolean bInput) {
        int x, y;
        if (bInput) {
            x = RoundInt(p.x*ScaleXMulInput/ScaleXDivInput + XOffsetInput);
            y = RoundInt(p.y*ScaleYMulInput/ScaleYDivInput + YOffsetInput);
        } else {
            x = RoundInt(p.x*ScaleXMul/ScaleXDiv + XOffset);
            y = RoundInt(p.y*ScaleYMul/ScaleYDiv + YOffset);
        }
        
        return new Point(x, y);
    }    
    
    public void invalidate() {
        m_bUpdateElement = true;
    }
    /**
     * Counts the repaints of this element.
     */
    public void resetUpdateFlagFromPaint() {
        m_nPaintCount++;
    }
    
    /**
     * Clears the update flag.
     */
    public void ResetUpdateFlagFromUpdateRect() {
        m_bUpdateElement = false;
    }
    /**
     * 
     * @return Returns true if the element has a login activity in the actionlist.
     */
    public boolean isLoginElement() {    	
        return m_alClickAction.hasLoginAction();
    }
    
    /**
     * Replaces the placeholders in all expressions and registers this element
     * at the variables it uses.
     */
    public void replacePlaceholdersAndFillWatchList(Hashtable htAllVariables, Hashtable htPlaceholders) {
        // Items that are Hashtables are skipped. Each placeholder is resolved before the
        // VarLocation lookup, so the lookup uses the resolved name. Every variable found registers
        // this element with its VarLocation.
        Enumeration myEnum = m_htExpressions.elements();
        while (myEnum.hasMoreElements() ) {
            Vector v = (Vector) myEnum.nextElement();
            for (int i = 0; i < v.size(); i++ ) {
                if ( !(v.elementAt(i) instanceof Hashtable )) {
                    ExpressionType et = (ExpressionType) v.elementAt(i);
                    if (et instanceof Placeholder) {
                        ((Placeholder) et).replacePlaceholder(htPlaceholders);
                    }
                    if (et instanceof Variable || et instanceof Placeholder) {
                        VarLocation vl = RenvaZa.getOnlineLayer().getVarLocation( ( (Variable) et ).getVariable());
                        if (vl != null) {
                            vl.setWatchLine( this );
                        }
                    }
                }
            }                
        }
        
        // add also variables that was assigned in actionlist
        Vector vActions = m_alClickAction.getAssignActions();
        if (vActions.size() > 0) {
            Action action;
            Vector v = null;
            for (int i = 0; i < vActions.size(); i++) {
                action = (Action)vActions.elementAt(i);
                for (int j = 0; j < 2; j++)  {
                    // we must loop two times trough the expressions - first loop the lvalue
                    // second the rvalue
                    if ( j == 0 ) {
                        v = action.getExpressionLValueVector();
                    }
                    else {
                        v = action.getExpressionVector();
                    }
                    for (int k = 0; k < v.size(); k++ ) {
                        if ( !(v.elementAt(k) instanceof Hashtable )) {
                            ExpressionType et = (ExpressionType) v.elementAt(k);
                            if (et instanceof Placeholder) {
                                ((Placeholder) et).replacePlaceholder(htPlaceholders);
                            }
                            if (et instanceof Variable || et instanceof Placeholder) {
                                VarLocation vl = RenvaZa.getOnlineLayer().getVarLocation( ( (Variable) et ).getVariable());
                                if (vl != null) {
                                    vl.setWatchLine( this );
                                }
                            }
                        }
                    }                
                }
            }                
        }
    }
    /**
     * Returns all Rects which an element gone to paint over.
     * This includes the rect the element will paint to and the rect from where
     * it goes and must clear, if there was an change there must the old one be cleared.
     */
    public void getUpdateRects( Vector vUpdateRects )  {
        if ( isUpdateElement() ) {
            // The update flag is cleared once the rectangle is collected. m_bTimeDisplay keeps the
            // element in the list anyway.
            vUpdateRects.addElement(getOldNewSurroundingRect());
            ResetUpdateFlagFromUpdateRect();
        }
    }
    /**
     * Whether the element is an update element.
     */
    public boolean hasUpdateElement() {
        return isUpdateElement();
    }
    /**
     * Whether the element is an update element.
     */
    public boolean isUpdateElement() {
        return m_bUpdateElement || m_bTimeDisplay;
    }
    /*
     * Marks the element for update
     */
    public void resetUpdateFlag() {
        m_bUpdateElement = true;
    }
    
    /**
     * Sets an additional clip area which is a rectangle.
     * The text is clipped to this rectangle; null removes the additional clip area.
     * 
     * @param r is the rectangle to clip.
     * 
     * @see #drawText
     */
    protected static void setAddClipRect(Rectangle r){
            m_rAddClipRect = r;
    }
    
    /** Moves a rectangle.
     * @param xOff The offset to translate x.
     * @param yOff The offset to translate y.
     * @param widthOff The new width offset to translate.
     * @param heightOff The new height offset to translate.
     */
    protected static void moveRect(Rectangle r, int xOff, int yOff, int widthOff, int heightOff) {
        r.x += xOff;
        r.y += yOff;
        r.width += widthOff;
        r.height += heightOff;
    }
    
    /**
     * Sees whether the scaled rectangle intersects one of the rectangles
     * of the update list.
     * @param r The rectangle to be scaled.
     */
    protected boolean isInUpdateRects(Vector vUpdateRects, Rectangle r) {
        // r is in unscaled coordinates and is scaled first. The update rectangles are compared as
        // they are.
        Rectangle rTmp = scaleRect(r);
        boolean bResult = false;
        for (int i = 0; i < vUpdateRects.size(); i++) {
            if (rTmp.intersects((Rectangle)vUpdateRects.elementAt(i))) {
                bResult = true;
            }
        }
        return bResult;
    }

    /**
     * A Rectangle should not have negative width or height.
     * @param r The rectangle to be normalized.
     */
    protected void normalize(Rectangle r){
        // Example: x 10 with width -4 becomes x 6 with width 4.
        if (r.width < 0){
            r.width = -r.width;
            r.x -= r.width;
        }
        if (r.height < 0){
            r.height = -r.height;
            r.y -= r.height;
        }
    }
    /**
     * Scale a rectangle based on offset and scale.
     * @param r The rectangle to be scaled.
     */
    protected Rectangle scaleRect(Rectangle r){
        Rectangle rTmp = new Rectangle();
        // Both corners are mapped and rounded, and the size is taken as their difference, so
        // neighbouring rectangles share edges without gaps. Example: x 1 and width 1 at scale 1.5
        // give x 2 and width 1, while scaling the width alone would give 2.
        rTmp.x = RoundInt(r.x*ScaleXMul/ScaleXDiv + XOffset);
        rTmp.y = RoundInt(r.y*ScaleYMul/ScaleYDiv + YOffset);
        rTmp.width = RoundInt((r.x+r.width)*ScaleXMul/ScaleXDiv + XOffset) - rTmp.x;
        rTmp.height = RoundInt((r.y+r.height)*ScaleYMul/ScaleYDiv + YOffset) - rTmp.y;
        return rTmp;
    }
    public abstract void offset(int xOff, int yOff);
                
    public void setColor(Color c, int nType) {
        // nType 0 is fill, 1 frame, 2 alarm fill and 3 alarm frame; other values are ignored. Only
        // the base colors change here; setCurrentColors derives the current colors from them.
        switch (nType) {
            case 0: {
                m_cFillColor = c;
                break;
            }
            case 1: {
                m_cFrameColor = c;
                break;
            }
            case 2:{
                m_cAlarmFillColor = c;
                break;
            }
            case 3:{
                m_cAlarmFrameColor = c;
            }
        }
    }
    
    /**
     * Copies the attributes onto newObject, the access levels as an array of its own. The
     * expression vectors are new, but their items are shared with this element, except
     * placeholders. Those are re-created bound to newObject because each placeholder resolves per
     * instance. The dynamic text counters start from zero.
     */
    public void cloneVisualElem(VisualElem newObject) {
        newObject.m_nLineWidth = m_nLineWidth;
        newObject.m_stFontName = m_stFontName;
        newObject.m_nFontHeight = m_nFontHeight;
        newObject.m_nFontWeight = m_nFontWeight;
        newObject.m_nFontCharSet = m_nFontCharSet;
        newObject.m_bFontItalic = m_bFontItalic;
        newObject.m_bFontUnderline = m_bFontUnderline;
        newObject.m_bFontStrikeOut = m_bFontStrikeOut;
        newObject.m_stTextHorzAlign = m_stTextHorzAlign;
        newObject.m_stTextVertAlign = m_stTextVertAlign;
        newObject.m_bEnableTextInput = m_bEnableTextInput;
        newObject.m_stTextFormat = m_stTextFormat;
        newObject.m_stTextDisplay = m_stTextDisplay;
        newObject.m_nTextId = m_nTextId;
        newObject.m_nElemId = m_nElemId;
        newObject.m_stTooltip = m_stTooltip;
        newObject.m_stExprAngle = m_stExprAngle;
        newObject.m_stExprBottom = m_stExprBottom;
        newObject.m_stExprInvisible = m_stExprInvisible;
        newObject.m_stExprLeft = m_stExprLeft;
        newObject.m_stExprLowerBound = m_stExprLowerBound;
        newObject.m_stExprRight = m_stExprRight;
        newObject.m_stExprScale = m_stExprScale;
        newObject.m_stExprTapVar = m_stExprTapVar;
        newObject.m_bTapFalse = m_bTapFalse;
        newObject.m_stExprToggleColor = m_stExprToggleColor;
        newObject.m_stExprToggleVar = m_stExprToggleVar;
        newObject.m_stExprTop = m_stExprTop;
        newObject.m_stExprUpperBound = m_stExprUpperBound;
        newObject.m_stExprXpos = m_stExprXpos;
        newObject.m_stExprYpos = m_stExprYpos;
        newObject.m_stExprZoom = m_stExprZoom;
        newObject.m_stExecute = m_stExecute;
        newObject.m_cFrameColor = m_cFrameColor;
        newObject.m_cAlarmFrameColor = m_cAlarmFrameColor;
        newObject.m_cFillColor = m_cFillColor;
        newObject.m_cAlarmFillColor = m_cAlarmFillColor;
        newObject.m_cTransparencyColor = m_cTransparencyColor;
        newObject.m_cFontColor = m_cFontColor;
        newObject.m_bHasFrameColor = m_bHasFrameColor;
        newObject.m_bHasInsideColor = m_bHasInsideColor;
        newObject.m_bTransparent = m_bTransparent;
        newObject.m_bVisible = m_bVisible;
        newObject.center_x = center_x;
        newObject.center_y = center_y;
        newObject.m_cCurrentFillColor = m_cCurrentFillColor;
        newObject.m_cCurrentFrameColor = m_cCurrentFrameColor;  
        newObject.bPressed = bPressed;
        newObject.m_stExprInputDisabled = m_stExprInputDisabled;
        newObject.m_stExprTooltipDisplay = m_stExprTooltipDisplay;
        newObject.m_stExprTextFlags = m_stExprTextFlags;
        newObject.m_stExprTextColor = m_stExprTextColor;
        newObject.m_stExprFontHeight = m_stExprFontHeight;
        newObject.m_stExprFontFlags = m_stExprFontFlags;
        newObject.m_stExprFontName = m_stExprFontName;
        newObject.m_stExprLineWidth = m_stExprLineWidth;

        newObject.m_stExprFillColor = m_stExprFillColor;
        newObject.m_stExprFillColorAlarm = m_stExprFillColorAlarm;
        newObject.m_stExprFrameColor = m_stExprFrameColor;
        newObject.m_stExprFrameColorAlarm = m_stExprFrameColorAlarm;
        newObject.m_stExprFillFlags = m_stExprFillFlags;
        newObject.m_stExprFrameFlags = m_stExprFrameFlags;

        newObject.m_nTextInputType = m_nTextInputType;
        newObject.m_stTextInputMin = m_stTextInputMin;
        newObject.m_stTextInputMax = m_stTextInputMax;
        newObject.m_stTextInputDialogTitle = m_stTextInputDialogTitle;
        newObject.m_bHiddenInput = m_bHiddenInput;
        newObject.m_nSecurityLevel = m_nSecurityLevel.clone();
        newObject.m_nDynamicTextCount = 0;
        newObject.m_bDynamicTextFirstTime = false;
        
        // Clone all expressions of visual element,
        // placeholders get a new instance bound to the new object
        newObject.m_htExpressions = new Hashtable();
        Enumeration myEnum = m_htExpressions.keys();
        while (myEnum.hasMoreElements() ) {
            String key = (String) myEnum.nextElement();
            Vector v = (Vector)m_htExpressions.get(key.toLowerCase());  
            Vector vtmp = new Vector();
            for (int i = 0; i < v.size(); i++) {
                Object tmp = v.elementAt(i);
                if (tmp instanceof ExpressionType) {
                    // type 3 is a placeholder
                    if ( ( (ExpressionType) v.elementAt(i)).getType() == ExpressionType.PLACEHOLDER ) {
                        Placeholder thisPlaceholder = (Placeholder) v.elementAt(i);
                        Placeholder placeholderTmp = new Placeholder(thisPlaceholder.toString(), newObject, thisPlaceholder.getToLowerCase());
                        vtmp.addElement(placeholderTmp);
                    }
                    else {
                        vtmp.addElement(v.elementAt(i));
                    }
                }
                else {
                    vtmp.addElement(v.elementAt(i));
                }
            }
            newObject.m_htExpressions.put(key, vtmp);
        }
        
        // The click action list is cloned for newObject, not shared.
        newObject.m_alClickAction = (Actionlist)m_alClickAction.clone(newObject);
    }        
    
    /**
     * True only when the time format is enabled and the format has a %s conversion. The value is
     * then fetched in its formatted form.
     */
    private boolean UseFormattedTextOutput(String stTextFormat)
    {
        return RenvaZa.getUseTimeFormat() && (stTextFormat != null && stTextFormat.indexOf("%s") >= 0 );
    }
}
