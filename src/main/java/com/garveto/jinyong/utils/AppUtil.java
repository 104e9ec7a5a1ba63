/*
 * Finds this app's own process among the running processes and reports background unless that
 * process is at foreground importance.
 */
package com.garveto.jinyong.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * The app's process state.
 */
public class AppUtil {

    /** Whether no screen of the app is in the foreground. */
    public static boolean isBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // When no process list is returned, the app counts as being in the background.
        if (processes == null) return true;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The match is on the exact package name, so only the main process counts; other
            // processes of the app are ignored.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // When the app's process isn't found, it also counts as being in the background.
        return true;
    }
}
