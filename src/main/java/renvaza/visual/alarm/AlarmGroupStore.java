/*
 * Supplies the AlarmGroup that AlarmGroupAccessor loads and caches.
 */
package renvaza.visual.alarm;

public interface AlarmGroupStore
{
  public abstract AlarmGroup loadAlarmGroup();
}
