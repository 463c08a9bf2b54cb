/*
 * Holds the visual elements of one screen as an ordered Vector of VisualElem, together with that
 * screen's settings: size, background bitmap, language or dynamic-text table, symbol tables and
 * key bindings. setAttribute fills the settings from name/value pairs and fetches bitmaps and text
 * tables through the online layer. updateSymbols merges symbol tables down into nested references
 * and groups, and then each element replaces its placeholders and fills its watch list. Mouse, key
 * and selection calls are dispatched by index into the elements, and later elements win hit tests.
 * Several flags and tables are static, so every list shares them.
 */
package renvaza;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.communication.OnlineLayer;
import renvaza.util.Action;
import renvaza.util.KeyInfo;
import renvaza.util.UtilFunctions;
import renvaza.visual.VisualElem;
import renvaza.visual.VisualGroup;
import renvaza.visual.VisualReference;
import renvaza.visual.VisualUserControlElem;

/**
 * Every element is cast to VisualElem by the loops below, so only VisualElem instances may be
 * added.
 */
public class VisualList extends Vector{  
	/**
	 * Index of the element that received the last PRESSED message inside an element. It is -1 when
	 * there is none, and it is reset to -1 once the matching RELEASED message has been delivered.
	 */
	private int m_iButtonUpMessageTargetElemNr=-1;
    private int     m_nZoom;
    private String  m_stName;       	
    private Point   m_pSize;
    private Image   m_BitMap = null;
    private MediaTracker    m_mtMediaTracker;
    private boolean	m_bLoaded = false; 
    /**
     * Number of further complete polls that isBackgroundBitmapLoaded waits for before it marks the
     * bitmap as loaded.
     */
    private int		m_nTimes = 5;
    private String  m_stImageFileName;
    private String  m_stLanguageFileName;
	private RenvaZa renvaZa= RenvaZa.m_wvInstance;
	private boolean bPressed = false;
	/**
	 * These three flags are static, so a setAttribute call on any list changes them for all lists.
	 */
	public static boolean m_bSymplifiedUserInput = false;
	public static boolean m_bHasDynamicText = false;
	public static boolean m_bHideElements = false;
	/**
	 * Created only by the first "use-dynamic-text" attribute, so getPrefixHashtables returns null
	 * until then.
	 */
	private static Hashtable m_htPrefixHashtables = null;
	private static Hashtable m_htDefaultFonts = new Hashtable ();
	private static String m_stDefaultLanguage = "deutsch";
	private boolean m_bKeyboardUsageForTables = false;
	
	private Hashtable m_htLanguages = null;  
	private int m_nLanguageState;    
	/**
	 * m_htSymbols is the list's own table, and m_htAllSymbols is the table that getSymbols
	 * returns. updateSymbols resets the second to the first.
	 */
	private Hashtable m_htSymbols = null;
	private Hashtable m_htAllSymbols = null;
	private Vector m_vKeyInfoList = null;

	private String m_stCurrentLanguage = "deutsch";
	private VisualListStore owner;
	private Hashtable m_htCurrentVisuFiles;
	private String m_stCurrentDate;
    
    public static final int NO_LANGUAGE_FILE = 0;
    public static final int VIS_LANGUAGE_FILE = 1;
    public static final int TLT_LANGUAGE_FILE = 2;
    public static final int DYNAMIC_TEXT_FILE = 3;  

