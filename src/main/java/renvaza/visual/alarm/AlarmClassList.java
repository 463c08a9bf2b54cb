/*
 * Ordered collection of alarm classes with lookup by id, by name or by position.
 */
package renvaza.visual.alarm;

import java.util.Enumeration;
import java.util.Vector;

public class AlarmClassList
{
	private Vector m_AlarmClasses;

	public AlarmClassList()
	{
		m_AlarmClasses = new Vector();
	}

	public void addAlarmClass(AlarmClass ac)
	{
		m_AlarmClasses.addElement(ac);
	}
	
	public int getCount()
	{
		return m_AlarmClasses.size();
	}
	
	/**
	 * Linear scan that returns the first class with the id, or null; with duplicate ids the later
	 * entries are never found.
	 */
	public AlarmClass getAlarmClassByID(int id)
	{
		Enumeration myEnum = m_AlarmClasses.elements();
		while ( myEnum.hasMoreElements() )
		{
			AlarmClass ac = (AlarmClass) myEnum.nextElement();
			if ( ac.getID() == id )
				return ac;
		}
		return null;
	}
	
	/**
	 * Exact, case-sensitive name match by linear scan; a class with a null name met before the
	 * match throws NullPointerException.
	 */
	public AlarmClass getAlarmClassByName(String stName)
	{
		Enumeration myEnum = m_AlarmClasses.elements();
		while ( myEnum.hasMoreElements() )
		{
			AlarmClass ac = (AlarmClass) myEnum.nextElement();
			if ( ac.getName().equals(stName) )
				return ac;
		}
		return null;
	}
	
	/**
	 * Throws ArrayIndexOutOfBoundsException outside 0..getCount()-1.
	 */
	public AlarmClass getAlarmClassByIndex(int index)
	{
		return (AlarmClass) m_AlarmClasses.elementAt(index);
	}
}
