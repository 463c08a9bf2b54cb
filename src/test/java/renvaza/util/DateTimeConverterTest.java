package renvaza.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Formatted times, as the ini's time format gives them, turned into the IEC text the value is
 * written from.
 */
public class DateTimeConverterTest {

    @Test
    public void formattedTimesBecomeTheSameTimeOfDay() {
        assertEquals("TOD#09:30:00.000", DateTimeConverter.helpConvertFormattedDateTimeToIEC("0930", "HHmm", 19));
        assertEquals("TOD#00:15:00.000", DateTimeConverter.helpConvertFormattedDateTimeToIEC("12:15 AM", "hh:mm tt", 19));
        String st = DateTimeConverter.helpConvertFormattedDateTimeToIEC("10:15:00.050", "HH:mm:ss.ms", 19);
        assertEquals(36900050L, DateTimeConverter.helpConvertFromTime(st.substring(4)));
    }
}
