package com.garveto.jinyong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that springs back when pulled past its ends.
 */
public class ScrollBackListView extends ListView {

    public ScrollBackListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }
}
