/*
 * Shows a fixed layout under a titled bar with a back button; no request is made and nothing is
 * loaded.
 */
package com.garveto.jinyong.activity.myself;

import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;

/**
 * The account's coupons: the backend has none to list, so the page says so.
 */
public class DiscountCouponActivity extends BaseActivity {

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_discount_coupon;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.lable_discount_coupon), R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }
}
