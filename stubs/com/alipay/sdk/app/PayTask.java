/*
 * Stand-in for Alipay's PayTask (a billing service, not rebuilt): it answers every payment as
 * cancelled by the user. Only a test may set another answer, through its own call to answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.function.Function;

public class PayTask {

    public static final String CANCELLED = "resultStatus={6001};memo={操作已经取消。};result={}";

    private static Function<String, String> answer = order -> CANCELLED;

    /**
     * The activity is ignored; Alipay's PayTask shows its payment screens on it.
     */
    public PayTask(Activity activity) {
    }

    /** For tests only: what the payments of an order answer. */
    public static void answer(Function<String, String> result) {
        answer = result;
    }

    public String pay(String orderInfo) {
        return answer.apply(orderInfo);
    }
}
