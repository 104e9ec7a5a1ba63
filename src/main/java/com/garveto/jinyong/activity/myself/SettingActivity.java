/*
 * Settings screen that shows the current language and the Wi-Fi switch, opens the language, about,
 * feedback and app referral screens, and logs the user out. onResume refreshes the labels and the
 * logout button, so the language label reflects a saved choice on return. Logout asks for
 * confirmation, then calls HttpHelper.logout and clears the History table. The success callback
 * clears the stored account, drops the DM flavor's subscription status, sends a broadcast when a
 * book is playing in mode 1 and closes the screen.
 */
package com.garveto.jinyong.activity.myself;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.view.Constant;

public class SettingActivity extends BaseActivity {

    @ViewInject(R.id.btn_logout)
    private Button btn_logout;
    @ViewInject(R.id.fl_setting)
    private FrameLayout fl_setting;
    @ViewInject(R.id.setting_language_content)
    private TextView setting_language_content;
    @ViewInject(R.id.setting_wifi_switch)
    private CheckBox setting_wifi_switch;

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_setting), R.color.font_0)
                .showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any language other than "zhs" is labelled as traditional.
        setting_language_content
                .setText("zhs".equals(MyApplication.getLanguage()) ? R.string.label_language_simplified
                        : R.string.label_language_traditional);
        // The switch is the inverse of isOnlinePlay: checked means online play is off.
        setting_wifi_switch.setChecked(!MyApplication.isOnlinePlay);
        // Reassigned on every resume; the new listener replaces the previous one.
        btn_logout.setOnClickListener(getExitListener());
        refreshText();
    }

    /**
     * Shows the logout button only while an account is stored, then rewrites each row label from
     * its string resource every time the screen resumes. DM builds also hide fl_setting.
     */
    private void refreshText() {

        if (MyApplication.getAccount() != null) {
            btn_logout.setVisibility(View.VISIBLE);
        } else {
            btn_logout.setVisibility(View.GONE);
        }

        AQuery $$ = new AQuery(this);
        $$.id(R.id.setting_wifi).text(R.string.label_wifi);
        $$.id(R.id.setting_language).text(R.string.label_language);
        $$.id(R.id.tv_app_referral).text(R.string.app_referral);
        $$.id(R.id.tv_feedback).text(R.string.label_feedback);
        $$.id(R.id.setting_about).text(R.string.label_about);
        $$.id(R.id.btn_logout).text(R.string.btn_logout);
        setTitleText(R.string.title_setting);
        if (FlavorUtil.isDM()) {
            fl_setting.setVisibility(View.GONE);
        }
    }

    /**
     * The language screen is started for a result with request code 0 and returns early; the other
     * three rows fall through to a plain startActivity.
     */
    @OnClick({R.id.setting_language, R.id.setting_about, R.id.tv_app_referral, R.id.tv_feedback})
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.setting_language:
                intent.setClass(SettingActivity.this,
                        SelectLanguageActivity.class);
                startActivityForResult(intent, 0);
                return;
            case R.id.setting_about:
                intent.setClass(SettingActivity.this, AboutActivity.class);
                break;
            case R.id.tv_feedback:
                intent.setClass(SettingActivity.this, FeedbackActivity.class);
                break;
            case R.id.tv_app_referral:
                intent.setClass(SettingActivity.this,
                        ReferalAppActivity.class);
                break;
        }
        startActivity(intent);
    }

    @OnCompoundButtonCheckedChange({ R.id.setting_wifi_switch })
    public void onWifiSwitchChanged(CompoundButton buttonView,
                                    boolean isChecked) {
        System.out.println("isChecked = " + isChecked);
        Log.e("setting_wifi_switch", "" + isChecked);
        // Inverted again: checking the switch calls setOnlinePlay(false), so isChecked true turns
        // online play off.
        application.setOnlinePlay(!isChecked);

    }

    public View.OnClickListener getExitListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the positive button acts; any other choice closes the dialog without
                // logging out.
                DialogHelper.showAsk(SettingActivity.this, R.string.dialog_logout, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            HttpHelper.logout(getExitCalback());
                            // The History table is cleared right after the request is started,
                            // whether or not the logout later succeeds.
                            DBHelper.clearTable("History");
                        }
                    }
                });

            }
        };
    }

    private HttpHelper.Callback getExitCalback() {
        return new HttpHelper.Callback() {

            @Override
            public void onSuccess(int statusCode, String content) {
                // Local account data is cleared only once the server reports success.
                DBHelper.clearAccount();
                if (FlavorUtil.isDM()) {
                    // Only the DM flavor keeps a subscription status; it is removed with a
                    // synchronous commit before the screen closes.
                    SharedPreferences.Editor edit = getSharedPreferences(Constant.DM_SUBSCRIPTION_STATUS,
                            Context.MODE_PRIVATE).edit();
                    edit.remove(Constant.SUBSCRIPTION_STATUS);
                    edit.commit();
                }
                // 退出登录时如有书籍处于播放模式1，发送广播通知
                if (PlayerService.mBookId > 0
                        && PlayerService.mPlayModle == 1) {
                    Intent intent = new Intent();
                    intent.setAction("com.garveto.jinyong.LOGIN1");
                    sendBroadcast(intent);
                }
                finish();
            }

            // A failed logout leaves the account and the screen as they were, though History has
            // already been cleared.
            @Override
            public void onFailure(int statusCode, String content) {

            }
        };
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_setting2;
    }
}
