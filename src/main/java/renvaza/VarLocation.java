/*
 * Holds one variable's type code, name and value, with the value kept as a string: numbers as
 * decimal text, booleans as "1"/"0", and date and time types as counts from DateTimeConverter.
 * Outside text enters through setReceiptValue, which validates it with checkTextInput and converts
 * IEC-style literals such as D#, TOD#, DT# and T# into that stored form. getValueAsObject and the
 * get...StringValue helpers turn stored values back into typed objects or literals for display.
 * setValue, resetValue, setValueByWrite and forceValue store values already in stored form, share
 * the write-hold flags and invalidate the registered watch-line elements on a change. Enum texts
 * live in a per-instance table and in one static table shared by all instances.
 */
package renvaza;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import renvaza.util.DataType;
import renvaza.util.DateTimeConverter;
import renvaza.visual.VisualElem;

public class VarLocation
{
	public static final int UPDATE_NORMAL = 0;	// update the watch-line
	public static final int UPDATE_REQUEST = 1;	// update requested
	public static final int UPDATE_DONE = 2;	// update done and should be reset

	protected int m_nType;
	protected String m_stValue;
	protected String m_stName;
	/**
	 * Per-instance enum table with string keys and values; lookups upper-case their input, so keys
	 * are expected in upper case. It is null until setEnumValues, and clone shares the same table.
	 */
	protected Hashtable m_htEnumValues;
	/**
	 * VisualElem objects to invalidate on a value change; setWatchLine keeps duplicates out.
	 */
	protected Vector m_vUpdateElements = new Vector();
	/**
	 * Changed only by the constructor, setUpdateState, and the UPDATE_REQUEST to UPDATE_DONE step
	 * in setValue, resetValue and setValueByWrite.
	 */
	protected int m_nUpdateState = UPDATE_NORMAL;

	/**
	 * Set by setValueByWrite; while set, setValue ignores differing values until m_nTimes reaches
	 * 2. Example: after a write of "5", setValue("3") is dropped twice (m_nTimes 1, then 2) and
	 * applied the third time; a matching value clears the hold at once.
	 */
	private boolean m_bValueWritten = false;
	private int m_nTimes = 0;
	/**
	 * True once setValue or forceValue has stored a value; resetValue and setValueByWrite leave it
	 * unchanged.
	 */
	private boolean m_bValueSet = false;

	/**
	 * Enum texts shared by every instance, keyed by upper-cased key; the first value added for a
	 * key is kept.
	 */
	private static Hashtable sm_htAllEnumValues = new Hashtable();

	public VarLocation(int nType, String stValue, String stName, boolean bReceipt)
	{
		m_bValueSet = false;
		m_nType = nType;
		m_stName = stName;
		m_htEnumValues = null;
		m_nUpdateState = UPDATE_NORMAL;
		// m_nType must already be set because setReceiptValue validates and converts by type;
		// m_stValue is still null here, so even rejected text leaves a non-null value.
		if (bReceipt)
			setReceiptValue(stValue);
		else
			m_stValue = stValue;
	}

	public boolean isSet() {
		return m_bValueSet;
	}

	public Object clone() {
		// The copy gets a fresh update state and cleared write-hold and set flags; the enum table
		// is shared, and the watch-line vector is new but holds the same elements.
		VarLocation varLocCopy = new VarLocation(
			m_nType, m_stValue, m_stName, false);
		varLocCopy.m_htEnumValues = m_htEnumValues;
		for (int i=0; i<m_vUpdateElements.size(); i++)
			varLocCopy.m_vUpdateElements.addElement(m_vUpdateElements.elementAt(i));
		return varLocCopy;
	}

	public void setUpdateState(int nState) {
		m_nUpdateState = nState;
	}
	public int getUpdateState() {
		return m_nUpdateState;
	}

	//! remove all elements where watchline is set
	public void clearWatchLines()
	{
		m_vUpdateElements.removeAllElements();
	}

