/*
 * Reads the build flavor from BuildConfig.FLAVOR and tests it against the exact, case-sensitive
 * names "dm" and "mm".
 */
package com.garveto.jinyong.utils;

import com.garveto.jinyong.BuildConfig;

public class FlavorUtil {
    public static boolean isDM(){
        if ("dm".equals(getChannelName())) {
            return true;
        }
        return false;
    }
    public static boolean isMM(){
        if ("mm".equals(getChannelName())) {
            return true;
        }
        return false;
    }
    public static String getChannelName(){
        return BuildConfig.FLAVOR;
    }

}
