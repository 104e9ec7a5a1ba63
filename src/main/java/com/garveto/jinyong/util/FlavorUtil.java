/*
 * Reports the build's product flavor by comparing BuildConfig.FLAVOR with "dm" or "mm"; for any
 * other flavor both methods return false.
 */
package com.garveto.jinyong.util;

import com.garveto.jinyong.BuildConfig;

public class FlavorUtil {


    public static boolean isDM() {
        if ("dm".equals(BuildConfig.FLAVOR)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isMM() {
        if ("mm".equals(BuildConfig.FLAVOR)) {
            return true;
        } else {
            return false;
        }
    }
}
