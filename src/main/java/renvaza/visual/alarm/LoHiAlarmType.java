/*
 * Checks a limit alarm with hysteresis. From AS_NORM or AS_OUTOF it enters when the expression
 * crosses AE_LIMIT. Once active, it returns AS_OUTOF only after the value passes a threshold
 * shifted by the deadband percent.
 */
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

        if (iOldState != Alarm.AS_NORM && iOldState != Alarm.AS_OUTOF)
        {
            // The clear threshold is slot 1 moved by slot 3 percent out of the alarm zone: times
            // (100 - slot 3) / 100 for types 4 and 5, (100 + slot 3) / 100 for types 2 and 3; for
            // example, 80 and 10 give 72 and 88.
            double dPercent = (iType == Alarm.AT_LO || iType == Alarm.AT_LOLO) ? -alarm.getExpressionValue(Alarm.AE_DEADBAND) : alarm.getExpressionValue(Alarm.AE_DEADBAND);
            double dTolerance = alarm.getExpressionValue(Alarm.AE_LIMIT) * (100.0 - dPercent) / 100;

            if (iType != Alarm.AT_LO && iType != Alarm.AT_LOLO)
            {
                if (alarm.getExpressionValue(Alarm.AE_EXPRESSION) <= dTolerance)
                    return Alarm.AS_OUTOF;
            }
            else
              if (alarm.getExpressionValue(Alarm.AE_EXPRESSION) >= dTolerance)
                return Alarm.AS_OUTOF;
        }
        else
        {
            // Entry is strict: types other than AT_LO and AT_LOLO need a value above the limit,
            // the low types a value below it, and a value equal to the limit returns AS_NORM. With
            // a high limit of 80 and deadband 10, a value of 81 enters, and AS_OUTOF follows once
            // the value is 72 or less.
            if (iType != Alarm.AT_LO && iType != Alarm.AT_LOLO)
            {
                if (alarm.getExpressionValue(Alarm.AE_EXPRESSION) > alarm.getExpressionValue(Alarm.AE_LIMIT))
                {
                  return Alarm.AS_INTO;
                }
            }
            else
              if (alarm.getExpressionValue(Alarm.AE_EXPRESSION) < alarm.getExpressionValue(Alarm.AE_LIMIT))
              return Alarm.AS_INTO;
        }

        return Alarm.AS_NORM;
    }
}