    /**
     * Names are matched case-insensitively, and unknown names are ignored. For zoom and size, a
     * value that is not an integer throws NumberFormatException.
     */
    public void setAttribute(String stName, String stValue) {
        if(stName.equalsIgnoreCase("zoom")) {
            m_nZoom = (new Integer(stValue.trim())).intValue();
        }
        else if(stName.equalsIgnoreCase("bitmap")) {
            // Surrounding quotes are removed and the name is trimmed before the fetch. A tracker
            // exists only for a non-null bitmap, and isBackgroundBitmapLoaded reads that.
            m_stImageFileName = readString(stValue);
            m_BitMap = RenvaZa.getOnlineLayer().getBitmap(m_stImageFileName.trim());
			if(m_BitMap != null){
				m_mtMediaTracker = new MediaTracker(RenvaZa.getInstance());
				m_mtMediaTracker.addImage(m_BitMap, 0);
			}
        }
        else if(stName.equalsIgnoreCase("name")) {
            m_stName = readString(stValue);
        }
        else if(stName.equalsIgnoreCase("language-file")) {
            m_stLanguageFileName = readString(stValue);
            int nCount;
            // These two substrings keep only the part after the last slash and then after the last
            // backslash. For example, "\"dir/sub\\texts.tlt\"" becomes dir/sub\texts.tlt, then
            // sub\texts.tlt, then texts.tlt. When a separator is absent, lastIndexOf gives -1 and
            // substring(0) keeps the whole name.
            m_stLanguageFileName = m_stLanguageFileName.substring(m_stLanguageFileName.lastIndexOf("/")+1,m_stLanguageFileName.length());
            m_stLanguageFileName = m_stLanguageFileName.substring(m_stLanguageFileName.lastIndexOf("\\")+1,m_stLanguageFileName.length());
           				// The upload is tried up to sensitivity+1 times, and the boolean argument
           				// is true only on the last try. With sensitivity 2, the calls pass false,
           				// false, true. With sensitivity 0, one call passes true.
           				nCount=RenvaZa.GetErrorSensitivity();
                m_htLanguages = RenvaZa.getOnlineLayer().uploadLanguageFile(m_stLanguageFileName, this, nCount==0);
				while (m_htLanguages == null && nCount > 0){
					m_htLanguages = RenvaZa.getOnlineLayer().uploadLanguageFile(m_stLanguageFileName, this, nCount==1);
					nCount--;
				}
				// The state changes only when a table was loaded and the extension matches,
				// compared case-insensitively. Otherwise it keeps its previous value, which starts
				// as NO_LANGUAGE_FILE.
				if (m_htLanguages != null && m_stLanguageFileName.toLowerCase().endsWith(".vis")){
					m_nLanguageState = VIS_LANGUAGE_FILE;
				}
				else if(m_htLanguages != null && m_stLanguageFileName.toLowerCase().endsWith(".tlt")){
					m_nLanguageState = TLT_LANGUAGE_FILE;
				}
        }
        else if(stName.equalsIgnoreCase("size")) {
			// Expects "x,y", so "800, 600" gives Point(800,600). If the comma is missing, the
			// second nextToken throws NoSuchElementException.
			StringTokenizer st = new StringTokenizer(stValue, ",");
			int x = (new Integer(st.nextToken().trim())).intValue();
			int y = (new Integer(st.nextToken().trim())).intValue();
            m_pSize = new Point(x, y);
        }
		else if(stName.equalsIgnoreCase("language")) {
			// Only the first "language" attribute processed while the startup flag is unset takes
			// effect, because the flag is then set. The value is stored in lower case.
			if (!RenvaZa.getOnlineLayer().isStartupLanguageLoaded()){
				OnlineLayer.setCurrentLanguage(stValue.toLowerCase());
				RenvaZa.getOnlineLayer().SetStartupLanguageLoaded(true);
			}
		}
		else if(stName.equalsIgnoreCase("use-dynamic-text")) {
		
			// new Boolean yields true only for "true" in any letter case. Any other text,
			// including null, yields false.
			m_bHasDynamicText = (new Boolean(stValue)).booleanValue();
			if (m_htPrefixHashtables == null){
				m_htPrefixHashtables = new Hashtable();
			}
		}
		else if(stName.equalsIgnoreCase("hide-elements")) {
			m_bHideElements = (new Boolean(stValue)).booleanValue();
		}
		else if(stName.equalsIgnoreCase("dynamic-text-file")) {
            // This branch uses the same name stripping and retry loop as "language-file" and
            // shares the same table field.
            m_stLanguageFileName = readString(stValue);
            int nCount;
            m_stLanguageFileName = m_stLanguageFileName.substring(m_stLanguageFileName.lastIndexOf("/")+1,m_stLanguageFileName.length());
            m_stLanguageFileName = m_stLanguageFileName.substring(m_stLanguageFileName.lastIndexOf("\\")+1,m_stLanguageFileName.length());
           				nCount=RenvaZa.GetErrorSensitivity();
                m_htLanguages = RenvaZa.getOnlineLayer().uploadLanguageFile(m_stLanguageFileName, this, nCount==0);
				while (m_htLanguages == null && nCount > 0){
					m_htLanguages = RenvaZa.getOnlineLayer().uploadLanguageFile(m_stLanguageFileName, this, nCount==1);
					nCount--;
				}
				// Unlike the "language-file" branch, the state is set here whether or not any
				// upload returned a table.
				m_nLanguageState = DYNAMIC_TEXT_FILE;
		}

		
		else if(stName.equalsIgnoreCase("symplified-user-input")) {
			m_bSymplifiedUserInput = (new Boolean(stValue)).booleanValue();
		}
		else if(stName.equalsIgnoreCase("keyboard-usage-for-table")) {
			m_bKeyboardUsageForTables = (new Boolean(stValue)).booleanValue();
		}
	}

