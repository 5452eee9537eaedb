/*
 * Converts between date text and milliseconds with a new SimpleDateFormat on each call, and reads
 * the hour, minute or second of an instant, all in the default time zone and locale.
 * getTimeForFormat parses with the pattern and then writes back through dateToStr.
 */
package com.android.baselib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class UTimeUtil {

    private UTimeUtil() {
    }

    /**
     * The date text in the pattern; text that does not parse comes back unchanged.
     */
    public static String getTimeForFormat(String time, String pattern) {
        if (time == null) {
            return "";
        }
        try {
            // Parsing and formatting with the same pattern normalises the text; with the default
            // lenient parsing, "2020-1-5" and "yyyy-MM-dd" give "2020-01-05".
            return dateToStr(new SimpleDateFormat(pattern).parse(time), pattern);
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * Millis of the date text, 0 when it is null or does not parse.
     */
    public static long formatModel2Time(String date, String pattern) {
        if (date == null) {
            return 0;
        }
        try {
            // The text is read in the default time zone, so the same text gives different millis
            // on devices in different zones.
            return new SimpleDateFormat(pattern).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String dateToStr(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static int getTimeForHour(long millis) {
        // HOUR_OF_DAY runs from 0 to 23 in the default zone; for example, millis 0 gives 8 on a
        // device set to UTC+8.
        return field(millis, Calendar.HOUR_OF_DAY);
    }

    public static int getTimeForMinute(long millis) {
        return field(millis, Calendar.MINUTE);
    }

    public static int getTimeForSecond(long millis) {
        return field(millis, Calendar.SECOND);
    }

    private static int field(long millis, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(field);
    }
}
