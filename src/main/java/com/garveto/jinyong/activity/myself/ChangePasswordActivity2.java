/*
 * Lets the user change their password. A button click reads the old password, the new one and its
 * repeat, and checks them in a fixed order. Only when every check passes does it send them with
 * HttpHelper.changepassword2. A failed check shows one prompt dialog and stops. The request
 * callback either shows a success toast and closes the screen, or shows the server's msg on
 * failure.
 */
package com.garveto.jinyong.activity.myself;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePasswordActivity2 extends BaseActivity {
    @ViewInject(R.id.change_password_old_password)
    private EditText change_password_old_password;
    @ViewInject(R.id.change_password_new_password)
    private EditText change_password_new_password;
    @ViewInject(R.id.change_password_new_passwords)
    private EditText change_password_new_passwords;
    @ViewInject(R.id.btn_confirm)
    private Button btn_confirm;


    @Override
    public int getContentLayoutId() {
        return R.layout.activity_change_password2;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_change_password), R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    /**
     * Checks run in order and only the first failure is reported: old empty, new empty, new
     * shorter than six characters, repeat empty, then repeat different.
     */
    private View.OnClickListener getSaveListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldPassword = change_password_old_password.getText().toString();
                String newPassword = change_password_new_password.getText().toString();
                String newPasswords = change_password_new_passwords.getText().toString();

                //验证输入框中的信息
                if ("".equals(oldPassword)){
                    DialogHelper.showPrompt(ChangePasswordActivity2.this, R.string.dialog_change_password_old_password_space,null);
                }else if ("".equals(newPassword)){
                    DialogHelper.showPrompt(ChangePasswordActivity2.this, R.string.dialog_change_password_new_password_space,null);
                }else if (newPassword.length() <6){
                    DialogHelper.showPrompt(ChangePasswordActivity2.this, R.string.dialog_change_password_new_password_length,null);
                }else if ("".equals(newPasswords)){
                    DialogHelper.showPrompt(ChangePasswordActivity2.this, R.string.dialog_change_password_new_passwords_space,null);
                }else if (!newPassword.equals(newPasswords)){
                    DialogHelper.showPrompt(ChangePasswordActivity2.this, R.string.dialog_change_password_new_passwords_equals,null);
                }else {
                    HttpHelper.changepassword2(oldPassword,newPassword,getRequestCallBack());
                }


            }
        };
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);

        // Validation and the request start only from the confirm button; nothing is checked while
        // the user types.
        btn_confirm.setOnClickListener(getSaveListener());
    }

    public HttpHelper.Callback getRequestCallBack() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                ToastUtil.ToastShow(ChangePasswordActivity2.this,getString(R.string.toast_replace_pwd_success));
                // Closing the activity after success returns the user to the screen that opened
                // it.
                finish();
            }

            @Override
            public void onFailure(int statusCode, String result) {
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    String msg = jsonObject.optString("msg");
                    // The server's msg is appended to the failure text. A reply that is not JSON
                    // is only printed as a stack trace, and no toast appears.
                    Toast.makeText(ChangePasswordActivity2.this, getString(R.string.toast_replace_failure) + msg, Toast.LENGTH_SHORT).show();
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        };
    }
}
