/*
 * An AQuery bitmap callback that runs each loaded avatar through BitmapHelper before showing it,
 * and leaves a null result to the library's default handling.
 */
package com.garveto.jinyong.callback;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.garveto.jinyong.helper.BitmapHelper;

/**
 * Shows a loaded avatar as a circle.
 */
public class HeaderBitmapAjaxCallback extends BitmapAjaxCallback {

    private final Context context;
    private final int type;

    public HeaderBitmapAjaxCallback(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    @Override
    protected void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus status) {
        // With no bitmap there is nothing to crop, so the default BitmapAjaxCallback handling
        // takes over.
        if (bitmap == null) {
            super.callback(url, imageView, bitmap, status);
            return;
        }
        // The radius passed is the shorter side, for example 100 for a 100x150 bitmap.
        imageView.setImageBitmap(BitmapHelper.getRoundedCornerBitmap(bitmap,
                Math.min(bitmap.getWidth(), bitmap.getHeight())));
    }
}
