/*
 * Holds the alarm configuration: groups and classes, date and time formats, the symbol table and a
 * registry of alarm tables per group. A timer created in the constructor calls callTimerEvent,
 * which updates every group. A group that changed calls changeNotify, which invalidates the tables
 * registered for it. stopTimer drops the timer, and startTimer creates a new one when needed.
 */
package renvaza.visual.alarm;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import renvaza.VarLocation;
import renvaza.RenvaZa;
import renvaza.util.MyTimer;
import renvaza.util.TimerClient;
import renvaza.visual.VisualAlarmTable;
import renvaza.visual.database.Database;
import renvaza.visual.database.LocalRAMDatabase;

public class AlarmConfig implements TimerClient
{
	private AlarmGroupList m_AlarmGroups;
	private AlarmClassList m_AlarmClasses;
	
	private DateFormat m_DateFormat, m_TimeFormat;
	
	private int m_iDatabaseType;
	
	private Hashtable m_htSymbols;
	
	private MyTimer m_Timer;
	
	private Hashtable m_htAlarmTables;
	
	public AlarmConfig()
	{
		m_AlarmClasses = new AlarmClassList();
		m_AlarmGroups = new AlarmGroupList();
		// Until a format is set, date and time share one default SimpleDateFormat instance.
		m_DateFormat = m_TimeFormat = new SimpleDateFormat();
		m_htSymbols = new Hashtable();
		
		m_Timer = new MyTimer(this, 200, 0);
		m_Timer.start();
		
		m_htAlarmTables = new Hashtable();
	}
	
	/**
	 * Each call creates a new LocalRAMDatabase, so callers never share one.
	 */
	public Database createDatabase()
	{
		return new LocalRAMDatabase(1000);
	}
	
	public AlarmGroupList getAlarmGroups()
	{
		return m_AlarmGroups;
	}

	public AlarmClassList getAlarmClasses()
	{
		return m_AlarmClasses;
	}
	
	public void addAlarmGroup(AlarmGroup ag)
	{
		m_AlarmGroups.addAlarmGroup(ag);
	}

	public void addAlarmClass(AlarmClass ac)
	{
		m_AlarmClasses.addAlarmClass(ac);
	}
	
	public void setDateFormat(String stFormat)
	{
		m_DateFormat = new SimpleDateFormat(stFormat);
	}

	/**
	 * Every 't' becomes 'a', the SimpleDateFormat am/pm letter; for example "hh:mm t" becomes
	 * "hh:mm a". A 't' inside quoted literal text is changed too.
	 */
	public void setTimeFormat(String stFormat)
	{
		StringBuffer strBuf = new StringBuffer();
		for(int i = 0; i < stFormat.length(); i++)
		{
			if(stFormat.charAt(i) == 't')
				strBuf.append('a');
			else
				strBuf.append(stFormat.charAt(i));
		}
		
		m_TimeFormat = new SimpleDateFormat(strBuf.toString());
		
	}
	
	public DateFormat getTimeFormat()
	{
		return m_TimeFormat;
	}
	
	public DateFormat getDateFormat()
	{
		return m_DateFormat;
	}

	/**
	 * Replaces the whole table; getVarLocation and getSymbolsFromAlarmGroupList then use the new
	 * one.
	 */
	public void setSymbols(Hashtable symbols)
	{
		m_htSymbols = symbols;
	}

	public Hashtable getSymbols()
	{
		return m_htSymbols;
	}
	
	public void getSymbolsFromAlarmGroupList(Vector vGroups,Vector vKeys,Vector vValues)
	{
		m_AlarmGroups.getSymbolsFromAlarmGroupList(m_htSymbols,vGroups,vKeys,vValues);
	}


	/**
	 * Exceptions from a group update are reported and caught here, so they do not reach the timer.
	 */
	public void callTimerEvent(int id)
	{
		try
		{ m_AlarmGroups.update(); }
		catch(Exception ex)
		{
			RenvaZa.outputErrorMessage(ex,"");
		}
	}
	
	/**
	 * After stopTimer the timer is null, so a new one is created and started before startTimer is
	 * called on it.
	 */
	public void startTimer()
	{
		if(m_Timer == null)
		{
		    m_Timer = new MyTimer(this, 200, 0);
            m_Timer.start();
		}
	    m_Timer.startTimer();
	}
	
	public void stopTimer()
	{
		if(m_Timer != null)
		{
			m_Timer.stopTimer();
			m_Timer.destroyTimer();
			m_Timer = null;
		}
	}
	
	/**
	 * Only tables registered for this exact group are invalidated; a group with none is ignored.
	 */
	public void changeNotify(AlarmGroup ag)
	{
		Vector vec = (Vector) m_htAlarmTables.get(ag);
		if ( vec != null ) {
			Enumeration myEnum = vec.elements();
			while ( myEnum.hasMoreElements() ) {
				VisualAlarmTable el = (VisualAlarmTable)myEnum.nextElement();
				el.invalidate();
			}
	
		}
	}
	
	/**
	 * A table without a group is not registered, and a table is added only once per group.
	 */
	public void registerAlarmTable(VisualAlarmTable vat)
	{
		AlarmGroup ag = vat.getAlarmGroup();
		if ( ag != null ) {
			if ( m_htAlarmTables.containsKey(ag) ) {
				Vector vvats = (Vector) m_htAlarmTables.get(ag);
				if ( !vvats.contains(vat) )
					vvats.addElement(vat);
			}
			else {
				Vector v = new Vector();
				v.addElement(vat);
				m_htAlarmTables.put(ag,v);				
			}
		}
	}
	
	/**
	 * Returns null when the variable is not in the symbol table.
	 */
	public VarLocation getVarLocation(String stVar)
	{
		return (VarLocation) m_htSymbols.get(stVar);
	}
}
