/*
 * Builds a VisualList from a visualisation XML document through the MinML SAX callbacks:
 * startElement reacts to opening tags, characters gathers text into a buffer, and endElement turns
 * that text into element attributes, variable symbols, key bindings, expressions, table columns or
 * actions. An element tag creates a VisualElem subclass chosen by its type attribute, nested
 * groups are tracked on a stack, and finished elements are added to the list or to their parent
 * group. Expressions are collected as vectors of Constant, Variable, Operator and Placeholder
 * items between expr tags and stored under the name of the enclosing attribute tag. All parse
 * state lives in fields shared by the callbacks, so tags must nest the way the handlers expect,
 * and the finished list reaches the VisualListStore only when the visualisation tag closes.
 */
package renvaza.parser;

import java.awt.Point;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.wilson.xml.MinML;

import renvaza.ComplexVarLocation;
import renvaza.VarLocation;
import renvaza.VisualList;
import renvaza.VisualListStore;
import renvaza.RenvaZa;
import renvaza.expression.Constant;
import renvaza.expression.Operator;
import renvaza.expression.Placeholder;
import renvaza.expression.Variable;
import renvaza.util.Action;
import renvaza.util.DataType;
import renvaza.util.KeyInfo;
import renvaza.visual.VisualAlarmTable;
import renvaza.visual.VisualArrayTable;
import renvaza.visual.VisualBitMap;
import renvaza.visual.VisualButton;
import renvaza.visual.VisualElem;
import renvaza.visual.VisualGroup;
import renvaza.visual.VisualPie;
import renvaza.visual.VisualPolygon;
import renvaza.visual.VisualReference;
import renvaza.visual.VisualScrollBar;
import renvaza.visual.VisualSimple;
import renvaza.visual.VisualTable;
import renvaza.visual.VisualTrend;
import renvaza.visual.VisualUserControlElem;

/**
 * startDocument resets only the symbol table, the key list and the unknown-element flag, so every
 * other field keeps whatever value the previous document left in it.
 */
public class XMLVisuParser extends MinML
{
  /**
   * Created on the visualisation start tag and handed to the store on its end tag, so elements or
   * attributes before that tag find it null.
   */
  protected VisualList      m_vl;
  protected Point           m_vlSize; //Besteht der Pointer Ausschnitt aus (Weite,Höhe) Variante1
  
