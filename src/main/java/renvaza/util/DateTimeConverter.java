package renvaza.util;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * <p>DateTimeConverter.java Used for conversion between IEC61131-3 time/date
 * formats to Java date/time formats and vice versa.
 * </p>
 */
public class DateTimeConverter
{
    /**
     * Converts a IEC 61131-3 DATE value to a long value (internal date
     *  representation)
     * @param nYear year (i.E. 1999)
     * @param nMonth month (1=January)
     * @param nDay day of month (1-31)
     * @return internal date value (seconds since 1970-01-01 00:00:00)
     */
    static public long helpConvertFromDate(int nYear, int nMonth,
            int nDay)
    {
        int[] DayOfMonthTable =
        {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int nCount = 0;
        int i = 0;
        // Leap days are counted as every fourth year from 1972, with no century rule, matching
        // helpConvertDate so the two stay inverse. nDiffYearMod 2 is the leap year itself.
        int nDiffYear = nYear - 1970;
        int nDiffYearDiv = nDiffYear / 4;
        int nDiffYearMod = nDiffYear % 4;

        /*Determine number of leap years since 1970; */
        switch (nDiffYearMod)
        {
        case 0:
        case 1:
            nCount = nDiffYearDiv;
            break;
        case 2:
            // In the leap year, its February 29 counts only from March on. For example, 1972-03-01
            // gives nCount 1: 731 days plus 59 for January and February is 790 days, or 68,256,000
            // s.
            if (nMonth < 3)
            {
                nCount = nDiffYearDiv;
            }
            else
            {
                nCount = nDiffYearDiv + 1;
            }
            break;
        case 3:
            nCount = nDiffYearDiv + 1;
            break;
        // Years before 1970 give a negative remainder, land here and leave nCount at 0.
        default:
        {
        }
        }

        /*Calculate internal value; */
        long ulTime = (long) (nDiffYear * 365 + nCount) * 24 * 3600;

        // This adds the full months before nMonth with February always 28 days; the leap day is
        // already in nCount.
        for (i = 0; i < nMonth - 1; i++)
        {
            ulTime += DayOfMonthTable[i] * 24 * 3600;
        }
        ulTime += (nDay - 1) * 24 * 3600;
        return ulTime;
    }

    /**
     * Converts a IEC 61131-3 DATE value to a long value (internal date
     *  representation)
     * @param stDate date value (i.E. 1999-04-01)
     * @return internal date value (seconds since 1970-01-01 00:00:00), 0 in
     *  case of invalid input data
     */
    static public long helpConvertFromDate(String stDate)
    {
        int i = 0;
        int nYear, nMonth, nDay;
        String stHelpYear = stDate;

        /*Get year; */
        i = stHelpYear.indexOf('-');
        // The year must be exactly four characters before the first '-'. Non-digits throw
        // NumberFormatException from Integer.
        if (i == 4)
        {
            nYear = new Integer(stHelpYear.substring(0, i)).intValue();
        }
        else
        {
            // 0 is also the value of 1970-01-01.
            return 0;
        }
        String stHelpMonth = stHelpYear.substring(i + 1);

        /*Get month; */
        i = stHelpMonth.indexOf('-');
        if ((i == 1) || (i == 2))
        {
            nMonth = new Integer(stHelpMonth.substring(0, i)).intValue();
        }
        else
        {
            return 0;
        }
        // Only months above 12 are rejected; the day is not range-checked.
        if (nMonth > 12)
        {
            return 0;
        }
        String stHelpDay = stHelpMonth.substring(i + 1);

        /*Get day; */
        i = stHelpDay.indexOf('-');
        // A '-' after the day is accepted, so the date part of a DT string like
        // 1999-04-01-10:15:00 can be read.
        if ((i == 1) || (i == 2))
        {
            nDay = new Integer(stHelpDay.substring(0, i)).intValue();
        }
        else if ((stHelpDay.length() == 1) || (stHelpDay.length() == 2))
        {
            nDay = new Integer(stHelpDay.substring(0, stHelpDay.length()))
                .intValue();
        }
        else
        {
            return 0;
        }
        return helpConvertFromDate(nYear, nMonth, nDay);
    }

    /**
     * More exactly, use this if you want to express the IEC61131-3 TOD data
     *  type
     * @param nHour hour
     * @param nMinutes minutes
     * @param nSeconds seconds
     * @param nMilliSeconds milli seconds
     * @return internal date representation, millisecond since 00:00:00.000
     */
    static public long helpConvertFromTime(int nHour, int nMinutes,
            int nSeconds, int nMilliSeconds)
    {
        // The arithmetic inside the cast is int; 24 h is 86,400,000 ms.
        return (long) ((nHour * 3600 + nMinutes * 60 + nSeconds) * 1000
                + nMilliSeconds);
    }

    /**
     * Converts a IEC 61131-3 time data type (i.E. TOD#20:10:00.10),
     *  without type prefix, to a long value (internal date
     *  representation)
     * @param stTime time value (i.E. 20:10:00.10)
     * @return internal date value (millisecond since 00:00:00.000), 0 in case of
     *  invalid input data
     */
    static public long helpConvertFromTime(String stTime)
    {
        long nHour, nMinutes, nSeconds, nMilliSeconds;
        int i = 0;
        int j = 0;
        String stHelpHour = stTime;

        /*Get hour;         */
        i = stHelpHour.indexOf(':');

        // The hour is 1 or 2 characters before the first ':'; its value is not range-checked.
        if ((i == 1) || (i == 2))
        {
            nHour = new Long(stHelpHour.substring(0, i)).longValue();
        }
        else
        {
            return 0;
        }
        String stHelpMinute = stHelpHour.substring(i + 1);

        /*Get minutes; */
        j = stHelpMinute.length();

        i = stHelpMinute.indexOf(':');

        if ((i == 1) || (i == 2))
        {
            nMinutes = new Long(stHelpMinute.substring(0, i)).longValue();
        }
        else if ((j == 1) || (j == 2))
        {
            nMinutes = new Long(stHelpMinute).longValue();
        }
        else
        {
            return 0;
        }

        // With no second ':' the input is "HH:MM", and seconds and milliseconds are 0.
        if ((j == 1) || (j == 2))
        {
            return (nHour * 3600L + nMinutes * 60L) * 1000L;
        }

        String stHelpSecond = stHelpMinute.substring(i + 1);

        i = stHelpSecond.length();

        /*Get seconds; */
        j = stHelpSecond.indexOf('.');

        // With no fraction the input is "HH:MM:SS".
        if ((j == -1) && ((i == 1) || (i == 2)))
        {
            nSeconds = new Long(stHelpSecond).longValue();
            return ((nHour * 3600L + nMinutes * 60L + nSeconds)
                    * 1000L);
        }
        else if ((j == 1) || (j == 2))
        {
            nSeconds = new Long(stHelpSecond.substring(0, j)).longValue();
        }
        else
        {
            return 0;
        }

        String stHelpMilliSecond = stHelpSecond.substring(j + 1);

        /*Get milliseconds; */
        i = stHelpMilliSecond.length();
        if ((i == 1) || (i == 2) || (i == 3))
        {
            // Fraction digits are scaled as a decimal fraction: ".1" and ".10" give 100 ms, and
            // ".010" gives 10 ms. More than three digits is rejected.
            nMilliSeconds = (long) (new Long(stHelpMilliSecond).longValue()
                * java.lang.Math.pow(10.0, 3 - i));
        }
        else
        {
            return 0;
        }
        return ((nHour * 3600L + nMinutes * 60L + nSeconds) * 1000L
                + nMilliSeconds);
    }

    /**
     * Converts an internal date representation (IEC61131-3 DATE) to
     *  a String.
     * @param dwValue internal date value
     * @return date String YYYY-M-D
     */
    static public String helpConvertDate(long dwValue)
    {
        int[] DayOfMonthTable =
        {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        long nYear;
        long nMonth;
        long nDay;

        // Seconds within the day are discarded here.
        dwValue /= (long) (24 * 3600); /*days since 1970-01-01; */
        nYear = 1970;
        // Days are grouped in 1461-day blocks from 1970; the third year of each block (1972, 1976,
        // ...) is the leap year.
        nYear += (dwValue / (365 * 4 + 1)) * 4;
        dwValue = dwValue % (365 * 4 + 1); /*rest of the days in this four
                                             * year block; */
        if (dwValue < (365 * 2)) /*First/second year of four year block; */
        {
            nYear += dwValue / 365; /*nYear equals truncated correct year; */
            dwValue = dwValue % 365;
            DayOfMonthTable[1] = 28;
        }
        else if (dwValue < (365 * 3 + 1))
        {
            DayOfMonthTable[1] = 29;
            nYear += 2; /*Third year of the four year block is a leap year; */
            dwValue -= 365 * 2;
        }
        else
        {
            nYear += 3;
            DayOfMonthTable[1] = 28;
            dwValue -= 365 * 3 + 1;
        }
        // For example, 790 days is block 0 with a rest of 790, so the third year, 1972, with a
        // rest of 60. January leaves 29 and February (29 days) leaves 0, giving month 3, day 1:
        // "1972-3-1".
        for (nMonth = 0; dwValue >= DayOfMonthTable[(int) nMonth]; nMonth++)
        {
            dwValue -= DayOfMonthTable[(int) nMonth];
        }
        nMonth++;
        nDay = dwValue + 1;

        // Fields are not zero-padded.
        return nYear + "-" + nMonth + "-" + nDay;
    }

    /*/ */
    /*/ Gibt einen zeitwert als String mit zeiteinheiten aus. */
    /*/  */
    /*/ Dabei ist der string vom Format T#xxmxxsxxms. */
    /*/ Bsp.:  T#10ms */
    /*/        T#50s50ms  */
    /*/ */
    /*/ param long dwValue - Die Zeit in Millisekunden. */
    /*/ return String - Der formatierte String. */
    /*/ */
    static public String helpConvertTimeWithUnit(long dwValue)
    {
        long dwMinute;
        long dwSecond;
        long dwMilliSecond;

        StringBuffer strBuf = new StringBuffer();
        strBuf.append("T");
        strBuf.append("#");

        // Zero is special-cased because otherwise nothing would follow "T#".
        if (dwValue == 0)
        {
            strBuf.append("0ms");
        }
        else
        {
            // There is no hour unit, so minutes are not capped: 3,723,000 ms gives "T#62m3s", and
            // 50,050 ms gives "T#50s50ms".
            dwMinute = dwValue/60000;
            dwValue = dwValue % 60000;
            dwSecond = dwValue / 1000;
            dwMilliSecond = dwValue % 1000;

            if (dwMinute != 0)
            {
                strBuf.append(dwMinute + "m");
            }

            if (dwSecond != 0)
            {
                strBuf.append(dwSecond + "s");
            }

            if (dwMilliSecond != 0)
            {
                strBuf.append(dwMilliSecond + "ms");
            }
        }
        return strBuf.toString();
    }

    /*/ */
    /*/ Gibt einen zeitwert als String formatiert aus. */
    /*/  */
    /*/ Das Format ist: h:m:s, bei ms != 0 gefolgt von .ms */
    /*/ */
    /*/ param long dwValue - Die Zeit in Millisekunden. */
    /*/ return String - Der formatierte String. */
    /*/ */
    static public String helpConvertTime(long dwValue)
    {
        StringBuffer strBuf = new StringBuffer();
        long dwHour;
        long dwMinute;
        long dwSecond;
        long dwMilliSecond;

        /*Msek -> Stunden */
        dwHour = dwValue / (1000 * 60 * 60);
        dwValue = dwValue % (1000 * 60 * 60);

        /*Msek -> Minuten */
        dwMinute = dwValue / (1000 * 60);
        dwValue = dwValue % (1000 * 60);

        /*Msek. -> Sekunden */
        dwSecond = dwValue / (1000);
        dwMilliSecond = dwValue % (1000);
        // There is no zero padding: 3,723,045 ms gives "1:2:3.45". Hours are not capped at 24.
        strBuf.append(dwHour + ":");
        strBuf.append(dwMinute + ":");
        strBuf.append(dwSecond);

        if (dwMilliSecond != 0)
        {
            strBuf.append("." + dwMilliSecond);
        }
        return strBuf.toString();
    }

    /*/ */
    /*/ Berechnet die Zeiteinheit des Formatierungsstrings. */
    /*/  */
    /*/ Einheiten: h, m, s, ms */
    /*/ */
    /*/ param String - Der String mit der Zeiteinheit. */
    /*/ return long - Die Zeiteinheit in Millisekunden, 0 falls */
    /*/        unbekannt. */
    /*/ */
    static public long helpConvertTimeUnits(String str)
    {
        int i = 0;
        long ulValue;

        // Only the first one or two characters are looked at, so "min" counts as minutes. An empty
        // string throws StringIndexOutOfBoundsException.
        switch (str.charAt(i))
        {
        case 's': /*Bsp.: s */
            ulValue = 1000;
            break;
        case 'm': /*Bsp.: m, ms */
            if ((str.length() > i + 1) && (str.charAt(i + 1) == 's')) /*m,ms */
            {
                ulValue = 1;
            }
            else
            {
                ulValue = 1000 * 60;
            }
            break;
        case 'h':
            ulValue = 1000 * 60 * 60;
            break;
        default:
            ulValue = 0;
            break;
        }
        return ulValue;
    }

    /**
     * Converts IEC DATE and TOD values to Java long date value.
     * @param date date value (number of seconds since 00:00:00 1970-01-01
     *  UTC)
     * @param time time value (number of milliseconds during the day)
     * @return java long date value
     */
    static public long helpConvertIECDateToJavaDate(long date, long time)
    {
        // helpConvertDate drops any seconds within the day carried by date; time alone supplies
        // the time of day.
        String stDate = helpConvertDate(date);
        StringTokenizer strTok = new StringTokenizer(stDate, "-");
        String stTime = helpConvertTime(time);
        StringTokenizer strTok2 = new StringTokenizer(stTime, ":.");

        Calendar calendar = Calendar.getInstance();
        // getInstance fills every field from the current time, and set() below does not touch
        // MILLISECOND. clear() zeroes it so only the parsed milliseconds are added. Fields are
        // interpreted in the JVM default time zone.
        calendar.clear();

        // Calendar months are zero-based, hence the -1.
        calendar.set(new Integer(strTok.nextToken()).intValue(),
            new Integer(strTok.nextToken()).intValue() - 1,
            new Integer(strTok.nextToken()).intValue(),
            new Integer(strTok2.nextToken()).intValue(),
            new Integer(strTok2.nextToken()).intValue(),
            new Integer(strTok2.nextToken()).intValue()); 
        long lReturn = calendar.getTime().getTime(); 
        // helpConvertTime appends the ".ms" part only when it is nonzero and without padding. It
        // is read back here as a plain integer, so 45 ms round-trips as "45".
        if (strTok2.hasMoreTokens()) lReturn += new Integer(
            strTok2.nextToken()).intValue(); 
        return lReturn;
    }

    /**
     * Converts Java long date value to IEC DATE and TOD values.
     * @param javaDate Java long date value
     * @param date date value (number of seconds since 00:00:00 1970-01-01
     *  UTC)
     * @param time time value (number of milliseconds during the day)
     */
    static public void helpConvertJavaDateToIECDate(long javaDate,
            MyLong date, MyLong time)
    {
        // This uses the JVM default time zone, like helpConvertIECDateToJavaDate.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(javaDate));
        date.setValue(helpConvertFromDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)));
        time.setValue(helpConvertFromTime(calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            calendar.get(Calendar.SECOND),
            calendar.get(Calendar.MILLISECOND)));
    }

