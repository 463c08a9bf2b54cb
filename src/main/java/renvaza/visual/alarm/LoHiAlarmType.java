package renvaza.visual.alarm;

public class LoHiAlarmType extends AlarmType
{
    public LoHiAlarmType(int iType)
    {
        super(iType);
    }

    @Override
    public int checkMe(Alarm alarm)
    {
        int iType = getAlarmType();
        int iOldState = alarm.getState();

        if (iOldState != 0 && iOldState != 4)
        {
            // The clear threshold is slot 1 moved by slot 3 percent out of the alarm zone: times
            // (100 - slot 3) / 100 for types 4 and 5, (100 + slot 3) / 100 for types 2 and 3; for
            // example, 80 and 10 give 72 and 88.
            double dPercent = (iType == 3 || iType == 2) ? -alarm.getExpressionValue(3) : alarm.getExpressionValue(3);
            double dTolerance = alarm.getExpressionValue(1) * (100.0 - dPercent) / 100;

            // Types 4 and 5 trigger above slot 1; types 2 and 3 trigger below it.
            if (iType != 3 && iType != 2)
            {
                if (alarm.getExpressionValue(0) <= dTolerance)
                    return 4;
            }
            else
              if (alarm.getExpressionValue(0) >= dTolerance)
                return 4;
        }
        else
        {
            if (iType != 3 && iType != 2)
            {
                if (alarm.getExpressionValue(0) > alarm.getExpressionValue(1))
                {
                  return 1;
                }
            }
            else
              if (alarm.getExpressionValue(0) < alarm.getExpressionValue(1))
              return 1;
        }

        return 0;
    }
}
