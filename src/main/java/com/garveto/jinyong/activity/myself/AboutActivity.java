package com.garveto.jinyong.activity.myself;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.helper.TimeHelper;
import com.garveto.jinyong.utils.AppVersionInfoUtil;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.SpannaleUtil;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {
    @ViewInject(R.id.app_name)
    private TextView app_name;
    @ViewInject(R.id.version_name)
    private TextView version_name;
    @ViewInject(R.id.tv_app_version)
    private TextView tv_app_version;
    @ViewInject(R.id.tv_langrui)
    private TextView tv_langrui;
    @ViewInject(R.id.tv_private)
    private TextView tv_private;
    @ViewInject(R.id.tv_private2)
    private TextView tv_private2;

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);

        if(FlavorUtil.isDM()){
            app_name.setText(R.string.dianming_app_name);
        }

        // The year from TimeHelper fills the format placeholder in the app_langrui string
        // resource.
        String year = TimeHelper.getCurrentYear();
        String langrui = String.format(getString(R.string.app_langrui), year);

        String ver = AppVersionInfoUtil.getAppVersion(this);
        version_name.setText("v" + ver);
        tv_app_version.setText("v" + ver);



        // LinkMovementMethod must be set for the clickable spans from SpannaleUtil to receive
        // taps; without it the text still shows but clicks do nothing.
        tv_private.setMovementMethod(LinkMovementMethod.getInstance());
        tv_private2.setMovementMethod(LinkMovementMethod.getInstance());
        // Each span is rebuilt from the text the layout already holds, so the wording comes from
        // the layout resource.
        tv_private.setText(SpannaleUtil.getClickableSpan1(this,tv_private.getText().toString()));
        tv_private2.setText(SpannaleUtil.getClickableSpan2(this,tv_private2.getText().toString()));
        tv_langrui.setText(langrui);

    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_about), R.color.font_0)
                .showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @OnClick({R.id.about_features, R.id.setting_copyright})
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.about_features:
                if (!FlavorUtil.isDM()) {
                    intent.setClass(this, FeaturesActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.setting_copyright:
                intent.setClass(this, CopyrightActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_about;
    }
}
