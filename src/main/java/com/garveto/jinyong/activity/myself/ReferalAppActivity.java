/*
 * Shows the recommended-apps layout under a titled bar with a back button, and loads nothing.
 */
package com.garveto.jinyong.activity.myself;

import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;

/**
 * Recommended apps: a page of its own, with no list from the backend.
 */
public class ReferalAppActivity extends BaseActivity {

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_referal_app;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.app_referral), R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }
}