	//! set watchline
	public void setWatchLine(VisualElem pve)
	{
		// contains compares with equals, so a registered element is not added again and is
		// invalidated only once per update.
		if (m_vUpdateElements.contains(pve))
			return;
		m_vUpdateElements.addElement(pve);
	}

	//! update elements where watchline is set
	public void updateElements()
	{
		for (int i=0; i<m_vUpdateElements.size(); i++)
		{
			((VisualElem)m_vUpdateElements.elementAt(i)).invalidate();
		}
	}

	public void setEnumValues(Hashtable ht) {
		m_htEnumValues = ht;
	}

	/** returns the key of the enum entry whose key or value matches
	 *  the given string (case-insensitive), otherwise null
	 */
	public String getEnumIntValue(String st)
	{
		// Needs setEnumValues to have been called. Keys are compared as stored, values after
		// upper-casing. Example: with {"1" -> "Red"}, input "red" becomes "RED", misses the key,
		// matches the value, and "1" is returned. With several matches, Hashtable enumeration
		// order decides which key comes back.
		String stHelp = st.toUpperCase();
		String key;
		Enumeration myEnum = m_htEnumValues.keys();
		while ( myEnum.hasMoreElements() )
		{
			key = (String)myEnum.nextElement();
			if (key.equals(stHelp))
				return key;
			String stValToCompare = ((String)m_htEnumValues.get(key)).toUpperCase();
			if (stValToCompare.equals(stHelp))
				return key;
		}
		return null;
	}

	/** returns the number from the string of an enum object
	 *  returns the String object of an Integer number (used in the visualElements)
	 */
	public String getEnumStringValue(String n)
	{
		// Looks up the upper-cased text as a key and returns the mapped value, e.g. "1" gives
		// "Red"; a null argument, no table or no entry all give "0".
		if (n != null && m_htEnumValues != null)
		{
			Object obj = m_htEnumValues.get(n.toUpperCase());
			if (obj == null)
				return "0";
			return (String)obj;
		}
		return "0";
	}

	/** returns the value of a date object
	 *  may be a formatted value
	 */
	public String getDateStringValue(String st, boolean bUseFormattedOutput)
	{
		// st must be a decimal long, or the Long constructor throws NumberFormatException; the
		// formatted branch uses RenvaZa.getDateFormat, the other builds a D# literal.
		long tmp = new Long(st);

		if (bUseFormattedOutput)
			return DateTimeConverter.
				helpFormatDateTimeValue(tmp, RenvaZa.getDateFormat(), DataType.TYPE_DATE);
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("D#");
		strBuffer.append(DateTimeConverter.helpConvertDate(tmp));
		return strBuffer.toString();
	}

	/** returns the value of a time object
	 *  may be a formatted value
	 */
	public String getTimeOfDayStringValue(String st, boolean bUseFormattedOutput)
	{
		long tmp = new Long(st);

		if (bUseFormattedOutput)
			return DateTimeConverter.
				helpFormatDateTimeValue(tmp, RenvaZa.getTimeFormat(), DataType.TYPE_TOD);
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("TOD#");
		strBuffer.append(DateTimeConverter.helpConvertTime(tmp));
		return strBuffer.toString();
	}

	/** returns the value in a date and time field
	 *  may be a formatted value
	 */
	public String getDateAndTimeStringValue(String st, boolean bUseFormattedOutput)
	{
		long tmp = new Long(st);

		if (bUseFormattedOutput)
			return DateTimeConverter.helpFormatDateTimeValue(tmp, RenvaZa.getDTFormat(), DataType.TYPE_DT);
		long dwTOD = tmp % 86400; // secs since midnight
		long dwDate = tmp - dwTOD; // date
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("DT#");
		strBuffer.append(DateTimeConverter.helpConvertDate(dwDate));
		strBuffer.append('-');
		// Stored DT values add the time part divided by 1000 (see getDateAndTimeLongValue), so the
		// seconds are multiplied back here. Example: 90061 splits into 86400 for the date and 3661
		// seconds, passed as 3661000.
		strBuffer.append(DateTimeConverter.helpConvertTime(dwTOD * 1000));
		return strBuffer.toString();
	}


