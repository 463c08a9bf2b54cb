/*
 * Alarm action that holds the e-mail sender, recipient, subject and subject text id, set from
 * configuration attributes.
 */
package renvaza.visual.alarm;

public class AlarmEMailAction extends AlarmAction
{
	private String m_stFrom;
	private String m_stTo;
	private String m_stSubject;
	private int m_iTextIDSubject;
	
	public AlarmEMailAction()
	{
		m_stFrom = m_stTo = m_stSubject = "";
		m_iTextIDSubject = 0;
	}
	
	public void doAction(Alarm alarm)
	{
	}
	
	
	/**
	 * Handles the four e-mail tags and passes any other tag to the base class; the base result is
	 * returned unchanged because bRes is still true there.
	 */
	public boolean setAttribute(String stTag,String stValue)
	{
		boolean bRes = true;
		if(stTag.equalsIgnoreCase("alarmaction-email-from"))
			m_stFrom = stValue.trim();
		else if(stTag.equalsIgnoreCase("alarmaction-email-to"))
			m_stTo = stValue.trim();
		else if(stTag.equalsIgnoreCase("alarmaction-email-subject"))
			m_stSubject = stValue.trim();
		else if(stTag.equalsIgnoreCase("alarmaction-email-text-id-subject"))
			m_iTextIDSubject = Integer.decode(stValue.trim()).intValue();
		else
			bRes = super.setAttribute(stTag,stValue) && bRes;
		return bRes;
	}
}
