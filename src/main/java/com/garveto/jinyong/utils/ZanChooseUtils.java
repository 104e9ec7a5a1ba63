/*
 * Sets the liked or unliked icon at the left of a like-count TextView. Both public calls go
 * through setIcon, each with a different drawable.
 */
package com.garveto.jinyong.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.garveto.jinyong.R;

/**
 * The like counter's icon: liked or not, as GoodRequestCallBack2 shows it after a tap.
 */
public class ZanChooseUtils {

    public static void hasZan(Context context, TextView view) {
        setIcon(context, view, R.drawable.ic_favor_ora);
    }

    public static void noZan(Context context, TextView view) {
        setIcon(context, view, R.drawable.ic_favor_gray);
    }

    private static void setIcon(Context context, TextView view, int drawable) {
        Drawable icon = context.getResources().getDrawable(drawable);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to the icon's own minimum size first.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        // The top, right and bottom drawables are cleared, so any set elsewhere are lost.
        view.setCompoundDrawables(icon, null, null, null);
    }
}
