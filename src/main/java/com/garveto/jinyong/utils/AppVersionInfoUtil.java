/*
 * Asks the package manager for this package's version name. If the package isn't found, it returns
 * an empty string instead of throwing.
 */
package com.garveto.jinyong.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's version name.
 */
public class AppVersionInfoUtil {

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
