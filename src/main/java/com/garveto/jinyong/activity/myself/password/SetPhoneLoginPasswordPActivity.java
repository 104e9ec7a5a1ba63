/*
 * Final step of phone registration. It takes the phone number, zone, verification code and SMS
 * service from the launching intent, asks for a login password, and posts all five through
 * HttpHelper.phoneRegister. The eye checkbox switches the password field between hidden and plain
 * text and is shown only while the field has text. A successful reply is stored as the account
 * with DBHelper.saveAccoun and the screen closes; the title bar also offers a shortcut to
 * PhoneLoginActivity.
 */
package com.garveto.jinyong.activity.myself.password;

import android.app.AlertDialog;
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
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPhoneLoginPasswordPActivity extends BaseActivity{

	@ViewInject(R.id.et_password)
	private EditText et_password;
	@ViewInject(R.id.btn_confirm)
	private Button btn_confirm;
	@ViewInject(R.id.bt_pwd_eye)
	private CheckBox bt_pwd_eye;
	
	private ProgressDialog dialog;
	private String password;
	private String phoneNumber;
	private String service;
	private String code;
	private String zone;
	private TextWatcher password_watcher;


	

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_phone_setphone_loginpwd;
	}

	@Override
	public void setTitleBar() {
			setTitleText(getString(R.string.btn_register), R.color.font_0)
			.showBackButton(1).showTextButton(R.string.btn_login, getGoLoginListener());
			setTitleBarBackground(R.color.bar);
	}
	
	private View.OnClickListener getGoLoginListener(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SetPhoneLoginPasswordPActivity.this,PhoneLoginActivity.class);
				startActivity(i);
			}
		};
	}
	
	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		if(getIntent()!=null){
			// Extras are read as CharSequence and cast to String; a missing extra leaves the field
			// null, and that null is passed on to phoneRegister.
			phoneNumber=(String) getIntent().getCharSequenceExtra("phoneNumber");
			service=(String) getIntent().getCharSequenceExtra("service");
			code=(String)getIntent().getCharSequenceExtra("code");
			zone=(String)getIntent().getCharSequenceExtra("zone");
			Log.e("SetPhoneLoginPasswordPActivity", "phoneNumber"+phoneNumber+"---zone--"+zone+"service"+service);
		}
		
		initWatcher();
		// initWatcher must build the watcher before it is attached here.
		et_password.addTextChangedListener(password_watcher);
		btn_confirm.setOnClickListener(getRegisterListener());
	}
	
	private void initWatcher() {
		password_watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Hides the eye checkbox when the field is empty, so visibility can only be
				// toggled once there is text.
				if(s.toString().length()>0){
					bt_pwd_eye.setVisibility(View.VISIBLE);
				}else{
					bt_pwd_eye.setVisibility(View.INVISIBLE);
				}
			}
		};
		
	}

	@OnClick({R.id.bt_pwd_eye,R.id.img_watchpassword})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_pwd_eye:
			if (bt_pwd_eye.isChecked()) {
				bt_pwd_eye.setBackgroundResource(R.drawable.ic_invisible);
				// Plain text is applied only when the field has exactly the password input type,
				// so other input types are left alone.
				if(et_password.getInputType()==(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT)){
					et_password.setInputType(InputType.TYPE_CLASS_TEXT);
				}
			} else {
				bt_pwd_eye.setBackgroundResource(R.drawable.ic_show);
					// Unchecking always restores the hidden password input type.
					et_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
			}
			break;
			
		}
	}
	
	public View.OnClickListener getRegisterListener(){
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkRegister fills password, the one value phoneRegister needs that does not
				// come from the intent.
				if(checkRegister()){
					dialog=new ProgressDialog(SetPhoneLoginPasswordPActivity.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
					dialog.setTitle(R.string.dialog_title);
					dialog.setMessage(getString(R.string.dialog_confirming));
					dialog.show();
					HttpHelper.phoneRegister(phoneNumber, zone, code, password, service, getPhoneSignupCallBack());
					// Disabled after sending to stop a second registration request, until it fails.
					btn_confirm.setClickable(false);
				}
			}
		};
	}
	
	private HttpHelper.Callback getPhoneSignupCallBack(){
	return new HttpHelper.Callback() {
			@Override
			public void onSuccess(int statusCode, String response) {
				try {
					// The dialog is dismissed inside the try, before parsing, so it closes even
					// when the body is not JSON; in that case nothing is saved and the screen
					// stays open.
					dialog.dismiss();
					JSONObject object=new JSONObject(response);
					Log.e("---------", ""+response);
					DBHelper.saveAccoun(object);
					Toast.makeText(SetPhoneLoginPasswordPActivity.this, getString(R.string.label_register_success), Toast.LENGTH_SHORT).show();
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, String response) {
				JSONObject object;
				// Re-enabled before parsing, so a retry is possible even when the failure body is
				// not JSON.
				btn_confirm.setClickable(true);
				try {
					Log.e("---------", ""+response);
					dialog.dismiss();
					object = new JSONObject(response);
					String msgResponse = object.optString("msg");
					Toast.makeText(SetPhoneLoginPasswordPActivity.this, getString(R.string.label_register_failure)+msgResponse, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	};
	}
	
	public boolean checkRegister(){
		password=et_password.getText().toString().trim();
		// Writing the trimmed text back also fires password_watcher, which updates the eye
		// checkbox.
		et_password.setText(password);
		int tipTextId=-1;
		if("".equals(password)){
			tipTextId=R.string.dialog_password_space;
		}else if(password.length()<=5){
			tipTextId=R.string.dialog_register_password_length;
		}
		
		if(tipTextId!=-1){
			DialogHelper.showPrompt(this, tipTextId, null);
			return false;
		}
		return true;
	}

}
