/*
 * Stand-in for SMSSDK (an SMS code service, not rebuilt): no text message is sent; the code is
 * issued by the stub backend (POST /smssdk/code on the jinyong.host setting), which checks it
 * when the app signs up, resets or binds with service "ShareSDK".
 */
package cn.smssdk;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class SMSSDK {

    public static void getVerificationCode(String zone, String phone, Object listener) {
        getVerificationCode(zone, phone, null, listener);
    }

    /**
     * tempCode and listener are ignored and failures are only printed, whereas SMSSDK reports each
     * request's result to its registered event handlers.
     */
    public static void getVerificationCode(final String zone, final String phone, String tempCode, Object listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("jinyong.host", "https://api.example") + "/smssdk/code").openConnection();
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(("{\"zone\":\"" + zone + "\",\"phone\":\"" + phone + "\"}").getBytes(StandardCharsets.UTF_8));
                    }
                    c.getResponseCode();
                    c.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
