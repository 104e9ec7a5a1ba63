/*
 * Static bitmap utilities for writing a bitmap to a file, scaling it to a square and clipping it
 * round, and downloading one into an ImageView off the main thread. They also draw a book cover
 * composite over a background, a disk and a mask, with an optional listened mark.
 */
package com.garveto.jinyong.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.garveto.jinyong.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BitmapHelper {

	/**
	 * Creates missing parent folders first and returns without writing if that fails; errors are
	 * only printed, and the stream is closed in every case.
	 */
	public static void saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat type) {
		BufferedOutputStream bos = null;
		try {
			if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
				System.out.println("创建目录失败：" + file.getParentFile());
				return;
			}
			bos = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(type, 100, bos);
			bos.flush();
			System.out.println("保存文件成功：" + file.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bos != null)
					bos.close();
			} catch (Exception e) {
			}
			System.gc();
		}
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap source,
			int targetIconSize) {
		Bitmap bitmap = zoom(source, targetIconSize);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, targetIconSize, targetIconSize);
		final RectF rectF = new RectF(rect);
		// Integer division happens before widening, so a size of 97 gives radius 48; a radius of
		// half the side turns the square into a circle.
		final float roundPx = targetIconSize / 2;

		Bitmap output = Bitmap.createBitmap(targetIconSize, targetIconSize,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps the source pixels only where the round shape was painted, cutting the
		// corners away.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/** 缩放Bitmap图片 **/
	public static Bitmap zoom(Bitmap bitmap, float targetIconSize) {
		// Each axis is scaled on its own, so a 200x100 bitmap zoomed to 50 is scaled by 0.25 and
		// 0.5 and comes out 50x50.
		Matrix m = new Matrix();
		m.postScale(targetIconSize / bitmap.getWidth(), targetIconSize / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	public static void download(final String url, final ImageView imageView) {
		// The request runs in doInBackground off the main thread; onPostExecute sets the result on
		// the main thread, null after an IO error.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... arg0) {
				try {
					HttpGet request = new HttpGet(url);
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(request);
					return BitmapFactory.decodeStream(response.getEntity().getContent());
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(Bitmap bitmap) {
				super.onPostExecute(bitmap);
				imageView.setImageBitmap(bitmap);
			}
		}.execute();
	}

	public final static int SAVE_FLAGS =
			Canvas.MATRIX_SAVE_FLAG |
			Canvas.CLIP_SAVE_FLAG |
			Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
			Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
			Canvas.CLIP_TO_LAYER_SAVE_FLAG;

	public static Bitmap getCompoundBitmap(Context context, Bitmap cover){
		return getCompoundBitmap(context, cover, false, false);
	}

	public static Bitmap getCompoundBitmap(Context context, Bitmap cover, boolean isOpen, boolean listened){
		Bitmap model = BitmapFactory.decodeResource(context.getResources(), R.drawable.cover_model);
		Bitmap disk = BitmapFactory.decodeResource(context.getResources(), R.drawable.cover_disk);
		Bitmap bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.cover_bg);
		float width = (float) model.getWidth();
		float height = (float) model.getHeight();
		float scaleWidth = (width / (float) cover.getWidth());
		float scaleHeight = (height / (float) cover.getHeight());
		// When open, the canvas is widened by a quarter of the disk width and the disk is drawn
		// that far right, e.g. a 120-pixel disk shifts by 30.
		int offset = 0;
		if(isOpen)
			offset = disk.getWidth()>>2;
		Matrix m = new Matrix();
		m.postScale(scaleWidth, scaleHeight);
		// The cover is stretched to exactly the mask's size so the two line up pixel for pixel.
		Bitmap scaleCover = Bitmap.createBitmap(cover, 0, 0, cover.getWidth(), cover.getHeight(), m, true);
		Bitmap bitmap = Bitmap.createBitmap((int)width + offset, (int)height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();

		canvas.drawBitmap(bg, 0, 0, paint);
		canvas.drawBitmap(disk, offset, 0, paint);
		// With model then cover drawn using SRC_ATOP inside this layer, the cover shows only where
		// the mask is opaque; restore blends the layer onto background and disk.
		canvas.saveLayer(0, 0, width, height, paint, SAVE_FLAGS);
		canvas.drawBitmap(model, 0, 0, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		canvas.drawBitmap(scaleCover, 0, 0, paint);
		canvas.restore();

		// The mark goes on last, above the whole composite, at the top-left corner.
		if(listened){
			Bitmap mark = BitmapFactory.decodeResource(context.getResources(), R.drawable.cover_listened);
			canvas.drawBitmap(mark, 0, 0, null);
		}
		return bitmap;
	}
}
