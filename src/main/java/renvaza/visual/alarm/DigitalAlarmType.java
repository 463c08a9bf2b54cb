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
    // Type 0 triggers on value 0 and type 1 on value 1; any other value returns 4.
    double dCondition = (getAlarmType() == 0) ? 0 : 1;
    if (alarm.getExpressionValue(0) == dCondition)
      return 1;
    else
      return 4;
  }
}
