/*
 * Shows modal dialogs in two ways. The showDialog variants build an AlertView through its builder
 * with a title, a message and one or two buttons. The showAlertNoCancelDialog and
 * showLinkAlertDialog families instead create a plain AlertDialog, swap in a layout, look up its
 * text views by id and wire both buttons to one shared click listener. Shorter overloads only fill
 * in a default title, button labels or layout and forward to the full version. Each button click
 * dismisses the dialog before running the matching callback, if there is one.
 */
package com.garveto.jinyong.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.RequiresApi;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garveto.jinyong.R;
import com.garveto.jinyong.view.AlertView;

public class AlertDialogUtil {
	/**
	 * 显示 dialog
	 * @param context
	 * @param title
	 * @param msg
	 * @param okListener
	 * @param cancelListener
     */
	public static void showDialog(Context context, String title, String msg, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener){
		new AlertView.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(R.string.confirm,okListener)
				.setNegativeButton(R.string.cancel,cancelListener)
				.create().show();
	}
	/**
	 * Same as showDialog, but the button labels come from the caller instead of the confirm and
	 * cancel string resources.
	 */
	public static void showDialog2(Context context, String posButtonStr, String cancelButtonStr, String title, String msg, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener){
		new AlertView.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(posButtonStr,okListener)
				.setNegativeButton(cancelButtonStr,cancelListener)
				.create().show();
	}
	/**
	 * Single-button variant: the title comes from the dialog_title resource and no negative button
	 * is added, so okListener is the only callback.
	 */
	public static void showDialog3(Context context, String msg,
			DialogInterface.OnClickListener okListener) {
		new AlertView.Builder(context)
				.setTitle(context.getString(R.string.dialog_title))
				.setMessage(msg).setPositiveButton(R.string.confirm, okListener)
				.create().show();
	}
	public static void showDialog4(Context context, String msg,
			DialogInterface.OnClickListener okListener,DialogInterface.OnClickListener cancelListener) {
		new AlertView.Builder(context)
				.setTitle(context.getString(R.string.dialog_title))
				.setMessage(msg).setPositiveButton(R.string.confirm, okListener)
				.setNegativeButton(R.string.cancel,cancelListener)
				.create().show();
	}
	/**
	 * The two button labels are fixed literals rather than string resources; okListener is bound
	 * to the positive one and cancelListener to the negative one.
	 */
	public static void showDialog5(Context context, String title, String msg, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener){
		new AlertView.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton("设置",okListener)
				.setNegativeButton("退出",cancelListener)
				.create().show();
	}
	/**
	 * Uses the view_common_alert layout. In the argument list the cancel label comes before the ok
	 * label, and the cancel callback comes before the ok callback.
	 */
	@RequiresApi (api = android.os.Build.VERSION_CODES.HONEYCOMB)
	public static Dialog showAlertNoCancelDialog(Context context, String title, String tips, String cancleStr, String okStr, DialogInterface.OnClickListener cancleRun, DialogInterface.OnClickListener okRun) {
		return showAlertNoCancelDialog(context, R.layout.view_common_alert, title, tips, cancleStr, okStr, cancleRun, okRun);
	}

	/**
	 * The listeners are passed in swapped order because showAlertNoCancelDialog takes the cancel
	 * callback before the ok callback; the texts come from the dialog_title, cancel and confirm
	 * resources.
	 */
	@RequiresApi (api = android.os.Build.VERSION_CODES.HONEYCOMB)
	public static void showDialogNoCancel(Context context, String msg,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener){
			AlertDialogUtil.showAlertNoCancelDialog(
					context,
					context.getString(R.string.dialog_title), msg,
					context.getString(R.string.cancel),
					context.getString(R.string.confirm), cancelListener,
					okListener);
	}

