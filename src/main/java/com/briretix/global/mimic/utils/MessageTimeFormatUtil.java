/*
 * Formats a past epoch-millisecond time as a short age relative to now: seconds, minutes, hours or
 * days with a one-letter unit, or a month-day label once the time is 30 days old. The to* helpers
 * truncate by repeated integer division.
 */
package com.briretix.global.mimic.utils;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class MessageTimeFormatUtil {
    public static final String TAG = "MessageTimeFormatUtil";
    /**
     * Unit lengths in milliseconds.
     */
    private static final long ONE_MINUTE = 60000;
    private static final long ONE_HOUR = 3600000;
    private static final long ONE_DAY = 86400000;

    private static final String ONE_MINUTE_AGO = "m";
    private static final String ONE_HOUR_AGO = "h";
    private static final String ONE_DAY_AGO = "d";
    private static final String ONE_SECOND_AGO = "s";

    /**
     * Each count is truncated and raised to at least 1, so a future time, or one under a second
     * old, shows 1s.
     */
    public static String format(long miliTime) {
        long nowTime = new Date().getTime() - miliTime;
        Log.d(TAG, "new Date().getTime() =" + new Date().getTime() + " miliTime = " + miliTime);
        String result = "";

        if (nowTime < ONE_MINUTE) {
            long second = toSeconds(nowTime);
            return (second > 0 ? second : 1) + ONE_SECOND_AGO;
        } else if (nowTime < ONE_MINUTE * 45) {
            long minute = toMinutes(nowTime);
            return (minute > 0 ? minute : 1) + ONE_MINUTE_AGO;
        } else if (nowTime < ONE_DAY) {
            long hour = toHours(nowTime);
            return (hour > 0 ? hour : 1) + ONE_HOUR_AGO;
        } else if (nowTime < ONE_DAY * 30) {
            long day = toDays(nowTime);
            return (day > 0 ? day : 1) + ONE_DAY_AGO;
        } else {
            // At 30 days or more the year is dropped, so the same month and day in different years
            // look alike.
            result = getMonthDay(miliTime);
        }

        return result;
    }

    /**
     * Uses the device's default time zone and pads the day to two digits, e.g. the fifth of March
     * gives Mar-05; not every month name has three letters.
     */
    private static String getMonthDay(long miliTime) {
        StringBuilder sb = new StringBuilder();
        Date d = new Date(miliTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        int month = calendar.get(Calendar.MONTH) + 1;
        String monthStr = null;
        switch (month) {
            case 1:
                monthStr = "Jan";
                break;
            case 2:
                monthStr = "Feb";
                break;
            case 3:
                monthStr = "Mar";
                break;
            case 4:
                monthStr = "Apr";
                break;
            case 5:
                monthStr = "May";
                break;
            case 6:
                monthStr = "June";
                break;
            case 7:
                monthStr = "July";
                break;
            case 8:
                monthStr = "Aug";
                break;
            case 9:
                monthStr = "Sept";
                break;
            case 10:
                monthStr = "Oct";
                break;
            case 11:
                monthStr = "Nov";
                break;
            case 12:
                monthStr = "Dec";
                break;
        }
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String dayStr = null;
        if (day < 10)
            dayStr = "0" + day;
        else
            dayStr = String.valueOf(day);
        sb.append(monthStr).append("-").append(dayStr);
        return sb.toString();
    }

    private static long toSeconds(long date) {
        return date / 1000L;
    }

    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    private static long toHours(long date) {
        return toMinutes(date) / 60L;
    }

    private static long toDays(long date) {
        return toHours(date) / 24L;
    }

    private static long toMonths(long date) {
        return toDays(date) / 30L;
    }

    private static long toYears(long date) {
        return toMonths(date) / 365L;
    }
}
