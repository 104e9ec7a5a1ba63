/*
 * Stand-in for the WeChat SDK (a billing service, not rebuilt): there is no WeChat app here, so
 * a payment request is never sent (sendReq answers false) and nothing is paid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                // Answers true for any id and registers nothing, and context and checkSignature
                // are ignored, unlike the WeChat SDK, which registers with the WeChat app.
                return true;
            }

            @Override
            public boolean sendReq(PayReq req) {
                return false;
            }
        };
    }
}
