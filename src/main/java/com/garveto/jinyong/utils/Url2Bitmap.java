/*
 * Downloads and decodes an image from a URL in one blocking call, returning null on any failure.
 */
package com.garveto.jinyong.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads a picture from the network; it blocks, so it runs off the main thread.
 */
public class Url2Bitmap {

    public static Bitmap netPicToBmp(String url) {
        // try-with-resources closes the stream whether decoding succeeds or throws.
        try (InputStream in = new URL(url).openStream()) {
            // decodeStream itself returns null for data it can't decode, so callers see null for
            // that case too.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
