/*
 * Static launchers for two screens. goDMProduct opens the product list. goPayActivity opens the
 * payment-method screen with the product id, price and detail text as extras under "productId",
 * "price" and "detail".
 */
package com.garveto.jinyong.util;

import android.content.Context;
import android.content.Intent;

import com.garveto.jinyong.activity.myself.DMProductsActivity;
import com.garveto.jinyong.activity.myself.pay.PayWayActivity;

public class RequestActivity {
    public static void goDMProduct(Context context) {
        Intent intent = new Intent(context, DMProductsActivity.class);
        context.startActivity(intent);
    }

    public static void goPayActivity(Context context, int id, double price, String detail) {
        Intent intent = new Intent(context, PayWayActivity.class);
        intent.putExtra("productId", id);
        // The price is stored as a double extra, so the receiving screen must read it as a double.
        intent.putExtra("price", price);
        intent.putExtra("detail", detail);
        context.startActivity(intent);
    }
}
