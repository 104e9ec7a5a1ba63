/*
 * Collects a username and password, checks them locally, and sends them through HttpHelper.login;
 * the callback from getLoginCallBack stores the account through DBHelper and finishes with
 * RESULT_OK, or shows the server's "msg" on failure. The same login listener runs from the title
 * bar text button and from the keyboard's done action on the password field. onResume and
 * onActivityResult also finish with RESULT_OK, when a token already exists or when a RESULT_OK
 * result arrives, so the caller gets the same result whichever way login completes.
 */
package com.garveto.jinyong.activity.myself;

import android.app.AlertDialog;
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
import com.garveto.jinyong.activity.myself.password.RegisterActivity;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.service.PlayerService;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	@ViewInject(R.id.edit_username)
	private TextView edit_username = null;
	@ViewInject(R.id.edit_password)
	private TextView edit_password = null;
	private ProgressDialog progressDialog;

	@Override
	public void setTitleBar() {
		this.setTitleText(getString(R.string.title_logn),
				R.color.font_0).showBackButton(1)
				.showTextButton(R.string.titlebar_login, getLoginListener());
		this.setTitleBarBackground(R.color.bar);	
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		// Created once and shared by the handlers: the login listener shows it before the request
		// and onFailure cancels it, while the success path finishes the activity without
		// cancelling it.
		progressDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		progressDialog.setTitle(R.string.dialog_loging);
		edit_password.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_DONE){
					// getLoginListener builds a fresh listener on each call; v here is the
					// password field, which the listener does not read.
					getLoginListener().onClick(v);
				}
				// Returning false lets the default editor handling go on after the login attempt.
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
				// Checks run in order: empty username, then empty password, then length. For
				// example, a password of "  abc12 " trims to "abc12", whose length of 5 is
				// rejected, while six characters pass. The untrimmed strings are what get sent.
				if ("".equals(username.trim())) {
					DialogHelper.showPrompt(LoginActivity.this, R.string.dialog_username_space, null);
				} else if ("".equals(password.trim())) {
					DialogHelper.showPrompt(LoginActivity.this, R.string.dialog_password_space, null);
				} else if (password.trim().length() <= 5) {
					DialogHelper.showPrompt(LoginActivity.this, R.string.dialog_change_password_new_password_length, null);
				} else {
					if (progressDialog != null) {
						progressDialog.show();
					}
					HttpHelper.login(
							username, 
							password,
							getLoginCallBack());
				}
			}
		};
	}

	@OnClick({R.id.btn_register,R.id.btn_reset_password})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_register:
			startActivity(new Intent(this , RegisterActivity.class));
			break;
		case R.id.btn_reset_password:
			Intent intent=new Intent(this , ForgetPasswordActivity.class);
			// ForgetPasswordActivity receives "way" = 1; how that value is read is decided there.
			intent.putExtra("way", 1);
			startActivity(intent);
		}
	}
	
	/**
	 * 登录回调
	 */
	public HttpHelper.Callback getLoginCallBack() {
		return new HttpHelper.Callback() {
			@Override
			public void onSuccess(int statusCode, String result) {
				// A JSON or save exception is printed and swallowed, so the activity stays open
				// with the progress dialog still showing.
				try {
					JSONObject data = new JSONObject(result);
					//json解析,并保存账户信息
					DBHelper.saveAccoun(data);
					int bookId = PlayerService.mBookId;
					int playMode = PlayerService.mPlayModle;
					// The broadcast is sent only when PlayerService's static book id is positive
					// and its play mode equals 1.
					if( bookId > 0 && playMode == 1 ){
						Intent intent = new Intent();
						intent.setAction("com.garveto.jinyong.LOGIN1");
						sendBroadcast(intent);
					}
					// The result goes back with the same intent that started this activity.
					Intent intent = getIntent();
					setResult(RESULT_OK, intent);
					Toast.makeText(LoginActivity.this, R.string.toast_login_success, Toast.LENGTH_SHORT).show();
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String result) {
				try {
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					Log.e("LoginActivity", result+"");
					// The dialog is cancelled before parsing, so a non-JSON body still clears it
					// and only skips the toast.
					JSONObject data = new JSONObject(result);
					// optString gives an empty string when "msg" is missing, so the toast then
					// shows just the failure text.
					String msg = data.optString("msg");
					Toast.makeText(LoginActivity.this,
					getString(R.string.toast_login_failure) + msg , Toast.LENGTH_SHORT).show();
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
				edit_password.setText("");
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		//如果已经登录过,就直接返回到ResultOK,关闭该Activity
		if (MyApplication.getToken() != null) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
