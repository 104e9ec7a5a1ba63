/*
 * Completes phone registration: takes the phone number, zone, verification code and SMS service
 * from the Intent, asks for a password, and sends all five to HttpHelper.phoneRegister. A
 * TextWatcher shows the eye checkbox only while the password box has text, and the checkbox
 * switches the box between masked and plain input. checkRegister trims the password and demands at
 * least six characters before the request goes out. On success the reply is stored as the account
 * through DBHelper and the screen closes; on failure the server's message is shown and the confirm
 * button is re-enabled.
 */
package com.garveto.jinyong.activity.myself;

import android.app.ProgressDialog;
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
import com.garveto.jinyong.activity.myself.password.PhoneLoginActivity;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置登录密码
 */
public class SetPhoneLoginPasswordPActivity extends BaseActivity {
    /**
     * The first four are copied from the Intent in initialize; password is set by checkRegister
     * just before the request.
     */
    private String phoneNumber, code, password;
    private String service, zone;
    @ViewInject(R.id.btn_confirm)
    private Button btn_confirm;
    @ViewInject(R.id.et_password)
    private EditText et_password;
    private TextWatcher password_watcher;

    @ViewInject(R.id.bt_pwd_eye)
    private CheckBox bt_pwd_eye;

    private ProgressDialog dialog;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_phone_setphone_loginpwd;
    }

    @Override
    public void setTitleBar() {
        // The text button opens PhoneLoginActivity without finishing this screen, so back returns
        // here.
        setTitleText(getString(R.string.btn_register), R.color.font_0)
                .showBackButton(1)
                .showTextButton(R.string.btn_login, getGoLoginListener());
        setTitleBarBackground(R.color.bar);
    }

    private View.OnClickListener getGoLoginListener() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetPhoneLoginPasswordPActivity.this, PhoneLoginActivity.class);
                startActivity(intent);
            }
        };

    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        if (getIntent() != null) {
            // The extras are cast to String, so the caller must have put them as strings; a
            // missing extra leaves the field null and it is passed to phoneRegister as null.
            phoneNumber = (String) getIntent().getCharSequenceExtra("phoneNumber");
            service = (String) getIntent().getCharSequenceExtra("service");
            code = (String) getIntent().getCharSequenceExtra("code");
            zone = (String) getIntent().getCharSequenceExtra("zone");
            Log.e("SetPhoneLoginPasswordPActivity", "phoneNumber" + phoneNumber + "---zone--" + zone + "service" + service);
        }
        // The watcher must be built before the next line attaches it.
        initWatcher();
        et_password.addTextChangedListener(password_watcher);
        btn_confirm.setOnClickListener(getRegisterListener());
    }

    private void initWatcher() {
        password_watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the eye's space in the layout, so the row does
                // not shift when the first character is typed or the last one deleted.
                if (s.toString().length() > 0) {
                    bt_pwd_eye.setVisibility(View.VISIBLE);
                } else {
                    bt_pwd_eye.setVisibility(View.INVISIBLE);
                }
            }
        };

    }

    @OnClick({R.id.bt_pwd_eye, R.id.btn_confirm})
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bt_pwd_eye:

                if (bt_pwd_eye.isChecked()) {
                    bt_pwd_eye.setBackgroundResource(R.drawable.ic_invisible);
                    // Adding the two flags equals OR-ing them because they share no bits; the
                    // switch to plain text happens only when the box is exactly a masked text box.
                    if (et_password.getInputType() == (InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                        et_password.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                } else {
                    bt_pwd_eye.setBackgroundResource(R.drawable.ic_show);
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            // Nothing is done here for confirm; registration runs through the listener built in
            // getRegisterListener.
            case R.id.btn_confirm:
                break;
            default:
                break;
        }
    }

    public View.OnClickListener getRegisterListener() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (checkRegister()) {
                    dialog = new ProgressDialog(SetPhoneLoginPasswordPActivity.this, 5);
                    dialog.setTitle(R.string.dialog_title);
                    dialog.setMessage(getString(R.string.dialog_confirming));
                    dialog.show();
                    HttpHelper.phoneRegister(phoneNumber, zone, code, password, service,
                            getPhoneSignupCallBack());
                    // Blocks a second registration while one is in flight. A failure makes the
                    // button clickable again.
                    btn_confirm.setClickable(false);
                }
            }
        };
    }

    private HttpHelper.Callback getPhoneSignupCallBack() {
        return new HttpHelper.Callback() {

            @Override
            public void onSuccess(int statusCode, String result) {
                try {
                    dialog.dismiss();
                    JSONObject data = new JSONObject(result);
                    Log.e("---------", result + "");

                    // The registration reply is saved as the current account before the toast and
                    // finish; any exception in this block only prints a stack trace.
                    DBHelper.saveAccoun(data);

                    Toast.makeText(SetPhoneLoginPasswordPActivity.this,
                            getString(R.string.label_register_success),
                            Toast.LENGTH_SHORT).show();
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String result) {
                String data = null;
                // Re-enabled before any parsing, so even a failure body that is not JSON unlocks
                // the button for another try.
                btn_confirm.setClickable(true);
                try {
                    Log.e("---------", result + "");
                    dialog.dismiss();
                    JSONObject retJson = new JSONObject(result);
                    data = retJson.optString("msg");
                    Toast.makeText(SetPhoneLoginPasswordPActivity.this, getString(R.string.label_register_failure) + data,
                            Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * 检测输入框
     *
     * @return
     */
    public boolean checkRegister() {


        password = et_password.getText().toString().trim();
        // Shows the trimmed password in the box so the user sees what will be sent.
        et_password.setText(password);
        int message = -1;
        if ("".equals(password)) {
            message = R.string.dialog_password_space;
        } else if (password.length() <= 5) {
            message = R.string.dialog_register_password_length;
        }

        if (message != -1) {
            DialogHelper.showPrompt(SetPhoneLoginPasswordPActivity.this, message,
                    null);
        } else {
            return true;
        }
        return false;
    }


}
