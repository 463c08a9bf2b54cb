/*
 * Builds an AlarmConfig from the SAX events of an alarm configuration document: alarm classes with
 * their actions, alarm groups with their database and alarms, date and time formats, and a
 * variable list. startElement creates the matching temporary object, resets the text buffer and
 * pushes the tag name on a stack. endElement either finishes an object and hands it to its parent,
 * or routes the trimmed text of a child tag to a helper chosen by which temporary objects are
 * open. The helpers read the tag from the stack top, not from the event. Expression tags go to a
 * nested expression parser that lives from an expr start tag until a later end tag takes its
 * result or discards it.
 */
package renvaza.parser;

import java.util.Enumeration;
import java.util.Stack;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.wilson.xml.MinML;

import renvaza.RenvaZa;
import renvaza.util.UtilFunctions;
import renvaza.visual.alarm.ActiveAlarm;
import renvaza.visual.alarm.Alarm;
import renvaza.visual.alarm.AlarmAction;
import renvaza.visual.alarm.AlarmActionList;
import renvaza.visual.alarm.AlarmClass;
import renvaza.visual.alarm.AlarmConfig;
import renvaza.visual.alarm.AlarmGroup;
import renvaza.visual.database.Database;
import renvaza.visual.database.PLCDatabase;

public class XMLAlarmIniParser extends MinML
{
	/*========================================
	  Klassenvariablen
	========================================*/
    static public int s_nAlarmIndex = 0;

    /**
     * Each temporary object is non-null from its start tag to its end tag, and endElement decides
     * where a child tag's text goes from which of them are set.
     */
    private Alarm 					m_alarmTemp;
    private AlarmGroup      		m_agTemp;
    private AlarmClass 				m_acTemp;
    /**
     * Holds the text since the most recent start tag, including the text of children already
     * closed: for <a>x<b>y</b>z</a> it holds "yz" at </a>, because <b> reset it after x.
     */
    private StringBuffer			m_stCurValue;
    private AlarmConfig 			m_AlarmConfig;
    /**
     * Only the first attribute of the latest start tag is kept, or empty strings when it had none;
     * the value is the key for the alarm action factory and the first argument to the variable
     * parser.
     */
    private String      			m_stCurAttributeValue;
    private String      			m_stCurAttributeName;
    /**
     * Non-null only between an expr start tag and the end tag that consumes it; while set, the
     * tags it accepts take precedence over every context-based helper.
     */
    private XMLAlarmExpressionParser m_ExpressionParser;
    private XMLVariableListParser	m_VariableParser;
	/**
	 * Holds the names of open elements plus any tags that no branch recognised; each helper peeks
	 * at it to learn which tag just ended.
	 */
	private Stack					m_TagStack;
	
	/**
	 * Set while an alarmaction or a database element is open; the database is attached to the open
	 * group when it ends.
	 */
	private	AlarmAction             m_aaTemp;
	private Database                m_dbTemp;

	/*========================================
	  Konstruktoren
	========================================*/
    public XMLAlarmIniParser(AlarmConfig ac)
    {
        m_AlarmConfig 		= ac;
        m_alarmTemp   		= null;
        m_agTemp      		= null;
		m_acTemp			= null;
		m_aaTemp			= null;

        m_stCurValue        = null;
        m_stCurAttributeName    = null;
        m_stCurAttributeValue   = null;

		m_ExpressionParser 	= null;
		m_TagStack			= new Stack();
		
		// Collects the variable entries across the whole document; they reach the config only when
		// variablelist ends.
		m_VariableParser	= new XMLVariableListParser();
    } // Konstruktor XMLAlarmIniParser

   // ------------------------------------------------------------------
   // Callback Methoden
   // ------------------------------------------------------------------

    public void startDocument ()
    {
    }


    /**
     * In debug mode only, lists the tags left on the stack, bottom first; these are the tags no
     * branch recognised.
     */
    public void endDocument ()
    {
		// Test, ob nach Beendigung des Parsevorganges der TagStack nicht leer ist
		// (alle TAGs gefunden)
		if(RenvaZa.DEBUG && !m_TagStack.empty())
		{
			System.out.println("XMLAlarmIniParser: TagStack noch nicht leer; Stackinhalt folgt!");
			Enumeration myEnum = m_TagStack.elements();
			while(myEnum.hasMoreElements())
				System.out.println("\t" + (String)myEnum.nextElement());
		}
    }

