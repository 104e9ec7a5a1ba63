/*
 * Stand-in for Google Play in-app billing's IabHelper (a billing service, not rebuilt): there is
 * no Play Store here, so setup answers "billing unavailable" and every purchase fails unpaid.
 * Only a test may hand a purchase in, through its own call to answerPurchase.
 */
package com.garveto.jinyong.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private static Purchase answer;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the purchase the next purchase flow answers with. */
    public static void answerPurchase(Purchase purchase) {
        answer = purchase;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(IabResult.BILLING_UNAVAILABLE, "Billing service unavailable on device."));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(IabResult.BILLING_UNAVAILABLE, "Billing service unavailable on device."), new Inventory());
    }

    /**
     * Answers synchronously without opening any screen, whereas the Play helper starts Google
     * Play's purchase screen and answers only through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        finish(listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        finish(listener);
    }

    private void finish(OnIabPurchaseFinishedListener listener) {
        Purchase purchase = answer;
        answer = null;
        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(IabResult.BILLING_UNAVAILABLE, "Billing service unavailable on device."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
        }
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, new IabResult(0, "Success"));
    }

    /**
     * Always false here; the Play helper returns true for its own request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
