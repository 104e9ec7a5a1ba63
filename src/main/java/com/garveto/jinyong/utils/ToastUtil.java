/*
 * Shows a text briefly as a toast in the given context. Android requires the call to come from a
 * thread with a looper, normally the main one.
 */
package com.garveto.jinyong.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class ToastUtil {

    public static void ToastShow(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
