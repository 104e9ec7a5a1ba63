/*
 * Writes error-level messages to Android's log. A null message is logged as the text "null".
 */
package com.garveto.jinyong.utils;

import android.util.Log;

/**
 * The app's log.
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
