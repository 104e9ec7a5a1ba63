/*
 * Lists each collection as a group header and its bundles as child rows, both drawn in the same
 * item_section row layout. Counts, items and rows are all read directly from the collections list
 * the caller passes in. Tapping a child row launches BundleActivity through openBundle, which
 * BookDirectoryDMAdapter also uses.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.discovery.BundleActivity;
import com.garveto.jinyong.to.BundlesTo;
import com.garveto.jinyong.to.CollectionsTo;

import java.util.List;

/**
 * The book store: each collection opens to its bundles; a bundle opens its page.
 */
public class BookDirectoryAdapter extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * Held by reference, so every count, item and row reads the caller's current list.
     */
    private final List<CollectionsTo> collections;

    public BookDirectoryAdapter(Context context, List<CollectionsTo> collections) {
        this.context = context;
        this.collections = collections;
    }

    @Override
    public int getGroupCount() {
        return collections.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A collection with a null bundle list counts as having no children, so its header expands
        // to nothing.
        List<BundlesTo> bundles = collections.get(groupPosition).getBundles();
        return bundles == null ? 0 : bundles.size();
    }

    @Override
    public CollectionsTo getGroup(int groupPosition) {
        return collections.get(groupPosition);
    }

    @Override
    public BundlesTo getChild(int groupPosition, int childPosition) {
        // There is no null check here, unlike getChildrenCount, so this relies on being asked only
        // for positions below a non-zero child count.
        return collections.get(groupPosition).getBundles().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are just positions, so child ids repeat across groups: the first bundle of every
        // collection has id 0.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only a null convertView inflates a new item_section
        // row.
        if (convertView == null) convertView = View.inflate(context, R.layout.item_section, null);
        ((TextView) convertView.findViewById(R.id.tv_section)).setText(getGroup(groupPosition).getTitle());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = View.inflate(context, R.layout.item_section, null);
        final BundlesTo bundle = getChild(groupPosition, childPosition);
        TextView title = (TextView) convertView.findViewById(R.id.tv_section);
        // Children share the group layout, so the four leading spaces are what indent a bundle
        // title under its collection.
        title.setText("    " + bundle.getTitle());
        // The listener is set again on every bind because a recycled row still holds the listener
        // for the bundle it showed before. Capturing the final bundle ties the click to the row's
        // current item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBundle(context, bundle);
            }
        });
        return convertView;
    }

    /**
     * Package-private and static so BookDirectoryDMAdapter opens bundles the same way. It passes
     * the bundle's id as the "bundleId" extra and its title as "title".
     */
    static void openBundle(Context context, BundlesTo bundle) {
        Intent intent = new Intent(context, BundleActivity.class);
        intent.putExtra("bundleId", bundle.getId());
        intent.putExtra("title", bundle.getTitle());
        context.startActivity(intent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
