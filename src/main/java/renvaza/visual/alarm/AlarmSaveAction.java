/*
 * Writes an alarm's store date and store string to its group's Database, or prints a debug note
 * when the group has none.
 */
package renvaza.visual.alarm;

import renvaza.RenvaZa;
import renvaza.visual.database.Database;

public class AlarmSaveAction extends AlarmAction
{
  @Override
  public void doAction(Alarm alarm)
  {
    AlarmGroup ag = alarm.getAlarmGroup();
    Database db = ag.getDatabase();

    if (db != null)
    {
      db.store(alarm.getStoreDate(), alarm.getStoreString());          
    }
    else
      if (RenvaZa.DEBUG)
        System.out.println("AlarmSaveAction: can't save Alarm because Database not found");
  }

  @Override
  public boolean setAttribute(String stName, String stValue)
  {
    boolean bResult = true;

    // The dbid tag is accepted and reported as handled without its value being kept; other tags go
    // to the superclass.
    if (!stName.equalsIgnoreCase("alarmaction-save-dbid"))            
      bResult = super.setAttribute(stName, stValue) && bResult;
    
    return bResult;
  }
}