	public boolean hasSymplifiedUserInput(){
		return m_bSymplifiedUserInput;
	}

	public boolean hasKeyboardUsageForTable(){
		return m_bKeyboardUsageForTables;
	}
	public Hashtable getCurrentVisuFiles(){
		return m_htCurrentVisuFiles;
	}

	public void setCurrentVisuFiles(Hashtable ht){
		m_htCurrentVisuFiles = ht;
	}
	public String getCurrentDate(){
		return m_stCurrentDate;
	}

	public void setCurrentDate(String st){
		m_stCurrentDate = st;
	}

    /**
     * Deletes every VisualReference whose isMaster is true. The index steps back after each
     * removal so that the element shifted into the slot is also checked.
     */
    public void removeMaster() {
		boolean bMasterRemoved = false;
        for (int i = 0; i < size(); ++i) {
            VisualElem elem =(VisualElem) elementAt(i);
            if (elem instanceof VisualReference) {
                VisualReference ref = (VisualReference)elem;
                if (ref.isMaster()) {
                    removeElement(ref);
                    --i;
					bMasterRemoved = true;
                }
            }
        }
		if (bMasterRemoved) {
			Rectangle rect = getSurroundRect();
			// The size becomes the far corner of the union of all element rectangles. For example,
			// a surround rect of (10,20,300,200) gives size (310,220).
			m_pSize = new Point(rect.x+rect.width, rect.y+rect.height);
		}
    }

	/**
	 * Returns the static table shared by all lists. It is null until some list sees
	 * "use-dynamic-text".
	 */
	public Hashtable getPrefixHashtables(){
		return m_htPrefixHashtables;
	}

	public Hashtable getDefaultFonts(){
		return m_htDefaultFonts;
	}
    
    public static String getDefaultLanguage(){
		return m_stDefaultLanguage;
    }
	public static void setDefaultLanguage(String stLan){
		m_stDefaultLanguage = stLan;
	}
	public void setKeyInfoList(Vector keyInfoList){
		m_vKeyInfoList = keyInfoList;
	}
	public Vector getKeyInfoList(){
		return m_vKeyInfoList;
	}
    public String getName() {
        return m_stName;
    }
    public void setName(String stName) {
        m_stName = stName;
    }
    public Point getSize() {
        return m_pSize;
    }
	public Image getBitMap(){
		return m_BitMap;
	}              
	public void setOwner(VisualListStore store) {
		owner = store;
	}
	public VisualListStore getOwner() {
		return owner;
	}
    public int getLanguageState() {
        return m_nLanguageState;
    }
    public void setLanguageState(int nState) {
        m_nLanguageState = nState;
    }
    public Hashtable getLanguages() {
        return m_htLanguages;
    }
    public void setLanguages(Hashtable htLanguages) {
        m_htLanguages = htLanguages;
    }
    public String getCurrentLanguage( ){
		return m_stCurrentLanguage;
    }
    public void setCurrentLanguage(String str) {
	   m_stCurrentLanguage = str;
    }
    /**
     * Both fields point to the same table object after this call.
     */
    public void setSymbols(Hashtable sym) {
        m_htSymbols = sym;
		m_htAllSymbols = sym;
    }
    public Hashtable getSymbols() {
        return m_htAllSymbols;
    }
    /**
     * Strips one pair of enclosing double quotes, so "\"abc\"" becomes abc. A value that is a
     * single quote character both starts and ends with a quote, so substring(1,0) throws.
     */
    public String readString(String stValue){
        if(stValue.startsWith("\"") && stValue.endsWith("\"")) {
            return stValue.substring(1, stValue.length()-1);
        }
        return stValue;
    }
	public void getUpdateRects(Vector vUpdateRects) {
		for (int i=0; i<size(); ++i) {
			((VisualElem)elementAt(i)).getUpdateRects(vUpdateRects);
		}
	}
	public void resetUpdateFlags() {
		for (int i=0; i<size(); ++i) {
			((VisualElem)elementAt(i)).resetUpdateFlag();
		}
	}
		
