/*
 * Formats one fixed date with the date or time format that the alarm configuration holds when each
 * call is made, so format changes apply to later calls.
 */
package renvaza.visual.alarm;

import java.text.DateFormat;
import java.util.Date;

import renvaza.RenvaZa;

public class AlarmDateTimeFormater
{
	private Date m_Date;
	
	public AlarmDateTimeFormater(Date date)
	{
		m_Date = date;
	}
	
	public String formatDate()
	{
		DateFormat df = RenvaZa.getAlarmConfig().getDateFormat();
		return df.format(m_Date).toString();
	}
	
	public String formatTime()
	{
		DateFormat df = RenvaZa.getAlarmConfig().getTimeFormat();
		return df.format(m_Date).toString();
	}
}
