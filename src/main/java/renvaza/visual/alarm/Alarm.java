/*
 * Models one alarm: its state, type, priority, message, time stamp and alarm class, and converts
 * state and type codes to and from text. The alarm class supplies the colours and bitmap for the
 * current state. getMessage resolves the displayed text through the online layer's per-language
 * tables and falls back to the stored message. getStoreString writes a semicolon-separated record
 * and parseStoredString reads one. Subclasses supply expression values through getExpressionValue
 * and setExpressionValue.
 */
package renvaza.visual.alarm;

import java.awt.Color;
import java.awt.Image;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;

public abstract class Alarm implements AlarmGroupStore
{
	/**
	 * State codes are single bits, so AlarmAction.isAffectedBy can test them against an event-flag
	 * mask; AS_NORM is zero and so matches no mask.
	 */
	public static final int AS_NORM   = 0x00;
	public static final int AS_INTO   = 0x01;
	public static final int AS_ACK    = 0x02;
	public static final int AS_OUTOF  = 0x04;

	/**
	 * Alarm type codes are plain sequential values, not bit flags; getAlarmTypeString and
	 * getAlarmTypeFromString map them to and from text.
	 */
	public static final int AT_DIG0  = 0x00;
	public static final int AT_DIG1  = 0x01;
	public static final int AT_LOLO  = 0x02;
	public static final int AT_LO    = 0x03;
	public static final int AT_HI    = 0x04;
	public static final int AT_HIHI  = 0x05;
	public static final int AT_DEV_MINUS = 0x06;
	public static final int AT_DEV_PLUS  = 0x07;
	public static final int AT_ROC   = 0x08;

    /**
     * Indices of the expression values passed to setExpressionValue and getExpressionValue; AE_MAX
     * is their count and is used to reset all of them before parsing.
     */
    public static final int AE_EXPRESSION = 0x00;
    public static final int AE_LIMIT = 0x01;
    public static final int AE_TARGETVALUE = 0x02;
    public static final int AE_DEADBAND = 0x03;
    public static final int AE_DEACTIVATION = 0x04;
    public static final int AE_ACK = 0x05;
    public static final int AE_STATE = 0x06;
    public static final int AE_DATE = 0x07;
    public static final int AE_TIME = 0x08;
    public static final int AE_MAX = 0x09;


	/**
	 * Time stamp of the alarm, set to the moment the object is created until setDate, setStoreDate
	 * or parsing replaces it.
	 */
	private Date m_Date = new Date();
	private AlarmClass m_ac = null;
	private int m_iPriority;
	private int m_iState;
	private String m_stMessage = "";

	private String m_stAlarmExpression;
	private int m_iIndex;

	private int m_iAlarmID;
	private int m_iAlarmType;

	/**
	 * Text id that, together with the group path, forms the key into the language table used by
	 * getMessage.
	 */
	private int m_nTextId;



	public Alarm()
	{
		m_iState = AS_NORM;
		m_stAlarmExpression = "";
		m_iAlarmID = 0;
	}
	
	public void setAlarmExpression(java.util.Vector expr, int iInd) 
	{
	}
	
	public void setAlarmGroup(String stag)
	{
	}

	private void ChangeLoLoHiHi()
	{
	}
	
	public void getSymbolsFromAlarm(Hashtable htSymbols, Vector vKeys, Vector vValues) 
	{
	}
	
	public boolean checkAlarm()
	{
		return false;
	}
	
	public boolean isDeactivated()
	{
		return false;
	}

	public synchronized boolean changeState(int iState)
	{

		return false;
	}
	
	public boolean compareValueExpressions ( Alarm a2 )
	{
			return false;
	}
	
	
	public AlarmGroup loadAlarmGroup()
	{
		return null;
	}

	public AlarmGroup getAlarmGroup()
	{
		return null;
	}


	public void setAlarmClass(AlarmClass ac)
	{
		m_ac = ac;
	}

	/**
	 * Reports the current state as the event value, so action flags are matched against the state
	 * bits.
	 */
	public int getAlarmEvent()
	{
		return m_iState;
	}
	
	public int getState()
	{
		return m_iState;
	}
	
	public String getStateText()
	{
		switch(m_iState)
		{
			case AS_INTO: return "INTO";
			case AS_ACK: return "ACK";
			case AS_OUTOF: return "OUTOF";
		}
		return "NORM";
	}
	
	/**
	 * Inverse of getStateText and case-sensitive; any other string, including "NORM", yields
	 * AS_NORM.
	 */
	public int getStateFromString(String st)
	{
		if(st.equals("INTO"))
			return AS_INTO;
		if(st.equals("OUTOF"))
			return AS_OUTOF;
		if(st.equals("ACK"))
			return AS_ACK;
		return AS_NORM;
	}

	protected void setState(int iState)
	{
			m_iState = iState;
	}
	
	public void setIndex(int iIndex)
	{
		m_iIndex = iIndex;
	}
	
	public void setAlarmID(int iID)
	{
		m_iAlarmID = iID;
	}
	
