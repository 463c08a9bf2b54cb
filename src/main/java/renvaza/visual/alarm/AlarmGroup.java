/*
 * Groups alarms under a path and keeps a separate list of those not in AS_NORM. update is driven
 * by the configuration timer and checks every alarm. On any change it rebuilds the active list and
 * notifies the configuration, which invalidates its alarm tables for this group. Acknowledgement
 * works only on the active list.
 */
package renvaza.visual.alarm;

import java.util.Hashtable;
import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.expression.ExpressionType;
import renvaza.util.Action;
import renvaza.visual.database.Database;


public class AlarmGroup
{
	private AlarmList m_AlarmList;
	private Vector m_DeactivationExpr;
	private AlarmList m_ActiveAlarms;
	
	private String m_stPath;
	private AlarmConfig m_AlarmConfig;

	private Database m_db;
	
	public AlarmGroup()
	{
		m_AlarmList = new AlarmList();
		m_ActiveAlarms = new AlarmList();
		m_DeactivationExpr = null;
		// The configuration is fetched once here, so it must exist before any group is created.
		m_AlarmConfig = RenvaZa.getAlarmConfig();
	}

	public synchronized void update()
	{
		boolean bChanges = m_AlarmList.checkAlarms();
		if ( bChanges ) {
			fillActiveAlarms();
			m_AlarmConfig.changeNotify(this);
		}
	}
	
	/**
	 * Builds a new list instead of clearing the old one, so a list obtained earlier from
	 * getActiveAlarms keeps its old contents.
	 */
	public void fillActiveAlarms()
	{
		m_ActiveAlarms = new AlarmList();
		for ( int i = 0; i < m_AlarmList.getCount(); i++ ) {
			Alarm a = m_AlarmList.getAlarm(i);
			if ( a.getState() != Alarm.AS_NORM ) {
				m_ActiveAlarms.addAlarm(a);
			}
		}
	}
	
	/**
	 * Evaluates the stored UPN expression on each call; no expression or a null result means the
	 * group is not deactivated.
	 */
	public boolean isDeactivated()
	{
		if(m_DeactivationExpr != null)
		{
			ExpressionType et = Action.doUPN(m_DeactivationExpr);
			if(et != null)
				return et.getBooleanValue();
		}
		return false;
	}
	
	public String toString()
	{
		return m_stPath;
	}
	
	public void addAlarm(Alarm al)
	{
		m_AlarmList.addAlarm(al);
	}

	public void setDeactivation(java.util.Vector deact)
	{
		m_DeactivationExpr = deact;
	}
	
	public void acknowledgeAlarm(int iID, boolean bAll)
	{
		m_ActiveAlarms.acknowledgeAlarms(iID,bAll);
	}	
	
	public String getPath()
	{
		return m_stPath;
	}
	
	public void setPath(String stPath)
	{
		m_stPath = stPath;
	}
	
	public void setDatabase(Database db)
	{
		m_db = db;
	}
	
	public void updateLoLoHiHi(Alarm alarm)
	{
		m_AlarmList.updateLoLoHiHi(alarm);
	}
	
	public AlarmList getActiveAlarms()
	{
		return m_ActiveAlarms;
	}
	
	public Database getDatabase()
	{
		return m_db;
	}
	
	public void getSymbolsFromAlarmGroup(Hashtable htSymbols,Vector vKeys,Vector vValues)
	{
		m_AlarmList.getSymbolsFromAlarmGroup(htSymbols,vKeys,vValues);
	}
	
}
