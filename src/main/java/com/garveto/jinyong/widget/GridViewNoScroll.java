/*
 * A GridView measured at its full content height, so that inside a scroll view all rows show and
 * the outer view does the scrolling.
 */
package com.garveto.jinyong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that shows all its rows, to sit inside a scroll view.
 */
public class GridViewNoScroll extends GridView {

    public GridViewNoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST limit this large lets GridView measure every row. The shift keeps the value
        // within the bits a MeasureSpec has for its size.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