    public void startElement (final String name, final AttributeList attributes)
    {
        // Attributes after the first are ignored for every tag.
        if (attributes.getLength() > 0)
        {
            m_stCurAttributeValue = attributes.getValue(0);
            m_stCurAttributeName  = attributes.getName(0);
        }
        else
        {
            m_stCurAttributeValue = "";
            m_stCurAttributeName  = "";
        } // else

		// Ist dieser Tag interessant ?
		if(name.equalsIgnoreCase("alarmclass"))
			m_acTemp		= new AlarmClass();
		else if(name.equalsIgnoreCase("alarmgroup"))
		{
			// The alarm index restarts at 0 for each group; the counter is static, so every
			// instance of this parser shares it.
			m_agTemp		= new AlarmGroup();
			s_nAlarmIndex	= 0;
		} // else if
		else if(name.equalsIgnoreCase("alarm"))
			m_alarmTemp		= new ActiveAlarm();
		else if(name.equalsIgnoreCase("expr"))
			m_ExpressionParser = new XMLAlarmExpressionParser();
		else if(name.equalsIgnoreCase("alarmaction"))
			m_aaTemp		= AlarmActionList.createAlarmAction(m_stCurAttributeValue);
		else if(name.equalsIgnoreCase("database"))
			m_dbTemp		= new PLCDatabase(0);
		
		// Reset at every start tag, so a parent's text before its first child is lost.
		m_stCurValue = new StringBuffer();

		// Tag auf den Stack legen, um ihn in endElement() zu verarbeiten
		m_TagStack.push(name);
    } // startElement

    public void characters (final char[] ch, final int start, final int length)
    {
        m_stCurValue.append(ch, start, length);
    } // characters

    /**
     * Branches are tried in order: container end tags by name, the config formats, tags the
     * expression parser accepts, then the helper for the innermost open object (class, then
     * database, then group when no alarm is open, then alarm), and only when none of these is open
     * the list and variable tags. Thus a variable tag inside an alarm goes to parseAlarm, not to
     * the variable parser.
     */
    public void endElement(String name)
    {
		// Cleared only by the final else; a helper that rejects a tag pushes a copy instead, so
		// the pop below removes just that copy and the tag stays on the stack.
		boolean bElemParsed = true;

        // wenn das Ende des Accepted Tags erreicht ist, zurücksetzen 
        if(name.equalsIgnoreCase("alarmclass"))
		{
			// The class must be added before any alarm that refers to its id, since alarms look it
			// up here.
			m_AlarmConfig.addAlarmClass(m_acTemp);
			m_acTemp = null;
		}
        else if(name.equalsIgnoreCase("alarmgroup"))
		{
			m_AlarmConfig.addAlarmGroup(m_agTemp);
			m_agTemp		= null;
		} // else if
        else if(name.equalsIgnoreCase("alarm"))
		{
            // An alarm outside a group is dropped without an index; inside one, three alarms get
            // indices 0, 1 and 2.
            if(m_agTemp != null)
            {
                m_alarmTemp.setIndex(s_nAlarmIndex++);
                m_agTemp.addAlarm(m_alarmTemp);
            }
			m_alarmTemp = null;
		}
        else if(name.equalsIgnoreCase("database"))
		{
            // Assumes the database element sits inside an alarmgroup, since m_agTemp is
            // dereferenced here.
            if(m_dbTemp != null)
                m_agTemp.setDatabase(m_dbTemp);
			m_dbTemp = null;
		}
        else if(name.equalsIgnoreCase("alarmconfig-dateformat"))
        	m_AlarmConfig.setDateFormat(m_stCurValue.toString().trim());			
        else if(name.equalsIgnoreCase("alarmconfig-timeformat"))
        	m_AlarmConfig.setTimeFormat(m_stCurValue.toString().trim());
        else if(name.equalsIgnoreCase("alarmconfig-next-text-id") ||
        		name.equalsIgnoreCase("alarmconfig"))
            ;
		else if(m_ExpressionParser != null && m_ExpressionParser.isAcceptedTag(name))
            m_ExpressionParser.parseElement(name, m_stCurValue.toString().trim());
        else if(name.equalsIgnoreCase("expr"))
            ;					// Hat bereits der m_ExpressionParser erledigt
        else if(m_acTemp != null)
            parseAlarmClass();
        else if(m_dbTemp != null)
			parseDatabase();
        else if(m_agTemp != null && m_alarmTemp == null)
            parseAlarmGroup();
        else if(m_alarmTemp != null)
            parseAlarm();
        else if(name.equalsIgnoreCase("alarmclass-list")||
                name.equalsIgnoreCase("alarmgroup-list"))
            ;
		else if(name.equalsIgnoreCase("variable"))
		{
			// Eine Variablenzuordnung wurde gefunden
			// --> parsen und in Hashtabelle speichern
			m_VariableParser.parseVariable(m_stCurAttributeValue, m_stCurValue.toString().trim());
		} // else if
		else if(name.equalsIgnoreCase("variablelist"))
		{
			// Das Ende der Variablenliste wurde gefunden,
			// die (gesammelte) Variablenliste an die Konfiguration übergeben
			m_AlarmConfig.setSymbols(m_VariableParser.getSymbols());
		} // else if
        else
		{
			// The tag is not popped, so endDocument reports it.
			bElemParsed = false;
			if(RenvaZa.DEBUG)
				System.out.println("Nicht verwendetes Endtag: '" + name + "' aktueller Wert: " + m_stCurValue);
		} // else
			
		// in dieser Methode wurde ein Element geparst ?
		// --> das oberste Element vom Stack nehmen
		if(bElemParsed)
			m_TagStack.pop();
    } // endElement
    
