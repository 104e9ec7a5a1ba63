/*
 * Wraps AlertView.Builder in static shortcuts that build a dialog and show it at once. They differ
 * only in where the title and button texts come from and in whether a negative button is added.
 * Each listener goes straight to the builder.
 */
package com.garveto.jinyong.util;

import android.content.Context;
import android.content.DialogInterface;

import com.garveto.jinyong.R;
import com.garveto.jinyong.view.AlertView;

public class AlertDialogUtil {
    /**
     * The caller gives the title and message; the buttons use the confirm and cancel string
     * resources.
     */
    public static void showDialog(Context context, String title, String message, DialogInterface.OnClickListener onSureClickListener, DialogInterface.OnClickListener onCancelClickListener) {
        new AlertView.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, onSureClickListener)
                .setNegativeButton(R.string.cancel, onCancelClickListener)
                .create().show();
    }

    /**
     * Same as showDialog, except that the caller also gives both button texts.
     */
    public static void showDialog2(Context context, String sure, String cancel, String title, String message, DialogInterface.OnClickListener onSureClickListener, DialogInterface.OnClickListener onCancelClickListener) {
        new AlertView.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(sure, onSureClickListener)
                .setNegativeButton(cancel, onCancelClickListener)
                .create().show();
    }

    /**
     * Confirm-only dialog: the title comes from the dialog_title resource and no negative button
     * is added.
     */
    public static void showDialog3(Context context, String message, DialogInterface.OnClickListener onSureClickListener) {
        new AlertView.Builder(context)
                .setTitle(context.getString(R.string.dialog_title))
                .setMessage(message)
                .setPositiveButton(R.string.confirm, onSureClickListener)
                .create().show();
    }

    /**
     * Uses the dialog_title resource as the title and adds both a confirm and a cancel button.
     */
    public static void showDialog4(Context context, String message, DialogInterface.OnClickListener onSureClickListener, DialogInterface.OnClickListener cancelClickListener) {
        new AlertView.Builder(context)
                .setTitle(context.getString(R.string.dialog_title))
                .setMessage(message)
                .setPositiveButton(R.string.confirm, onSureClickListener)
                .setNegativeButton(R.string.cancel, cancelClickListener)
                .create().show();
    }

    /**
     * The button texts are fixed literals, not string resources, so they do not change with the
     * locale.
     */
    public static void showDialog5(Context context, String title, String message, DialogInterface.OnClickListener onSureClickListener, DialogInterface.OnClickListener onCancelClickListener) {
        new AlertView.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("设置", onSureClickListener)
                .setNegativeButton("退出", onCancelClickListener)
                .create().show();
    }

}