    /**
     * Defines conversion actions:
     * <ul>
     * <li>FDT_NONE: quote character, nothing is printed</li>
     * <li>FDT_HOURS_12: print current hour as 12 hours value</li>
     * <li>FDT_HOURS_24: print current hour as 24 hours value</li>
     * <li>FDT_MINUTES: print current minute</li>
     * <li>FDT_SECONDS: print current second</li>
     * <li>FDT_MILLISECONDS: print current millisecond</li>
     * <li>FDT_ONECHARTIMEMARKER: print one char time marker (i.E. "A")</li>
     * <li>FDT_TWOCHARTIMEMARKER: print two char time marker (i.E. "AM")</li>
     * <li>FDT_MONTHDAY: print current day of month</li>
     * <li>FDT_MONTH: print current month</li>
     * <li>FDT_YEAR_2: print current year as two digits (i.E. 99)</li>
     * <li>FDT_YEAR_4: print current year as four digits (i.E. 1999)</li>
     * <li>FDT_COPYONLY: don't understand the char combination -> simply copy it</li>
     * </ul>
     */
    private static class ConversionAction
    {
        public final static int FDT_NONE = 0;
        public final static int FDT_HOURS_12 = 1;
        public final static int FDT_HOURS_24 = 2;
        public final static int FDT_MINUTES = 3;
        public final static int FDT_SECONDS = 4;
        public final static int FDT_MILLISECONDS = 5;
        public final static int FDT_ONECHARTIMEMARKER = 6;
        public final static int FDT_TWOCHARTIMEMARKER = 7;
        public final static int FDT_MONTHDAY = 8;
        public final static int FDT_MONTH = 9;
        public final static int FDT_YEAR_2 = 10;
        public final static int FDT_YEAR_4 = 11;
        public final static int FDT_COPYONLY = 12;
    }

