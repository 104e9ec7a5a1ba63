/* Stand-in for MobSDK (sign-in/share/SMS services, not rebuilt): it only keeps the privacy answer. */
package com.mob;

public class MobSDK {

    public static Boolean policyGranted;

    public static void submitPolicyGrantResult(boolean granted) {
        policyGranted = granted;
    }
}
