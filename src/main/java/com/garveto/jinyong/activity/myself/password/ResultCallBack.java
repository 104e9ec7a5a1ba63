/*
 * Single-method callback that hands a boolean grant result back to its caller.
 */
package com.garveto.jinyong.activity.myself.password;

public interface ResultCallBack {
    void onSuccess(boolean isGrant);
}
