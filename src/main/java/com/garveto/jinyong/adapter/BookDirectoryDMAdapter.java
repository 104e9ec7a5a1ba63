/*
 * Shows a flat list of bundles from one BundleListTo, one item_section row each, and opens a
 * tapped bundle through BookDirectoryAdapter.openBundle. setData swaps the data later and redraws.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garveto.jinyong.R;
import com.garveto.jinyong.to.BundleListTo;
import com.garveto.jinyong.to.BundlesTo;

/**
 * The DM book store: its bundles; a bundle opens its page.
 */
public class BookDirectoryDMAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Not final because setData replaces it; it may be null until then.
     */
    private BundleListTo bundles;

    public BookDirectoryDMAdapter(Context context, BundleListTo bundles) {
        this.context = context;
        this.bundles = bundles;
    }

    public void setData(BundleListTo bundles) {
        this.bundles = bundles;
        // Makes the list re-query getCount and rebind its rows for the new data.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null holder and a null bundle list both count as empty, so the adapter can exist
        // before any data arrives.
        return bundles == null || bundles.getBundles() == null ? 0 : bundles.getBundles().size();
    }

    @Override
    public BundlesTo getItem(int position) {
        // Valid only for positions below getCount, which requires both bundles and its list to be
        // non-null.
        return bundles.getBundles().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = View.inflate(context, R.layout.item_section, null);
        final BundlesTo bundle = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_section)).setText(bundle.getTitle());
        // Set again on each bind because rows are recycled; the captured bundle is the one this
        // row now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookDirectoryAdapter.openBundle(context, bundle);
            }
        });
        return convertView;
    }
}