	/**
	 * Passing null as the cancel label makes showAlertNoCancelDialog hide the cancel button and
	 * its separator, which leaves a single confirm button.
	 */
	@RequiresApi (api = android.os.Build.VERSION_CODES.HONEYCOMB)
	public static void showDialogNoCancel(Context context, String msg,
											DialogInterface.OnClickListener okListener){
			AlertDialogUtil.showAlertNoCancelDialog(
					context,
					context.getString(R.string.dialog_title), msg,null,
					context.getString(R.string.confirm), null,
					okListener);
	}
	/**
	 * The layout must contain tv_ok and tv_cancle, and also view_v when cancleStr is null, because
	 * these are used without null checks; tv_tips and tv_title are optional.
	 */
	@RequiresApi (api = android.os.Build.VERSION_CODES.HONEYCOMB)
	public static Dialog showAlertNoCancelDialog(Context context, int viewId, String title, String tips, String cancleStr, String okStr, DialogInterface.OnClickListener cancleRunfinal, DialogInterface.OnClickListener okRun) {
		final AlertDialog dialog = new AlertDialog.Builder(context,R.style.dialog).create();
		// Outside touches and the back key are both blocked, so the dialog can only close through
		// its buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		Window window = dialog.getWindow();
		// The content is set after show(), and every view lookup below runs against this layout
		// through the dialog's window.
		dialog.setContentView(viewId);
		TextView tv_tips = (TextView) window.findViewById(R.id.tv_tips);
		if (tv_tips != null)
			tv_tips.setText(tips);

		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		if (tv_title != null)
			tv_title.setText(title);
		
		TextView nener = (TextView) window.findViewById(R.id.tv_ok);
		TextView cancler = (TextView) window.findViewById(R.id.tv_cancle);
		View v_v=window.findViewById(R.id.view_v);

		// A null okStr keeps whatever label the layout already defines.
		if (okStr != null)
			nener.setText(okStr);
		
		// A null cancleStr removes the cancel button and the view_v separator with GONE, so
		// neither takes up space.
		if (cancleStr != null)
			cancler.setText(cancleStr);
		else {
			cancler.setVisibility(View.GONE);
			v_v.setVisibility(View.GONE);
		}
		// A tap on tv_ok fires okRun with BUTTON_POSITIVE, and a tap on any other view fires
		// cancleRunfinal with BUTTON_NEGATIVE. In both cases the DialogInterface argument is null,
		// so the callbacks cannot use it.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if (arg0.getId() == R.id.tv_ok) {
					if (okRun != null)
						okRun.onClick(null,DialogInterface.BUTTON_POSITIVE);
				} else {
					if (cancleRunfinal != null)
						cancleRunfinal.onClick(null,DialogInterface.BUTTON_NEGATIVE);
				}
				
			}
		};
		
		nener.setOnClickListener(listener);
		cancler.setOnClickListener(listener);
		return dialog;
	}
	
	@RequiresApi (api = android.os.Build.VERSION_CODES.HONEYCOMB)
	public static Dialog showLinkAlertDialog(Context context, String title, String tips, String okStr, String cancelStr, Runnable okRun, Runnable cancleRun) {
		return showLinkAlertDialog(context, R.layout.view_link_alert, title, tips, okStr, cancelStr, okRun, cancleRun);
	}
	
	@RequiresApi (api = android.os.Build.VERSION_CODES.HONEYCOMB)
	public static Dialog showLinkAlertDialog(Context context, int viewId, String title, String tips, String okStr, String cancelStr, Runnable okRun, Runnable cancleRun) {
		final AlertDialog dialog = new AlertDialog.Builder(context,R.style.dialog).create();
		// Only outside touches are blocked here; setCancelable is not called, so the back key can
		// still close the dialog without running either callback.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		
		dialog.setContentView(viewId);
		TextView tv_tips = (TextView) window.findViewById(R.id.tv_tips);
		if(tv_tips != null) {
			// The tips text is turned into clickable spans, and LinkMovementMethod makes those
			// spans respond to taps.
			tv_tips.setText(SpannaleUtil.getDialogClickableSpan(context, tips));
			tv_tips.setMovementMethod(LinkMovementMethod.getInstance());
		}
		
		TextView nener = (TextView) window.findViewById(R.id.tv_ok);
		TextView cancler = (TextView) window.findViewById(R.id.tv_cancle);

		if (okStr != null)
			nener.setText(okStr);
		
		// cancelStr is written even when it is null, unlike okStr, which is skipped when null.
		if (cancler != null)
			cancler.setText(cancelStr);
		
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		if(tv_title != null)
			tv_title.setText(title);
		
		// Only a tap on tv_cancle runs cancleRun; a tap on any other view just dismisses the
		// dialog.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if (arg0.getId() == R.id.tv_ok) {
					if (okRun != null)
						okRun.run();
				} else if(arg0.getId() == R.id.tv_cancle){
					if (cancleRun != null)
						cancleRun.run();
				}
				
			}
		};
		
		nener.setOnClickListener(listener);
		cancler.setOnClickListener(listener);
		return dialog;
	}
}