  /**
   * Element whose attributes and expressions are being filled; for a group it is the group itself
   * between its children, and it is null while an unsupported element is open.
   */
  public VisualElem         curElem;
          boolean           m_bInElement = false; // f"ur Abfangen von Konstrukten Element.Element
  /**
   * Name of the most recent attribute tag; its collected text is stored under this name when a tag
   * closes, and an expr started later uses it as its key.
   */
  public  String            curAttr      = new String();
          /**
           * Text gathered by characters since the last end tag; endElement replaces it at the end
           * of every call.
           */
          StringBuffer      stCurWert    = new StringBuffer();
  /**
   * Name attribute of the variable or complexvariable tag now open, read when that tag closes.
   */
  public  String            stCurVar     = new String();
          VarLocation       curVarLocation = null;
          /**
           * Symbols of the document keyed by lower-case variable name, attached to the VisualList
           * when the visualisation tag closes.
           */
          Hashtable         m_htSymbols    = null;
          /**
           * Symbols of variables that appear inside an expr-zoom expression; created fresh for
           * each such expression and appended to its vector when non-empty.
           */
          Hashtable         m_htSymbolsZoom = null;
  private String            stLvalue;
  /**
   * Set between the lvalue tags so the expression inside becomes the target of an assignment.
   */
  private boolean           bLvalue      = false;
  /**
   * While set, a closing expr leaves its vector in expressionVector for the action built when
   * expr-assign closes.
   */
  private boolean           bAssign      = false;
  /**
   * While set, a closing expr leaves its vector in expressionVector for the link action built when
   * expr-link closes.
   */
  private boolean           bLink        = false;
  private Hashtable         varnamesVarids = new Hashtable();
  private int               varid;
  /**
   * Key bindings of the visualisation; stays null until a key-info-list tag appears.
   */
  private Vector            keyInfoList    = null;
  /**
   * Binding being filled; it stays set after its key-info closes, so later actions outside any
   * element still attach to it.
   */
  private KeyInfo           keyInfo        = null;
  /**
   * True inside expr-key, where a closing expr becomes the expression of the current key binding.
   */
  private boolean           keyExpression  = false;
  private VisualListStore   store;
  protected boolean         clear;
  /**
   * Items of the expression being parsed, in document order.
   */
  protected Vector          expressionVector;
  /**
   * Vector of the last lvalue expression, used as the target of the next expr-assign action.
   */
  protected Vector          expressionVectorLValue;
  protected String          expressionString;
  /**
   * True between expr tags; const, var, op, placeholder and variable tags only add to expressions
   * while it is set.
   */
  protected boolean         inExpression;
  /**
   * Open groups; the comment in endElement traces the push and pop order.
   */
  protected Stack           visualGroups;
  /**
   * Static, so the flag is shared by all parser instances; while it is set every callback ignores
   * its tag except an element end tag.
   */
  protected static boolean  s_bInUnknownElement = false;
  /**
   * True between the start and end tags of a column or alarm-column.
   */
  private   boolean         m_bInColumn         = false;
  /**
   * True while an element nested in a column is open; attribute tags and expressions then go to
   * m_veColumnAnimation instead of curElem.
   */
  private   boolean         m_bInTableTemplate  = false;
  private   String          m_stColText;
  /**
   * Element defined inside a column, passed to the array table as that column's template.
   */
  private   VisualElem      m_veColumnAnimation = null;
  private   int             m_iColSize;
  private   int             m_iColType;
  /**
   * The column alignments and the flag below are never reset between columns, so a column without
   * these tags takes the previous column's values.
   */
  private   String          m_stTextHorzAlignCol  = new String("left");
  private   String          m_stTextVertAlignCol  = new String("top");
  private   boolean         m_bUseColumnAlignment = false;

  /**
   * The parser only writes the finished list into the store and reads nothing from it.
   */
  public XMLVisuParser(VisualListStore st)
  {
    store         = st;
    visualGroups  = new Stack();
  }

  // startDocument -----------------------------------------------------------------  

  public void startDocument()
  {
    // Each document gets a fresh symbol table and key list, and starts outside any unsupported
    // element.
    m_htSymbols = new Hashtable();
    keyInfoList = null;
    s_bInUnknownElement = false;
  }

  // endDocument -----------------------------------------------------------------  

  public void endDocument()
  {
  }

  // startElement -----------------------------------------------------------------  

