/* Stand-in for Google Play in-app billing's Purchase (a billing service, not rebuilt). */
package com.garveto.jinyong.util;

public class Purchase {

    private final String originalJson;
    private final String signature;

    public Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
