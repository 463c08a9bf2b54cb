/*
 * Maps an alarm type code to a new AlarmType subclass instance; each call creates a fresh object,
 * and an unknown code yields null, which callers must handle.
 */
package renvaza.visual.alarm;

public class AlarmTypeFactory
{
  public static AlarmType createAlarmType(int iType)
  {
    switch (iType)
    {
    case Alarm.AT_DIG0:
    case Alarm.AT_DIG1:
      return new DigitalAlarmType(iType);
               
    case Alarm.AT_LOLO:
    case Alarm.AT_LO:
    case Alarm.AT_HI:
    case Alarm.AT_HIHI:
      return new LoHiAlarmType(iType);               

    case Alarm.AT_DEV_MINUS:
    case Alarm.AT_DEV_PLUS:
      return new DeviationAlarmType(iType);

    case Alarm.AT_ROC:
      return new RateOfChangeAlarmType(iType);
    }

    return null;
  }
}
