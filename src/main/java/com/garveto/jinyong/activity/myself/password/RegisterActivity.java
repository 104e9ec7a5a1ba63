/*
 * Runs an account sign-up form with username, password, repeated password, nickname and email. The
 * title-bar button, or the done action on the email field, runs checkRegister and, if it passes,
 * posts the trimmed values through HttpHelper.emailSignup. Success stores the returned JSON with
 * DBHelper.saveAccoun and closes the screen, while failure toasts the server's msg.
 */
package com.garveto.jinyong.activity.myself.password;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: RegisterActivity
 */
public class RegisterActivity extends BaseActivity {

    @ViewInject(R.id.register_username)
    private EditText register_username;
    @ViewInject(R.id.register_password)
    private EditText register_password;
    @ViewInject(R.id.register_passwords)
    private EditText register_passwords;
    @ViewInject(R.id.register_nick)
    private EditText register_nick;
    @ViewInject(R.id.register_email)
    private EditText register_email;

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_register), R.color.font_0)
                .showBackButton(1)
                .showTextButton(R.string.titlebar_register,
                        getRegisterListener());
        setTitleBarBackground(R.color.bar);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // Returning false lets the keyboard's default done handling continue after the register
        // listener has run.
        register_email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    getRegisterListener().onClick(v);
                }
                return false;
            }
        });
    }

    /**
     * A new listener is built on every call and holds no state, so the title-bar button and the
     * email field's done action behave the same.
     */
    public View.OnClickListener getRegisterListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkRegister()) {
                    String username = register_username.getText().toString()
                            .trim();
                    String password = register_password.getText().toString()
                            .trim();
                    String nick = register_nick.getText().toString().trim();
                    String email = register_email.getText().toString().trim();
                    Log.e("==--==", username + nick + email);
                    HttpHelper.emailSignup(username, nick, email, password,
                            getSignupCallBack());
                }
            }
        };
    }

    private HttpHelper.Callback getSignupCallBack() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                // Any exception, including a body that is not JSON, is only printed, and the
                // screen stays open because finish is skipped.
                try {
                    Log.e("========", "" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    DBHelper.saveAccoun(jsonObject);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String result) {
                try {
                    // optString gives an empty string when the body has no msg, so the toast can
                    // be blank; a body that is not JSON shows no toast at all.
                    JSONObject jsonObjects = new JSONObject(result);
                    Log.e("======", statusCode + result);
                    Toast.makeText(RegisterActivity.this,
                            jsonObjects.optString("msg"), Toast.LENGTH_SHORT)
                            .show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Trims every field and writes the trimmed text back, so the checks see what the user now
     * sees; " 12345 " becomes "12345" and fails the six-character minimum.
     */
    public boolean checkRegister() {
        String username = register_username.getText().toString().trim();
        String password = register_password.getText().toString().trim();
        String passwords = register_passwords.getText().toString().trim();
        String nick = register_nick.getText().toString().trim();
        String email = register_email.getText().toString().trim();
        register_username.setText(username);
        register_password.setText(password);
        register_passwords.setText(passwords);
        register_nick.setText(nick);
        register_email.setText(email);
        // String.matches requires the whole email to match: "a.b@x-y.com" passes as a, .b, @, x,
        // -y and .com, while "a@b" fails because it has no dot part.
        String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        // 昵称为空或邮箱格式不对时都提示此项
        int stringId = R.string.dialog_register_nick_space;
        // The first failing rule in order wins. Only a non-empty nickname with an email that is
        // empty or well formed clears stringId to -1, so the email is optional.
        if ("".equals(username)) {
            stringId = R.string.dialog_register_username_space;
        } else if (username.length() < 6) {
            stringId = R.string.dialog_register_username_length;
        } else if ("".equals(password)) {
            stringId = R.string.dialog_register_password_space;
        } else if (password.length() < 6) {
            stringId = R.string.dialog_register_password_length;
        } else if (!password.equals(passwords)) {
            stringId = R.string.dialog_register_password_equals;
        } else if (!"".equals(nick) && ("".equals(email) || email.matches(regex))) {
            stringId = -1;
        }
        if (stringId != -1) {
            DialogHelper.showPrompt(this, stringId, null);
            return false;
        }
        return true;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_register;
    }
}
