/*
 * Reads and writes one cookie entry named RenvaZaSettings that packs comma-separated key=value
 * settings. ReadCookieDatabase finds that entry in a full cookie string and applies savelanguage
 * to Settings and the online layer's current language. It keeps every other setting in masked
 * form, and GetCookieDatabase rebuilds the entry with the language first. Mask and Unmask escape
 * characters that would split the cookie, the pairs or the values.
 */
package renvaza.util;

import java.util.StringTokenizer;

import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;

public class CookieManager {


    // Attribute
    private boolean  _bModified;

    // Ist die Cookie-Datenbank in diesem Durchlauf zu initialisieren?
    private boolean  _bToInitialize = true;
    
    // Ist das Monitoring der als nächstes bearbeiteten Cookies ein/aus?
    private boolean  _bMonitorCookies = false;

    private Settings _settings = new Settings(this);

    private String   _stSavedSettings = "";
    // Methoden

    public void Modified() {
        _bModified = true;
    }

    public void ReadCookieDatabase(String stCookie) {

        String   stToken, stWholeSetting, stKey, stValue;
        
        if (_bMonitorCookies)
            RenvaZa.getOnlineLayer().configAppendText("ReadCookieDatabase: "+stCookie);
        // Cleared before the empty check, so a null or empty cookie still counts as initialised.
        _bToInitialize = false;

        if (stCookie == null || stCookie.length() == 0)
            return;

        int iEqual;
        StringTokenizer strTok = new StringTokenizer(stCookie,";");
        while (strTok.hasMoreElements()) {
            stToken = strTok.nextToken().trim();
            // Only the entry named RenvaZaSettings is read; in "a=1; RenvaZaSettings=x" the first
            // token is skipped.
            if (!stToken.startsWith("RenvaZaSettings=")) 
                continue;
            iEqual = stToken.indexOf("=");
            if (iEqual == stToken.length()) 
                continue;
            stToken = stToken.substring(iEqual + 1).trim();
            // One leading and one trailing quote are removed, matching the quoting
            // GetCookieDatabase writes.
            if (stToken.startsWith("\""))
                stToken = stToken.substring(1);
            if (stToken.endsWith("\""))
                stToken = stToken.substring(0, stToken.length() - 1);
            StringTokenizer strTokInner = new StringTokenizer(stToken,",");
            // Reset for every RenvaZaSettings entry, so when several appear, the kept settings
            // come from the last.
            _stSavedSettings = "";
            while (strTokInner.hasMoreElements()) {
                stWholeSetting = strTokInner.nextToken();
                // Split after unmasking, so a pair needs exactly two non-empty parts: "key="
                // yields one token and a value unmasking to contain '=' yields three; both are
                // dropped.
                StringTokenizer strTokPair = new StringTokenizer(Unmask(stWholeSetting),"=");
                if (strTokPair.countTokens() != 2)
                    continue;
                // Keys and values are lowercased, so the language reaches Settings and OnlineLayer
                // in lower case.
                stKey = strTokPair.nextToken().trim().toLowerCase();
                stValue = strTokPair.nextToken().trim().toLowerCase();
                if (_bMonitorCookies)
                    RenvaZa.getOnlineLayer().configAppendText("Setting: "+stKey+"\nValue: "+stValue);
                if (stKey.equalsIgnoreCase("savelanguage")) {
                    System.out.println("savelanguage = "+stValue);
                    _settings.SetSavedLanguage(stValue);
                    OnlineLayer.setCurrentLanguage(stValue);
                }
                else
                    _stSavedSettings += stWholeSetting+",";
            }
        }

    } // ReadCookieDatabase

    public String GetCookieDatabase() {
        System.out.println("GetCookieDatabase");
        StringBuffer sb = new StringBuffer();
        sb.append("RenvaZaSettings=\"");
        // For language "en" and kept settings "a=1," the result is
        // RenvaZaSettings="savelanguage=en,a=1,".
        if (_settings.GetSavedLanguage() != null) {
            sb.append("savelanguage="+Mask(_settings.GetSavedLanguage())+",");
        }
        sb.append(_stSavedSettings);
        sb.append("\"");
        if (_bMonitorCookies)
            RenvaZa.getOnlineLayer().configAppendText("GetCookieDatabase: Result"+sb.toString());
        return sb.toString();
    } // GetCookieDatabase

    public void ResetModified() {
        _bModified = false;
    }

    public boolean IsModified() {
        return _bModified;
    }

    public boolean IsToInitialize() {
        return _bToInitialize;
    }

    public Settings GetSettings() {
        return _settings;
    }
    
    public void SetMonitorCookies( boolean bValue) {
        _bMonitorCookies = bValue;
    }

    /**
     * Ampersands are doubled first so the entity names added afterwards are not escaped again;
     * e.g. "a,b" becomes "a&comma;b".
     */
    private static String Mask(String st) {	
        String stRet = UtilFunctions.replaceString(st,"&","&&");
        stRet = UtilFunctions.replaceString(stRet,";","&semicolon;");
        stRet = UtilFunctions.replaceString(stRet,"\"","&quote;");
        stRet = UtilFunctions.replaceString(stRet,"=","&equals;");
        stRet = UtilFunctions.replaceString(stRet,",","&comma;");
        return stRet;
    }

    /**
     * Reverses Mask's order, turning "&&" back into "&" last.
     */
    private static String Unmask(String st) {
        String stRet = UtilFunctions.replaceString(st,"&comma;",",");
        stRet = UtilFunctions.replaceString(stRet,"&equals;","=");
        stRet = UtilFunctions.replaceString(stRet,"&quote;","\"");
        stRet = UtilFunctions.replaceString(stRet,"&semicolon;",";");
        stRet = UtilFunctions.replaceString(stRet,"&&","&");
        return stRet;
    }

} // CookieManager