	/** returns the time of a time object
	 *	may be a formatted value !
	 */
	public String getTimeStringValue(String st, boolean bUseFormattedOutput)
	{
		long tmp = new Long(st);

		if (bUseFormattedOutput)
			return DateTimeConverter.
				helpFormatDateTimeValue(tmp, RenvaZa.getTimeFormat(), DataType.TYPE_TIME);
		// Unlike the other unformatted branches, no prefix is added here; the text comes whole
		// from helpConvertTimeWithUnit.
		return DateTimeConverter.helpConvertTimeWithUnit(tmp);
	}

	public String getDateLongValue(String st)
	{
		// Everything after the first '#' is converted, so "D#" and "DATE#" forms are treated
		// alike; without a '#', indexOf gives -1 and the whole string is used.
		long tmp = DateTimeConverter.helpConvertFromDate(
			st.substring(st.indexOf("#")+1));
		return tmp + "";
	}

	public String getTimeOfDayLongValue(String st)
	{
		long tmp = DateTimeConverter.helpConvertFromTime(
			st.substring(st.indexOf("#")+1));
		return tmp + "";
	}

	public String getDateAndTimeLongValue(String st)
	{
		// The date converter gets all text after '#', time part included, and the time converter
		// only the text after the last '-'. Its result is divided by 1000 before adding, matching
		// the seconds-based split in getDateAndTimeStringValue.
		long tmp = DateTimeConverter.helpConvertFromDate(st.substring(st.indexOf("#")+1));
		tmp += DateTimeConverter.helpConvertFromTime(st.substring(st.lastIndexOf("-")+1)) / 1000;
		return tmp + "";
	}

	public String getTimeLongValue(String st)
	{
		long nValue = 0;
		// Reads number-unit pairs after '#': digits are gathered with underscores skipped, and the
		// number is multiplied by the factor helpConvertTimeUnits gives for the text starting at
		// the unit. The loop's i++ then steps over the unit's first character, so each number must
		// be followed by a unit. Example: "T#1_0s" gathers "10" and adds 10 times the factor for
		// "s".
		for (int i=st.indexOf("#")+1; i<st.length(); i++)
		{
			StringBuffer strBuf = new StringBuffer();
			while ((st.charAt(i) >= '0' && st.charAt(i) <= '9') || st.charAt(i) == '_')
			{
				if (st.charAt(i) == '_')
					i++;
				else {
					strBuf.append(st.charAt(i));
					i++;
				}
			}
			nValue += new Integer(strBuf.toString()).intValue() * DateTimeConverter.helpConvertTimeUnits(st.substring(i));
			// "ms" is a two-character unit, skip the extra character
			if (st.substring(i).startsWith("ms"))
				i++;
		}
		return nValue + "";
	}

	public Hashtable getEnumValues() {
		return m_htEnumValues;
	}

	public int getType() {
		return m_nType;
	}