	/**
	 * Requires m_htAllSymbols to be non-null and every value in it to be a VarLocation.
	 */
	private void ClearWatchList(){
		VarLocation curVarLoc;
		Enumeration myEnum = m_htAllSymbols.elements();
		while (myEnum.hasMoreElements()) {
			curVarLoc =((VarLocation) myEnum.nextElement());
			curVarLoc.clearWatchLines();
		}
	}
	
	private void replacePlaceholdersAndFillWatchList(Hashtable htSymbols, Hashtable htPlaceholders) {
		for(int i = 0; i < size(); ++i) {
			((VisualElem)elementAt(i)).replacePlaceholdersAndFillWatchList(htSymbols, htPlaceholders);
		}
	}
		
    public void visuLoaded() {
		for(int i = 0; i < size(); ++i) {
			if (elementAt(i) != null){
				((VisualElem)elementAt(i)).visuLoaded();
			}
		}
    }

	public void visuUnloaded() {
		for(int i = 0; i < size(); ++i) {
			((VisualElem)elementAt(i)).visuUnloaded();
		}
	}

    public void updateSymbols(Hashtable htParent, Hashtable htPlaceholders, Hashtable htZoom) {
		// Order matters. Watch lists are cleared (only when RenvaZa owns the list) before anything
		// refills them. Placeholders are replaced last, once the parent table holds this list's
		// symbols and any zoom entries.
		m_htAllSymbols = m_htSymbols;
		if (owner instanceof RenvaZa){
			ClearWatchList();
		}
		// With no parent, the parent is the list's own table, so any zoom entries are put into
		// m_htSymbols itself.
		if(htParent == null) {
			htParent = m_htAllSymbols;
		}
		else {
			// Copies this list's symbols into the caller's table, which changes that table for the
			// caller too.
			UtilFunctions.putAll(htParent, m_htAllSymbols);
		}
			
		if(htZoom != null) {
			UtilFunctions.putAll(htParent, htZoom);
		}
		// Nested references and groups get the merged table, so their contents see outer symbols,
		// zoom entries and this list's symbols.
		for(int i = 0; i < size(); ++i) {
			if(elementAt(i) instanceof VisualReference) {
			   VisualReference vr = (VisualReference)elementAt(i);
			   vr.updateSymbols(htParent, htPlaceholders);
			}
			if(elementAt(i) instanceof VisualGroup) {
					   VisualGroup vg = (VisualGroup)elementAt(i);
					   vg.updateSymbols(htParent, htPlaceholders);
			}
			
		}
		replacePlaceholdersAndFillWatchList(htParent, htPlaceholders);
    }
	
    public void showHashtable(Hashtable hash) {
        Enumeration myEnum = hash.keys();
        while (myEnum.hasMoreElements()) 
            System.out.println("key "+ myEnum.nextElement());
        
        Enumeration myEnum1 = hash.elements();
        while (myEnum1.hasMoreElements()) 
            System.out.println("value"+ myEnum1.nextElement());
    }
	
	/**
	 * Returns true at once when there is no bitmap. Otherwise it returns the loaded flag as it
	 * stood before this call, so the result lags one poll behind.
	 */
	public boolean isBackgroundBitmapLoaded(){
		boolean bReturn = true;
		if (m_BitMap == null)
			return true;
		if(!m_bLoaded){
			bReturn = false;
		}
		// the bitmap counts as loaded only after several complete polls
		if (m_mtMediaTracker != null && m_mtMediaTracker.statusAll(true) == MediaTracker.COMPLETE){
			// With m_nTimes at 5, complete polls one to five count down to 0, poll six sets
			// m_bLoaded, and poll seven is the first to return true. statusAll(true) also starts
			// loading any image not yet being loaded.
			if (m_nTimes == 0){
				m_bLoaded = true;
			}
			else{
				m_nTimes--;
			}
		}
		return bReturn;
	}

