/*
 * A vertical block built in code: a title from a string resource above a detail text, with 12 dp
 * padding. The title is fixed at construction; the detail is set later through setDetail.
 */
package com.garveto.jinyong.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garveto.jinyong.R;

/**
 * A titled block of text, such as a book's description above its sections.
 */
public class DescriptorView extends LinearLayout {

    private final TextView detail;

    /**
     * title is a string resource id; TextView.setText with an int looks the string up.
     */
    public DescriptorView(Context context, int title) {
        super(context);
        setOrientation(VERTICAL);
        // 12 dp in pixels, truncated. At density 1.5 that is 18, and the detail's top padding is
        // half of it, 9.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(getResources().getColor(R.color.font_0));
        titleView.setPadding(padding, padding, padding, 0);
        detail = new TextView(context);
        detail.setTextColor(getResources().getColor(R.color.font_1));
        detail.setPadding(padding, padding / 2, padding, padding);
        addView(titleView);
        addView(detail);
    }

    public void setDetail(String text) {
        detail.setText(text);
    }
}