    /**
     * Rethrowing aborts the parse after the message is printed.
     */
    public void fatalError(SAXParseException e) throws SAXException 
	{
       System.out.println("Error: " + e);
       throw e;
    }


	/*========================================
	 	private Methoden
	========================================*/
	/** 
	 * Das übergebene Tag wird verarbeitet.
	*/
	private void parseDatabase()
	{
		// Only file is stored; file-change-var discards the current expression parser, and the
		// other known tags are accepted but ignored.
		String stTag = (String)m_TagStack.peek();
		
		if(stTag.equalsIgnoreCase("database-id")||
		   stTag.equalsIgnoreCase("name"))
			;
		else if(stTag.equalsIgnoreCase("file"))
			m_dbTemp.setAttribute(stTag, m_stCurValue.toString().trim());
		else if(stTag.equalsIgnoreCase("path") ||
		        stTag.equalsIgnoreCase("extension"))
			;
		else if(stTag.equalsIgnoreCase("file-change-var"))
            m_ExpressionParser = null;
		else if(stTag.equalsIgnoreCase("file-change-type")||
				stTag.equalsIgnoreCase("file-delete-days") ||
		        stTag.equalsIgnoreCase("file-delete-hours"))
		{				
		}
		else
		{
			// Pushing a copy makes the pop in endElement remove only that copy, so the unknown tag
			// remains for endDocument's report.
			m_TagStack.push(stTag);
			if(RenvaZa.DEBUG)
				System.out.println("Unbekanntes Endtag in parseDatabase(): '" + stTag + "' aktueller Wert: " + m_stCurValue);
		}
	} // parseDatabase()


	/** 
	 * Das übergebene Tag wird auf ein AlarmgruppenObjekt umgesetzt.
	*/
	private void parseAlarmGroup()
	{
		// Ending "alarmgroup-deactivation" hands the expression collected inside it to the group
		// and releases the expression parser.
		String stTag = (String)m_TagStack.peek();
		
		if(stTag.equalsIgnoreCase("alarmgroup-pathname"))
			m_agTemp.setPath(m_stCurValue.toString().trim());
		else if(stTag.equalsIgnoreCase("alarmgroup-deactivation"))
		{
			// An expr element must end inside alarmgroup-deactivation before this, otherwise
			// m_ExpressionParser is null at this call.
			m_agTemp.setDeactivation(m_ExpressionParser.getExpression());
			m_ExpressionParser = null;
		}
		else if(stTag.equalsIgnoreCase("alarmgroup-name")||
				stTag.equalsIgnoreCase("alarmgroup-description") ||
				stTag.equalsIgnoreCase("alarmlist"))
			;
		else
		{
			// Keeps the unknown tag on the stack, as in parseDatabase.
			m_TagStack.push(stTag);
			if(RenvaZa.DEBUG)
				System.out.println("Unbekanntes Endtag in parseAlarmGroup(): '" + stTag + "' aktueller Wert: " + m_stCurValue);
		} // else
	} // parseAlarmGroup
	

