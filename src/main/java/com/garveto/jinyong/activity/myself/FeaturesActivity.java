/*
 * Shows a swipeable intro of four images, with a row of radio buttons as the page indicator.
 * onCreate builds one ImageView per image and saves true under DANMU_SHOW through SPUtils.
 * initialize then wires the radio group and the pager so each follows the other. The screen closes
 * from the label shown on the last page, or when the user keeps dragging past the last page. The
 * back key is swallowed.
 */
package com.garveto.jinyong.activity.myself;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.helper.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用介绍
 */
public class FeaturesActivity extends Activity {
    @ViewInject(R.id.features_callback)
    private TextView features_callback;
    @ViewInject(R.id.features_pager)
    private ViewPager features_pager;
    @ViewInject(R.id.features_radio)
    private RadioGroup features_radio;

    /**
     * Set by onPageScrolled from the change in offset pixels, and both cleared when the pager
     * starts settling.
     */
    private boolean left = false;// 向左滑动
    private boolean right = false;// 向右滑动
    /**
     * The pixel offset from the previous onPageScrolled call, compared with the new one to tell
     * the drag direction.
     */
    private int lastValue = -1;//上一个页面离开时的偏移值
    /**
     * True only while the pager reports state 1 (dragging), as set in onPageScrollStateChanged.
     */
    private boolean isScrolling = false;//是否处于拖动过程
    private List<View> views;//装载欢迎页面视图
    private int[] images = {R.drawable.welcome1, R.drawable.welcome2,
            R.drawable.welcome3, R.drawable.welcome4}; //欢迎页面图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_features);
        ViewUtils.inject(this);
        //构建视图
        views = new ArrayList<>();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < images.length; i++) {
            ImageView view = new ImageView(this);
            view.setLayoutParams(params);
            view.setImageResource(images[i]);
            views.add(view);
        }
        //开启弹幕显示
        SPUtils.getInstance(this).save("DANMU_SHOW",true);
        initialize();
    }

    private void initialize() {
        //设置标题
        int title = getIntent().getIntExtra("title", R.string.label_callback);
        features_callback.setText(title);

        features_callback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeaturesActivity.this.finish();
                FeaturesActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        //配置页面指示单选按钮
        int padding = (int) getResources().getDimension(R.dimen.features_pager_padding);
        // Each button's id is its page index, 0 to 3, so radio ids and pager positions can be
        // passed to each other directly in the two listeners below.
        for (int i = 0; i < images.length; i++) {
            RadioButton rb = new RadioButton(getApplicationContext());
            rb.setId(i);
            rb.setPadding(padding, 0, padding, 0);
            rb.setButtonDrawable(R.drawable.features_page);
            features_radio.addView(rb);
        }

        features_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                features_pager.setCurrentItem(checkedId);
            }
        });

        features_pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                features_radio.check(position);

                // The close label is visible only on the last page, index images.length - 1, which
                // is 3 with four images.
                if(position == images.length -  1){
                    features_callback.setVisibility(View.VISIBLE);
                }else{
                    features_callback.setVisibility(View.GONE);
                }
            }

            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                //修正获取滑动的动作正确性
                if(isScrolling){
                    // While dragging, a falling offset counts as a right swipe and a rising one as
                    // a left swipe; equal values clear both flags.
                    if(lastValue > positionOffsetPixels){
                        //向右滑动
                        right = true;
                        left = false;
                    }else if(lastValue < positionOffsetPixels){
                        right = false;
                        left = true;
                    }else if(lastValue == positionOffsetPixels){
                        left = right = false;
                    }
                }
                lastValue = positionOffsetPixels;
                // On the last page there is no next page, so dragging onward keeps position at 3
                // and positionOffsetPixels at 0. That combination during a drag finishes the
                // screen with a fade.
                if (isScrolling && positionOffsetPixels == 0
                        && position == images.length -  1) {//是拖动状态且是偏移距离为0、每滑完一段距离的时候距离都不会完全为0所以可以看成结束了滚动
                    FeaturesActivity.this.finish();
                    FeaturesActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }

            @Override public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // State 1 is dragging and 2 is settling, per ViewPager's scroll state constants;
                // any other state ends the drag.
                if(state == 1){
                    isScrolling = true;
                }else{
                    isScrolling = false;
                }

                if(state == 2){
                    left = right = false;
                }
            }

        });

        features_pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() {
                return images.length;
            }

            // The views are built once in onCreate and reused. destroyItem removes them from the
            // container, so instantiateItem can add the same view again later.
            @Override public Object instantiateItem(ViewGroup container, int position) {
                ((ViewPager) container).addView(views.get(position), 0);
                return views.get(position);
            }

            @Override public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override public boolean isViewFromObject(View view, Object object) {
                return (view == object);
            }

        });
        //设置默认索引
        features_radio.check(0);
    }

    /**
     * Back key presses are consumed and ignored; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
