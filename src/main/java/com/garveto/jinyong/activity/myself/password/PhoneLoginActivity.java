/*
 * Phone-number login screen. The login button's listener validates the input, then logs in
 * directly if the privacy checkbox is ticked, or else shows a consent dialog. Consent and checkbox
 * changes go through one lazily created CheckGrant. Its result callback ticks the box and
 * continues to goLogin when consent is granted. goLogin shows a progress dialog and calls
 * HttpHelper.phoneLogin. On success, the account is saved through DBHelper, a LOGIN1 broadcast may
 * be sent, and the screen finishes with RESULT_OK; on failure, the server's msg is shown. The
 * screen also finishes on resume when MyApplication already holds a token.
 */
package com.garveto.jinyong.activity.myself.password;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.myself.ChooseZoneActivity;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.GetZoneHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.SpannaleUtil;

import org.json.JSONObject;

public class PhoneLoginActivity extends BaseActivity {

	@ViewInject(R.id.btn_username_login)
	private Button btn_username_login;//用户名登录
	@ViewInject(R.id.et_phone_numble)
	private EditText et_phone_numble;//输入手机号码
	@ViewInject(R.id.et_password)
	private EditText et_password;//输入密码
	@ViewInject(R.id.login)
	private Button login;//登录按钮
	private ProgressDialog progressDialog;
	@ViewInject(R.id.bt_pwd_eye)
	private CheckBox bt_pwd_eye;//是否显示器密码
	@ViewInject(R.id.et_zone)
	private Button et_zone;//区号
	@ViewInject(R.id.fl_zone)
	private FrameLayout fl_zone;
	/**
	 * Broadcast action sent after a successful login, only when PlayerService.mBookId is above 0
	 * and mPlayModle is 1.
	 */
	public static final String LOGIN1 = "com.garveto.jinyong.LOGIN1";
	private TextWatcher password_watcher;
	@ViewInject(R.id.ck_privacy)
	private CheckBox ck_privacy;
	@ViewInject(R.id.tv_read)
	private TextView tv_read;
	/**
	 * Created on first use by getCheckGrant and reused by both the checkbox handler and the
	 * consent dialog.
	 */
	CheckGrant checkGrant;

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_login2;
	}

	@Override
	public void setTitleBar() {
		setTitleText(getString(R.string.titlebar_login), R.color.font_0)
				.showBackButton(1)
				.showTextButton(R.string.btn_register, getRegisterListener());
		setTitleBarBackground(R.color.bar);
	}
	private View.OnClickListener getRegisterListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhoneLoginActivity.this,PhoneRegisterActivity.class);
				startActivity(intent);
			}

		};
	}
	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		// Must run before addTextChangedListener, because initWatcher is what creates
		// password_watcher; it also attaches the login button listener.
		initWatcher();
		et_password.addTextChangedListener(password_watcher);
		progressDialog = new ProgressDialog(this,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);//旋转的圆圈进度条
		progressDialog.setTitle(R.string.dialog_loging);//登录中
		et_zone.setOnClickListener(getZoneListner());
		if (FlavorUtil.isDM()) {//DM版不显示用户名登录
			btn_username_login.setVisibility(View.INVISIBLE);
		}
		initPrivacyText();
	}
	private View.OnClickListener getZoneListner() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PhoneLoginActivity.this,ChooseZoneActivity.class);
				startActivityForResult(intent,0);
			}

		};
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
			public void afterTextChanged(Editable s) {//有文字输入时显示眼睛，表示密码隐藏
				// The eye toggle is shown only while the password has at least one character.
				if(s.toString().length() > 0){
					bt_pwd_eye.setVisibility(View.VISIBLE);
				}else{
					bt_pwd_eye.setVisibility(View.INVISIBLE);
				}
			}
		};
		// The login click listener is attached here, so initWatcher has to run before any login is
		// possible.
		login.setOnClickListener(getLoginListener());
	}
	private void initPrivacyText() {
		tv_read.setLinksClickable(true);
		tv_read.setMovementMethod(LinkMovementMethod.getInstance());
		tv_read.setText(SpannaleUtil.getClickableSpan3(this,"您已阅读并同意以下协议：《服务协议》 《隐私政策》"));
	}
	/**
	 * Bound through the xUtils annotation; each toggle of the box is passed to
	 * CheckGrant.privacyGrantCheck with the new state.
	 */
	@OnCompoundButtonCheckedChange(R.id.ck_privacy)
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()){
			case R.id.ck_privacy:
				if(isChecked){
					getCheckGrant().privacyGrantCheck(true,PhoneLoginActivity.this);
				}else {
					getCheckGrant().privacyGrantCheck(false,PhoneLoginActivity.this);
				}
				break;
		}
	}
	private CheckGrant getCheckGrant(){
		if(checkGrant==null){
			checkGrant = new CheckGrant();
		}
		return checkGrant;
	}
	/**
	 * Each call builds a new callback that sets the checkbox to the grant result and resumes the
	 * blocked login only when consent is granted.
	 */
	public ResultCallBack getResult(){
		return new ResultCallBack() {
			@Override
			public void onSuccess(boolean granted) {
				ck_privacy.setChecked(granted);
				Log.e("---",""+granted);
				if(granted){
					goLogin();
				}
			}
		};
	}
	@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
	public void showPrivacyGrantDialog(){
		Dialog dialog = AlertDialogUtil.showLinkAlertDialog(PhoneLoginActivity.this,"服务协议和隐私政策",
				"为了更好地保障您的合法权益，请您阅读并同意以下协议：《服务协议》和《隐私政策》。",
				"同意", "拒绝", new Runnable() {
					@Override
					public void run() {//同意协议
						getCheckGrant().privacyGrant(true,PhoneLoginActivity.this,getResult());

					}
				}, new Runnable() {
					@Override
					public void run() {//拒绝协议
						getCheckGrant().privacyGrant(false,PhoneLoginActivity.this,getResult());
					}
				});
		// The dialog may be null, in which case no key listener is attached. The back key counts
		// as refusing consent, and returning false lets the dialog handle the key as usual.
		if(dialog!=null){
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK){
						getCheckGrant().privacyGrant(false,PhoneLoginActivity.this,getResult());
					}
					return false;
				}
			});
		}
	}
	@OnClick({R.id.btn_forget_password,R.id.btn_username_login,R.id.btn_register,R.id.bt_pwd_eye})
	public void onClick(View v){
		switch (v.getId()){
			default:
				break;
			case R.id.btn_register://注册
				startActivity(new Intent(this,RegisterActivity.class));
				break;
			case R.id.btn_forget_password://找回密码
				Intent intent = new Intent(this,ForgetPasswordActivity.class);
				intent.putExtra("way", 0);
				startActivity(intent);
				break;
			case R.id.btn_username_login://用户名登陆
				Intent i = new Intent(this,LoginActivity.class);
				startActivity(i);
				break;
			case R.id.bt_pwd_eye://密码显示切换
				if(bt_pwd_eye.isChecked()){
					bt_pwd_eye.setBackgroundResource(R.drawable.ic_invisible);
					// Switches to plain text only when the field is exactly text plus password
					// variation; unchecking always forces the password variation back.
					if (et_password.getInputType() == (InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
						et_password.setInputType(InputType.TYPE_CLASS_TEXT);
					}
				}else{
					bt_pwd_eye.setBackgroundResource(R.drawable.ic_show);
					//密码不显示状态
					et_password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				break;
		}
	}
	@Override
	protected void onResume(){
		super.onResume();
		// A stored token means a login already happened, so the screen closes straight away with
		// RESULT_OK.
		if(MyApplication.getToken() != null){//已有token
			setResult(RESULT_OK);
			finish();
		}


	}
	public HttpHelper.Callback getLoginCallBack(){
		return new HttpHelper.Callback() {
			@Override
			public void onSuccess(int code, String response) {
				try {
					Log.e("phoneLogin",""+response);
					// Saves the account from the response JSON. Any exception in this block is
					// only printed, so the screen stays open.
					DBHelper.saveAccoun(new JSONObject(response));
					if(PlayerService.mBookId>0){
						if(PlayerService.mPlayModle==1){
							Intent i = new Intent();
							i.setAction(LOGIN1);
							PhoneLoginActivity.this.sendBroadcast(i);
						}
					}
					// The launching intent is returned as the result data.
					Intent intent = PhoneLoginActivity.this.getIntent();
					PhoneLoginActivity.this.setResult(RESULT_OK,intent);
					Toast.makeText(PhoneLoginActivity.this,getString(R.string.toast_login_success),Toast.LENGTH_SHORT).show();
					PhoneLoginActivity.this.finish();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int code, String response) {
				try {
					// The progress dialog is cancelled before the error toast, so the user can try
					// again.
					if(progressDialog!=null){
						progressDialog.cancel();
					}
					Log.e("","============="+response);
					JSONObject object = new JSONObject(response);
					// optString gives an empty string when "msg" is missing, so the toast then
					// shows only the failure text.
					String msg = object.optString("msg");
					Toast.makeText(PhoneLoginActivity.this,getString(R.string.toast_login_failure)+msg,Toast.LENGTH_SHORT).show();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/*
	校验输入后登录，未勾选隐私协议时先弹出确认框
	 */
	public View.OnClickListener getLoginListener() {
		return new View.OnClickListener() {
			@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
				String phoneNumber = et_phone_numble.getText().toString();
				String zone = GetZoneHelper.getZone(et_zone.getText().toString());
				String password = et_password.getText().toString();
				// Checks run in order: phone, password, zone, then length. The length test uses
				// the untrimmed password and rejects 5 characters or fewer; for example, "12345"
				// is rejected and "123456" passes.
				if("".equals(phoneNumber.trim())){
					DialogHelper.showPrompt(PhoneLoginActivity.this,R.string.dialog_phone_space,null);
				}else if("".equals(password.trim())){
					DialogHelper.showPrompt(PhoneLoginActivity.this,R.string.dialog_password_space,null);
				}else if("".equals(zone.trim())){
					DialogHelper.showPrompt(PhoneLoginActivity.this,R.string.dialog_zone_space,null);
				}else if(password.length() <= 5){
					DialogHelper.showPrompt(PhoneLoginActivity.this,R.string.dialog_change_password_new_password_length,null);
				}else{
					Log.e("手机号登录信息","手机号"+phoneNumber+"区号"+zone);
					// With the box unticked, the login continues only through the consent dialog's
					// callback in getResult.
					if(ck_privacy.isChecked()){
						goLogin();
					}else{
						showPrivacyGrantDialog();
					}

				}
			}

		};
	}
	//点击登陆
	public void goLogin(){
		if(progressDialog!=null){
			progressDialog.show();
		}
		// Reads the fields again at call time, so a login resumed after the consent dialog uses
		// whatever the fields hold then.
		HttpHelper.phoneLogin(et_phone_numble.getText().toString(),GetZoneHelper.getZone(et_zone.getText().toString()),et_password.getText().toString(),getLoginCallBack());
	}

	/**
	 * 返回地区选择码
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK from a screen started here is passed on as this screen's result and closes
		// it, before the zone check below.
		if(resultCode == RESULT_OK){
			setResult(RESULT_OK, data);
			finish();
		}
		// Request 0 is the ChooseZoneActivity launch, and result code 2 carries the chosen zone
		// text.
		if(requestCode == 0 &&resultCode ==2){
			et_zone.setText(data.getStringExtra("zone"));
			Toast.makeText(this, ""+data.getStringExtra("zone"), Toast.LENGTH_SHORT).show();
		}
	}
}
