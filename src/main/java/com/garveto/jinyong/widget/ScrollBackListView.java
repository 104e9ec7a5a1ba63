/*
 * A ListView that always allows over-scroll and adds two empty, unselectable header rows in its
 * constructor: a zero-height row and an 8 dp spacer. Adapter positions reported by the list
 * therefore count these two first.
 */
package com.garveto.jinyong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that springs back when pulled past its ends. Its first two rows are its own: the
 * stretch area above the list and a spacer, so the data starts at position 2.
 */
public class ScrollBackListView extends ListView {

    public ScrollBackListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Over-scroll is allowed even when the content fits within the list.
        setOverScrollMode(OVER_SCROLL_ALWAYS);
        // null data and isSelectable false make the header ignore taps and be skipped by
        // selection.
        addHeaderView(header(context, 0), null, false);
        addHeaderView(header(context, (int) (8 * getResources().getDisplayMetrics().density)), null, false);
    }

    private static View header(Context context, int height) {
        View view = new View(context);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        return view;
    }
}