	/** 
	 * Das übergebene Tag wird auf ein AlarmObjekt umgesetzt.
	*/
    private void parseAlarm()
	{
		// The text id is parsed as plain decimal with new Integer, unlike the decoded values below.
		String stTag = (String)m_TagStack.peek();
		
		// Integer.decode reads "0x1F" or "#1F" as 31, "017" as octal 15 and "17" as 17; text it
		// cannot parse throws NumberFormatException out of endElement.
		if(stTag.equalsIgnoreCase("alarm-id"))
            m_alarmTemp.setAlarmID(Integer.decode(m_stCurValue.toString().trim()).intValue());
		else if(stTag.equalsIgnoreCase("alarm-alarmclass-id"))
		{
			int acid = Integer.decode(m_stCurValue.toString().trim()).intValue();
			// Only classes whose alarmclass element has already ended are found here.
			m_alarmTemp.setAlarmClass(m_AlarmConfig.getAlarmClasses().getAlarmClassByID(acid));
		} // else if
		else if(stTag.equalsIgnoreCase("alarm-priority"))
		{
			int prio = Integer.decode(m_stCurValue.toString().trim()).intValue();
			m_alarmTemp.setPriority(prio);
		} // else if
		else if(stTag.equalsIgnoreCase("alarm-alarmtype"))
		{
			int type = Integer.decode(m_stCurValue.toString().trim()).intValue();
			m_alarmTemp.setAlarmType(type);
		} // else if
		else if(stTag.equalsIgnoreCase("alarm-alarmgroup-path"))
            m_alarmTemp.setAlarmGroup(m_stCurValue.toString().trim());
		else if(stTag.equalsIgnoreCase("alarm-message"))
			m_alarmTemp.setMessage(m_stCurValue.toString().trim());
		else if(stTag.equalsIgnoreCase("alarm-expression"))
		{
			// Each expression tag stores the collected expression under its own AE_ slot and then
			// drops the parser; alarm-expression alone also keeps the source string.
			m_alarmTemp.setAlarmExpression(m_ExpressionParser.getExpression(),
										   Alarm.AE_EXPRESSION);
			m_alarmTemp.setAlarmExpressionString(m_ExpressionParser.getExpressionString());
			m_ExpressionParser = null;
		} // else if
		else if(stTag.equalsIgnoreCase("alarm-limit"))
		{
			m_alarmTemp.setAlarmExpression(m_ExpressionParser.getExpression(), 
										   Alarm.AE_LIMIT);
			m_ExpressionParser = null;
		} // else if
		else if(stTag.equalsIgnoreCase("alarm-targetvalue"))
		{
			m_alarmTemp.setAlarmExpression(m_ExpressionParser.getExpression(),
										    Alarm.AE_TARGETVALUE);
			m_ExpressionParser = null;
		} // else if
		else if(stTag.equalsIgnoreCase("alarm-deadband"))
		{
			m_alarmTemp.setAlarmExpression(m_ExpressionParser.getExpression(), 
										   Alarm.AE_DEADBAND);
			m_ExpressionParser = null;
		} // else if
		else if(stTag.equalsIgnoreCase("alarm-deactivation"))
		{
			m_alarmTemp.setAlarmExpression(m_ExpressionParser.getExpression(), 
										   Alarm.AE_DEACTIVATION);
			m_ExpressionParser = null;
		} // else if
		else if(stTag.equalsIgnoreCase("alarm-ack-var"))
		{
			m_alarmTemp.setAlarmExpression(m_ExpressionParser.getExpression(), 
										   Alarm.AE_ACK);
			m_ExpressionParser = null;
		} // else if
		else if(stTag.equalsIgnoreCase("alarm-state-var"))
		{
			m_alarmTemp.setAlarmExpression(m_ExpressionParser.getExpression(), 
				                           Alarm.AE_STATE);
			m_ExpressionParser = null;
		} // else if
		else if(stTag.equalsIgnoreCase("alarm-date-var"))
		{
			m_alarmTemp.setAlarmExpression(m_ExpressionParser.getExpression(), 
										   Alarm.AE_DATE);
			m_ExpressionParser = null;
		} // else if
		else if(stTag.equalsIgnoreCase("alarm-time-var"))
		{
			m_alarmTemp.setAlarmExpression(m_ExpressionParser.getExpression(), 
										   Alarm.AE_TIME);
			m_ExpressionParser = null;
		} // else if
        else if(stTag.equalsIgnoreCase("alarm-text-id"))
            m_alarmTemp.setTextId(new Integer(m_stCurValue.toString().trim()).intValue());
		else
		{
			// Keeps the unknown tag on the stack, as in parseDatabase.
			m_TagStack.push(stTag);
			if(RenvaZa.DEBUG)
				System.out.println("Unbekanntes Endtag in parseAlarm(): '" + stTag + "' aktueller Wert: " + m_stCurValue);
		}
	} // parseAlarm()
	

