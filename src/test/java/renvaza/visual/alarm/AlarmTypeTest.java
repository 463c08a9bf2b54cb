package renvaza.visual.alarm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The hysteresis of the limit alarms: an active alarm is cleared (state 4) only once its value is
 * back out of the alarm zone by the tolerance, and stays (0) before.
 */
public class AlarmTypeTest {

    /** An active alarm with limit, target value, tolerance (%) and current value, as a record stores them. */
    private static Alarm active(double dLimit, double dTarget, double dTolerance, double dValue) {
        PassiveAlarm pa = new PassiveAlarm();
        pa.parseStoredString("0;;;INTO; ;LO;" + dLimit + ";" + dTarget + ";" + dTolerance + ";" + dValue);
        return pa;
    }

    @Test
    public void aLowAlarmClearsOnlyAboveItsLimitByTheTolerance() {
        // LO limit 80, tolerance 10 %: cleared from 88 up
        AlarmType lo = new LoHiAlarmType(Alarm.AT_LO);
        assertEquals(0, lo.checkMe(active(80, 0, 10, 79)));
        assertEquals(4, lo.checkMe(active(80, 0, 10, 89)));

        // DEV- target 50, deviation 10 % of the value, tolerance 5 %: at 44 the limit is 45.6 and
        // the alarm clears from 47.88 up
        AlarmType dev = new DeviationAlarmType(Alarm.AT_DEV_MINUS);
        assertEquals(0, dev.checkMe(active(10, 50, 5, 44)));
        assertEquals(4, dev.checkMe(active(10, 50, 5, 49)));
    }
}
