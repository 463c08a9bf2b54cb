/*
 * Builds alarm actions from type names and runs a list of them, in insertion order, against an
 * alarm.
 */
package renvaza.visual.alarm;

import java.util.Enumeration;
import java.util.Vector;

public class AlarmActionList
{
	/**
	 * Type names match case-insensitively; an unknown name gives null.
	 */
	public static AlarmAction createAlarmAction(String stType)
	{
		if(stType.equalsIgnoreCase("email"))
			return new AlarmEMailAction();
		else if(stType.equalsIgnoreCase("save"))
			return new AlarmSaveAction();
		else if(stType.equalsIgnoreCase("print"))
			return new AlarmPrintAction();
		else if(stType.equalsIgnoreCase("message"))
			return new AlarmMessageAction();
		else
			return null;
	}	
	
	private Vector m_AlarmActions;
	
	public AlarmActionList()
	{
		m_AlarmActions = new Vector();
	}
	
	public void addAction(AlarmAction aa)
	{
		m_AlarmActions.addElement(aa);
	}
	
	/**
	 * Each action is filtered by isAffectedBy with the alarm's current state, so an alarm in
	 * AS_NORM runs none.
	 */
	public void doAction(Alarm alarm)
	{
		Enumeration myEnum = m_AlarmActions.elements();
		while ( myEnum.hasMoreElements() ) {
			AlarmAction aa = (AlarmAction) myEnum.nextElement();
			if ( aa.isAffectedBy(alarm.getAlarmEvent()) )
				aa.doAction(alarm);
		}
	}
}
