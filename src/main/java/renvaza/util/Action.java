/*
 * Carries one configured user action of a visual element and runs it against the online layer and
 * the main RenvaZa object. An Action stores a kind code, an expression vector, an optional
 * left-hand expression vector, a name and whether it fires on release. The instance doAction
 * filters on that release flag and forwards to the static doAction, which switches on the kind.
 * Expression vectors are postfix lists of ExpressionType items: getFirstVariable picks a target
 * variable name and doUPN evaluates them on a small stack. Toggle and tap writes are followed by
 * updateElements on the variable's location.
 */
package renvaza.util;

import java.applet.AppletContext;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.VarLocation;
import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;
import renvaza.communication.OnlineLayerException;
import renvaza.expression.Constant;
import renvaza.expression.ExpressionType;
import renvaza.expression.Operator;
import renvaza.expression.Placeholder;
import renvaza.expression.Variable;
import renvaza.visual.VisualElem;

public class Action {

  /**
   * Kind codes selected by the switch in the static doAction; any other value makes it return
   * false.
   */
  public static final int KIT_TOGGLE = 0;
  public static final int KIT_TAP_TRUE = 1;
  public static final int KIT_TAP_FALSE = 2;
  public static final int KIT_ZOOM = 3;
  public static final int KIT_EXEC = 4;
  public final static int KIT_TEXT = 5;
  public final static int KIT_ASSIGN = 6;
  public final static int KIT_LINK = 7;

  /**
   * Codes passed to sendWriteAccessRequest by the matching intern commands.
   */
  public static final int REQUESTWRITEACCESS = 0;
  public static final int RELEASEWRITEACCESS = 1;
  public static final int GLOBALRELEASEWRITEACCESS = 2;

  private int m_nType = 0;
  private Vector m_vExpression;
  private Vector m_vExpressionLValue;
  private String m_stName;
  /**
   * Compared with the caller's flag in doAction, so an action runs only on press or only on
   * release, never both.
   */
  private boolean m_bRelease = false;

  /**
   * Shared constant placed in the bottom slot of every evaluation stack built by doUPN.
   */
  private static Constant expConst = new Constant();

  /**
   * The name is copied with new String, so it must not be null; the vectors are kept by reference,
   * not copied.
   */
  public Action(int nType, Vector Expression, Vector ExpressionLValue, String name, boolean bRelease) {
    m_nType = nType;
    m_vExpression = Expression;
    m_vExpressionLValue = ExpressionLValue;
    m_stName = new String(name);
    m_bRelease = bRelease;
  }

  public int getType() {
    return m_nType;
  }

  public String getName() {
    return m_stName;
  }

  public Vector getExpressionVector() {
    return m_vExpression;
  }

  public Vector getExpressionLValueVector() {
    return m_vExpressionLValue;
  }

  /**
   * Runs only when the caller's release flag equals the stored one, and always passes false as
   * bDown, so tap kinds reached this way write their value at once instead of registering it.
   */
  public boolean doAction(RenvaZa wv, VisualElem visualElem, boolean bRelease) {
    if (m_bRelease == bRelease) {
      return doAction(wv, m_nType, m_vExpression, m_vExpressionLValue, m_stName, visualElem, false);
    } else {
      return false;
    }
  }

