package renvaza.visual.alarm;

public class AlarmTypeFactory
{
  /**
   * Types 0 to 8 map to four checkers; any other value yields null.
   */
  public static AlarmType createAlarmType(int iType)
  {
    switch (iType)
    {
    case 0:
    case 1:
      return new DigitalAlarmType(iType);
               
    case 2:
    case 3:
    case 4:
    case 5:
      return new LoHiAlarmType(iType);               

    case 6:
    case 7:
      return new DeviationAlarmType(iType);

    case 8:
      return new RateOfChangeAlarmType(iType);
    }

    return null;
  }
}
