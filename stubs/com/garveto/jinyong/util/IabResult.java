/* Stand-in for Google Play in-app billing's IabResult (a billing service, not rebuilt). */
package com.garveto.jinyong.util;

public class IabResult {

    public static final int BILLING_UNAVAILABLE = 3;

    private final int response;
    private final String message;

    /**
     * The message is kept as given; the Play helper appends the response description.
     */
    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
