/*
 * Starts two screens from the given Context. goPayActivity passes productId as an int, price as a
 * double and detail as a String extra under those exact keys, so the receiving activity must read
 * them with the same keys and types.
 */
package com.garveto.jinyong.utils;

import android.content.Context;
import android.content.Intent;

import com.garveto.jinyong.activity.myself.DMProductsActivity;
import com.garveto.jinyong.activity.myself.pay.PayWayActivity;

public class RequestActivity {
    public static void goDMProduct(Context context) {
        Intent intent = new Intent(context, DMProductsActivity.class);
        context.startActivity(intent);
    }

    //DM支付
    public static void goPayActivity(Context context, int productId, double price, String detail) {
        Intent intent = new Intent(context, PayWayActivity.class);
        intent.putExtra("productId", productId);
        intent.putExtra("price", price);
        intent.putExtra("detail", detail);
        context.startActivity(intent);
    }
}
