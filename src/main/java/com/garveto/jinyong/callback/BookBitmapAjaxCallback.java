/*
 * Replaces each downloaded cover with a composite that BitmapHelper draws from the cover and the
 * open and listened flags. The composite is cached as a file keyed by url and both flags, so later
 * loads decode it instead of redrawing.
 */
package com.garveto.jinyong.callback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.garveto.jinyong.helper.BitmapHelper;
import com.garveto.jinyong.helper.FileHelper;

import java.io.File;

public class BookBitmapAjaxCallback extends BitmapAjaxCallback {
	public boolean isOpen = false;
	public boolean listened = false;
	private Context context;

	public BookBitmapAjaxCallback(Context context) {
		super();
		this.context = context;
	}

	public BookBitmapAjaxCallback(Context context, boolean isOpen) {
		this(context);
		this.isOpen = isOpen;
	}

	public BookBitmapAjaxCallback(Context context, boolean isOpen,
			boolean listened) {
		this(context, isOpen);
		this.listened = listened;
	}

	@Override
	protected void callback(String url, ImageView imageView, Bitmap bitmap,
			AjaxStatus status) {
		// The parent shows the plain downloaded bitmap first; the lines below then overwrite it
		// with the composite.
		super.callback(url, imageView, bitmap, status);

		File bitmapFile = FileHelper.getBitmapFile(url, isOpen, listened);

		Bitmap b = null;
		if (bitmapFile.exists()){
			b = BitmapFactory.decodeFile(bitmapFile.toString());
		}else {
			b = BitmapHelper.getCompoundBitmap(context, bitmap, isOpen, listened);
			// The composite is written to disk only when a bitmap was actually downloaded.
			if (bitmap != null) {
				BitmapHelper.saveBitmap(b, bitmapFile , Bitmap.CompressFormat.PNG);
			}
		}

		imageView.setImageBitmap(b);
	}
}
