/*
 * Loads an AlarmGroup from its store on the first request and caches it; while the store returns
 * null, every later call asks the store again.
 */
package renvaza.visual.alarm;

import renvaza.RenvaZa;

public class AlarmGroupAccessor
{
  private AlarmGroup m_ag;           
  private AlarmGroupStore m_agStore;
    
  public AlarmGroupAccessor(AlarmGroupStore agStore)
  {
    m_agStore = agStore;      
  }
    
  public AlarmGroup getAlarmGroup()
  {
    if (m_ag == null)
    {
      m_ag = m_agStore.loadAlarmGroup();

      if (m_ag == null)
      {
        if (RenvaZa.DEBUG)
          System.out.println("AlarmGroup nicht vorhanden."); 
      }
    }

    return m_ag;
  }
}