  /**
   * Returns true when the action was carried out. Returns false when the kind is unknown, the
   * expression does not fit the kind, evaluation gives no value, or the command is a link, login
   * or connect_to, which always return false. bDown lets tap kinds defer their write to the
   * RenvaZa object.
   */
  public static boolean doAction(RenvaZa wv, int type, Vector expression, Vector expressionLValue, String name,
  VisualElem visualElem, boolean bDown) {
    Variable variable;
    Hashtable htPlaceholders;
    Hashtable htSymbolsZoom;
    VarLocation varLoc;
    boolean result;
    String stReceipt;
    String visu;
    switch (type) {
      case KIT_TOGGLE :
        // Toggle needs exactly one element, a Variable bound to a boolean location; the value is
        // read, then its inverse is written as the text 0 or 1.
        if ((expression.size() == 1) && (expression.elementAt(0) instanceof Variable)) {
          variable = (Variable) expression.elementAt(0);
          varLoc = RenvaZa.getOnlineLayer().getVarLocation(variable.getVariable());
          if ((varLoc != null) && (varLoc.getType() == DataType.TYPE_BOOL)) {
            result = varLoc.getBoolValue();
            if (result) {
              RenvaZa.getOnlineLayer().writeValue(variable.getVariable(), "0");
            } else {
              RenvaZa.getOnlineLayer().writeValue(variable.getVariable(), "1");
            }
            varLoc.updateElements();
          } else {
            return false;
          }
        } else {
          return false;
        }
        break;
      case KIT_TAP_TRUE :
        if ((expression.size() == 1) && (expression.elementAt(0) instanceof Variable)) {
          variable = (Variable) expression.elementAt(0);
          varLoc = RenvaZa.getOnlineLayer().getVarLocation(variable.getVariable());
          if ((varLoc != null) && (varLoc.getType() == DataType.TYPE_BOOL)) {
            // On press the key and value are handed to the RenvaZa object to be written later;
            // otherwise the value is written at once.
            if (bDown) {
              //store list of keys to set to true
              wv.registerTapTrue(variable.getVariable(), "1");
            } else {
              RenvaZa.getOnlineLayer().writeValue(variable.getVariable(), "1");
            }
            varLoc.updateElements();
          } else {
            return false;
          }
        } else {
          return false;
        }
        break;
      case KIT_TAP_FALSE :
        if ((expression.size() == 1) && (expression.elementAt(0) instanceof Variable)) {
          variable = (Variable) expression.elementAt(0);
          varLoc = RenvaZa.getOnlineLayer().getVarLocation(variable.getVariable());
          if ((varLoc != null) && (varLoc.getType() == DataType.TYPE_BOOL)) {
            // Mirrors the tap-true case with the value 0.
            if (bDown) {
              //store list of keys to set to false
              wv.registerTapFalse(variable.getVariable(), "0");
            } else {
              RenvaZa.getOnlineLayer().writeValue(variable.getVariable(), "0");
            }
            varLoc.updateElements();
          } else {
            return false;
          }
        } else {
          return false;
        }
        break;
      case KIT_ZOOM :
        htPlaceholders = null;
        htSymbolsZoom = null;
        // Without an expression, the action name itself is the target visualisation.
        if (expression != null) {
          // The target comes from the first element: a placeholder resolves to the first variable
          // name in the vector, a variable supplies its current value as text, and anything else
          // gives an empty name.
          if (expression.elementAt(0) instanceof Placeholder) {
            visu = getFirstVariable(expression);
          } else if (expression.elementAt(0) instanceof Variable) {
            visu = ((Variable) expression.elementAt(0)).getValue().toString();
          } else {
            visu = "";
          }
          //is there any initialization for placeholders?
          if (visu.indexOf('(') > 0) {
            htPlaceholders = new Hashtable<String, String>();
            //now split placeholder section
            String stParams = visu.substring(visu.indexOf('(') + 1, visu.indexOf(')'));
            StringTokenizer strTok = new StringTokenizer(stParams, ",");
            while (strTok.hasMoreTokens()) {
              String stHelp = strTok.nextToken();
              // Each comma-separated entry must contain :=, and both key and value are trimmed.
              htPlaceholders.put(stHelp.substring(0, stHelp.indexOf(":=")).trim(), stHelp.substring(stHelp.indexOf(":=") + 2, stHelp.length()).trim());
            }
            //now set visulist to identifier without placeholderspart
            visu = visu.substring(0, visu.indexOf('('));
            // A second expression element is taken as the symbol table for the zoom, but only when
            // placeholders were given.
            if (expression.size() == 2) {
              htSymbolsZoom = (Hashtable) expression.elementAt(1);
            }
          }
        } else {
          visu = name;
        }
        wv.loadVisualisation(visu, htPlaceholders, htSymbolsZoom, null, false, "");
        break;
      case KIT_EXEC :
        // Matching uses the lowercased name, while arguments are cut from the original name so
        // their case is kept, except for the language argument. The order of the tests matters:
        // intern languagedialog must come before intern language, and intern loginconfig before
        // intern login, because each shorter keyword is a prefix of the longer one.
        String stCommand = name.toLowerCase();
        if (stCommand.startsWith("intern languagedialog")) {
          /* open the language dialog */
          Vector v = new Vector();
          Enumeration myEnum = RenvaZa.getOnlineLayer().GetLanguages().elements();
          while (myEnum.hasMoreElements()) {
            v.addElement(myEnum.nextElement());
          }
          // Panel 11 receives a vector of all languages the online layer reports.
          wv.openPanel(11, v);
        } else if (stCommand.startsWith("intern language")) {
          // Passes everything after the 15-character keyword, lowercased and untrimmed.
          OnlineLayer.setCurrentLanguage(stCommand.substring(15, stCommand.length()));
        } else if (stCommand.startsWith("intern exitprogram")) {
          System.exit(0);
        } else if (stCommand.startsWith("intern definereceipt")) {
          /* define receipt */
          wv.setCurrentReceipt(name.substring(20, name.length()).trim());
        } else if (stCommand.startsWith("intern readreceipt")) {
          /* read receipt variables */
          stReceipt = name.substring(18, name.length()).trim();
          // An empty argument keeps the current receipt name.
          if (stReceipt.length() > 0) {
            wv.setCurrentReceipt(stReceipt);
          }
          wv.readWriteReceipt(RenvaZa.READ_RECEIPT);
        } else if (stCommand.startsWith("intern writereceipt")) {
          /* write receipt variables */
          stReceipt = name.substring(19, name.length()).trim();
          if (stReceipt.length() > 0) {
            wv.setCurrentReceipt(stReceipt);
          }
          wv.readWriteReceipt(RenvaZa.WRITE_RECEIPT);
        } else if (stCommand.startsWith("intern loadwatch")) {
          /* load watches */
          stReceipt = name.substring(16, name.length()).trim();
          // A dot after the first character marks the argument as a file name, which is uploaded
          // directly, and a failed upload is ignored. A plain name only becomes the current
          // receipt before panel 5 opens.
          if ((stReceipt.length() > 0) && (stReceipt.indexOf('.') > 0)) {
            try {
              RenvaZa.getOnlineLayer().uploadReceipt(stReceipt);
            } catch (OnlineLayerException ole) {
            }
          } else if (stReceipt.length() > 0) {
            wv.setCurrentReceipt(stReceipt);
            wv.openPanel(5, null);
          } else {
            wv.openPanel(5, null);
          }
        } else if (stCommand.startsWith("intern savewatch")) {
          /* save watches */
          stReceipt = name.substring(16, name.length()).trim();
          // Same split as loadwatch: a dotted name is saved directly, otherwise panel 6 opens.
          if ((stReceipt.length() > 0) && (stReceipt.indexOf('.') > 0)) {
            wv.saveReceipt(stReceipt);
          } else if (stReceipt.length() > 0) {
            wv.setCurrentReceipt(stReceipt);
            wv.openPanel(6, null);
          } else {
            wv.openPanel(6, null);
          }
        } else if (stCommand.startsWith("intern changeuserlevel") || stCommand.startsWith("intern changepassword")) {
          /* changeuserlevel and password */
          Hashtable htUserLevelPasswords = RenvaZa.getOnlineLayer().getUserLevelAndPasswords();
          int nCurrentUserLevel;
          String stUserLevelPasswords[] = new String[8];
          // Keys are looked up lowercased. Without a current-level variable the switch is left and
          // the method returns true with no panel.
          varLoc = (VarLocation) htUserLevelPasswords.get("CurrentUserLevel".toLowerCase());
          if (varLoc == null) {
            break;
          }
          nCurrentUserLevel = new Integer(varLoc.getValue()).intValue();
          // Collects up to eight passwords, stopping at the first missing index so later slots
          // stay null.
          for (int i = 0; i < 8; i++) {
            varLoc = (VarLocation) htUserLevelPasswords.get(("CurrentPasswords[" + i + "]").toLowerCase());
            if (varLoc == null) {
              break;
            }
            stUserLevelPasswords[i] = varLoc.getValue();
          }
          if (stCommand.startsWith("intern changeuserlevel")) {
            Vector v = new Vector();
            v.addElement(new String("Change user level"));
            v.addElement(new Integer(nCurrentUserLevel));
            v.addElement(stUserLevelPasswords);
            // Panels 3 and 4 both get the vector of title, current level and password array.
            wv.openPanel(3, v);
          }
          if (stCommand.startsWith("intern changepassword")) {
            Vector v = new Vector();
            v.addElement(new String("Change password of user level"));
            v.addElement(new Integer(nCurrentUserLevel));
            v.addElement(stUserLevelPasswords);
            wv.openPanel(4, v);
          }
        } else if (stCommand.startsWith("intern loginconfig")) {
          //Download the complete user levels and passwords and display a dialog
          // with those values, 'cause the user can change them
          try {
            // A failed download is reported and no panel opens.
            Vector v = RenvaZa.getOnlineLayer().uploadLoginConfiguration();
            wv.openPanel(9, v);
          } catch (OnlineLayerException ex) {
            RenvaZa.outputErrorMessage(ex, "");
          }
        } else if (stCommand.startsWith("intern link")) {
          //Starting a link
          URL url = null;
          String stUrl;
          String windowname = "_self";
          try {
            stUrl = name.substring(11, name.length()).trim();
            // A trailing new opens the link in a new window. For x.htm new the text first becomes
            // x.htm followed by a blank, which the next test strips.
            if (stUrl.endsWith("new")) {
              windowname = "_blank";
              stUrl = stUrl.substring(0, stUrl.length() - 3);
            }
            if (stUrl.endsWith(" ")) {
              stUrl = stUrl.substring(0, stUrl.length() - 1);
            }
            //Now we append the current user name behind the login page
            if (stUrl.toLowerCase().endsWith("login.htm")) {
              // The current user name is appended as a query parameter to any login.htm address.
              stUrl += "?username=" + OnlineLayer.getSystemVariable("CurrentUsername").getValue();
            }
            url = new URL(stUrl);
          } catch (MalformedURLException ex1) {
            RenvaZa.outputErrorMessage(ex1, "");
          }
          // The document is shown only when running as an applet; in both modes the method returns
          // false.
          if (!RenvaZa.isStandalone) {
            //In case of an Applet we start the link
            AppletContext appletcontext = wv.getAppletContext();
            appletcontext.showDocument(url, windowname);
          }
          //In case of a standalone application it's not allowed
          return false;
        } else if (stCommand.startsWith("intern login")) {
          //Doing the login with the current username and password
          StringBuffer stBufRequest = new StringBuffer();
          String stUserName = OnlineLayer.getSystemVariable("CurrentUsername").getValue();
          String stPassword = OnlineLayer.getSystemVariable("CurrentPassword").getValue();
          // The request is the code 5 followed by the credentials, framed by bars.
          String stHelp = "|5|" + stUserName + "|" + stPassword + "|";
          stBufRequest.append(stHelp);
          RenvaZa.getOnlineLayer().sendRequest(null, stBufRequest, 5);
          // The reply is read from the text after the request in the same buffer and split on
          // bars. A first token not starting with false means success and is followed by user ID,
          // user level and start visualisation.
          stHelp = stBufRequest.toString().substring(stHelp.length());
          StringTokenizer stTok = new StringTokenizer(stHelp, "|", false);
          if (!stTok.nextToken().startsWith("false")) {
            String stUserID = stTok.nextToken();
            String stUserLevel = stTok.nextToken();
            String stStartVisu = stTok.nextToken();
            // The ID and level are stored as system values, the start visualisation is loaded, and
            // a cookie of name, ID, level and visualisation joined by @ is set.
            RenvaZa.getOnlineLayer().setClientUserLevel(true);
            OnlineLayer.writeSystemValue("CurrentUserID", stUserID);
            OnlineLayer.writeSystemValue("CurrentUserLevel", stUserLevel);
            wv.loadVisualisation(stStartVisu, null, null, null, false, "");
            wv.setCookie(stUserName + "@" + stUserID + "@" + stUserLevel + "@" + stStartVisu);
          }
          return false;
        } else if (stCommand.startsWith("intern connect_to")) {
          // Expects intern connect_to, one separator character, a controller name up to the first
          // bar, then the visualisation name. The true flag and the controller name are passed to
          // loadVisualisation.
          String stPlc = name.substring(18, name.indexOf("|")).trim();
          String stVisu = name.substring(name.indexOf("|") + 1, name.length()).trim();
          wv.loadVisualisation(stVisu, null, null, null, true, stPlc);
          return false;
        } else if (stCommand.startsWith("intern requestwriteaccess")) {
          RenvaZa.getOnlineLayer().sendWriteAccessRequest(REQUESTWRITEACCESS);
        } else if (stCommand.startsWith("intern releasewriteaccess")) {
          RenvaZa.getOnlineLayer().sendWriteAccessRequest(RELEASEWRITEACCESS);
        } else if (stCommand.startsWith("intern globalreleasewriteaccess")) {
          RenvaZa.getOnlineLayer().sendWriteAccessRequest(GLOBALRELEASEWRITEACCESS);
        } else {
          // Any other name is run as an operating-system command with its original case; failures
          // are ignored and the method still returns true.
          try {
            Runtime rt = Runtime.getRuntime();
            rt.exec(name);
          } catch (Exception ex) {
          }
        }
        break;
      case KIT_ASSIGN :
        // The target is the first variable in the left-hand vector, and the right-hand vector is
        // evaluated by doUPN.
        String stLValue = getFirstVariable(expressionLValue);
        ExpressionType expResult = doUPN(expression);
        if (expResult != null && expResult.getValue() != null) {
          Double dNumber;
          Integer iNumber;
          Long lNumber;
          // Numbers and strings are written as their text; any other value is written as 1 or 0
          // from its boolean value.
          if (expResult.getValue() instanceof Double) {
            dNumber = (Double) (expResult.getValue());
            RenvaZa.getOnlineLayer().writeValue(stLValue, dNumber.toString());
          } else if (expResult.getValue() instanceof Integer) {
            iNumber = (Integer) (expResult.getValue());
            RenvaZa.getOnlineLayer().writeValue(stLValue, iNumber.toString());
          } else if (expResult.getValue() instanceof Long) {
            lNumber = (Long) (expResult.getValue());
            RenvaZa.getOnlineLayer().writeValue(stLValue, lNumber.toString());
          } else if (expResult.getValue() instanceof String) {
            RenvaZa.getOnlineLayer().writeValue(stLValue, expResult.getValue().toString());
          } else {
            if (expResult.getBooleanValue()) {
              RenvaZa.getOnlineLayer().writeValue(stLValue, "1");
            } else {
              RenvaZa.getOnlineLayer().writeValue(stLValue, "0");
            }
          }
        } else {
          return false;
        }
        break;
      case KIT_LINK :
        // Same link handling as intern link, but the address comes from evaluating the expression,
        // so it can be built from variables.
        expResult = doUPN(expression);
        String windowname;
        if (expResult != null && expResult.getValue() != null) {
          String stUrl = expResult.getValue().toString();
          windowname = "_self";
          if (stUrl.endsWith("new")) {
            windowname = "_blank";
            stUrl = stUrl.substring(0, stUrl.length() - 3);
          }
          if (stUrl.endsWith(" ")) {
            stUrl = stUrl.substring(0, stUrl.length() - 1);
          }
          URL url = null;
          try {
            //Now we append the current user name behind the login page
            if (stUrl.toLowerCase().endsWith("login.htm")) {
              stUrl += "?username=" + OnlineLayer.getSystemVariable("CurrentUsername").getValue();
            }
            url = new URL(stUrl);
          } catch (MalformedURLException ex1) {
            RenvaZa.outputErrorMessage(ex1, "");
          }
          if (!RenvaZa.isStandalone) {
            //Applet
            AppletContext appletcontext = wv.getAppletContext();
            appletcontext.showDocument(url, windowname);
          }
          //Standalone
          return false;
        } else {
          return false;
        }
      default :
        return false;
    }
    return true;
  }

