/*
 * Immutable EventBus payload: the three values are fixed at construction and only read back
 * through getters. The bitmap is held by reference, so receivers get the sender's own Bitmap
 * object.
 */
package com.garveto.jinyong.eventBusEvent;

import android.graphics.Bitmap;

/**
 * The playing book's title, section and cover, for the notification.
 */
public class BitmapEvent {

    private final String title;
    private final String text;
    private final Bitmap bitmap;

    public BitmapEvent(String title, String text, Bitmap bitmap) {
        this.title = title;
        this.text = text;
        this.bitmap = bitmap;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
