/*
 * Enters the alarm when the expression equals exactly 0 for AT_DIG0, or exactly 1 otherwise, and
 * leaves it for any other value.
 */
package renvaza.visual.alarm;

public class DigitalAlarmType extends AlarmType
{
  public DigitalAlarmType(int iType)
  {
    super(iType);
  }

  @Override
  public int checkMe(Alarm alarm)
  {
    double dCondition = (getAlarmType() == Alarm.AT_DIG0) ? 0 : 1;
    if (alarm.getExpressionValue(Alarm.AE_EXPRESSION) == dCondition)
      return Alarm.AS_INTO;
    else
      return Alarm.AS_OUTOF;
  }
}
