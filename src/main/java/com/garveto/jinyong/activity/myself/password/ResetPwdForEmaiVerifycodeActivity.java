/*
 * Checks the typed code and password locally, then sends them with the email from the intent to
 * reset the password. The request goes out only when both checks pass. Success shows a prompt
 * whose button closes the screen, and failure shows the server's message.
 */
package com.garveto.jinyong.activity.myself.password;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.dao.FailureRequest;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.utils.GsonUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Sets a new password with the code sent to the email address (extra "email").
 */
public class ResetPwdForEmaiVerifycodeActivity extends BaseActivity {

    @ViewInject(R.id.et_checkcode)
    private EditText et_checkcode;
    @ViewInject(R.id.et_password)
    private EditText et_password;
    @ViewInject(R.id.btn_confirm)
    private Button btn_confirm;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_reset_pwd_email;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.btn_set_new_password), R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @OnClick(R.id.btn_confirm)
    public void onConfirm(View v) {
        // The code is trimmed but the password is not, so spaces in the password count toward its
        // length.
        String code = et_checkcode.getText().toString().trim();
        String password = et_password.getText().toString();
        if (code.isEmpty()) {
            DialogHelper.showPrompt(this, R.string.dialog_checkcode_space, null);
        } else if (password.length() < 6 || password.length() > 16) {
            DialogHelper.showPrompt(this, R.string.dialog_register_password_length, null);
        } else {
            // The email extra is passed on as given; this screen does not check it.
            HttpHelper.emailResetPwd(getIntent().getStringExtra("email"), code, password, new HttpHelper.Callback() {
                @Override
                public void onSuccess(int statusCode, String result) {
                    DialogHelper.showPrompt(ResetPwdForEmaiVerifycodeActivity.this, R.string.dialog_reset_password_success,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The screen closes only when the user taps the prompt, so the
                                    // success message is seen first.
                                    finish();
                                }
                            });
                }

                @Override
                public void onFailure(int statusCode, String result) {
                    // The error body is read as FailureRequest, and only its message is shown.
                    FailureRequest failure = new GsonUtil().parseJson(result, FailureRequest.class);
                    Toast.makeText(ResetPwdForEmaiVerifycodeActivity.this, failure.getMsg(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
