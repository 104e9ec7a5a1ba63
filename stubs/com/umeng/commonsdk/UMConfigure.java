/* Stand-in for UMeng's common SDK (an analytics service, not rebuilt): it only keeps what it is told. */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static boolean initialized;
    public static Boolean policyGranted;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        // Only sets the flag: the key, channel, device type and secret are dropped, where UMeng's
        // init starts its SDK with them.
        initialized = true;
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        policyGranted = granted;
    }
}
