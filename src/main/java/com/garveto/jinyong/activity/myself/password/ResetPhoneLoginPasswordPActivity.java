/*
 * Lets the user set a new login password for a phone account. The number, code, zone and service
 * arrive as intent extras. The confirm button validates the password, locks itself, shows a
 * progress dialog and sends everything through HttpHelper.resetPhoneLoginPwd. Success dismisses
 * the dialog and, after a prompt, returns to the phone login screen, while failure unlocks the
 * button and toasts the server's message; a checkbox that shows or hides the password is visible
 * only while the field has text.
 */
package com.garveto.jinyong.activity.myself.password;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ResetPhoneLoginPasswordPActivity
 */
public class ResetPhoneLoginPasswordPActivity extends BaseActivity {

    @ViewInject(R.id.et_password)
    private EditText et_password;
    @ViewInject(R.id.btn_confirm)
    private Button btn_confirm;
    private String password;
    private String phoneNumber;
    private String code;
    private String zone;
    private ProgressDialog dialog = null;
    @ViewInject(R.id.bt_pwd_eye)
    private CheckBox bt_pwd_eye;
    private TextWatcher password_watcher;
    String service;


    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.btn_set_new_password), R.color.font_0)
                .showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // The extras are read with getCharSequenceExtra and cast to String, which works when the
        // sender put them as Strings; a missing extra leaves its field null, and that null is
        // passed on to the reset request.
        if (getIntent() != null) {
            phoneNumber = (String) getIntent().getCharSequenceExtra("phoneNumber");
            code = (String) getIntent().getCharSequenceExtra("code");
            zone = (String) getIntent().getCharSequenceExtra("zone");
            service = (String) getIntent().getCharSequenceExtra("service");
            Log.e("ResetPhoneLoginPasswordPActivity", "zone" + zone + service);
        }
        initWatcher();
        et_password.addTextChangedListener(password_watcher);
        btn_confirm.setOnClickListener(getRegisterListener());

    }

    private void initWatcher() {
        password_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The eye toggle appears only while there is text, so clearing the field after
                // confirm also hides it.
                if (s.toString().length() > 0) {
                    bt_pwd_eye.setVisibility(View.VISIBLE);
                } else {
                    bt_pwd_eye.setVisibility(View.INVISIBLE);
                }
            }
        };

    }

    @OnClick({R.id.bt_pwd_eye, R.id.btn_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_pwd_eye:
                // Checked means show the password: the field becomes plain text only if it
                // currently has exactly the password input type, while unchecked always restores
                // TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD.
                if (bt_pwd_eye.isChecked()) {
                    bt_pwd_eye.setBackgroundResource(R.drawable.ic_invisible);
                    if (et_password.getInputType() == (InputType
                            .TYPE_TEXT_VARIATION_PASSWORD |
                            InputType.TYPE_CLASS_TEXT)) {
                        et_password.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                } else {
                    bt_pwd_eye.setBackgroundResource(R.drawable.ic_show);
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            case R.id.btn_confirm:
                break;
        }
    }

    public View.OnClickListener getRegisterListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkRegister()) {
                    // Made unclickable so a second tap cannot send another reset while this one is
                    // pending; a failure makes it clickable again.
                    btn_confirm.setClickable(false);
                    // checkRegister has already copied the password into the password field, so
                    // clearing the view does not change what is sent.
                    et_password.setText("");
                    dialog = new ProgressDialog(
                            ResetPhoneLoginPasswordPActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    dialog.setTitle(R.string.dialog_title);
                    dialog.setMessage(getString(R.string.dialog_confirming));
                    dialog.show();
                    HttpHelper.resetPhoneLoginPwd(phoneNumber,
                            zone, code, password, service, getPhoneResetCallBack());

                }
            }
        };
    }

    private HttpHelper.Callback getPhoneResetCallBack() {
        Log.e("TAG", "===== 打印");
        // Both branches dismiss the progress dialog that getRegisterListener creates before it
        // sends the request.
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String json) {
                System.out.println("statusCode = " + statusCode);
                System.out.println("result = " + json);
                dialog.dismiss();
                // Confirm is not re-enabled on success, so the same reset cannot be sent again
                // from this screen.
                DialogHelper.showPrompt(ResetPhoneLoginPasswordPActivity.this,
                        R.string.dialog_reset_password_success, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getApplicationContext(), PhoneLoginActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP brings an existing PhoneLoginActivity
                                // forward and removes the screens above it in its task; this
                                // screen is also finished.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        });

            }

            @Override
            public void onFailure(int statusCode, String json) {
                btn_confirm.setClickable(true);
                try {
                    Log.e("---------", statusCode + json);
                    // dismiss runs before parsing, so a body that is not JSON still closes the
                    // progress dialog but shows no toast.
                    dialog.dismiss();
                    JSONObject jsonObjects = new JSONObject(json);
                    String msg = jsonObjects.optString("msg");
                    Toast.makeText(ResetPhoneLoginPasswordPActivity.this, "找回失败，" + msg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Only emptiness after trimming is checked: a password made only of spaces becomes "" and
     * triggers dialog_password_space, while any non-empty length passes.
     */
    public boolean checkRegister() {
        password = et_password.getText().toString().trim();
        // 回填去除首尾空格后的密码
        et_password.setText(password);

        int stringId = -1;
        if ("".equals(password)) {
            stringId = R.string.dialog_password_space;
        }
        if (stringId != -1) {
            DialogHelper.showPrompt(this, stringId, null);
            return false;
        }
        return true;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_phone_reset_phone_loginpwd;
    }

}