	public Object clone() {
		// Tables, key list, bitmap with its tracker and owner are shared with the copy. Elements are
		// cloned one by one and pointed at the new list. Fields not copied here, such as the loading
		// counters, start at their defaults.
		VisualList tmpList = new VisualList();
		tmpList.m_nZoom 			= m_nZoom;
		tmpList.m_stName       		= m_stName;
		tmpList.m_pSize	  			= m_pSize;
		tmpList.m_BitMap			= m_BitMap;
		tmpList.m_mtMediaTracker	= m_mtMediaTracker;
        tmpList.m_stImageFileName   = m_stImageFileName;
        tmpList.m_stLanguageFileName = m_stLanguageFileName;
		tmpList.m_htLanguages	   	= m_htLanguages;
		tmpList.m_htSymbols	 		= m_htSymbols;
		tmpList.m_htAllSymbols 		= m_htAllSymbols;
		tmpList.m_stCurrentLanguage = m_stCurrentLanguage;
		tmpList.m_nLanguageState 	= m_nLanguageState;
        tmpList.m_vKeyInfoList      = m_vKeyInfoList;
		tmpList.owner = owner;
		for(int i=0; i<size(); ++i) {
			VisualElem elem = (VisualElem)((VisualElem)elementAt(i)).clone();
			elem.setMyList(tmpList);
			tmpList.addElement(elem);
		}
		return tmpList;
	}

	

	/**
	 * Every user-control element receives the event, whether or not it is selected.
	 */
	public void redirectKeyEvent(KeyEvent e, int nType) {
		VisualElem elem;
		
		for (int i = 0; i < size(); i++) {
			elem = (VisualElem)elementAt(i);
			if(elem instanceof VisualUserControlElem) {
				((VisualUserControlElem)elem).redirectKeyEvent(e, nType);
			}
		}
	}

	/**
	 * Every binding whose key and modifiers both match is run, not only the first. The call sits
	 * before "|| bReturn" so that it still runs after an earlier success.
	 */
	public boolean doKeyAction(RenvaZa wv, int key, int modifiers, boolean pressed ){
		KeyInfo keyInfo;
		boolean bReturn = false;
		
		// Without a binding list, the method returns false here and nested references never see
		// the key.
		if (m_vKeyInfoList == null) 
			return false;
			
		for (int i = 0; i < m_vKeyInfoList.size(); i++ ){
			keyInfo = (KeyInfo) m_vKeyInfoList.elementAt(i);
			if(keyInfo.getModifiers()==modifiers && keyInfo.getKey()==key){
				
				if (pressed){			
					bReturn = doKeyActionPressed(keyInfo,wv) || bReturn;
				}
				else {
					bReturn = doKeyActionReleased(keyInfo,wv) || bReturn;
				}
			}
		}

		// Nested references handle the key after this list's own bindings. The result is true if
		// any of them handled it.
		for(int i = 0; i<size(); ++i) {
			if(elementAt(i) instanceof VisualReference) {
			   bReturn  = ((VisualReference)elementAt(i)).doKeyAction(wv, key,modifiers, pressed) || bReturn;
			}
			
		}
		return bReturn;
        
	}
	
