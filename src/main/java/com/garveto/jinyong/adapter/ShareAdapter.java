/*
 * Supplies a fixed six-entry list of share target names as centred text rows built in code.
 * Callers identify a target only by its position, through getItem and getItemId.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The share targets, in the order MoreActivity switches on: Moments, WeChat, QQ, QZone, Weibo,
 * SMS.
 */
public class ShareAdapter extends BaseAdapter {

    /**
     * Order matters: a row's position is its id, so reordering these changes which target a click
     * at a given position selects.
     */
    private static final String[] NAMES = {"朋友圈", "微信", "QQ", "QQ空间", "微博", "短信"};

    private final Context context;

    public ShareAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return NAMES.length;
    }

    @Override
    public String getItem(int position) {
        return NAMES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any recycled TextView is reused; anything else, including null, gets a new TextView
        // built in code, so no layout file is involved.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        // 12dp converted to pixels, for example 36 px on a screen with density 3.0; the cast drops
        // any fraction.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        view.setText(getItem(position));
        return view;
    }
}