	public int getAlarmID()
	{
		return m_iAlarmID;
	}
	
	public String getAlarmExpressionString()
	{
		return m_stAlarmExpression;
	}
	
	public void setAlarmExpressionString(String stExpr)
	{
		m_stAlarmExpression = stExpr;
	}

	public void acknowledge()
	{
	}

	/**
	 * Resolves the text in three steps. It first tries the group's prefix table, keyed by the
	 * alarm index and then by the current language. Next it tries the language table, keyed by the
	 * lower-cased "path.textId". Otherwise it returns the stored message. Both table lookups need
	 * getAlarmGroup to return a group, and the version here returns null.
	 */
	public String getMessage()
	{
		Hashtable htPrefixHashtables = OnlineLayer.getCurrentVisualList().getPrefixHashtables();
		if ( htPrefixHashtables != null ) {
			String language = OnlineLayer.getCurrentLanguage().trim();
			AlarmGroup group = getAlarmGroup();
			if ( group != null ) {
				// The lower-cased group path is tried first; if it has no entry, the text after
				// the last slash is tried as written. For example, "Plant/Boiler" tries
				// "plant/boiler" and then "Boiler". A path without a slash gives lastIndexOf -1,
				// so the whole path is used.
				Hashtable htPrefix = (Hashtable) htPrefixHashtables.get(group.getPath().toLowerCase());
				if ( htPrefix == null ) {
					String stGroup = group.getPath();
					stGroup = stGroup.substring ( stGroup.lastIndexOf("/")+1 );
					htPrefix = (Hashtable) htPrefixHashtables.get(stGroup);
				}
				if ( htPrefix != null ) {
					Hashtable htLanguage = (Hashtable) htPrefix.get(m_iIndex + "");
					if ( htLanguage != null ) {
						String stText = (String)htLanguage.get(language);
						if ( stText != null )
							return stText;
					}
				}
			}
		}
		
		Hashtable htLanguages = OnlineLayer.getCurrentVisualList().getLanguages();
		if ( htLanguages != null ) {
			String language = OnlineLayer.getCurrentLanguage().trim();
			AlarmGroup group = getAlarmGroup();
			if ( group != null ) {
				Object htLan = htLanguages.get(language);
				if ( htLan != null ) {
					// Example: path "Plant/Boiler" and text id 12 give the key "plant/boiler.12".
					String stGroup = group.getPath() + "." + m_nTextId;
					stGroup = stGroup.toLowerCase();
					if ( ((Hashtable)htLan).get(stGroup) != null ) {
						return (String)((Hashtable)htLan).get(stGroup);						
					}								
				}
			}
		}

		return m_stMessage;
	}

	public int getAlarmType()
	{
		return m_iAlarmType;
	}
	
	/**
	 * Unknown codes give an empty string, which getAlarmTypeFromString reads back as AT_DIG0.
	 */
	public String getAlarmTypeString()
	{
		switch(m_iAlarmType)
		{
			case AT_DIG1: return "DIG=1";
			case AT_DIG0: return "DIG=0";
			case AT_ROC: return "ROC";
			case AT_LOLO: return "LOLO";
			case AT_LO: return "LO";
			case AT_HIHI: return "HIHI";
			case AT_HI: return "HI";
			case AT_DEV_PLUS: return "DEV+";
			case AT_DEV_MINUS: return "DEV-";
		}
		return "";
	}
	
	/**
	 * Case-sensitive; any unrecognised string falls back to AT_DIG0.
	 */
	public int getAlarmTypeFromString(String st)
	{
		if(st.equals("DIG=0"))
			return AT_DIG0;
		if(st.equals("DIG=1"))
			return AT_DIG1;
		if(st.equals("LOLO"))
			return AT_LOLO;
		if(st.equals("LO"))
			return AT_LO;
		if(st.equals("HI"))
			return AT_HI;
		if(st.equals("HIHI"))
			return AT_HIHI;
		if(st.equals("DEV-"))
			return AT_DEV_MINUS;
		if(st.equals("DEV+"))
			return AT_DEV_PLUS;
		if(st.equals("ROC"))
			return AT_ROC;
		return AT_DIG0;
	}

	/**
	 * Strict comparison on the chosen AlarmList key, so equal keys give false both ways, and an
	 * unknown key gives false. Sorting by alarm class needs both alarms to have a class with a
	 * name set. Sorting by date counts the later time stamp as greater.
	 */
	public boolean isGreater(Alarm other, int iSortBy)
	{
		boolean bRet = false;
		switch(iSortBy)
		{
			case AlarmList.SORT_PRIORITY:
				bRet = m_iPriority > other.m_iPriority;
				break;
			case AlarmList.SORT_ALARMCLASS:
				bRet = (m_ac.toString().compareTo(other.m_ac.toString()) > 0);
				break;
			case AlarmList.SORT_DATE:
				bRet = (m_Date.after(other.m_Date));
				break;
			case AlarmList.SORT_STATE:
				bRet = (m_iState > other.m_iState);
				break;
		}
		return bRet;
	}
	