	/**
	 * The result starts as true, so KIT_TEXT and any action not listed here report the key as
	 * handled. Tap actions return the result of doAction directly.
	 */
	private boolean doKeyActionPressed(KeyInfo keyInfo, RenvaZa wv){
		boolean bReturn = true;
		bPressed = true;
		int action = keyInfo.getAction();
		if (action == Action.KIT_ZOOM) {				
			bReturn = bReturn && Action.doAction(wv, Action.KIT_ZOOM, keyInfo.getExpression(), null,"", null , true);
		}
		
		if (action == Action.KIT_EXEC) {
			bReturn = bReturn && keyInfo.getActionList().doAction(wv, null, true);
		}
		
		// the expression names the element as "#<index>"
		if (action == Action.KIT_TEXT) {
			String nr = Action.getFirstVariable(keyInfo.getExpression());
			if(nr.startsWith("#")) {
				// For example, "#3" opens the text field of element 3. A non-numeric index throws
				// NumberFormatException, and an index outside the list throws
				// ArrayIndexOutOfBoundsException.
				int elemNr = new Integer(nr.substring(1, nr.length()));
				((VisualElem)elementAt(elemNr)).showTextField(wv, 0, 0, true, false, null);
			}
		}
		
		if (action == Action.KIT_TOGGLE) {					
			bReturn = bReturn && Action.doAction(wv, Action.KIT_TOGGLE, keyInfo.getExpression(), null,"", null, true);
		}
			
		if (action == Action.KIT_TAP_TRUE || action == Action.KIT_TAP_FALSE) {
			if (action == Action.KIT_TAP_FALSE)
				return Action.doAction(wv, Action.KIT_TAP_FALSE, keyInfo.getExpression(), null , "",null , true);
			else
				return Action.doAction(wv, Action.KIT_TAP_TRUE, keyInfo.getExpression(), null , "",null , true);	
		}							
		
		return bReturn;
		
	}
	
	/**
	 * Only tap bindings act on release, and every other action returns false. The last argument is
	 * false here, while the pressed path passes true.
	 */
	private boolean doKeyActionReleased(KeyInfo keyInfo, RenvaZa wv){
		bPressed = false;
		int action = keyInfo.getAction();

		// releasing the key triggers the opposite action
		if (action == Action.KIT_TAP_TRUE || action == Action.KIT_TAP_FALSE) {
			if (action == Action.KIT_TAP_FALSE)
				return Action.doAction(wv, Action.KIT_TAP_TRUE, keyInfo.getExpression(), null , "",null , false);
			else
				return Action.doAction(wv, Action.KIT_TAP_FALSE, keyInfo.getExpression(), null,"", null , false);
		}				
		return false;
	}
	
    
    /**
     * Scans from the last element to the first, so when elements overlap, the one added later is
     * found. Returns -1 when no element is hit.
     */
    public int findElement(int x, int y) {
        for(int i = size() - 1; i>=0; --i) {
            if(((VisualElem)elementAt(i)).isClicked(x, y)) {
                return i;
            }
        }
        return -1;
    }    
	
	/**
	 * Feeds two corners of each element's rectangle into a polygon whose bounds are the union. For
	 * example, (0,0,10,10) and (20,5,5,30) give x values 0,10,20,25 and y values 0,10,5,35, so the
	 * result is (0,0,25,35).
	 */
	public Rectangle getSurroundRect() {
		int currentPointx[] = new int[size()*2];
		int currentPointy[] = new int[size()*2];
		
		for (int i = 0; i < size(); i++) {
			Rectangle rect = ((VisualElem) elementAt(i)).getSurroundingRect();
			currentPointx[i*2] = rect.x;
			currentPointx[i*2+1] = rect.x + rect.width;
			
			currentPointy[i*2] = rect.y;
			currentPointy[i*2+1] = rect.y + rect.height;
		}
		Polygon p = new Polygon(currentPointx, currentPointy, size()*2);		
		return p.getBounds();

	}

    /**
     * Needs m_pSize to have been set by the "size" attribute or by removeMaster. Otherwise m_pSize
     * is null here.
     */
    public Rectangle getBounds() {
        return new Rectangle(0, 0, m_pSize.x, m_pSize.y);
    }
	
    /**
     * Returns -1 when nothing is selected, -2 when more than one element is selected, and
     * otherwise the index of the single selected element.
     */
    public int getSingleSelection() {
        int idx = -1;
        for(int i = size() - 1; i>=0; --i) {
            if(((VisualElem)elementAt(i)).isSelected()) {
                if(idx >= 0) {
                    return -2;
                }
                idx = i;
            }
        }
        return idx;
    }    
   
	public void selectAll(boolean bSelect) {
		for (int i = 0; i < size(); i++) {
			((VisualElem)elementAt(i)).setSelected(bSelect, false);
		}
	}
    
