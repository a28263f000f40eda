package com.ixsalia.db.util;

import android.util.Pair;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Date formats and the calendar questions that promotions and lists ask. */
public class CalendarUtil {
    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /** A moment in full: its millis are the moment itself. */
    public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /** A time of day, for rules that repeat daily, weekly or monthly. */
    public static final String CYCLE_FORMAT = "HH:mm:ss";

    private static SimpleDateFormat sdf(String format) {
        return new SimpleDateFormat(format, Locale.getDefault());
    }

    public static String format(Date date, String format) {
        return sdf(format).format(date);
    }

    /** millis given as text, formatted. */
    public static String format(String millis, String format) {
        return format(new Date(Long.parseLong(millis.trim())), format);
    }

    public static String formatDate(Date date) {
        return format(date, DATE_FORMAT);
    }

    public static String formatDate(Date date, String format) {
        return format(date, format);
    }

    /** Millis of now plus the given days. */
    public static long offset(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    public static String formatOffset(String format, int days) {
        return format(new Date(offset(days)), format);
    }

    /**
     * Reads text in one format and writes it in another: first is the new text, second its millis
     * as the new format reads them (for CYCLE_FORMAT, the time of day as getCurrentTimeOfDay gives it).
     */
    public static Pair<String, Long> convert(String text, String fromFormat, String toFormat) throws ParseException {
        String converted = sdf(toFormat).format(sdf(fromFormat).parse(text));
        return new Pair<>(converted, sdf(toFormat).parse(converted).getTime());
    }

    /** Now as a time of day, in the millis that CYCLE_FORMAT times parse to. */
    public static long getCurrentTimeOfDay() {
        try {
            return sdf(CYCLE_FORMAT).parse(format(new Date(), CYCLE_FORMAT)).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Day of the week, Monday 1 to Sunday 7. */
    public static int getDayOfWeek() {
        int d = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return d == Calendar.SUNDAY ? 7 : d - 1;
    }

    /** Today's day of the week, Monday 1 to Sunday 7. */
    public static int getCurrentDay() {
        return getDayOfWeek();
    }

    public static String getDayOfMonth() {
        return String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    /** Whether now lies within begin and end, both included. */
    public static boolean isInRange(Date now, Date begin, Date end) {
        return !now.before(begin) && !now.after(end);
    }
}