    /*Internal information that is used
     * while reading the date/time format string. */
    private class AnalyzeDateTimeResult
    {
        public int OffsetToAdd;
        public char CopyChar;
        public boolean LeadingZeroes;
        public boolean Quote;
    }

    /*Analyzes the format string at the current offset; used for formatting
     *as well as for parsing date/time values.
     * @param stFormat Java DateFormat (simple date format)
     * @param iCurrentOffset current offset in format string
     * @param state the info will be accumulated in state (renewed in each
     *  call)
     * @return one element of ConversionAction
     */
    private static int AnalyzeDateTimeChar(String stFormat,
            int iCurrentOffset, AnalyzeDateTimeResult state)
    {
        Character Char0, Char1, Char2, Char3;
        // OffsetToAdd counts the format characters consumed beyond Char0; callers add it and then
        // step one more.
        state.OffsetToAdd = 0;
        state.CopyChar = ' ';
        state.LeadingZeroes = false;

        Char0 = (Character) stFormat.charAt(iCurrentOffset);
        Char1 = (iCurrentOffset + 1 < stFormat.length()) ? 
            (Character) stFormat.charAt(iCurrentOffset + 1) : null;
        Char2 = (iCurrentOffset + 2 < stFormat.length()) ? 
            (Character) stFormat.charAt(iCurrentOffset + 2) : null;
        Char3 = (iCurrentOffset + 3 < stFormat.length()) ? 
            (Character) stFormat.charAt(iCurrentOffset + 3) : null;

        // state.Quote is never reset here, so it carries over between calls. One state object must
        // serve a whole format string, and each formatter creates a fresh one so it starts false.
        if (Char0.charValue() == '\'')
        {
            state.Quote =  ! state.Quote;
            return ConversionAction.FDT_NONE;
        }

        if (state.Quote)
        {
            state.CopyChar = Char0.charValue();
            return ConversionAction.FDT_COPYONLY;
        }

        switch (Char0.charValue())
        {
        case 'h':
            if ((Char1 != null) && (Char1.charValue() == 'h'))
            {
                state.LeadingZeroes = true;
                state.OffsetToAdd++;
            }
            return ConversionAction.FDT_HOURS_12;

        case 't':
            if ((Char1 != null) && (Char1.charValue() == 't'))
            {
                state.OffsetToAdd++;
                return ConversionAction.FDT_TWOCHARTIMEMARKER;
            }
            return ConversionAction.FDT_ONECHARTIMEMARKER;

        case 'H':
            if ((Char1 != null) && (Char1.charValue() == 'H'))
            {
                state.LeadingZeroes = true;
                state.OffsetToAdd++;
            }
            return ConversionAction.FDT_HOURS_24;

        case 'm':
        {
            int ReturnValue = ConversionAction.FDT_MINUTES;

            if (Char1 != null)
            {
                switch (Char1.charValue())
                {
                case 'm':
                    state.LeadingZeroes = true;
                    state.OffsetToAdd++;
                    break;
                // 'm' directly followed by 's' means milliseconds, not minutes; a format like
                // "mss" reads as milliseconds followed by seconds.
                case 's':
                    ReturnValue = ConversionAction.FDT_MILLISECONDS;
                    state.OffsetToAdd++;
                    break;
                }
            }
            return ReturnValue;
        }
        case 's':
            if ((Char1 != null) && (Char1.charValue() == 's'))
            {
                state.LeadingZeroes = true;
                state.OffsetToAdd++;
            }
            return ConversionAction.FDT_SECONDS;

        case 'd':
            if ((Char1 != null) && (Char1.charValue() == 'd'))
            {
                state.LeadingZeroes = true;
                state.OffsetToAdd++;
            }
            return ConversionAction.FDT_MONTHDAY;

        case 'M':
            if ((Char1 != null) && (Char1.charValue() == 'M'))
            {
                state.LeadingZeroes = true;
                state.OffsetToAdd++;
            }
            return ConversionAction.FDT_MONTH;

        case 'y':
        {
            int ReturnValue = ConversionAction.FDT_YEAR_2;

            if ((Char1 != null) && (Char1.charValue() == 'y'))
            {
                state.LeadingZeroes = true;
                // "yyyy" gives a four-digit year. "yy" gives a two-digit year with leading zeroes;
                // in "yyy" the third 'y' is read on the next call as another two-digit year.
                if ((Char2 != null)&&(Char3 != null)&&
                    (Char2.charValue() == 'y') && (Char3.charValue() == 'y'))
                {
                    state.LeadingZeroes = false;
                    state.OffsetToAdd += 2;
                    ReturnValue = ConversionAction.FDT_YEAR_4;
                }
                state.OffsetToAdd++;
            }
            return ReturnValue;
        }
        default:
            /*if none of this codes was found, the char will be copied
             *state here is invalid. */
            state.CopyChar = Char0.charValue();
            return ConversionAction.FDT_COPYONLY;
        }
    }

