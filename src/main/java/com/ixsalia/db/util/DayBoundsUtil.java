package com.ixsalia.db.util;

import com.ixsalia.db.promotion.entity.DateSelectEntity;

import java.util.Calendar;

/** Whether a promotion's dates include now, and times of day moved onto today. */
public class DayBoundsUtil {

    /** The time of day of millis, on today's date. */
    public static long toTodayTime(long millis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        today.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        today.set(Calendar.SECOND, time.get(Calendar.SECOND));
        today.set(Calendar.MILLISECOND, time.get(Calendar.MILLISECOND));
        return today.getTimeInMillis();
    }

    /**
     * Whether now lies within the dates (see DateSelectEntity for the time types): type 0 always;
     * type 1 between start and end; types 2 to 4 between the start and end times of day, type 3
     * also on a marked weekday and type 4 on the marked day of the month.
     */
    public static boolean isDateValid(DateSelectEntity dates) {
        int type = dates.getTimeType();
        if (type == 0) {
            return true;
        }
        long now = type == 1 ? System.currentTimeMillis() : CalendarUtil.getCurrentTimeOfDay();
        if (now < dates.getStartTime() || now > dates.getEndTime()) {
            return false;
        }
        if (type == 3) {
            int day = CalendarUtil.getDayOfWeek();
            StringBuilder week = dates.getWeekDayStr();
            return week != null && week.length() >= day && week.charAt(day - 1) == '1';
        }
        if (type == 4) {
            int day = Integer.parseInt(CalendarUtil.getDayOfMonth());
            StringBuilder month = dates.getMonthDayStr();
            return month != null && month.length() >= day && month.charAt(day - 1) == '1';
        }
        return true;
    }

    public static boolean isInRange(DateSelectEntity dates) {
        return isDateValid(dates);
    }
}
