/*
 * Shows the stored account's avatar, nickname and phone, and sends each tapped row to the screen
 * that edits it. update reads the account from the database and fills the three views. onResume
 * calls it, so changes made on the other screens show on return. After a new avatar, syncAccount
 * refreshes the stored account on a background thread.
 */
package com.garveto.jinyong.activity.myself.data;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.myself.BindingAccountActivity;
import com.garveto.jinyong.activity.myself.BindingPhoneActivity;
import com.garveto.jinyong.activity.myself.ChangeHeaderActivity;
import com.garveto.jinyong.activity.myself.ReplaceNicknameActivity;
import com.garveto.jinyong.activity.myself.password.ChangePasswordActivity;
import com.garveto.jinyong.dao.Account;
import com.garveto.jinyong.utils.ImageLoaderUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * The account's profile: avatar, nickname, phone, password and linked accounts, each opening
 * the screen that changes it.
 */
public class PersonalDataActivity extends BaseActivity {

    @ViewInject(R.id.personal_header)
    private ImageView personal_header;
    @ViewInject(R.id.personal_nickname)
    private TextView personal_nickname;
    @ViewInject(R.id.personal_phone)
    private TextView personal_phone;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_personal_data;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_personal_data), R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null arguments are fine here, since update uses neither of them.
        update(null, null);
    }

    /** A new avatar is the server's now: the stored account takes it, and update shows it. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK from the avatar screen starts a sync; the nickname screen's request code 2 is
        // not handled here.
        if (requestCode == 1 && resultCode == RESULT_OK) MyApplication.syncAccount();
    }

    @Override
    public void update(java.util.Observable observable, Object data) {
        Account account = MyApplication.getAccount();
        // Logged out, the views keep whatever they showed before.
        if (account == null) return;
        ImageLoaderUtils.touIcon(this, personal_header, account.head);
        personal_nickname.setText(account.nickname);
        // no phone reads as null or "null", as BindingPhoneActivity takes it
        personal_phone.setText(account.phone == null || account.phone.isEmpty() || "null".equals(account.phone)
                ? getString(R.string.tv_no_bangding) : account.phone);
    }

    @OnClick({R.id.personal_header, R.id.personal_nickname, R.id.personal_phone, R.id.personal_password, R.id.personal_binding})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_header:
                // Request code 1 is the one onActivityResult checks for the avatar.
                startActivityForResult(new Intent(this, ChangeHeaderActivity.class), 1);
                break;
            case R.id.personal_nickname:
                startActivityForResult(new Intent(this, ReplaceNicknameActivity.class), 2);
                break;
            case R.id.personal_phone:
                startActivity(new Intent(this, BindingPhoneActivity.class));
                break;
            case R.id.personal_password:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            case R.id.personal_binding:
                startActivity(new Intent(this, BindingAccountActivity.class));
                break;
        }
    }
}
