/*
 * Compares how fast the expression value changes between two checks against AE_LIMIT per second,
 * minute or hour, and keeps the previous sample in this instance.
 */
package renvaza.visual.alarm;

import java.util.Date;

public class RateOfChangeAlarmType extends AlarmType
{
  private long m_lOldTime = 0;
  private double m_dOldValue = 0;

  public RateOfChangeAlarmType(int iType)
  {
    super(iType);
  }

  @Override
  public int checkMe(Alarm alarm)
  {
    double dNewValue = alarm.getExpressionValue(Alarm.AE_EXPRESSION);
    long lNewTime = (new Date()).getTime();
    double dValueDiff = dNewValue - m_dOldValue;
    long lTimeDiff = lNewTime - m_lOldTime;

    // The first check only records a sample; results returned inside this block skip the update
    // below, so the next rate is measured from the older sample.
    if (m_lOldTime != 0 && lTimeDiff > 0)
    {
      double dDeadband = alarm.getExpressionValue(Alarm.AE_DEADBAND);
      double dTargetTimeDiff;

      // AE_DEADBAND picks the limit's time unit: 2 means per hour, 1 per minute, and 0 or any
      // other value per second. With a limit of 10 per minute, a change of 1 in 1000 ms gives
      // 0.001 against about 0.000167, so the alarm enters.
      if (dDeadband == 0)
        dTargetTimeDiff = 1000;
      else if (dDeadband == 1)
        dTargetTimeDiff = 60 * 1000;
      else if (dDeadband == 2)
        dTargetTimeDiff = 60 * 60 * 1000;
      else                            
        dTargetTimeDiff = 1000;

      if (dValueDiff < 0)
        dValueDiff = -1 * dValueDiff;

      double dRate = dValueDiff / lTimeDiff;
      double dMaxRate = alarm.getExpressionValue(Alarm.AE_LIMIT) / dTargetTimeDiff;

      int iOldState = alarm.getState();

      if (iOldState != Alarm.AS_NORM && iOldState != Alarm.AS_OUTOF)
      {
        if (dRate <= dMaxRate)
          return Alarm.AS_OUTOF;                    
      }
      else
      {
        if (dRate > dMaxRate)
          return Alarm.AS_INTO;
      }
    }

    // remember value and time for the next check
    m_dOldValue = dNewValue;
    m_lOldTime = lNewTime;
    return Alarm.AS_NORM;
  }
}