	/** 
	 * Das übergebene Tag wird auf ein AlarmclassenObjekt umgesetzt.
	*/
    private void parseAlarmClass()
	{
		// Name, description and alarmaction-list are checked first, so they never reach an open
		// action; every other tag ending while an action is open goes to the action, except the
		// action's own end tag, which adds it to the class.
		String stTag = (String)m_TagStack.peek();
		
		if(stTag.equalsIgnoreCase("alarmclass-name"))
			m_acTemp.setName(m_stCurValue.toString().trim());
		else if(stTag.equalsIgnoreCase("alarmclass-description") ||
				stTag.equalsIgnoreCase("alarmaction-list"))
			;
		else if(m_aaTemp != null && stTag.equalsIgnoreCase("alarmaction"))
		{
			m_acTemp.addAlarmAction(m_aaTemp);
			m_aaTemp = null;
		}
		else if(m_aaTemp != null)
			parseAlarmAction();
		else if(stTag.equalsIgnoreCase("alarmclass-id"))
			m_acTemp.setID(Integer.decode(m_stCurValue.toString().trim()).intValue());
        else if(stTag.equalsIgnoreCase("alarmclass-acktype"))
            m_acTemp.setAckType(Integer.decode(m_stCurValue.toString().trim()).intValue());
        else if(stTag.equalsIgnoreCase("alarmclass-textcolor-into"))
			m_acTemp.setFGColor(UtilFunctions.readColor(m_stCurValue.toString().trim()),
								AlarmClass.AC_INTO);
        else if(stTag.equalsIgnoreCase("alarmclass-textcolor-outof"))
			m_acTemp.setFGColor(UtilFunctions.readColor(m_stCurValue.toString().trim()),
								AlarmClass.AC_OUTOF);
        else if(stTag.equalsIgnoreCase("alarmclass-textcolor-ack"))
			m_acTemp.setFGColor(UtilFunctions.readColor(m_stCurValue.toString().trim()),
								AlarmClass.AC_ACK);
        else if(stTag.equalsIgnoreCase("alarmclass-bgcolor-into"))
			m_acTemp.setBGColor(UtilFunctions.readColor(m_stCurValue.toString().trim()),
								AlarmClass.AC_INTO);
        else if(stTag.equalsIgnoreCase("alarmclass-bgcolor-outof"))
			m_acTemp.setBGColor(UtilFunctions.readColor(m_stCurValue.toString().trim()),
								AlarmClass.AC_OUTOF);
        else if(stTag.equalsIgnoreCase("alarmclass-bgcolor-ack"))
			m_acTemp.setBGColor(UtilFunctions.readColor(m_stCurValue.toString().trim()),
								AlarmClass.AC_ACK);
        else if(stTag.equalsIgnoreCase("alarmclass-bitmap-into"))
			m_acTemp.setBitmap(m_stCurValue.toString().trim(), AlarmClass.AC_INTO);
        else if(stTag.equalsIgnoreCase("alarmclass-bitmap-outof"))
			m_acTemp.setBitmap(m_stCurValue.toString().trim(), AlarmClass.AC_OUTOF);
        else if(stTag.equalsIgnoreCase("alarmclass-bitmap-ack"))
			m_acTemp.setBitmap(m_stCurValue.toString().trim(), AlarmClass.AC_ACK);
		else
		{
			// Keeps the unknown tag on the stack, as in parseDatabase.
			m_TagStack.push(stTag);
			if(RenvaZa.DEBUG)
				System.out.println("Unbekanntes Endtag in parseAlarmClass(): '" + stTag + "' aktueller Wert: " + m_stCurValue);
		}
	} // parseAlarmClass()

	
	/** 
	 * Das übergebene Tag wird auf eine AlarmclassenAktion umgesetzt.
	*/
    private void parseAlarmAction()
	{
		String stTag = (String)m_TagStack.peek();
		
		// setAttribute returns false for a tag the action does not take, which leaves that tag on
		// the stack.
		if(!m_aaTemp.setAttribute(stTag, m_stCurValue.toString().trim()))
		{
			m_TagStack.push(stTag);
			if(RenvaZa.DEBUG)
				System.out.println("Unbekanntes Endtag in parseAlarmAction(): '" + stTag + "' aktueller Wert: " + m_stCurValue);
		} // if
	} // parseAlarmAction()


    /** 
     * Das oberste Tag wird vom Stack entfernt.
    */
	public void popTagStack()
	{
		// Does nothing on an empty stack.
		if(!m_TagStack.empty())
			m_TagStack.pop();
	} // popTagStack()
} // XMLAlarmIniParser
