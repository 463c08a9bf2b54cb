/*
 * Keeps AlarmGroups in a Vector in insertion order, finds them by index or by a case-insensitive
 * match on toString, and passes update and symbol collection on to each held group.
 */
package renvaza.visual.alarm;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AlarmGroupList
{
  private Vector m_AlarmGroups = new Vector();

  public void addAlarmGroup(AlarmGroup ag)
  {
    m_AlarmGroups.addElement(ag);
  }

  public AlarmGroup getAlarmGroupByIndex(int index)
  {
    return (AlarmGroup)m_AlarmGroups.elementAt(index);
  }

  public int getCount()
  {
    return m_AlarmGroups.size(); 
  }

  /**
   * Returns the first group whose toString equals stPath ignoring case, or null when none does.
   */
  public AlarmGroup getAlarmGroupByPath(String stPath)
  {
    Enumeration myEnum = m_AlarmGroups.elements ();
            
    while (myEnum.hasMoreElements ())
    {
      AlarmGroup ag = (AlarmGroup)myEnum.nextElement();
                
      String stCompPath = ag.toString();

      if (stCompPath.equalsIgnoreCase(stPath))
      {
        return ag;
      }
    }

    return null;
  }

  public synchronized void update()
  {
    Enumeration myEnum = m_AlarmGroups.elements();
            
    while (myEnum.hasMoreElements ())
    {
      AlarmGroup ag = (AlarmGroup) myEnum.nextElement();
      ag.update();
    }
  }

  public void getSymbolsFromAlarmGroupList(Hashtable htSymbols, Vector vGroups, Vector vKeys, Vector vValues)
  {
    for (int i = 0; i < m_AlarmGroups.size(); i++)
    {
      AlarmGroup ag = (AlarmGroup) m_AlarmGroups.elementAt(i);

      // Vector.contains tests with equals on getPath(), unlike the case-insensitive toString match
      // in getAlarmGroupByPath.
      if (vGroups.contains(ag.getPath()))
        ag.getSymbolsFromAlarmGroup(htSymbols, vKeys, vValues);
    }
  }
}
