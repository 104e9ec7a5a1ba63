/*
 * A FrameLayout holding a ViewPager of pictures, with a caption bar along its bottom. setImages
 * installs an adapter whose pages load their URLs with Glide. It then sets the caption for the
 * first page and starts a timer that advances one page every delayTime, wrapping to the first.
 * Page changes update the caption to "n/total", with the title in front in style 5. The timer
 * stops only when the view leaves the window, or restarts on the next setImages. setDelayTime
 * takes effect after the next turn; style and titles apply from the next caption.
 */
package com.garveto.jinyong.widget.banner;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garveto.jinyong.R;

/**
 * A carousel of pictures that turns by itself every delay; style 5 shows the pictures' titles,
 * and a tap reports the picture's position counted from 1.
 */
public class Banner extends FrameLayout {

    public interface OnBannerClickListener {
        void OnBannerClick(View view, int position);
    }

    /**
     * In this style the caption carries the page's title before the count.
     */
    private static final int STYLE_TITLE = 5;

    private final ViewPager pager;
    private final TextView indicator;
    /**
     * Glide and the pages' ImageViews use this context; setContext can replace the one given at
     * construction.
     */
    private Context context;
    /**
     * Empty until setImages, so the timer and the caption see no pictures rather than null.
     */
    private String[] images = new String[0];
    private String[] titles;
    private int style = 1;
    private int delayTime = 3000;
    private OnBannerClickListener listener;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // With one picture or none there is nowhere to turn.
            if (images.length > 1) {
                // Wraps to the first page after the last; with 4 pictures, page 3 goes to 0.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % images.length);
            }
            // Reposts itself on every run, so the timer keeps going even with fewer than two
            // pictures and only skips the page change.
            postDelayed(this, delayTime);
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        pager = new ViewPager(context);
        indicator = new TextView(context);
        indicator.setTextColor(Color.WHITE);
        indicator.setBackgroundColor(0x66000000);
        // The pager is 160 dp tall whatever the Banner's own layout height.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (160 * getResources().getDisplayMetrics().density)));
        // The caption overlays the bottom edge of the pictures.
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void setBannerStyle(int style) {
        this.style = style;
    }

    public void setIndicatorGravity(int gravity) {
        // Only the value 6 centres the caption; any other value puts it at the right.
        indicator.setGravity(gravity == 6 ? Gravity.CENTER : Gravity.RIGHT);
    }

    public void setBannerTitle(String[] titles) {
        this.titles = titles;
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    public void setImages(String[] images) {
        this.images = images;
        // A new adapter on each call, so the pager rebuilds its pages for the new array.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return Banner.this.images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // Pages are built on demand and removed in destroyItem, so a picture loads again
                // when its page comes back into range.
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The book placeholder shows until the picture arrives or if it fails to load.
                Glide.with(context).load(Banner.this.images[position]).placeholder(R.drawable.book_default).into(image);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured per page, so each page reports the index it was
                        // built for, plus one.
                        if (listener != null) listener.OnBannerClick(v, position + 1);
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The pager doesn't report selection of its initial page, so the caption for page 0 is set
        // here.
        showIndicator(0);
        // Removing the pending turn first keeps repeated setImages calls from running several
        // timers at once.
        removeCallbacks(turn);
        // The first turn comes one full delay after the pictures are set; with the default 3000,
        // page 1 appears after 3 seconds.
        postDelayed(turn, delayTime);
    }

    private void showIndicator(int position) {
        // No pictures means an empty caption, not "1/0".
        if (images.length == 0) {
            indicator.setText("");
            return;
        }
        // Page index 2 of 5 shows "3/5".
        String text = (position + 1) + "/" + images.length;
        // A title is shown only in style 5 and only if one exists for this page; with 3 titles and
        // 5 pictures, pages 4 and 5 show just the count.
        if (style == STYLE_TITLE && titles != null && position < titles.length) {
            text = titles[position] + "  " + text;
        }
        indicator.setText(text);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting timer so it doesn't keep running after the view leaves the
        // window.
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
