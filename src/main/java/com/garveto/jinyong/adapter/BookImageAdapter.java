/*
 * Pages through a book's illustrations in a ViewPager, building a new ImageView for each page and
 * handing the image URL to ImageLoaderUtils for display.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garveto.jinyong.entity.ImageEntity;
import com.garveto.jinyong.utils.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * A book's illustrations, one page each.
 */
public class BookImageAdapter extends PagerAdapter {

    private final Context context;
    /**
     * A null list counts as zero pages.
     */
    private final ArrayList<ImageEntity> images;

    public BookImageAdapter(Context context, ArrayList<ImageEntity> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so a view matches its key
        // only by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are not recycled: each call makes a new ImageView, and destroyItem removes it from
        // the container when the pager drops that page.
        ImageView image = new ImageView(context);
        ImageLoaderUtils.display(context, image, images.get(position).getUrl());
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
