/*
 * Thin wrappers that show a confirmation or a prompt dialog. Resource-id overloads resolve the
 * string and delegate, and every path except the String prompt goes through AlertDialogUtil.
 */
package com.garveto.jinyong.helper;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.garveto.jinyong.R;
import com.garveto.jinyong.utils.AlertDialogUtil;

public class DialogHelper {

    public static  void showAsk(Context context, int stringId , DialogInterface.OnClickListener
            listener) {
        showAsk(context, context.getString(stringId), listener);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static  void showAsk(Context context, String message, DialogInterface.OnClickListener
            listener) {
        AlertDialogUtil.showDialog4(context, message, listener, null);
    }

    public static void showPrompt(Context context, int stringId, DialogInterface.OnClickListener
            listener) {
        AlertDialogUtil.showDialog3(context, context.getString(stringId), listener);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static  void showPrompt(Context context, String message, DialogInterface.OnClickListener
            listener) {
        // The two-argument Builder with a theme needs API 11, which the annotation declares. This
        // prompt has only a positive button, so the listener is the one way to react.
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(R.string.dialog_title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_positive, listener);
        builder.create().show();

    }
    
}
