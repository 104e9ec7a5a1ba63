/*
 * Tells whether the app is missing any permission from a list. PermissionsActivity uses it to skip
 * the system dialog when nothing is missing.
 */
package com.garveto.jinyong.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Checks the runtime permissions the app holds.
 */
public class PermissionsChecker {

    private final Context context;

    public PermissionsChecker(Context context) {
        // Keeping the application context, not the caller's, lets a checker outlive the screen
        // that made it without holding on to that screen.
        this.context = context.getApplicationContext();
    }

    /** Whether any of the permissions is missing. */
    public boolean lacksPermissions(String... permissions) {
        // Stops at the first denied permission. An empty list lacks nothing and gives false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }
}
