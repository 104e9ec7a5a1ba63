/*
 * Loads an image from a URL into an ImageView through Glide with a cross-fade. Each method throws
 * IllegalArgumentException for a null view before any loading starts. The variants differ only in
 * their placeholder and error drawables, and touIcon also applies a GlideRoundTransform built with
 * 50.
 */
package com.garveto.jinyong.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garveto.jinyong.R;

public class ImageLoaderUtils {
	public static void display(Context context, ImageView imageView, String url, int loadingResId, int loadFailResId) {
		if(imageView == null) {
			throw new IllegalArgumentException("argument error");
		}
		Glide.with(context).load(url).placeholder(loadingResId).error(loadFailResId).crossFade().into(imageView);
	}
	public static void display(Context context, ImageView imageView, String url) {
		if(imageView == null) {
			throw new IllegalArgumentException("argument error");
		}
		Glide.with(context).load(url).error(R.drawable.icon).crossFade().into(imageView);
	}
	public static void touIcon(Context context, ImageView imageView, String url){
		if(imageView == null) {
			throw new IllegalArgumentException("argument error");
		}
		Glide.with(context).load(url).error(R.drawable.tou_small).transform(new GlideRoundTransform(context,50)).crossFade().into(imageView);
	}
}