	/**
	 * Maps XML Schema type names, "xsd:" prefix included, to DataType codes; anything unmatched
	 * becomes TYPE_STRING.
	 */
	public void setType(String Type) {
		if (Type.equals("xsd:boolean"))
		{
			m_nType=DataType.TYPE_BOOL;
		}
		else if (Type.equals("xsd:byte"))
		{
			m_nType=DataType.TYPE_SINT;
		}
		else if (Type.equals("xsd:unsignedByte"))
		{
			m_nType=DataType.TYPE_BYTE;
		}
		else if (Type.equals("xsd:short"))
		{
			m_nType=DataType.TYPE_INT;
		}
		else if (Type.equals("xsd:unsignedShort"))
		{
			m_nType=DataType.TYPE_WORD;
		}
		else if (Type.equals("xsd:int"))
		{
 			m_nType=DataType.TYPE_DINT;
		}
		else if (Type.equals("xsd:unsignedInt"))
		{
			m_nType=DataType.TYPE_UDINT;
		}
		else if (Type.equals("xsd:float"))
		{
			m_nType=DataType.TYPE_REAL;
		}
		else if (Type.equals("xsd:double"))
		{
			m_nType=DataType.TYPE_LREAL;
		}
		else
			m_nType=DataType.TYPE_STRING;
	}
	/**
	 * Returns the schema name without the "xsd:" prefix. It is not an exact inverse of setType:
	 * DWORD, USINT and UINT give names that setType maps to UDINT, BYTE and WORD.
	 */
	public String getOPCType() {
		switch (m_nType) {
			case DataType.TYPE_BOOL:
				return "boolean";
			case DataType.TYPE_INT:
				return "short";
			case DataType.TYPE_BYTE:
				return "unsignedByte";
			case DataType.TYPE_WORD:
				return "unsignedShort";
			case DataType.TYPE_DINT:
				return "int";
			case DataType.TYPE_DWORD:
				return "unsignedInt";
			case DataType.TYPE_REAL:
				return "float";
			case DataType.TYPE_SINT:
				return "byte";
			case DataType.TYPE_USINT:
				return "unsignedByte";
			case DataType.TYPE_UINT:
				return "unsignedShort";
			case DataType.TYPE_UDINT:
				return "unsignedInt";
			case DataType.TYPE_LREAL:
				return "double";
				
			default:
				return "string";

		}


	}
	public String getValue() {
		return m_stValue;
	}

	public void setReceiptValue(String str)
	{
		// Text that fails the check is not stored: the current value stays, and only a null one is
		// defaulted, "0" or "" for type 8.
		if (!checkTextInput(str, "", "", null, false))
		{
	  		if ((m_nType != DataType.TYPE_STRING) && m_stValue == null)
	     		m_stValue = "0";
			else if((m_nType == DataType.TYPE_STRING) && m_stValue == null)
				m_stValue = "";
			return;
		}

		String stValue;
		// checkTextInput ran with empty bounds and unformatted values, so only the type's own
		// format and range were checked. Example: for TYPE_STRING, "'abc'" loses its one pair of
		// quotes and becomes "abc"; for BOOL, "TRUE" becomes "1".
		switch (m_nType)
		{
			case DataType.TYPE_BOOL:
				stValue = str.toLowerCase().equals("true") ? "1" : "0";
				 break;
  			case DataType.TYPE_DATE:
				stValue = getDateLongValue(str);
				break;
			case DataType.TYPE_TOD:
				stValue = getTimeOfDayLongValue(str);
				break;
			case DataType.TYPE_DT:
				stValue = getDateAndTimeLongValue(str);
				break;
			case DataType.TYPE_TIME:
				stValue = getTimeLongValue(str);
				break;
			case DataType.TYPE_STRING:
				if (str.startsWith("'") && str.endsWith("'"))
					stValue = str.substring(1,str.length()-1);
				else
					stValue = str;
				break;
			default:
				stValue = str;
		}
		m_stValue = stValue;
	}

	public void setSave(String str) {
		// An empty string becomes "0" for every non-string type; null is stored unchanged.
		if ((str != null) && (str.length() == 0) && (m_nType != DataType.TYPE_STRING))
			m_stValue = "0";
		else
			m_stValue = str;
	}

	public void forceValue(String str)
	{
		// Invalidates the watch lines even when the value is unchanged. Unlike setValue, it
		// neither normalizes booleans, waits out a write hold nor advances the update state.
		updateElements();

		m_bValueWritten = false;
		m_nTimes = 0;
		m_bValueSet = true;
		setSave(str);
	}

