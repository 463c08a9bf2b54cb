/*
 * Holds Alarm objects in a Vector and does list-wide work on them. It filters them into a new list
 * and sorts them in place by an iSortBy code, one of the SORT_ constants, which Alarm.isGreater
 * interprets. It also acknowledges and re-checks them, and links LO and HI alarms to LOLO and HIHI
 * changes. Merged and filtered lists share the same Alarm instances as their sources.
 */
package renvaza.visual.alarm;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import renvaza.util.UtilFunctions;

public class AlarmList
{
  public final static int SORT_PRIORITY = 0;
  public final static int SORT_ALARMCLASS = 1;
  public final static int SORT_DATE = 2;
  public final static int SORT_STATE = 3;
  
  private Vector m_Alarms;

  public AlarmList()
  {
    m_Alarms = new Vector();
  }

  /**
   * Appends the alarms of al1 and then those of al2 in their order; the references are shared, not
   * copied, and a null argument throws.
   */
  public AlarmList(AlarmList al1, AlarmList al2)
  {
    this();
    Enumeration myEnum;
  
    myEnum = al1.m_Alarms.elements();

    while (myEnum.hasMoreElements())
      m_Alarms.addElement(myEnum.nextElement());

    myEnum = al2.m_Alarms.elements();

    while (myEnum.hasMoreElements())
      m_Alarms.addElement(myEnum.nextElement());    
  }

  public void clear()
  {
    m_Alarms.removeAllElements();
  }

  public AlarmList getFilteredAlarmList(Vector vecUsedAlarmClasses, int iPrioFrom, int iPrioTo)
  {    
    // With no class filter and the full 0 to 255 priority range, this list itself is returned, not
    // a copy. An empty class list filters no class.
    if (vecUsedAlarmClasses.isEmpty() && iPrioFrom == 0 && iPrioTo == 255)
      return this;

    AlarmList ret = new AlarmList();
    Enumeration myEnum;

    myEnum = m_Alarms.elements();


    while (myEnum.hasMoreElements())
    {
      Alarm topAlarm = (Alarm)myEnum.nextElement();

      // An alarm must pass the class filter, the inclusive priority range and the nonzero date
      // check; with a range of 10 to 20, priority 20 passes and 21 does not.
      if (vecUsedAlarmClasses.isEmpty() || UtilFunctions.IntVectorContainsInt(vecUsedAlarmClasses, topAlarm.getAlarmClass().getID()))
      {    
        if (topAlarm.getPriority() >= iPrioFrom && topAlarm.getPriority() <= iPrioTo)
        {
          // We have to validate the date
          if (topAlarm.getDate().getTime() != 0L)
            ret.addAlarm(topAlarm);
        }
      }
    }    

    return ret;
  }

  /**
   * Ascending, an element moves left past every predecessor greater than it, so equal elements
   * keep their order. Descending, after the list is reversed, it moves past every predecessor that
   * is not greater than it, equal ones included.
   */
  public void insertionSort(int iSortBy, boolean bAscending)    // Insert Sort Algorithm
  {
    if (bAscending == false)
      invertAlarms();

    int iCnt = getCount();
    
    for (int i = 1; i < iCnt; i++)
    {
      Alarm aTemp = getAlarm(i);

      int j;
      for (j = i-1; (j >= 0) && ((bAscending && getAlarm(j).isGreater(aTemp, iSortBy)) || 
                                 ((bAscending == false) && (getAlarm(j).isGreater(aTemp, iSortBy) == false))); j--)
      {
          m_Alarms.setElementAt(getAlarm(j), j+1);
      }
      m_Alarms.setElementAt(aTemp, j+1);
    }
  }
  
  /**
   * Each pass picks the alarm for position i and swaps it there. Ascending takes the smallest,
   * keeping the first one on ties. Descending, after reversing, replaces the candidate with any
   * later alarm it is not greater than, so the last of several equal largest alarms wins.
   */
  public void sort(int iSortBy, boolean bAscending)    // Selection Sort Algorithm
  {
    if (bAscending == false)
      invertAlarms();

    int iCnt = getCount();
      
    for (int i = 0; i < iCnt; i++)
    {
      int iSmallestPos = i;

      for (int j = i + 1; j < iCnt; j++)
      {
          if ((bAscending && getAlarm(iSmallestPos).isGreater(getAlarm(j), iSortBy)) ||
              ((bAscending == false) && (getAlarm(iSmallestPos).isGreater(getAlarm(j), iSortBy)) == false))
          { 
              iSmallestPos = j;
          }
      }

      if (i != iSmallestPos)
      {
          swapAlarms(i, iSmallestPos);
      }
    }
  }
  
