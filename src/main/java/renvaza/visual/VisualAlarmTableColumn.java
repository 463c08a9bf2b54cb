/*
 * Turns one field of an alarm into cell text for an alarm table column, chosen by the column type
 * fixed at construction. getTypeText maps each ATC_ constant to an Alarm getter: date and time are
 * formatted by AlarmDateTimeFormater, numbers by Integer or Double toString, the rest as returned.
 * ATC_BMP and any unknown type give an empty string.
 */
package renvaza.visual;

import renvaza.visual.alarm.Alarm;
import renvaza.visual.alarm.AlarmDateTimeFormater;

public class VisualAlarmTableColumn extends VisualTableColumn
{
	public static final int ATC_BMP = 0;
	public static final int ATC_DATE = 1;
	public static final int ATC_TIME = 2;
	public static final int ATC_EXPRESSION = 3;
	public static final int ATC_VALUE = 4;
	public static final int ATC_MESSAGE = 5;
	public static final int ATC_PRIORITY = 6;
	public static final int ATC_TYPE = 7;
	public static final int ATC_CLASS = 8;
	public static final int ATC_STATE = 9;

	/**
	 * Value, target value and deadband read the alarm's expression values at indexes 0, 2 and 3.
	 */
	public static final int ATC_TARGETVALUE = 10;
	public static final int ATC_DEADBAND = 11;

	// Alarmzustaende
	public static final int ATS_NORM = 0;
	public static final int ATS_INTO = 1; 
	public static final int ATS_OUTOF = 2; 
	public static final int ATS_ACK = 3; 
	
	
	VisualAlarmTableColumn(String colText,int colSize,int colNr,VisualTable parent,int colType,
						   String stTextHorzAlignCol, String stTextVertAlignCol, boolean bUseColumnAlignment)
	{
		super(colText,colSize,colNr,parent,stTextHorzAlignCol,stTextVertAlignCol,bUseColumnAlignment);
		m_iColType = colType;	
	}
	
	public int getType()
	{
		return m_iColType;
	}

	public String getTypeText(Alarm curAlarm)
	{
		switch(m_iColType)
		{
			case ATC_DATE: return new AlarmDateTimeFormater(curAlarm.getDate()).formatDate();
			case ATC_TIME: return new AlarmDateTimeFormater(curAlarm.getDate()).formatTime();
			case ATC_EXPRESSION: return (curAlarm.getAlarmExpressionString());
			case ATC_VALUE: return Double.toString(curAlarm.getExpressionValue(0));
			case ATC_MESSAGE: return curAlarm.getMessage();
			case ATC_PRIORITY: return Integer.toString(curAlarm.getPriority());
			case ATC_TYPE: return curAlarm.getAlarmTypeString();
			case ATC_CLASS: return curAlarm.getAlarmClass().toString();
			case ATC_STATE: return curAlarm.getStateText();
			case ATC_TARGETVALUE: return Double.toString(curAlarm.getExpressionValue(2));
			case ATC_DEADBAND: return Double.toString(curAlarm.getExpressionValue(3));
		}
		return "";
	}
	
	/**
	 * Returns the fixed "State" for every column, whatever its type.
	 */
	public String getStateText()
	{
		return "State";
	}

	private int m_iColType;
};
