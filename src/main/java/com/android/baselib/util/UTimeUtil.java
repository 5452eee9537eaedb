package com.android.baselib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class UTimeUtil {

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    private UTimeUtil() {
    }

    /**
     * Formats a time given as epoch seconds, epoch millis or a date text; text that does not parse
     * comes back unchanged.
     */
    public static String getTimeForFormat(String time, String pattern) {
        if (time == null || time.trim().isEmpty()) {
            return "";
        }
        String t = time.trim();
        if (t.matches("\\d+")) {
            long value = Long.parseLong(t);
            return dateToStr(new Date(t.length() <= 10 ? value * 1000 : value), pattern);
        }
        for (String p : PATTERNS) {
            try {
                return dateToStr(new SimpleDateFormat(p).parse(t), pattern);
            } catch (ParseException ignored) {
            }
        }
        return time;
    }

    /**
     * Millis of the date text, 0 when it is null or does not parse.
     */
    public static long formatModel2Time(String date, String pattern) {
        if (date == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(pattern).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String dateToStr(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static int getTimeForHour(long millis) {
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