	/**
	 * With nSel -1, selects the first element that accepts input, or the last such element when
	 * moving backward, and returns its index or -1. Any other index is passed to that element,
	 * which picks the next one.
	 */
	public int selectNextElement(int nSel, boolean bBackward) {
     
         // Clears every selection first, so at most the newly chosen element stays selected.
         selectAll(false);
         
         if (nSel == -1) {
			int nNewSel = -1;    
			if (bBackward) {
				for (int i = size() - 1; i>= 0; --i) {
					if(((VisualElem)elementAt(i)).hasInput()) {
						nNewSel = i;
						break;
					}
				}
			}
			else {
				for (int i = 0; i < size(); ++i) {
					if(((VisualElem)elementAt(i)).hasInput()) {
						nNewSel = i;
						break;
					}
				}
			}
			if(nNewSel > -1) {
				 ((VisualElem)elementAt(nNewSel)).setSelected(true, bBackward);
			}
			 return nNewSel;
         }
		int iNewSel = ((VisualElem)elementAt(nSel)).selectNextElement(this, nSel, bBackward);
		// When the selection leaves a reference, the reference's inner selection is reset so that
		// it does not keep a stale choice.
		if (nSel > -1 &&
			nSel != iNewSel &&
			elementAt(nSel) instanceof VisualReference) {

			VisualReference ref;
			ref = (VisualReference)elementAt(nSel); 
			ref.ResetSelection();
		}
		return iNewSel;
    }

	/**
	 * Returns null for an index at or past the end. A negative index throws.
	 */
	public VisualElem getVisualElem(int nPos) {
		if(nPos < size()){ 
            return (VisualElem)elementAt(nPos);
        }
		return null;
	}

	/**
	 * CLICKED goes only to the element under the pointer. RELEASED goes to the element that saw
	 * PRESSED, even if the pointer has moved off it. Every other message, including PRESSED, goes
	 * to the element under the pointer.
	 */
	public boolean handleMouseOnline(RenvaZa wv, int iMessage, int x, int y, String stInitText) {
		int nElem = findElement(x, y);
		boolean bReturn = false;
		
		// a button-up goes to the element that received the button-down
		if (iMessage == RenvaZa.PRESSED && nElem >= 0) {
			m_iButtonUpMessageTargetElemNr = nElem;
		}
		
		if (iMessage == RenvaZa.CLICKED && nElem >= 0){
			bReturn = ((VisualElem)elementAt(nElem)).handleMouseOnline(wv, iMessage, x, y, stInitText);
		}
		else if (iMessage == RenvaZa.RELEASED && m_iButtonUpMessageTargetElemNr >= 0) {
				bReturn = ((VisualElem)elementAt(m_iButtonUpMessageTargetElemNr)).handleMouseOnline(wv, iMessage, x, y, stInitText);
				m_iButtonUpMessageTargetElemNr = -1;
		}
		else if (nElem >= 0) {
			bReturn = ((VisualElem)elementAt(nElem)).handleMouseOnline(wv, iMessage, x, y, stInitText);
		} 
		
		return bReturn;

	}
	
	public boolean hasLoginElement(){
		for (int i = 0; i < size(); i++) {
			if (((VisualElem)elementAt(i)).isLoginElement()) 
				return true;
		}
		return false;
	}
	 public void invalidateAllElements(){
		 for (int i = 0; i < size(); ++i) {
		 	((VisualElem) elementAt(i)).invalidate();
		 }
	 }
     public void offset(int xOffset, int yOffset){
        for (int i = 0; i < size(); ++i) {
            ((VisualElem)elementAt(i)).offset(xOffset, yOffset);
        }
     }
	 public void FillAlarmGroupLists(Vector v) {
		 for (int i = 0; i < size(); ++i) {
		 	((VisualElem) elementAt(i)).FillAlarmGroupLists(v);
		}
	}
	
	 /**
	  * This calls the same element method as FillAlarmGroupLists, so both methods add the same
	  * entries to the given vector.
	  */
	 public void getAlarmGroupLists(Vector v) {
		 for (int i = 0; i < size(); ++i) {
			 ((VisualElem) elementAt(i)).FillAlarmGroupLists(v);
		 }
	 }
}
