/*
 * Formats the current moment as "yyyy-MM-dd HH:mm:ss" in the device's default time zone, using a
 * new formatter on each call.
 */
package com.garveto.jinyong.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Timestamps sent to the backend.
 */
public class DateHelper {

    public static String getDateString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
