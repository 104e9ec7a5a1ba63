/*
 * Pulls out the text between "name={" and the next "}" for the status and for the memo. Known
 * status codes map to fixed Chinese messages; any other status falls back to the memo or to a
 * generic failure text.
 */
package com.garveto.jinyong.other;

/**
 * Alipay's answer ("resultStatus={9000};memo={...};result={...}") as a message for the user.
 */
public class Result {

    private final String status;
    private final String memo;

    public Result(String raw) {
        status = field(raw, "resultStatus");
        memo = field(raw, "memo");
    }

    private static String field(String raw, String name) {
        if (raw == null) return "";
        int start = raw.indexOf(name + "={");
        if (start < 0) return "";
        // Skips the name and "={". For "resultStatus" (12 characters) that moves 14 ahead, to the
        // first digit of "9000".
        start += name.length() + 2;
        int end = raw.indexOf("}", start);
        return end < 0 ? "" : raw.substring(start, end);
    }

    public String getResult() {
        switch (status) {
            case "9000":
                return "支付成功";
            case "8000":
                return "支付结果确认中";
            case "6001":
                return "支付已取消";
            default:
                // A missing status also lands here, since field returns "" for keys that are
                // absent.
                return memo.isEmpty() ? "支付失败" : memo;
        }
    }
}