  public Alarm getAlarm(int i)
  {
    // An index past the end gives null rather than an exception; a negative index still throws
    // from Vector.elementAt.
    if (i < m_Alarms.size())
      return (Alarm)m_Alarms.elementAt(i); 
    else 
      return null;
  }

  public int getCount()
  {
    return m_Alarms.size();
  }

  public void acknowledgeAlarms(int iID, boolean bAll)
  {
    Enumeration myEnum;
    Alarm a;

    myEnum = m_Alarms.elements();

    while(myEnum.hasMoreElements())
    {
      a = (Alarm)myEnum.nextElement();

      // With bAll, every alarm is acknowledged and iID is ignored; otherwise only the first alarm
      // with that ID is acknowledged, and the loop stops there.
      if (bAll == true)
        a.acknowledge();
      else
      {    
        if (a.getAlarmID() == iID)
        {
          a.acknowledge();
          break;
        }
      }
    }    
  }

  public void addAlarm(Alarm alarm)
  {
    m_Alarms.addElement(alarm);        
  }

  public void insertAlarmAt(Alarm alarm, int iPos)
  {
    m_Alarms.insertElementAt(alarm, iPos);    
  }

  public boolean checkAlarms()
  {
    boolean bChanges = false;

    Enumeration myEnum;
    myEnum = m_Alarms.elements();

    while(myEnum.hasMoreElements())
    {
      // checkAlarm comes before the || so every alarm is still checked after an earlier one
      // reported a change; with the operands swapped, evaluation would stop at the first true.
      bChanges = ((Alarm)myEnum.nextElement()).checkAlarm() || bChanges;
    }

    return bChanges;
  }

  // eine neuer veranderter Alarm changedAlarm kann den Status der anderen Alarme
  // von LoLo und HiHi aendern
  public void updateLoLoHiHi(Alarm changedAlarm)
  {    
    int iChangedType = changedAlarm.getAlarmType();

    // Only a HIHI or LOLO change has an effect: other LO or HI alarms that match its value
    // expressions and are in AS_INTO move to AS_ACK, and the changed alarm itself is skipped.
    if (iChangedType == Alarm.AT_HIHI || iChangedType == Alarm.AT_LOLO)
    {          
      Enumeration myEnum = m_Alarms.elements();

      while(myEnum.hasMoreElements())
      {
        Alarm otherAlarm = (Alarm)myEnum.nextElement();

        if (otherAlarm == changedAlarm)
          continue;

        int iOtherType = otherAlarm.getAlarmType();

        if ((iChangedType == Alarm.AT_LOLO && iOtherType == Alarm.AT_LO) &&
            otherAlarm.compareValueExpressions(changedAlarm) && otherAlarm.getState() == Alarm.AS_INTO)
        {
          otherAlarm.changeState(Alarm.AS_ACK);
        }
        else if ((iChangedType == Alarm.AT_HIHI && iOtherType == Alarm.AT_HI) && 
                  otherAlarm.compareValueExpressions(changedAlarm) && otherAlarm.getState() == Alarm.AS_INTO)
        {
          otherAlarm.changeState(Alarm.AS_ACK);
        }
      }
    }
  }

  private void swapAlarms(int ind1, int ind2)
  {
    Alarm alTemp = (Alarm)m_Alarms.elementAt(ind1);

    m_Alarms.setElementAt(m_Alarms.elementAt(ind2), ind1);
    m_Alarms.setElementAt(alTemp, ind2);    
  }

  private void invertAlarms()
  {
    int iCnt = m_Alarms.size();
    
    // Swaps mirrored pairs up to the middle; for 5 alarms, pairs (0,4) and (1,3) swap and index 2
    // stays.
    for (int i = 0; i < iCnt / 2; i++)    
      swapAlarms(i, iCnt - i - 1);    
  }

  public void getSymbolsFromAlarmGroup(Hashtable htSymbols, Vector vKeys, Vector vValues)
  {
    for (int i = 0; i < m_Alarms.size(); i++)
    {
      Alarm alarm = (Alarm) m_Alarms.elementAt(i);
      alarm.getSymbolsFromAlarm(htSymbols, vKeys, vValues);
    }
  }
}
