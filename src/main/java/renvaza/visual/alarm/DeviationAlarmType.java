package renvaza.visual.alarm;

public class DeviationAlarmType extends AlarmType
{
    public DeviationAlarmType(int iType)
    {
        super(iType);
    }

    @Override
    public int checkMe(Alarm alarm)
    {
        double iType = getAlarmType();
        double dValue = alarm.getExpressionValue(0);
        // The deviation is a percentage of the current value, not of the target. Value 100 with
        // slot 1 at 10 gives 10, so a target of 50 puts type 6's limit at 40 and type 7's at 60.
        double dDeviation = dValue * alarm.getExpressionValue(1) / 100;
        double dLimit;

        if (iType == 6.0)
          dLimit = alarm.getExpressionValue(2) - dDeviation;
        else
          dLimit = alarm.getExpressionValue(2) + dDeviation;

        int iOldState = alarm.getState();

        if (iOldState != 0 && iOldState != 4)
        {
          // While the alarm is active, slot 3 moves the limit by that percent out of the alarm
          // zone for clearing: limit 60 with slot 3 at 5 gives 57 for type 7 and 63 for type 6.
          double dPercent = (iType == 6.0) ? -alarm.getExpressionValue(3) : alarm.getExpressionValue(3);
          double dTolerance = dLimit * (100.0 - dPercent) / 100;

          if (iType == 6.0)
          {
            if (dValue >= dTolerance)
              return 4;
          }
          else if (dValue <= dTolerance)
              return 4;
        }
        else
        {
          if (iType == 6.0)
          {
            if (dValue < dLimit)
              return 1;
          }
          else if (dValue > dLimit)
              return 1;
        }

        return 0;
    }
}
