/*
 * Converts between backend time strings and epoch milliseconds with China-locale SimpleDateFormat
 * in the device's default time zone. A new formatter is built on each call, so no formatter state
 * is shared between threads. Unreadable input parses to 0 instead of throwing, so callers must
 * treat 0 as missing. Date arithmetic and weekday lookups go through Calendar.
 */
package com.garveto.jinyong.helper;

import android.os.Handler;
import android.os.Looper;

import com.garveto.jinyong.callback.GetNetTimeCallBack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Times of the backend: "yyyy-MM-dd HH:mm:ss" (schedules, VIP expiry) and "yyyy-MM-dd" (dates,
 * DM expiry), turned into milliseconds and back.
 */
public class TimeHelper {

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday must stay first.
     */
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /** Milliseconds of a "yyyy-MM-dd HH:mm:ss" time; 0 when it is empty or unreadable. */
    public static long timeToMillis(String time) {
        return parse(TIME, time);
    }

    /** Milliseconds of a "yyyy-MM-dd" date; 0 when it is empty or unreadable. */
    public static long timeToMillis2(String date) {
        return parse(DATE, date);
    }

    private static long parse(String pattern, String time) {
        // Null returns 0 directly; an empty or malformed string throws ParseException, which also
        // yields 0.
        if (time == null) return 0;
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static long getSystemTime() {
        return System.currentTimeMillis();
    }

    /** Hands the current time to the callback on the main thread. */
    public static void getNetTime(final GetNetTimeCallBack callBack) {
        // The callback always runs later on the main thread, even when this is called from it, and
        // receives the clock reading at that moment.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.setTime(getSystemTime());
            }
        });
    }

    /** The date after the given time, "yyyy-MM-dd". */
    public static String getTomorrow(long millis) {
        return dayAfter(millis, 1);
    }

    /** The date two days after the given time, "yyyy-MM-dd". */
    public static String getHoutian(long millis) {
        return dayAfter(millis, 2);
    }

    private static String dayAfter(long millis, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Adding to DAY_OF_MONTH carries into month and year, so the last day of a month gives the
        // first of the next; the format drops the time of day.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(DATE, Locale.CHINA).format(calendar.getTime());
    }

    /** The weekday of a "yyyy-MM-dd" date, as 星期X. */
    public static String getWeek(String date) {
        Calendar calendar = Calendar.getInstance();
        // An unreadable date becomes 0 ms, so the result is the weekday of time 0 in the device's
        // zone rather than an error.
        calendar.setTimeInMillis(timeToMillis2(date));
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one gives indexes 0 to 6.
        return WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static String getCurrentYear() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }
}
