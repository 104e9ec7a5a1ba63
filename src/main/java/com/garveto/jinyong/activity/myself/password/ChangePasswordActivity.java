/*
 * Screen that lets a signed-in user change their password. The confirm button's listener reads the
 * old password, the new password and its repeat, checks them in a fixed order, and only then calls
 * HttpHelper.changepassword2 with the callback from getRequestCallBack. On success it shows a
 * toast and closes the screen. On failure it shows the server's message and leaves the screen open
 * for another try.
 */
package com.garveto.jinyong.activity.myself.password;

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

public class ChangePasswordActivity extends BaseActivity {

	@ViewInject(R.id.change_password_old_password)	
	private EditText change_password_old_password = null;
	
	@ViewInject(R.id.change_password_new_password)	
	private EditText change_password_new_password = null;
	
	/**
	 * Repeat field; its text must equal the new password exactly before any request is sent.
	 */
	@ViewInject(R.id.change_password_new_passwords)	
	private EditText change_password_new_passwords = null;
	
	@ViewInject(R.id.btn_confirm)
	private Button btn_confirm = null;
	
	@Override
	public void setTitleBar() {
		setTitleText(getString(R.string.title_change_password), R.color.font_0).showBackButton(1);
		setTitleBarBackground(R.color.bar);
	}
	
	
	private View.OnClickListener getSaveListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String old_password = change_password_old_password.getText().toString();
				
				
				String new_password = change_password_new_password.getText().toString();
				
				String new_passwords = change_password_new_passwords.getText().toString();
				
				// The first failing check shows its prompt and stops, in this order: new empty,
				// old empty, new shorter than 6, repeat empty, mismatch. For example, a
				// 5-character new password gets the length prompt even while the repeat field is
				// still empty. Text is not trimmed, so spaces count toward the length.
				if("".equals(new_password)){
					DialogHelper.showPrompt(ChangePasswordActivity.this, R.string.dialog_change_password_new_password_space, null);
				}else if("".equals(old_password)){
					DialogHelper.showPrompt(ChangePasswordActivity.this, R.string.dialog_change_password_old_password_space, null);
				}else if(new_password.length() < 6 ){
					DialogHelper.showPrompt(ChangePasswordActivity.this, R.string.dialog_change_password_new_password_length, null);
				}else if("".equals(new_passwords)){
					DialogHelper.showPrompt(ChangePasswordActivity.this, R.string.dialog_change_password_new_passwords_space, null);
				}else if(!new_password.equals(new_passwords)){
					DialogHelper.showPrompt(ChangePasswordActivity.this, R.string.dialog_change_password_new_passwords_equals, null);
				}else{
					HttpHelper.changepassword2(old_password, new_password, getRequestCallBack());
				}			
			}
		};
	}
	
	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		btn_confirm.setOnClickListener(getSaveListener());
	}

	public HttpHelper.Callback getRequestCallBack(){
		return new HttpHelper.Callback() {
			@Override
			public void onSuccess(int statusCode, String content) {
				ToastUtil.ToastShow(ChangePasswordActivity.this, getString(R.string.toast_replace_pwd_success));
				// Closing the activity returns the user to the previous screen once the server
				// accepts the change.
				finish();
			}

			@Override
			public void onFailure(int statusCode, String content) {
				try {
					// The error body is parsed as JSON. optString gives an empty string when there
					// is no "msg" key, so the toast then shows only the fixed failure text. A body
					// that is not JSON throws JSONException, and no toast appears.
					JSONObject error = new JSONObject(content);
					String msg = error.optString("msg");
					Toast.makeText(ChangePasswordActivity.this, getString(R.string.toast_replace_failure) + msg, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		};
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_change_password2;
	}
}