	public void setPriority(int iPrio)
	{
		m_iPriority = iPrio;
	}

	public void setMessage(String stMessage)
	{
		m_stMessage = stMessage;
	}
	
	public void setAlarmType(int iType)
	{
		m_iAlarmType = iType;
	}

	public int getPriority()
	{
		return m_iPriority;
	}
	
	public Date getDate()
	{
		return m_Date;
	}

	public long getStoreDate()
	{
		return m_Date.getTime();
	}

	public AlarmClass getAlarmClass()
	{
		return m_ac;
	}

	/**
	 * The three display getters need an alarm class; the class maps the state bits to its INTO,
	 * ACK or OUTOF slot.
	 */
	public Image getCurrentImage()
	{
		return m_ac.getBitmap(m_iState);
	}

	public Color getCurrentBGColor()
	{
		return m_ac.getBGColor(m_iState);
	}

	public Color getCurrentFGColor()
	{
		return m_ac.getFGColor(m_iState);
	}

	/**
	 * Record layout: class id, priority, state code, message, expression, alarm id and type code,
	 * each followed by a semicolon. An empty message or expression is written as one space.
	 * Example: class 3, priority 5, state AS_INTO, no message, expression "x>5", id 7 and type
	 * AT_HI give "3;5;1; ;x>5;7;4;".
	 */
	public String getStoreString()
	{
		String stRet = "" + m_ac.getID() + ";" +
				m_iPriority + ";" +
				getAlarmEvent() + ";" +
				(m_stMessage.length() == 0 ? " ":m_stMessage) + ";";
		stRet += (m_stAlarmExpression.length() == 0 ? " ":m_stAlarmExpression)+
			";"+m_iAlarmID+";"+m_iAlarmType+";";
		return stRet;
	}

	/**
	 * This version only prints a debug note, so parsing relies on subclasses overriding it to keep
	 * the values.
	 */
	protected void setExpressionValue(int iInd,String st)
	{
		if(RenvaZa.DEBUG) System.out.println("SetExpressionValue should never be called in Alarm!");
	}

	/**
	 * Reads a record whose field position is the number of semicolons seen so far. Positions: 0 is
	 * the date in milliseconds, 3 state text, 4 expression, 5 type text, 6 to 9 expression values,
	 * 10 class name, 11 priority and 12 message; the others are ignored.
	 */
	public void parseStoredString(String stStore)
	{
		// Delimiters are returned as tokens, so an empty field between two semicolons still
		// advances the position.
		StringTokenizer stToks = new StringTokenizer(stStore,";",true);
		int iPos = 0;
	// Every expression value is reset to "0" first, so a field missing from the record reads as
	// zero.
	for(int i = 0; i < AE_MAX; i++)
			setExpressionValue(i,"0");

	try{
		while(stToks.hasMoreTokens())
		{
			// Tokens are trimmed, so a field written as a single space becomes an empty string.
			String stToken = stToks.nextToken().trim();
			if(stToken.equals(";"))
			{
					iPos++;
					continue;
				}
				switch(iPos)
				{
					case 0:
						setStoreDate(new Long(stToken).longValue());
						break;
					case 3:
						m_iState = getStateFromString(stToken);
						break;
					case 4:
						m_stAlarmExpression = stToken;
						break;
					case 5:
						m_iAlarmType = getAlarmTypeFromString(stToken);
						break;
					case 6:
						setExpressionValue(AE_LIMIT,stToken);
						break;
					case 7:
						setExpressionValue(AE_TARGETVALUE,stToken);
						break;
					case 8:
						setExpressionValue(AE_DEADBAND,stToken);
						break;
					case 9:
						setExpressionValue(AE_EXPRESSION,stToken);
						break;
					case 10:
						// The class is looked up by exact name; an unknown name leaves the alarm
						// without a class.
						m_ac = RenvaZa.getAlarmConfig().getAlarmClasses().getAlarmClassByName(stToken);
						break;
					case 11:
						// Integer.decode also accepts hex, for example "0x10" gives 16.
						m_iPriority = Integer.decode(stToken).intValue();
						break;
					case 12:
						m_stMessage = stToken;
						break;
				}
			}
		}
		catch(Exception ex)
		{
			// Any parse failure, such as a non-numeric date, ends parsing; fields read before it
			// keep their new values and the rest stay as they were.
			if(RenvaZa.DEBUG)
			{
				System.out.println("Exception in Parsing Alarmrecord: "+ex);
				System.out.println("\tRecord: "+stStore);
			}
		}
	}

	public void setDate(Date date)
	{
		m_Date = date;
	}
	
	public void setStoreDate(long dwDate)
	{
		m_Date = new Date(dwDate);
	}
	
	public void setTextId(int id)
	{
		m_nTextId = id;
	}
	
	
	/**
	 * Value of the expression selected by an AE_ index, supplied by each concrete alarm.
	 */
	public abstract double getExpressionValue(int ind);

}