  /**
   * Returns the name of the first element whose type code is at least VARIABLE, or the empty
   * string when none is found, including for an empty vector.
   */
  public static String getFirstVariable(Vector v) {
    for (int i = 0; i < v.size(); i++) {
      if (((ExpressionType) v.elementAt(i)).getType() >= ExpressionType.VARIABLE) {
        return ((Variable) v.elementAt(i)).getVariable();
      }
    }
    return "";
  }

  /**
   * Evaluates a postfix vector on an array stack: operands are pushed, and each operator's
   * doOperation gets the stack and depth and returns the new depth. The result is the bottom slot,
   * or null for an empty vector or an empty final stack.
   */
  public static ExpressionType doUPN(Vector v) {
    if (v.size() > 0) {
      // One slot more than the vector size, which the single-element case needs because it pushes
      // its element twice.
      ExpressionType[] expTypes = new ExpressionType[v.size() + 1];
      expTypes[0] = expConst;
      int iPos = 0;
      // A single element is placed in slot 0 before the loop and then pushed again to slot 1; slot
      // 0 is returned, so the element itself is the result.
      if (v.size() == 1) {
        expTypes[0] = (ExpressionType) v.elementAt(0);
        iPos++;
      }
      for (int i = 0; i < v.size(); i++) {
        if (((ExpressionType) v.elementAt(i)).getType() == ExpressionType.OPERATOR) {
          iPos = ((Operator) v.elementAt(i)).doOperation(expTypes, iPos);
        } else {
          expTypes[iPos] = (ExpressionType) v.elementAt(i);
          iPos++;
        }
      }
      if (iPos > 0) {
        return expTypes[0];
      }
      return null;
    } else {
      return null;
    }


  }

  /**
   * Builds a deep copy whose expression items are cloned for the given element. Null vectors stay
   * null, and kind, name and release flag are carried over.
   */
  public Object clone(VisualElem ve) {
    Vector expression = null;
    Vector expressionLValue = null;
    if (m_vExpression != null) {
      expression = new Vector();
      for (int i = 0; i < m_vExpression.size(); i++) {
        expression.addElement(((ExpressionType) m_vExpression.elementAt(i)).clone(ve));
      }
    }
    if (m_vExpressionLValue != null) {
      expressionLValue = new Vector();
      for (int i = 0; i < m_vExpressionLValue.size(); i++) {
        expressionLValue.addElement(((ExpressionType) m_vExpressionLValue.elementAt(i)).clone(ve));
      }
    }

    return new Action(m_nType, expression, expressionLValue, m_stName, m_bRelease);
  }

}