  public void startElement(String name, AttributeList attributes)
  {
    
    // Everything inside an unsupported element is skipped, nested elements included, until
    // endElement clears the flag at the first element end tag.
    if (s_bInUnknownElement) return;

    if (name.equalsIgnoreCase("visualisation"))
    {
      m_vl = new VisualList();
    }
    else if (name.equalsIgnoreCase("element"))
    {
      // A group is pushed each time one of its children starts; m_bInElement tells a child inside
      // an open group from a new top-level element, which starts after the flag was reset.
      if (curElem != null && curElem instanceof VisualGroup && m_bInElement)
      {
        visualGroups.push(curElem); //push VisualGroup
      }
      m_bInElement = true; //flag on
      // Only the first attribute is checked, so type must be written first; otherwise no element
      // is created and curElem keeps its old value.
      if (   attributes.getLength() > 0
          && attributes.getName(0).equals("type"))
      {
        VisualElem elTemp = null;
        if (RenvaZa.DEBUG) System.out.println("Element Type:"+attributes.getValue(0));
        if(attributes.getValue(0).equalsIgnoreCase("simple"))
        {
          elTemp = new VisualSimple(m_vl);
        }
        else if(attributes.getValue(0).equalsIgnoreCase("button"))
        {
          elTemp = new VisualButton(m_vl);
        }
        else if(attributes.getValue(0).equalsIgnoreCase("polygon"))
        {
          elTemp = new VisualPolygon(m_vl);
        }
        else if(attributes.getValue(0).equalsIgnoreCase("bitmap"))
        {
          elTemp = new VisualBitMap(m_vl);
        }
        else if(attributes.getValue(0).equalsIgnoreCase("reference"))
        {
          elTemp = new VisualReference(m_vl);
        }
        else if(attributes.getValue(0).equalsIgnoreCase("piechart"))
        {
          elTemp = new VisualPie(m_vl);
        }
        else if(attributes.getValue(0).equalsIgnoreCase("array-table"))
        {
          elTemp = new VisualArrayTable(m_vl);
        }
        else if(attributes.getValue(0).equalsIgnoreCase("alarm-table"))
        {
          elTemp = new VisualAlarmTable(m_vl);
        }
        else if(attributes.getValue(0).equalsIgnoreCase("trend"))
        {
          elTemp = new VisualTrend(m_vl);
        }
        else if(attributes.getValue(0).equalsIgnoreCase("user-control"))
        {
          elTemp = new VisualUserControlElem(m_vl);
        }
        else if(attributes.getValue(0).equalsIgnoreCase("scrollbar"))
        {
          elTemp = new VisualScrollBar(m_vl);
        }
        else if(attributes.getValue(0).equalsIgnoreCase("group"))
        {
          elTemp = new VisualGroup(m_vl);
          // Only a top-level group is pushed here; a nested group is pushed later, when its first
          // child starts, by the check above.
          if (visualGroups.size() == 0) // first group
          {
            visualGroups.push(elTemp); //push VisualGroup 
          }            
        }
        else
        {
          elTemp = null;
          // curElem becomes null below, so the matching end tag adds nothing to the list or group.
          s_bInUnknownElement = true;
          System.out.println("Element type "+attributes.getValue(0)+" not supported");
        }
	
        // An element opened inside a column is that column's template and leaves the table in
        // curElem untouched.
        if (m_bInColumn)
        {
	      m_bInTableTemplate   = true;
	      m_veColumnAnimation  = elTemp;
        } 
        else
        {
  	      curElem = elTemp;
        } 
      }
      else
      {
        System.out.println("First attribute of 'element' must be 'type'");
      }
    }
    else if (   name.equalsIgnoreCase("variable")
             || name.equalsIgnoreCase("complexvariable"))
    {
      // Only a leading name attribute is read; otherwise stCurVar keeps the previous variable's
      // name.
      if(   attributes.getLength() > 0
         && attributes.getName(0).equalsIgnoreCase("name") )
      {
        stCurVar = new String(attributes.getValue(0));
      }
      else
      {
        System.out.println("First attribute of 'variable' must be 'name'");
      }
    }
    else if (name.equalsIgnoreCase("key-info-list"))
    {
      keyInfoList = new Vector();
    }
    else if (name.equalsIgnoreCase("key-info"))
    {
      keyInfo = new KeyInfo();
      // A fresh buffer keeps text that came before key-info out of its modifiers field.
      stCurWert = new StringBuffer();
    }
    else if (   name.equalsIgnoreCase("modifiers")
             || name.equalsIgnoreCase("key")
             || name.equalsIgnoreCase("action"))
    {
    }
    else if (name.equalsIgnoreCase("expr-key"))
    {
      keyExpression = true;
    }
    // Starttag Expression ------------------------------------------------------------- 
    else if (name.equalsIgnoreCase("expr"))
    {
      if (bLvalue)
      {
        stLvalue     = new String();
      }
      inExpression   = true;
      // Each expr starts a new vector; an earlier one survives only where endElement stored it.
      expressionVector = new Vector();
      // curAttr still holds the name of the enclosing attribute tag, for example "expr-zoom", or
      // null right after a placeholderentry. That name becomes the key under which the expression
      // is stored.
      expressionString = curAttr;
      // The zoom expression gets its own symbol table, filled by variable tags inside the
      // expression and appended to its vector at the closing expr.
      if ("expr-zoom".equals(expressionString))
      {
        m_htSymbolsZoom = new Hashtable();
      }
    } 
    else if (   name.equalsIgnoreCase("const")
             || name.equalsIgnoreCase("var" )
             || name.equalsIgnoreCase("op"  )
             || name.equalsIgnoreCase("placeholder"))
    {

    }
    else if (name.equalsIgnoreCase("placeholderentry"))
    {
      String placeholder = "";
      String replacement = "";
      // Handled only inside an element and only with exactly two attributes, in either order; the
      // pair is passed as one string, with the placeholder trimmed and lower-cased, so
      // placeholder=" $A " and replacement="x" give "$a,x".
      if (m_bInElement && attributes.getLength()==2)
      {
        for(int i=0;i<2;i++)
        {
          if( attributes.getName(i).equalsIgnoreCase("placeholder") )
          {
            placeholder = new String(attributes.getValue(i).trim().toLowerCase());
          }
          else
          {
            if( attributes.getName(i).equalsIgnoreCase("replacement") )
            {
              replacement = new String(attributes.getValue(i).trim());
            }
          }
        }
        if ( m_bInTableTemplate)
        {
          m_veColumnAnimation.setAttribute(name,placeholder+","+replacement);
        }
        else
        {
          curElem.setAttribute(name,placeholder+","+replacement);
        }    
        // With curAttr null, the end tag of placeholderentry stores no text attribute on a
        // non-trend element.
        curAttr = null;
      }
    }
    else if (name.equalsIgnoreCase("variablelist"))
    {
      // Complex monitoring is switched on only when complexmonitoringtype is the single attribute;
      // its value is not read.
      if(   attributes.getLength() == 1
         && attributes.getName(0).equals("complexmonitoringtype"))
      {
	    RenvaZa.getOnlineLayer().SetComplexMonitoring(true);
      }
    }
    else if (   name.equalsIgnoreCase("column")
             || name.equalsIgnoreCase("alarm-column"))
    {
      // The start-column attribute tells a table that a new column begins before its text, size
      // and template arrive.
      m_bInColumn = true;
      if (curElem instanceof VisualTable)
      {
        ((VisualTable) curElem).setAttribute("start-column","");
      }
    }
    else if (   name.equalsIgnoreCase("column-list")
             || name.equalsIgnoreCase("alarm-class-list")
             || name.equalsIgnoreCase("input-action-list"))
    {
    }
    else if (name.equalsIgnoreCase("expr-assign"))
    {
      bAssign = true;
    }
    else if (name.equalsIgnoreCase("expr-link"))
    {
      bLink = true;
    }
    else if (name.equalsIgnoreCase("execute"))
    {

    }
    else if (name.equalsIgnoreCase("lvalue"))
    {
      bLvalue = true;
    }
    else if (name.equalsIgnoreCase("rvalue"))
    { 
      // rvalue only records its name, so an expr directly inside it is keyed "rvalue".
      curAttr = new String(name);
    }
    else
    {
      // Any other tag is an attribute of the current element; setStartAttribute gets the value of
      // a leading type attribute, or null.
      if (curElem != null)
      {
        if(   attributes.getLength() > 0
            && attributes.getName(0).equals("type"))
        {
          curElem.setStartAttribute(name, attributes.getValue(0));
        }
        else
        {
          curElem.setStartAttribute(name, null);
        }
      }
      // Recorded even without a current element, so attribute tags outside elements are later set
      // on the VisualList itself.
      curAttr = new String(name);
    }
  }
  // Wert -----------------------------------------------------------------------------
  public void characters(char[] ch, int start, int length)
  {    
    if (RenvaZa.DEBUG) System.out.println("Wert: \""+new String(ch, start, length)+"\"");
    
    if (s_bInUnknownElement)return;
    // SAX may deliver one text node in several calls, so text is appended here and only read at
    // the end tag.
    stCurWert.append(ch, start, length);
  }

