package com.tencent.mtt.base.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates in the device's time zone.
 */
public class DateUtils {

    /** Today as "yyyy-MM-dd". */
    public static String getCurrentDate() {
        return formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** A time as "yyyy-MM-dd HH:mm". */
    public static String format(long millis) {
        return formatDate(millis, "yyyy-MM-dd HH:mm");
    }

    public static Calendar getCalendarForTime(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    /** Midnight at the start of today plus days (negative for the past). */
    public static Calendar getCalendarOffset(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    public static long getTodayStartMillis() {
        return getCalendarOffset(0).getTimeInMillis();
    }
}