	public void setValue(String str) {
		// Null, "", "0" and "false" in any case become "0"; all other text becomes "1".
		if (m_nType == DataType.TYPE_BOOL)
		{
			if ((str == null) || str.equals("") || str.equals("0")
				|| (str.toLowerCase().equals("false")))
			{
				str = "0";
			}
			else
			{
				str = "1";
			}
		}
		// Requires m_stValue to be non-null, which a constructor call with bReceipt false and a
		// null stValue does not ensure.
		if (!m_stValue.equals(str))
		{
			// The early return skips storing, invalidating and the update-state step, and keeps
			// m_bValueWritten set.
			if (m_bValueWritten && m_nTimes < 2)
			{
				m_nTimes++;
				return;
			}
			updateElements();
		}
		if (m_nUpdateState == UPDATE_REQUEST)
			m_nUpdateState = UPDATE_DONE;
		m_bValueWritten = false;
		m_nTimes = 0;
		m_bValueSet = true;
		setSave(str);
	}

	/**
	 * Same as setValue without boolean normalization or the write hold, and it does not mark the
	 * value as set.
	 */
	public void resetValue(String str)
	{
		if (!m_stValue.equals(str))
		{
			updateElements();
		}
		if (m_nUpdateState == UPDATE_REQUEST)
			m_nUpdateState = UPDATE_DONE;
		m_bValueWritten = false;
		m_nTimes = 0;
		setSave(str);
	}

	public void setValueByWrite(String str)
	{
		if (!m_stValue.equals(str))
		{
			updateElements();
		}
		if (m_nUpdateState == UPDATE_REQUEST)
			m_nUpdateState = UPDATE_DONE;
		setSave(str);
		// Raised after storing, so setValue then holds back differing values as described at
		// m_bValueWritten.
		m_bValueWritten = true;
		m_nTimes = 0;
	}

	public String getName() {
		return m_stName;
	}

	public void setName(String str) {
		m_stName = str;
	}

	public void setType(int nType) {
		m_nType = nType;
	}

	public Object getValueAsObject() {
		return getValueAsObject(m_stValue, false);
	}

	public Object getValueAsObject(boolean bUseFormattedTimes) {
		return getValueAsObject(m_stValue, bUseFormattedTimes);
	}

	public Object getValueAsObject(String val) {
	    return getValueAsObject(val, false);
	}

	/**
	 * For non-string types, null or empty text gives null and "???" passes through unchanged.
	 */
	public Object getValueAsObject(String val, boolean bUseFormattedTimes) {
		Object obj = null;

		if (m_nType != DataType.TYPE_STRING)
		{
			if (val == null || val.length() == 0)
				return null;
			if (val.equals("???")) {
				// Fuer die Varanzeige
				obj = val;
				return obj;
			}
		}
		switch (m_nType) {
			case DataType.TYPE_BOOL:
				obj = new Boolean((val.equals("1")) ? "true" : "false");
				break;
			case DataType.TYPE_INT:
			case DataType.TYPE_BYTE:
			case DataType.TYPE_WORD:
			case DataType.TYPE_DINT:
			case DataType.TYPE_SINT:
			case DataType.TYPE_USINT:
			case DataType.TYPE_UINT:
				// Any fractional part is cut off rather than rounded: "12.7" gives Integer 12 and
				// "-0.5" gives 0.
				if (val.indexOf(".") >= 0) {
					val = val.substring(0, val.indexOf("."));
				}
				obj = new Integer(val);
				break;
			// DWORD and UDINT use Long because their range, up to 4294967295, exceeds int.
			case DataType.TYPE_DWORD:
			case DataType.TYPE_UDINT:
				obj = new Long(val);
				break;
			case DataType.TYPE_REAL:
				obj = new Double(val);
				break;
			case DataType.TYPE_TIME:
				obj = getTimeStringValue(val,  bUseFormattedTimes);
				break;
			case DataType.TYPE_STRING:
				// Names starting with "currentpassword" are shown as one '*' per character, e.g.
				// "abc" as "***".
				if (m_stName.startsWith("currentpassword"))
				{
					StringBuffer strBuf = new StringBuffer();
					for (int i=0; i<val.length(); i++)
					{
						strBuf.append('*');
					}
					obj = strBuf.toString();
					break;
				}
				obj = val;
				break;
			case DataType.TYPE_ENUM:
				obj = getEnumStringValue(val);
				break;
			case DataType.TYPE_DATE:
				obj = getDateStringValue(val, bUseFormattedTimes);
				break;
			case DataType.TYPE_TOD:
				obj = getTimeOfDayStringValue(val, bUseFormattedTimes);
				break;
			case DataType.TYPE_DT:
				obj = getDateAndTimeStringValue(val, bUseFormattedTimes);
				break;
			case DataType.TYPE_LREAL:
				obj = new Double(val);
				break;
			default:
				obj = val;
		}
		return obj;
	}


