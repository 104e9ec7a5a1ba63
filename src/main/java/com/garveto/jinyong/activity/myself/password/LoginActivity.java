/*
 * Login screen. The title-bar button and the keyboard's done action both run the listener from
 * getLoginListener, which checks the fields, shows a progress dialog and calls HttpHelper.login.
 * On success the account in the response is saved through DBHelper, a broadcast may notify the
 * player, and the screen finishes with RESULT_OK. Register and reset buttons open other screens.
 * onResume and onActivityResult also finish with RESULT_OK when a token already exists or a child
 * screen reports success.
 */
package com.garveto.jinyong.activity.myself.password;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.service.PlayerService;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity{
	
	@ViewInject(R.id.edit_username)
	private TextView edit_username = null;	
	
	@ViewInject(R.id.edit_password)
	private TextView edit_password = null;	
	
	/**
	 * Built once in initialize and shown for each attempt; the failure callback cancels it.
	 */
	private ProgressDialog progressDialog = null;
	
	@Override
	public void setTitleBar() {
		setTitleText(getString(R.string.title_logn), R.color.font_0).showBackButton(1)
		.showTextButton(R.string.titlebar_login, getLoginListener());
		setTitleBarBackground(R.color.bar);
	}
	
	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);

		progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		progressDialog.setTitle(R.string.dialog_loging);

		edit_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					getLoginListener().onClick(v);
				}
				// Returning false leaves the editor action unconsumed, so the keyboard's own
				// handling still runs after the login attempt.
				return false;
			}
		});

	}
	
	public View.OnClickListener getLoginListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = edit_username.getText().toString();
				String password = edit_password.getText().toString();
				// Checks use trimmed text, but the untrimmed password is sent. The password must
				// have at least 6 characters after trimming; for example, "  abc12 " trims to 5
				// and is refused.
				if("".equals(username.trim())){
					DialogHelper.showPrompt(LoginActivity.this, R.string.dialog_username_space, null);
				}else if("".equals(password.trim())){
					DialogHelper.showPrompt(LoginActivity.this, R.string.dialog_password_space, null);
				}else if(password.trim().length() <= 5 ){
					DialogHelper.showPrompt(LoginActivity.this, R.string.dialog_change_password_new_password_length, null);
				}else{
					if(progressDialog != null){
						progressDialog.show();
					}
					HttpHelper.login(username, password, getLoginCallBack());
				}
			}
		};
	}

	@OnClick({R.id.btn_register,R.id.btn_reset_password})
	public void onClick(View view){
		switch(view.getId()){
			case R.id.btn_register:
				startActivity(new Intent(this,RegisterActivity.class));
				break;
			case R.id.btn_reset_password:
				Intent intent = new Intent(this,ForgetPasswordActivity.class);
				// 1 makes ForgetPasswordActivity open on its phone page.
				int value = 1;
				intent.putExtra("way", value);
				startActivity(intent);
				break;
		}
	}

	public HttpHelper.Callback getLoginCallBack() {
		return new HttpHelper.Callback() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					DBHelper.saveAccoun(new JSONObject(content));
					//发送广播，更新
					if(PlayerService.mBookId > 0 && PlayerService.mPlayModle == 1) {
						Intent intent = new Intent();
						intent.setAction("com.garveto.jinyong.LOGIN1");
						sendBroadcast(intent);
					}
					// The intent that launched this screen is sent back as the result data.
					Intent intent = getIntent();
					setResult(Activity.RESULT_OK, intent);
					Toast.makeText(LoginActivity.this, R.string.toast_login_success, Toast.LENGTH_SHORT).show();
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content) {
				try {
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					Log.e("LoginActivity", content + "");
					JSONObject error = new JSONObject(content);
					String msg = error.optString("msg");
					Toast.makeText(LoginActivity.this, getString(R.string.toast_login_failure) + msg, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	public View.OnClickListener getClearListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit_username.setText("");
				edit_password.setText("");;
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A stored token means the user is already logged in, for example after returning from
		// registration, so the screen closes at once with RESULT_OK.
		if(MyApplication.getToken() != null){
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When a child screen reports success, its data is passed on to this screen's caller.
		if (resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_login;
	}
}