  // Endtag Element -------------------------------------------------------------------
  public void endElement(String name)
  {
    // Inside an unsupported element only an element end tag clears the flag; that tag then
    // continues below as a normal element end.
    if (s_bInUnknownElement)
    {
      if (name.equalsIgnoreCase("element"))
      {
        s_bInUnknownElement = false;
      }
      else
      {
        return;
      }
    }
    // Symbole --------------------------------------------------------------------------
    if (name.equalsIgnoreCase("visualisation"))
    {
      // Symbols and key bindings are attached only now, after every variable and key-info of the
      // document has been read.
      m_vl.setSymbols(m_htSymbols);
      m_vl.setKeyInfoList(keyInfoList);
      store.setVisualList(m_vl);
    }
/*
<!ELEMENT variablelist (variable|complexvariable)*>
<!ELEMENT  variable (end|(offsetbase,offsetbit,size,type))>
<!ATTLIST  variable   description  CDATA  #IMPLIED
                　 　name         ID     #REQUIRED
          　      address     IDREF  #IMPLIED>
*/
    // Variable -------------------------------------------------------------------------
    else if (   name.equalsIgnoreCase("variable")
             || name.equalsIgnoreCase("complexvariable"))
    {
      // A variable without text is skipped; its text holds comma-separated fields.
      if(   stCurWert.length() > 0) // variable und complexvariable
      { 
        String searchString = stCurVar.trim();
        // A leading dot is dropped, so ".Motor" and "Motor" look up the same entry.
        if(searchString.startsWith("."))
        {
          searchString = searchString.substring(1);
        }

// eventuell ist VarLocation schon vorhanden 

        curVarLocation = (VarLocation)RenvaZa.getAlarmConfig().getSymbols().get(searchString.toLowerCase());
        // Variables already known to the alarm configuration reuse its location; only unknown ones
        // are built from the text.
        if(curVarLocation==null) // die Variable ist noch unbekannt
        {
          int type = 0;
          int size = 0;
          // Malformed text stops the parse: too few fields throw NoSuchElementException from
          // nextToken and non-numeric fields throw NumberFormatException.
          StringTokenizer st = new StringTokenizer(stCurWert.toString().trim(), ",");
          if (name.equalsIgnoreCase("variable"))
          {
            // The first two fields are consumed and discarded, so for "0,0,2,5" size becomes 2 and
            // type becomes 5.
            new Integer(st.nextToken()).intValue();
            new Integer(st.nextToken()).intValue();
            size = new Integer(st.nextToken());
            type = new Integer(st.nextToken());
            curVarLocation = new VarLocation(type, "0", searchString, false);
          }
          else if (name.equalsIgnoreCase("complexvariable"))
          {
            // A complexvariable starts with size and type, followed by one more field passed to
            // ComplexVarLocation.
            size  = new Integer(st.nextToken());
            type  = new Integer(st.nextToken());
            curVarLocation = new ComplexVarLocation(type, "0", searchString,
                                                            false,st.nextToken());        
          }
          // Tokens left after the fixed fields are handed to the enum parser for enum types.
          if(type == DataType.TYPE_ENUM) XMLVariableListParser.parseEnumValue(curVarLocation,st);
        }
// Variable in HashTable hinzuf"ugen        
        if (inExpression)
        {
          // Inside an expression the variable goes to the table startElement created for
          // expr-zoom; elsewhere it goes to the document table.
          if(m_htSymbolsZoom.get(searchString) == null)
          {
		    m_htSymbolsZoom.put(searchString.toLowerCase(), curVarLocation);
          }
        }
        else
        {
          if(m_htSymbols.get(searchString) == null)
          {
		    m_htSymbols.put(searchString.toLowerCase(), curVarLocation);
          }
        }
      }
    }

    // KeyInfo --------------------------------------------------------------------------
    else if (name.equalsIgnoreCase("key-info-list"))
    {

    }
    else if (name.equalsIgnoreCase("key-info"))
    {
      // The binding is added on its end tag, after its modifiers, key, action, expression and
      // actions were set.
      keyInfoList.addElement(keyInfo);
    }
    else if (name.equalsIgnoreCase("modifiers"))
    {
      // The modifiers, key and action fields are each parsed as an integer from the trimmed text;
      // non-numeric text throws NumberFormatException.
      keyInfo.setModifiers(new Integer(stCurWert.toString().trim()));
      stCurWert = new StringBuffer();
    }
    else if (name.equalsIgnoreCase("key"))
    {
      keyInfo.setKey(new Integer(stCurWert.toString().trim()));
      stCurWert = new StringBuffer();
    }
    else if (name.equalsIgnoreCase("action"))
    {
      keyInfo.setAction(new Integer(stCurWert.toString().trim()));
      stCurWert = new StringBuffer();
    }
    else if (name.equalsIgnoreCase("expr-key"))
    {
      keyExpression = false;
    }
    // visualElem -----------------------------------------------------------------------
    else if (name.equalsIgnoreCase("element"))
    {
      // The end of a column's template element only leaves template mode; the template reaches the
      // table when the column closes.
      if (m_bInTableTemplate)
      {
        m_bInTableTemplate = false;
      }
      else 
      {
        // Group nesting works through the stack. A top-level group is pushed once when it is
        // created and again each time one of its children starts. For G containing S: creating G
        // gives size 1, starting S gives size 2, ending S pops G, adds S to it and makes G current
        // again (size 1), and ending G pops it into the list (size 0). An unsupported child
        // (curElem null) only makes G current again.
        if (visualGroups.size() > 1) //more than one group element
        {
          VisualGroup visualGroup = (VisualGroup) visualGroups.pop(); //pop next
          if (curElem != null)
            visualGroup.addVisualElem(curElem);
          curElem  = visualGroup;
        }
        else if (visualGroups.size() == 1 && curElem != null)
        {
          VisualGroup visualGroup = (VisualGroup) visualGroups.pop(); //now stack is empty
          m_vl.addElement(visualGroup);
        }
        else if (visualGroups.size() == 0 && curElem != null)
        {
          m_vl.addElement(curElem);
        }
        // The flag stays on while a group is open, so the group's next children are still treated
        // as nested.
        if (visualGroups.size() == 0)
        {
          m_bInElement = false; //reset Flag for group
        }
      }
    }
    // Expressions ----------------------------------------------------------------------
    else if (name.equalsIgnoreCase("expr"))
    {

   // ein expr-link wird immer als ActionListe im VisualElem abgelegt
          
      if(!bLink)
      {
        // Inside expr-link the vector is left for the link action; inside lvalue it is kept as the
        // assignment target; inside expr-assign it stays as the assignment's right side.
        if (bLvalue)
        {
          expressionVectorLValue = expressionVector;
        }
        else if(!bAssign)
        {
          // Other expressions go, in this order of priority, to the key binding, the column
          // template, a trend, or the current element.
          if (keyExpression)
          {
            keyInfo.setExpression(expressionVector);
          }
          else
          {
            if (m_bInTableTemplate)
            {
              m_veColumnAnimation.putExpression(expressionString, expressionVector);
			}
            else if (curElem instanceof VisualTrend)
            {
              ((VisualTrend) curElem).setCurrentExpression(expressionString, expressionVector);
            }
            else
            {
              // Zoom symbols travel as the last item of the zoom expression's vector, and the
              // table is dropped afterwards so the next zoom expression starts fresh.
              if (   expressionString.equals("expr-zoom")
                  && m_htSymbolsZoom != null
                  && m_htSymbolsZoom.size() > 0)
              {
                expressionVector.addElement(m_htSymbolsZoom);
              }
              curElem.putExpression(expressionString, expressionVector);
              m_htSymbolsZoom = null;
            }
          }
          // Cleared only for stored expressions; assignment and link vectors must survive until
          // their outer tag closes.
          expressionVector = null;
        }
      }
      // Expression mode ends in every case, so item tags after this point are no longer collected.
      inExpression     = false;
    }
    //Konstanten, Variablen, Operatoren ----------------------------------------------------
    else if (name.equalsIgnoreCase("const"))
    {
      if (inExpression)
      {
        // Each item tag appends one item built from its trimmed text, and only while an expression
        // is open.
        expressionVector.addElement(new Constant(stCurWert.toString().trim()));
      }
    } 
    else if (name.equalsIgnoreCase("var"))
    {
      if (inExpression)
      {
// lowerCase nicht erforderlich, da Variable in VarLocation                
        expressionVector.addElement(new Variable(stCurWert.toString().trim()));
      }
    } 
    else if (name.equalsIgnoreCase("op"))
    {
      if (inExpression)
      {
        expressionVector.addElement(new Operator(stCurWert.toString().trim()));
      }
    } 
    else if (name.equalsIgnoreCase("placeholder"))
    {
      if (inExpression)
      {
        // A placeholder in a column template binds to the template element; otherwise it binds to
        // curElem, with the third argument false only for a text-format expression.
        String stHelp = stCurWert.toString().trim();
        Placeholder p;
        if (m_bInTableTemplate)
        {
          p = new Placeholder(stHelp, m_veColumnAnimation);
        }
        else
        {
          boolean bTextFormat = false;
          if (   expressionString != null
              && expressionString.length() > 0)
          {
             bTextFormat = expressionString.equals("text-format");
          }
          p = new Placeholder(stHelp, curElem, !bTextFormat);
        }
        expressionVector.addElement(p);
      }
    } 
    else if (   name.equalsIgnoreCase("variablelist")
             || name.equalsIgnoreCase("alarm-class-list"))
    {
    } 
    // Columns --------------------------------------------------------------------------
    else if (name.equalsIgnoreCase("column-text"))
    {
      // Column values wait in fields until the column or alarm-column end tag passes them to the
      // table.
      m_stColText = stCurWert.toString().trim();
    }
    else if (name.equalsIgnoreCase("column-size"))
    {
      // Parsed as an integer; non-numeric text throws NumberFormatException.
      m_iColSize = new Integer(stCurWert.toString().trim()).intValue();
	}
    else if (name.equalsIgnoreCase("column-alarm-type"))
    {
      m_iColType = new Integer(stCurWert.toString().trim()).intValue();
	}
    else if (m_bInColumn && name.equalsIgnoreCase("text-align-horz"))
    {
        // Kept both for the addColumn call and, when a template exists, on the template itself.
        m_stTextHorzAlignCol = stCurWert.toString().trim();
        if (m_veColumnAnimation != null)
        {
          m_veColumnAnimation.setAttribute(name,m_stTextHorzAlignCol);
        }
    }
    else if ( m_bInColumn && name.equalsIgnoreCase("text-align-vert") )
    {
        m_stTextVertAlignCol = stCurWert.toString().trim();
        if (m_veColumnAnimation != null)
        {
          m_veColumnAnimation.setAttribute(name,m_stTextVertAlignCol);
        }
    }
    else if ( m_bInColumn && name.equalsIgnoreCase("use-column-alignment") )
    {
        // Any text other than "true", ignoring case, gives false.
        m_bUseColumnAlignment = new Boolean(stCurWert.toString().trim()).booleanValue();
    }

    else if (name.equalsIgnoreCase("column"))
    {
      if (m_bInColumn)
      {
        // Only an array table receives the column; its template is dropped after use so the next
        // column starts without one.
        m_bInColumn = false;
		if (curElem instanceof VisualArrayTable)
        {
          ((VisualArrayTable) curElem).addColumn(m_stColText, m_iColSize,
                                                m_veColumnAnimation,
                                                m_stTextHorzAlignCol,
                                                m_stTextVertAlignCol,
                                                m_bUseColumnAlignment);
	      m_veColumnAnimation = null;
        }
      }
    } 
    else if (name.equalsIgnoreCase("alarm-column"))
    {
      if (m_bInColumn)
      {
        // An alarm column carries the alarm type instead of a template element.
        m_bInColumn = false;
		if (curElem instanceof VisualAlarmTable)
        {
          ((VisualAlarmTable) curElem).addColumn(  m_stColText, 
                                                   m_iColSize,
                                                   m_iColType,
                                                   m_stTextHorzAlignCol,
                                                   m_stTextVertAlignCol,
                                                   m_bUseColumnAlignment);
        }
      }
    } 
    else if (name.equalsIgnoreCase("column-list"))
    {
      // Closing the column list lets an array table finish its setup once all columns were added.
      if (curElem instanceof VisualArrayTable)
      {
        ((VisualArrayTable) curElem).finishInit();
      }
    } 
    else if (name.equalsIgnoreCase("input-action-list"))
    {      
    } 
    // Action ---------------------------------------------------------------------------
    else if (name.equalsIgnoreCase("expr-assign"))
    {
                                          // Action parameter
                                          // 1. int type
                                          // 2. expressionVector
                                          // 3. expressionVectorLValue
                                          // 4. String url
                                          // 5. bool one
      Action aAssign = new Action(Action.KIT_ASSIGN,
                                  expressionVector,
                                  expressionVectorLValue,"",true);
      // The action belongs to the open element if there is one, otherwise to the last key binding;
      // with neither it is dropped.
      if (m_bInElement)
      {
        curElem.getActionList().addAction(aAssign);
      }
      else  if (keyInfo != null)
      {
        keyInfo.getActionList().addAction(aAssign);
      }
      bAssign    = false;
      // expressionVectorLValue is not cleared here and keeps the previous lvalue until a new one
      // is parsed.
      expressionVector = null;
    }
    else if (name.equalsIgnoreCase("expr-link"))
    {
                                          // Action parameter
                                          // 1. int type
                                          // 2. expressionVector
                                          // 3. expressionVectorLValue
                                          // 4. String url
                                          // 5. bool one
      Action aLink = new Action(Action.KIT_LINK,
                                  expressionVector,
                                  null,"",true);
      if (m_bInElement)
      {
        curElem.getActionList().addAction(aLink);
      }
      else  if (keyInfo != null)
      {
        keyInfo.getActionList().addAction(aLink);
      }
      // Resetting the flag lets later expr tags store their expressions on the element again.
      bLink            = false;
      expressionVector = null;
    } 
    else if (name.equalsIgnoreCase("execute"))
    {
                                          // Action parameter
                                          // 1. int type
                                          // 2. expressionVector
                                          // 3. expressionVectorLValue
                                          // 4. String url
                                          // 5. bool OneVar
      Action aExecute = new Action(Action.KIT_EXEC,
                                  null,
                                  null,
                                  stCurWert.toString().trim(),true);
      // The command is the trimmed text of the execute tag and goes to the same owner as the other
      // actions.
      if (m_bInElement)
      {
        curElem.getActionList().addAction(aExecute);
      }
      else  if (keyInfo != null)
      {
        keyInfo.getActionList().addAction(aExecute);
      }
    } 
    // LVALUE-----------------------------------------------------------------------------
    else if (name.equalsIgnoreCase("lvalue"))
    {
      // Ending lvalue lets the next expr be stored normally or kept as the assignment's right
      // side.
      bLvalue = false;
    }
      // rvalue is not used
    else if (name.equalsIgnoreCase("rvalue"))
    {
    }
    // Attributwert ---------------------------------------------------------------------
    else
    {
      // Text of attribute tags outside any element belongs to the visualisation itself.
      if(m_bInElement)
      {
        VisualElem veTemp;
        if (m_bInTableTemplate)
        {
          veTemp = m_veColumnAnimation;
        }
        else
        {
          veTemp = curElem; 
        }
        // With text present it is stored under curAttr; a trend without text gets the tag name
        // with curAttr as value; any other element without text stores curAttr as both name and
        // value, so an empty tag acts as a flag.
        if (   veTemp != null
            && curAttr != null
            && stCurWert.length() > 0)
        {
          veTemp.setAttribute(curAttr, stCurWert.toString().trim());
        }
        else if (   veTemp != null
                 && name != null
                 && veTemp instanceof VisualTrend)
        {
          veTemp.setAttribute(name, curAttr );
        }
        else if (   veTemp != null
                 && curAttr != null)
        {
          veTemp.setAttribute(curAttr, curAttr);
        }
      }
      else // a visualisation-Attribut
      {
        // Visualisation attributes are set only when the tag had text.
        if(      curAttr != null
            && stCurWert.length() > 0)
        {
          m_vl.setAttribute(curAttr, stCurWert.toString().trim());
        }
      }
    }
    // Every end tag empties the buffer, so text never carries from one end tag into the next.
    stCurWert = new StringBuffer();
  }

  // fatalError --------------------------------------------------------------  

  public void fatalError(SAXParseException e) throws SAXException
  {
    System.out.println("Error: "+e);
    // Rethrowing after printing makes the parse stop on a fatal error.
    throw e;
  }

  // isSpace ------------------------------------------------------------------------------------
  private boolean IsSpace(char c)
    {
      // Only space, tab, carriage return and line feed count as white space.
      return  (c == ' ') || (c == '\t') || (c == '\r') || (c == '\n');
    }
}
