/*
 * Base for actions that an alarm class runs on alarm events; it holds the event-flag mask, text id
 * and message read from configuration attributes.
 */
package renvaza.visual.alarm;

public abstract class AlarmAction
{
	private int m_iAlarmEventFlags;
	private int m_iTextID;
	private String m_stMessage;

	public AlarmAction()
	{
		m_iAlarmEventFlags = 0;
		m_iTextID = 0;
		m_stMessage = "";
	}

	public abstract void doAction(Alarm alarm);

	/**
	 * Accepts three tags case-insensitively and returns false for any other; numbers go through
	 * Integer.decode, so hex works and a malformed number throws NumberFormatException.
	 */
	public boolean setAttribute(String stTag,String stValue)
	{
		boolean bRes = true;
		if(stTag.equalsIgnoreCase("alarmaction-alarm-event-flag"))
			m_iAlarmEventFlags = Integer.decode(stValue.trim()).intValue();
		else if(stTag.equalsIgnoreCase("alarmaction-text-id"))
			m_iTextID = Integer.decode(stValue.trim()).intValue();
		else if(stTag.equalsIgnoreCase("alarmaction-message"))
			m_stMessage = stValue.trim();
		else
			bRes = false;
		return bRes;
	}

	/**
	 * Only AlarmMessageAction instances react. For example, flags 0x05 match event AS_OUTOF (0x04)
	 * but not AS_ACK (0x02).
	 */
	public boolean isAffectedBy(int iFlags)
	{
		if(this instanceof AlarmMessageAction)
			return ((m_iAlarmEventFlags & iFlags) != 0);
		else
			return false;
	}
	
	public String getMessage()
	{
		return 	m_stMessage;
	}
}
