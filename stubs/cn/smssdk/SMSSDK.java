/*
 * Stand-in for SMSSDK (an SMS code service, not rebuilt): it sends no text message. Codes that
 * the app checks under the service "ShareSDK" are issued and checked by the backend.
 */
package cn.smssdk;

public class SMSSDK {

    public static void getVerificationCode(String zone, String phone, Object listener) {
    }

    public static void getVerificationCode(String zone, String phone, String tempCode, Object listener) {
    }
}