    /**
     * Converts a IEC61131-3 date/time value (DT, TOD, DATE, TIME) to a
     *  formatted string (see java.text.DateFormat).
     *
     * @param lTimeValue date/time value
     * @param stFormat simple date/time format (Java java.text.DateFormat)
     * @param iDataType 7 (TIME), 18 (DATE), 19 (TOD) or 20 (DT)
     * @return formatted string
     */
    static public String helpFormatDateTimeValue(long lTimeValue,
            String stFormat, int iDataType)
    {
        long nDays = 0;
        long nSeconds = 0;
        long nMinutes = 0;
        long nHours = 0;
        long nMonths = 0;
        long nYears = 0;
        long nMilliSeconds = 0;
        int nLeadingZero, nFormatIndex = 0;
        StringBuffer sbResult = new StringBuffer();

        // Only these four type codes are accepted.
        if ((iDataType != DataType.TYPE_TIME)
            && (iDataType != DataType.TYPE_TOD)
            && (iDataType != DataType.TYPE_DATE)
            && (iDataType != DataType.TYPE_DT))
        {
            throw new IllegalArgumentException("iDataType");
        }

        /*DATE and DT values are seconds since 1970-01-01. */
        if ((iDataType != DataType.TYPE_TIME)
            && (iDataType != DataType.TYPE_TOD))
        {
            String stDate = helpConvertDate(lTimeValue);
            StringTokenizer strTok = new StringTokenizer(stDate, "-");
            // This is the time of day in ms from the seconds value: 90,061 s becomes 3,661 s, then
            // 3,661,000 ms, then "1:1:1". Milliseconds stay 0 for DATE and DT.
            String stTime = helpConvertTime((lTimeValue % 86400L) * 1000L);
            StringTokenizer strTok2 = new StringTokenizer(stTime, ":.");

            Calendar calendar = Calendar.getInstance();
            calendar.clear();

            calendar.set(new Integer(strTok.nextToken()).intValue(),
            new Integer(strTok.nextToken()).intValue() - 1,
            new Integer(strTok.nextToken()).intValue(),
            new Integer(strTok2.nextToken()).intValue(),
            new Integer(strTok2.nextToken()).intValue(),
            new Integer(strTok2.nextToken()).intValue()); 
            
            nDays = (long) calendar.get(Calendar.DAY_OF_MONTH);

            /*January = 0, February = 1, ...; */
            nMonths = (long) calendar.get(Calendar.MONTH) + 1;
            nYears = (long) calendar.get(Calendar.YEAR);
            nHours = calendar.get(Calendar.HOUR_OF_DAY);
            nMinutes = (long) calendar.get(Calendar.MINUTE);
            nSeconds = (long) calendar.get(Calendar.SECOND);
        }

        /*TIME and TOD values are milliseconds. */
        else
        {
            // For example, 90,061,001 ms gives 1 day, 1 h, 1 min, 1 s and 1 ms. Hours wrap at 24,
            // whole days go to nDays, and nMonths and nYears stay 0.
            nMilliSeconds = lTimeValue % 1000;
            nSeconds = (lTimeValue % (60 * 1000)) / 1000;
            nMinutes = (lTimeValue % (60 * 60 * 1000)) / (60 * 1000);
            nHours = (lTimeValue % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
            nDays = lTimeValue / (24 * 60 * 60 * 1000);
        }

        /*Start mixing up the string. */
        DateTimeConverter converter = new DateTimeConverter();
        // AnalyzeDateTimeResult is a non-static inner class, so it needs an enclosing
        // DateTimeConverter instance.
        AnalyzeDateTimeResult state = converter.new AnalyzeDateTimeResult();

        while (nFormatIndex < stFormat.length())
        {
            nLeadingZero = 0;
            int action = 0;
            String stToAppend = "";

            action = DateTimeConverter.AnalyzeDateTimeChar(stFormat,
                nFormatIndex, state);

            // This skips the extra characters of a multi-character code such as "yyyy"
            // (OffsetToAdd 3); the nFormatIndex++ at the end of the loop consumes the first one.
            nFormatIndex += state.OffsetToAdd;

            switch (action)
            {
            case ConversionAction.FDT_HOURS_12:

                /*Format date: 01 till 12 o'clock. */
                if (nHours <= 12)
                {
                    stToAppend = Long.toString(nHours);
                }
                else
                {
                    stToAppend = Long.toString(nHours % 12);
                }
                if (state.LeadingZeroes)
                {
                    if ((nHours <= 12 ? nHours : nHours % 12) < 10)
                    {
                        nLeadingZero = 1;
                    }
                }
                break;

            case ConversionAction.FDT_HOURS_24:

                /*Format date: 00 till 23 o'clock. */
                stToAppend = Long.toString(nHours);
                if (state.LeadingZeroes)
                {
                    if (nHours < 10)
                    {
                        nLeadingZero = 1;
                    }
                }
                break;

            case ConversionAction.FDT_MINUTES:

                /*Format date: 00 till 59. */
                stToAppend = Long.toString(nMinutes);
                if (state.LeadingZeroes)
                {
                    if (nMinutes < 10)
                    {
                        nLeadingZero = 1;
                    }
                }
                break;

            case ConversionAction.FDT_SECONDS:

                /*Format date: 00 till 59. */
                stToAppend = Long.toString(nSeconds);
                if (state.LeadingZeroes)
                {
                    if (nSeconds < 10)
                    {
                        nLeadingZero = 1;
                    }
                }
                break;

            case ConversionAction.FDT_MILLISECONDS:

                /*Format date: 000 till 999. */
                stToAppend = Long.toString(nMilliSeconds);
                if (state.LeadingZeroes)
                {
                    if (nMilliSeconds < 10)
                    {
                        nLeadingZero = 2;
                    }
                    else if (nMilliSeconds < 100)
                    {
                        nLeadingZero = 1;
                    }
                }
                break;

            case ConversionAction.FDT_MONTHDAY:

                /*Format date: day of month as number. */
                stToAppend = Long.toString(nDays);
                if (state.LeadingZeroes)
                {
                    if (nDays < 10)
                    {
                        nLeadingZero = 1;
                    }
                }
                break;

            case ConversionAction.FDT_MONTH:

                /*Format date: month as number. */
                stToAppend = Long.toString(nMonths);
                if (state.LeadingZeroes)
                {
                    if (nMonths < 10)
                    {
                        nLeadingZero = 1;
                    }
                }
                break;

            case ConversionAction.FDT_YEAR_2:

                stToAppend = Long.toString(nYears % 100); /*Only two digits; */
                if (state.LeadingZeroes)
                {
                    if ((nYears % 100) < 10)
                    {
                        nLeadingZero = 1;
                    }
                }
                break;

            case ConversionAction.FDT_YEAR_4:

                stToAppend = Long.toString(nYears);
                break;

            case ConversionAction.FDT_TWOCHARTIMEMARKER:

                /*Format date: PM or AM */
                stToAppend = nHours >= 12 ? "PM" : "AM";
                break;

            case ConversionAction.FDT_ONECHARTIMEMARKER:

                /*Format date: P or A */
                stToAppend = nHours >= 12 ? "P" : "A";
                break;
            case ConversionAction.FDT_COPYONLY:

                /*Did also not understand: simply copy the first char of the
                 *combination. */
                StringBuffer sb = new StringBuffer();
                sb.append(state.CopyChar);
                stToAppend = sb.toString();
                break;
            case ConversionAction.FDT_NONE:
                break;
            }

            if (action != ConversionAction.FDT_NONE)
            {
                // Zeroes are emitted only for a printing action; FDT_NONE, a quote, prints
                // nothing.
                for (long i = 0; i < nLeadingZero; i++)
                {
                    sbResult.append('0');
                }
                sbResult.append(stToAppend);
            }
            nFormatIndex++;
        }
        return (sbResult.toString());
    }

    /**
     * State information that is accumulated in each step of conversion
     *  function
     */
    private class StateInfo
    {
        public int OffsetToIncrease;
        public boolean Failed;
    }

    /* Reads a single number (sequence of digits) from a string. */
    /*It is not necessary that the string is valid java.text.DateFormat:
     *instead, there is also some very
     *simple check code here. */
    /* @param stValue value string, from beginning at offset */
    /* @param iOffset offset in value string at which parsing begins */
    /* @param bLeadingZeroes if true, leading zeroes are dropped: i.E. for
     *"0107", only "107" will be returned. */
    /* @param nMaxDigits maximum number of digits that will be read */
    /* @param si receives the offset to increase and the failure flag;
     *in case a failure was detected, you have to stop
     *formatting and return error
     * @return Recognized number (with respect to nMaxDigits and
     *bLeadingZeroes) */
    private static int ReadNumberFromBuffer(String stValue, int iOffset,
            boolean bLeadingZeroes, int nMaxDigits, StateInfo si)
    {
        int iRet = 0;
        boolean bBeginning = true;
        int i = iOffset;
        int iBuffer = 0;
        StringBuffer sbTemp = new StringBuffer();

        while ((i < stValue.length())
            && ((stValue.charAt(i) >= '0') && (stValue.charAt(i) <= '9')))
        {
            // With bLeadingZeroes, leading '0's are skipped but, like the digits, count toward
            // nMaxDigits; the last digit allowed is kept. So "007" with max 2 returns 0 and
            // consumes 2 characters, and "0930" with max 2 returns 9.
            if ((bLeadingZeroes) && (bBeginning)
                && (stValue.charAt(i) == '0') && (i - iOffset + 1 < nMaxDigits))
            {
                i++;
                continue;
            }
            bBeginning = false;
            // A digit beyond nMaxDigits is left unconsumed because i is not advanced, so the next
            // format character sees it. For example, "123" with nMaxDigits 2 returns 12 with an
            // offset of 2.
            if (i - iOffset >= nMaxDigits)
            {
                iBuffer++;
                break;
            }
            sbTemp.append(stValue.charAt(i));
            i++;
            iBuffer++;
        }
        si.OffsetToIncrease = i - iOffset;
        // No digits at all yields 0 without setting Failed. A missing number is caught only by the
        // following literal or end-of-value checks.
        if (iBuffer == 0)
        {
            iRet = 0;
        }
        else
        {
            try
            {
                iRet = Integer.parseInt(sbTemp.toString());
            }
            catch (Exception ex)
            {
                si.Failed = true;
            }
        }
        return iRet;
    }

    /**
     * Converts a date/time string, formatted with a simple java time
     *  format, to a IEC61131-3 date/time literal.<br>
     * Example: helpConvertFormattedDateTimeToIEC("3/15/01 10:15
     *  AM", "M/d/yy h:mm tt", 19);<br>
     *
     * @param stTimeValue simple (converted) date/time String ("3/15/01
     *  10:15 AM")
     * @param stFormat simple date/time format (Java
     *  java.text.DateFormat)
     * @param iDataType 7 (TIME), 18 (DATE), 19 (TOD) or 20 (DT)
     * @return IEC formatted String ("DATE#1999-03-15", "TOD#10:15:00.000"),
     *  "???" in case of invalid input
     */
    static public String helpConvertFormattedDateTimeToIEC(
            String stTimeValue, String stFormat, int iDataType)
    {
        int nHours = 0, nMonth = 0, nDay = 0, nYear = 0, nMinutes = 0,
            nSeconds = 0, nMilliSeconds = 0, nValueIndex = 0,
            nFormatIndex;
        if ((iDataType != DataType.TYPE_TIME)
            && (iDataType != DataType.TYPE_TOD)
            && (iDataType != DataType.TYPE_DATE)
            && (iDataType != DataType.TYPE_DT))
        {
            throw new IllegalArgumentException("iDataType");
        }

        /*proceed date and time digit by digit. */
        DateTimeConverter converter = new DateTimeConverter();
        AnalyzeDateTimeResult state = converter.new AnalyzeDateTimeResult();

        for (nFormatIndex = 0; nFormatIndex < stFormat.length(); 
            nFormatIndex++)
        {
            int action = ConversionAction.FDT_NONE;
            action = DateTimeConverter.AnalyzeDateTimeChar(stFormat,
                nFormatIndex, state);
            nFormatIndex += state.OffsetToAdd;
            // A fresh StateInfo per format step, so Failed starts false each time.
            StateInfo si = converter.new StateInfo();

            switch (action)
            {
            case ConversionAction.FDT_HOURS_12:
            case ConversionAction.FDT_HOURS_24:
                nHours = DateTimeConverter.ReadNumberFromBuffer(stTimeValue,
                    nValueIndex, state.LeadingZeroes, 2, si);
                break;

            case ConversionAction.FDT_SECONDS:
                nSeconds = DateTimeConverter.ReadNumberFromBuffer(
                    stTimeValue, nValueIndex, state.LeadingZeroes, 2, si);
                break;

            case ConversionAction.FDT_MINUTES:
                nMinutes = DateTimeConverter.ReadNumberFromBuffer(stTimeValue,
                    nValueIndex, state.LeadingZeroes, 2, si);
                break;

            case ConversionAction.FDT_MILLISECONDS:
                nMilliSeconds = DateTimeConverter.ReadNumberFromBuffer(
                    stTimeValue, nValueIndex, state.LeadingZeroes, 3, si);
                break;

            case ConversionAction.FDT_MONTHDAY:
                nDay = DateTimeConverter.ReadNumberFromBuffer(stTimeValue,
                    nValueIndex, state.LeadingZeroes, 2, si);
                break;

            case ConversionAction.FDT_MONTH:
                nMonth = DateTimeConverter.ReadNumberFromBuffer(stTimeValue,
                    nValueIndex, state.LeadingZeroes, 2, si);
                break;

            case ConversionAction.FDT_ONECHARTIMEMARKER:

                /*Format date: P or A */
                if (stTimeValue.charAt(nValueIndex) == 'P')
                {
                    if (nHours < 12)
                    {
                        nHours += 12;
                    }
                }
                else if (nHours == 12)
                {
                    nHours = 0;
                }
                si.OffsetToIncrease = 1;
                break;

            case ConversionAction.FDT_TWOCHARTIMEMARKER:

                /*Format date: PM or AM */
                if (stTimeValue.charAt(nValueIndex) == 'P')
                {
                    if ((stTimeValue.length() > nValueIndex + 1)
                        && (stTimeValue.charAt(nValueIndex + 1) == 'M'))
                    {
                        if (nHours < 12)
                        {
                            nHours += 12;
                        }
                    }
                }
                else if (nHours == 12)
                {
                    nHours = 0;
                }
                // Two characters are consumed whatever they are; only "PM" adds 12, and a
                // marker not starting with 'P', such as "AM", makes 12 o'clock 0.
                si.OffsetToIncrease = 2;
                break;

            case ConversionAction.FDT_YEAR_2:
                // Two-digit years always map into 2000 to 2099.
                nYear = DateTimeConverter.ReadNumberFromBuffer(stTimeValue,
                    nValueIndex, state.LeadingZeroes, 2, si) + 2000;
                break;

            case ConversionAction.FDT_YEAR_4:
                nYear = DateTimeConverter.ReadNumberFromBuffer(stTimeValue,
                    nValueIndex, state.LeadingZeroes, 4, si);
                break;
            case ConversionAction.FDT_NONE:
                break;
            case ConversionAction.FDT_COPYONLY:
                // Literal and quoted characters must match the value exactly.
                if (state.CopyChar != stTimeValue.charAt(nValueIndex))
                {
                    si.Failed = true;
                }
                si.OffsetToIncrease = 1;
                break;
            }

            /*Quote characters consume no input. */
            if (action != ConversionAction.FDT_NONE)
            {
                nValueIndex += si.OffsetToIncrease;
            }

            // When the value is used up but the format still has a non-quote character to match,
            // the parse fails here; otherwise a later charAt on the value could run past its end.
            // Quotes are exempt because they consume no input.
            if ((nValueIndex >= stTimeValue.length())
                && (nFormatIndex + 1 < stFormat.length())
                && (stFormat.charAt(nFormatIndex + 1) != '\''))
            {
                si.Failed = true;
            }
            if (si.Failed)
            {
                return "???";
            }
        }

        // Leftover value characters make the whole parse fail. This includes a digit that
        // ReadNumberFromBuffer left unread because of nMaxDigits.
        if (nValueIndex != stTimeValue.length())
        {
            return "???";
        }

        /*Build result string. */
        StringBuffer sbRet = new StringBuffer();

        switch (iDataType)
        {
        // For example, 1 h 5 min 0 s gives "T#01h05m00s". Seconds always appear, and milliseconds
        // are unpadded.
        case DataType.TYPE_TIME:
            sbRet.append("T#");
            if (nDay != 0)
            {
                AppendNumber(sbRet, nDay, 2);
                sbRet.append('d');
            }
            if (nHours != 0)
            {
                AppendNumber(sbRet, nHours, 2);
                sbRet.append('h');
            }
            if (nMinutes != 0)
            {
                AppendNumber(sbRet, nMinutes, 2);
                sbRet.append('m');
            }
            AppendNumber(sbRet, nSeconds, 2);
            sbRet.append('s');
            if (nMilliSeconds != 0)
            {
                AppendNumber(sbRet, nMilliSeconds, 1);
                sbRet.append("ms");
            }
            break;

        case DataType.TYPE_TOD:
            sbRet.append("TOD#");
            AppendNumber(sbRet, nHours, 2);
            sbRet.append(':');
            AppendNumber(sbRet, nMinutes, 2);
            sbRet.append(':');
            AppendNumber(sbRet, nSeconds, 2);
            sbRet.append('.');
            // Milliseconds are padded to three digits: 5 gives ".005" and 123 gives ".123".
            AppendNumber(sbRet, nMilliSeconds, 3);
            break;

        case DataType.TYPE_DATE:
            sbRet.append("DATE#");
            AppendNumber(sbRet, nYear, 4);
            sbRet.append('-');
            AppendNumber(sbRet, nMonth, 2);
            sbRet.append('-');
            AppendNumber(sbRet, nDay, 2);
            break;

        // DT carries no fractional seconds.
        case DataType.TYPE_DT:
            sbRet.append("DT#");
            AppendNumber(sbRet, nYear, 4);
            sbRet.append('-');
            AppendNumber(sbRet, nMonth, 2);
            sbRet.append('-');
            AppendNumber(sbRet, nDay, 2);
            sbRet.append('-');
            AppendNumber(sbRet, nHours, 2);
            sbRet.append(':');
            AppendNumber(sbRet, nMinutes, 2);
            sbRet.append(':');
            AppendNumber(sbRet, nSeconds, 2);
            break;
        }
        return sbRet.toString();
    }

    /* Appends a number to the string buffer: in case it is necessary,
     *    prepends zeroes that include the number into a minimum size
     *   (as required in IEC61131-3 DATE/TOD formatting).
     * @param sb The String buffer to append
     * @param iNumber The value that is to be appended
     * @param iMinDigits Minimum size of the formatted number
     */
    private static void AppendNumber(StringBuffer sb, int iNumber,
            int iMinDigits)
    {
        StringBuffer sbTemp = new StringBuffer();
        // The pattern is iMinDigits zeroes. DecimalFormat pads to that width and never truncates,
        // so 7 with 2 gives "07" and 123 with 2 gives "123". Math.max keeps the pattern at least
        // "0".
        for (int i = 0; i < Math.max(1, iMinDigits); i++)
        {
            sbTemp.append('0');
        }
        DecimalFormat format = new DecimalFormat(sbTemp.toString());
        sb.append(format.format(iNumber));
    }
}