	/** Gibt den aktuellen Wert der Variable als ein Number-Objekt

			zerlegt keine eventuellen gew. Datentypen, nur den Wert selbst !

	*/
	public Number getValueAsNumberObject()
	{
		// For non-string types, empty text gives Double 0. Stored numbers for BOOL, ENUM, TIME,
		// DATE, TOD and DT are parsed straight from m_stValue, TYPE_STRING text is parsed as a
		// Double, and the other types go through getValueAsObject before the cast to Number.
		Object obj = null;

		if (m_nType != DataType.TYPE_STRING)
		{
			if (m_stValue.length() == 0)
			{
				return new Double(0);
			}
		}
		switch (m_nType) {
			case DataType.TYPE_BOOL:
				obj = new Integer(m_stValue); break;
			case DataType.TYPE_TIME:
				obj = new Long(m_stValue); break;
			case DataType.TYPE_STRING:
				obj = new Double(m_stValue); break;
			case DataType.TYPE_ENUM:
				obj = new Integer(m_stValue); break;
			case DataType.TYPE_DATE:
				obj = new Long(m_stValue); break;
			case DataType.TYPE_TOD:
				obj = new Long(m_stValue); break;
			case DataType.TYPE_DT:
				obj = new Long(m_stValue); break;
			default:
				obj = getValueAsObject();
		}
		return (Number)obj;
	}

	public boolean getBoolValue()
	{
		if (m_stValue.toLowerCase().equals("1"))
			return true;
		else
			return false;
	}

