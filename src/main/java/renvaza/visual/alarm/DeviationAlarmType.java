/*
 * Raises a deviation alarm when the expression value strays from the target value by more than a
 * percent, and applies a deadband while the alarm is active.
 */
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
        double dType = getAlarmType();
        double dValue = alarm.getExpressionValue(Alarm.AE_EXPRESSION);
        // The AE_LIMIT percent is taken of the current value, not the target: target 100, limit 10
        // and value 80 give a deviation of 8 and a minus limit of 92, so 80 < 92 enters the alarm.
        double dDeviation = dValue * alarm.getExpressionValue(Alarm.AE_LIMIT) / 100;
        double dLimit;

        if (dType == Alarm.AT_DEV_MINUS)
          dLimit = alarm.getExpressionValue(Alarm.AE_TARGETVALUE) - dDeviation;
        else
          dLimit = alarm.getExpressionValue(Alarm.AE_TARGETVALUE) + dDeviation;

        int iOldState = alarm.getState();

        if (iOldState != Alarm.AS_NORM && iOldState != Alarm.AS_OUTOF)
        {
          // While the alarm is active, slot 3 moves the limit by that percent out of the alarm
          // zone for clearing: limit 60 with slot 3 at 5 gives 57 for type 7 and 63 for type 6.
          double dPercent = (dType == Alarm.AT_DEV_MINUS) ? -alarm.getExpressionValue(Alarm.AE_DEADBAND) : alarm.getExpressionValue(Alarm.AE_DEADBAND);
          double dTolerance = dLimit * (100.0 - dPercent) / 100;

          if (dType == Alarm.AT_DEV_MINUS)
          {
            if (dValue >= dTolerance)
              return Alarm.AS_OUTOF;
          }
          else if (dValue <= dTolerance)
              return Alarm.AS_OUTOF;
        }
        else
        {
          if (dType == Alarm.AT_DEV_MINUS)
          {
            if (dValue < dLimit)
              return Alarm.AS_INTO;
          }
          else if (dValue > dLimit)
              return Alarm.AS_INTO;
        }

        // Reached when no threshold was crossed, whether the alarm was idle or active.
        return Alarm.AS_NORM;
    }
}