	/**
	 * Returns whether str is acceptable for the type. Non-string numeric types are first parsed as
	 * double and checked against optional bounds, where an empty stMin or stMax means no bound. A
	 * failed bound appends a message such as "300.0 > Max" to strBufMessage when one is given.
	 * Each integer type is then re-parsed with Integer or Long and held to its range, so "3.5" for
	 * TYPE_INT passes the double check but fails the parse.
	 */
	public boolean checkTextInput(String str, String stMin, String stMax,
		StringBuffer strBufMessage, boolean bUseFormattedTimeValues)
	{
		if (m_nType != DataType.TYPE_ENUM
			&& m_nType != DataType.TYPE_DATE
			&& m_nType != DataType.TYPE_TIME
			&& m_nType != DataType.TYPE_TOD
			&& m_nType != DataType.TYPE_DT
			&& m_nType != DataType.TYPE_BOOL)
		{
			try{
				double dValue;
				// For strings the bounds limit the length, and with both bounds empty any text is
				// accepted, which setReceiptValue relies on.
				if (m_nType == DataType.TYPE_STRING)
				{
					if (stMin.length() == 0 && stMax.length() == 0)
						return true;
					int nLength = str.length();
					if (stMin.length() > 0)
					{
						double min = new Double(stMin);
						if (nLength < min)
						{
							if (strBufMessage != null)
								strBufMessage.append(nLength + " < Min");
							return false;
						}
					}
					if (stMax.length() > 0)
					{
						double max = new Double(stMax);
						if (nLength > max)
						{
							if (strBufMessage != null)
								strBufMessage.append(nLength + " > Max");
							return false;
						}
					}
					return true;
				}
				else
					dValue = new Double(str);
				if (stMin.length() > 0)
				{
					double min = new Double(stMin);
					if (dValue < min)
					{
						if (strBufMessage != null)
							strBufMessage.append(dValue + " < Min");
						return false;
					}
				}
				if (stMax.length() > 0)
				{
					double max = new Double(stMax);
					if (dValue > max)
					{
						if (strBufMessage != null)
							strBufMessage.append(dValue + " > Max");
						return false;
					}
				}

			}catch (NumberFormatException nfe){
				return false;
			}
		}
		if (m_nType == DataType.TYPE_BOOL) {
			// Only "true" or "false" in any case pass; "1" and "0" are rejected.
			if ((str.toLowerCase().equals("true")) || (str.toLowerCase().equals("false")))
			{
				if (str.toLowerCase().equals("true"))
					str = "1";
				else
					str = "0";
			}
			else
				return false;
		}
		else if (m_nType == DataType.TYPE_BYTE)
		{
			try{
				int tmp = new Integer(str);
				// Example: "256" fails here even with no bounds given, since BYTE is held to
				// 0..255.
				if (tmp < 0 || tmp > 255)
					return false;
				return true;
			}catch (NumberFormatException nfe){
				return false;
			}
		}
		else if (m_nType == DataType.TYPE_WORD)
		{
			try{
				int tmp = new Integer(str);
				if (tmp < 0 || tmp > 65535)
					return false;
				return true;
			}catch (NumberFormatException nfe){
				return false;
			}
		}

		else if (m_nType == DataType.TYPE_SINT)
		{
			try{
				int tmp = new Integer(str);
				if (tmp < -128 || tmp > 127)
					return false;
				return true;
			}catch (NumberFormatException nfe){
				return false;
			}
		}
		else if (m_nType == DataType.TYPE_USINT)
		{
			try{
				int tmp = new Integer(str);
				if (tmp < 0 || tmp > 255)
					return false;
				return true;
			}catch (NumberFormatException nfe){
				return false;
			}
		}
		else if (m_nType == DataType.TYPE_INT)
		{
			try{
				int tmp = new Integer(str);
				if (tmp < -32768 || tmp > 32767)
					return false;
				return true;
			}catch (NumberFormatException nfe){
				return false;
			}
		}
		else if (m_nType == DataType.TYPE_UINT)
		{
			try{
				int tmp = new Integer(str);
				if (tmp < 0 || tmp > 65535)
					return false;
				return true;
			}catch (NumberFormatException nfe){
				return false;
			}
		}
		else if (m_nType == DataType.TYPE_DINT)
		{
			try{
				int tmp = new Integer(str);
				if (tmp < Integer.MIN_VALUE || tmp > Integer.MAX_VALUE)
					return false;
				return true;
			}catch (NumberFormatException nfe){
				return false;
			}
		}
		else if (m_nType == DataType.TYPE_UDINT || m_nType == DataType.TYPE_DWORD) {
			try{
				// Parsed as long because the unsigned 32-bit maximum, 4294967295, does not fit in
				// an int.
				long tmp1 = new Long("4294967295");
				long tmp2 = new Long(str);
				if (tmp2 < 0 || tmp2 > tmp1)
					return false;
				return true;
			}catch (NumberFormatException nfe){
				return false;
			}
		}
		else if (m_nType == DataType.TYPE_REAL) {
			try{
				new Float(str).floatValue();
			}catch (NumberFormatException nfe){
				return false;
			}
		}
		else if (m_nType == DataType.TYPE_LREAL) {
			try{
				new Double(str).doubleValue();
			}catch (NumberFormatException nfe){
				return false;
			}
		}
		else if (m_nType == DataType.TYPE_ENUM) {
			// Needs the per-instance table to be set. Keys are compared as stored and values after
			// upper-casing, so keys must be upper case to match.
			String stHelp = str.toUpperCase();
			// first check the keys, then the values
			Enumeration myEnum = m_htEnumValues.keys();
			while ( myEnum.hasMoreElements() )
			{	String key = (String)myEnum.nextElement();
				if (key.equals(stHelp))
					return true;
			}
			myEnum = m_htEnumValues.elements();
			while ( myEnum.hasMoreElements() )
			{
				String value = (String)myEnum.nextElement();
				value = value.toUpperCase();
				if (value.equals(stHelp))
					return true;
			}
			return false;
		}
		else if (m_nType == DataType.TYPE_DATE)
		{
			// Display text in the RenvaZa.getDateFormat format is first turned into an IEC
			// literal; after that only the prefix is checked, not the date itself.
			if (bUseFormattedTimeValues)
			{
				str = DateTimeConverter.
					helpConvertFormattedDateTimeToIEC(str, RenvaZa.getDateFormat(), m_nType);
			}
			if (!str.startsWith("d#") && !str.startsWith("D#")
				&& !str.startsWith("DATE#") && !str.startsWith("date#"))
				return false;
		}
		else if (m_nType == DataType.TYPE_TOD) {
			if (bUseFormattedTimeValues)
			{
				str = DateTimeConverter.
					helpConvertFormattedDateTimeToIEC(str, RenvaZa.getTimeFormat(), m_nType);
			}
			if (!str.startsWith("tod#") && !str.startsWith("TOD#")
				&& !str.startsWith("TIME_OF_DAY#") && !str.startsWith("time_of_day#"))
				return false;
		}
		else if (m_nType == DataType.TYPE_DT)
		{
			if (bUseFormattedTimeValues)
			{
				str = DateTimeConverter.
					helpConvertFormattedDateTimeToIEC(str, RenvaZa.getDTFormat(), m_nType);
			}
			if (!str.startsWith("dt#") && !str.startsWith("DT#")
				&& !str.startsWith("DATE_AND_TIME#") && !str.startsWith("date_and_time#"))
				return false;
		}
		else if (m_nType == DataType.TYPE_TIME)
		{
			if (bUseFormattedTimeValues)
			{
				str = DateTimeConverter.
					helpConvertFormattedDateTimeToIEC(str, RenvaZa.getTimeFormat(), m_nType);
			}
			if (!str.startsWith("t#") && !str.startsWith("T#")
				&& !str.startsWith("TIME#") && !str.startsWith("time#"))
				return false;
		}
		return true;
	}

	public static void addEnumValue(String key, String value)
	{
		// Only the first value for a key is kept; later calls with the same key in any case are
		// ignored.
		if (sm_htAllEnumValues.get(key.toUpperCase()) == null)
		{
			sm_htAllEnumValues.put(key.toUpperCase(), value);
		}
	}

	/**
	 * Both lookups parse the stored text as an Integer, throwing NumberFormatException if it is
	 * not integer text, and give null for an unknown key.
	 */
	public static Object getEnumValueAsObject(String key)
	{
		Object obj = sm_htAllEnumValues.get(key.toUpperCase());
		if (obj != null)
		{
			return new Integer((String)obj);
		}
		return null;
	}

	public static Number getEnumValueAsNumberObject(String key)
	{
		Object obj = sm_htAllEnumValues.get(key.toUpperCase());
		if (obj != null)
		{
			return new Integer((String)obj);
		}
		return null;
	}

	public static void clearEnumValues()
	{
		sm_htAllEnumValues.clear();
	}

	/**
	 * The base class has no complex-monitoring text; ComplexVarLocation returns its stored string.
	 */
	public String getComplexMonitoring() {
		return "";
	}
}
