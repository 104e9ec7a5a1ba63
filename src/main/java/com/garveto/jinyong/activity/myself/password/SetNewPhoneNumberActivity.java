/*
 * Lets the user replace the account's phone number. The zone button opens ChooseZoneActivity.
 * sendCode checks the inputs, starts a one-minute countdown on the send button and requests an SMS
 * code. The submit button posts the number, zone, code and service through HttpHelper.phoneUpdate.
 * The service field is shared state: it starts as "ShareSDK" and is overwritten by the server's
 * reply when the code comes from the app's own server, so submit stays unclickable until that
 * reply arrives. On success the returned account JSON is stored with DBHelper.saveAccoun and the
 * screen closes.
 */
package com.garveto.jinyong.activity.myself.password;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.smssdk.SMSSDK;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.dao.FailureRequest;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.myself.ChooseZoneActivity;
import com.garveto.jinyong.entity.SMSSeviceEntity;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.GetZoneHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.view.Constant;

import org.json.JSONException;
import org.json.JSONObject;

public class SetNewPhoneNumberActivity extends BaseActivity implements View.OnClickListener{


	@ViewInject(R.id.btn_getcheckcode)
	private Button btn_getcheckcode;
	@ViewInject(R.id.et_zone)
	private Button et_zone;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	@ViewInject(R.id.et_checkcode)
	private EditText et_checkcode;
	@ViewInject(R.id.et_phone_numble)
	private EditText et_phone_number;
	private ProgressDialog dialog;

	private String phoneNumber;
	private String zone;
	/**
	 * Sent with phoneUpdate to tell the server which SMS provider issued the code;
	 * getRequestCodeCallBack replaces it when the app's own server sent the code.
	 */
	String service="ShareSDK";
	private String code;
	/**
	 * Static, so it is shared by every instance of this screen; each countdown tick sets it to 1.
	 */
	private static int FLAG;
	public static final int EXTERNAL_STORAGE_REQ_CODE=10;
	/** 验证码倒计时限制1分钟*/
	private final int TIME_LIMIT = 60;
	private final int MSG = 0;
	private Handler mHandler;
	/**
	 * Seconds left in the countdown; the handler decrements it once per tick and resets it to
	 * TIME_LIMIT when it reaches 0.
	 */
	private int time=TIME_LIMIT;
	
	
	@Override
	public int getContentLayoutId() {
		return R.layout.activity_set_newphone_number;
	}
	@Override
	public void setTitleBar() {
		// An int extra "way" equal to 1 selects the update-phone title; a missing extra defaults
		// to 0 and gives the binding title.
		if(getIntent().getIntExtra("way", 0)==1){
			setTitleText(getString(R.string.title_update_phone), R.color.font_0)
			.showBackButton(1);
		}else{
			setTitleText(getString(R.string.binding_account_phone), R.color.font_0)
			.showBackButton(1);
		}
	
		setTitleBarBackground(R.color.bar);
	}
	
	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		
		btn_getcheckcode.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		et_zone.setOnClickListener(getZoneListner());
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_getcheckcode:
			sendCode();
			break;
		case R.id.btn_submit:
			// checkRegister also refreshes the phoneNumber and code fields that phoneUpdate reads
			// below.
			if(checkRegister()){
				dialog=new ProgressDialog(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				dialog.setTitle(R.string.dialog_title);
				dialog.setMessage(getString(R.string.dialog_loading));
				dialog.show();
				HttpHelper.phoneUpdate(phoneNumber, GetZoneHelper.getZone(et_zone.getText().toString()), code,service, getCheckCallBack());
			}
			break;
		default:
			break;
		}
	} 
	private HttpHelper.Callback getCheckCallBack(){
		return new HttpHelper.Callback() {

			@Override
			public void onSuccess(int statusCode, String response) {
				// The dialog is dismissed first, and finish runs after the try block, so the
				// screen closes even when the body is not valid JSON and nothing is saved.
				dialog.dismiss();
				Log.e("setnewphonenumber", ""+response);
				JSONObject object;
				try {
					object = new JSONObject(response);
					DBHelper.saveAccoun(object);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				finish();
			}

			@Override
			public void onFailure(int statusCode, String response) {
				dialog.dismiss();
				JSONObject object;
				// If the failure body is not JSON, only the stack trace is printed and no toast is
				// shown.
				try {
					object = new JSONObject(response);
					String msgResponse = object.optString("msg");
					Toast.makeText(SetNewPhoneNumberActivity.this, "更改失败,"+msgResponse, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	public void sendCode(){
		phoneNumber = et_phone_number.getText().toString().trim();
		zone = GetZoneHelper.getZone(et_zone.getText().toString());
		
		// Both values are checked before the countdown starts, so an empty input leaves the send
		// button enabled.
		if("".equals(phoneNumber)||"".equals(zone)){
			Toast.makeText(this, "请输入区号和手机号", Toast.LENGTH_SHORT).show();
			return ;
		}
		// Starts the countdown at once; the handler then re-posts itself every second.
		mHandler.sendEmptyMessage(MSG);
		btn_getcheckcode.setEnabled(false);
		// The DM flavor and zone 86 both get their code from the app's server, and submit stays
		// unclickable until the request callback sets the service. Other zones use SMSSDK and keep
		// the default service.
		if(FlavorUtil.isDM()){
			  btn_submit.setClickable(false);
			HttpHelper.requestCode(phoneNumber, GetZoneHelper.getZone(et_zone.getText().toString()), Constant.SMS_TYPE_UPDATE_PHONE, getRequestCodeCallBack());
		}else{
			if("86".equals(GetZoneHelper.getZone(et_zone.getText().toString()))){
				 //自己服务器
				  btn_submit.setClickable(false);
				HttpHelper.requestCode(phoneNumber, GetZoneHelper.getZone(et_zone.getText().toString()), Constant.SMS_TYPE_UPDATE_PHONE, getRequestCodeCallBack());
			}else{
				// ShareSDK
				btn_submit.setClickable(true);
				service="ShareSDK";
				SMSSDK.getVerificationCode(GetZoneHelper.getZone(et_zone.getText().toString()), phoneNumber, null, null);
			}
		}
	}
	
	private HttpHelper.Callback getRequestCodeCallBack(){
		return new HttpHelper.Callback() {
			@Override
			public void onSuccess(int statusCode, String response) {
				// The reply names the SMS provider, which is kept for the later phoneUpdate call.
				SMSSeviceEntity SMSBean = new GsonUtil().parseJson(response, SMSSeviceEntity.class);
				service = SMSBean.getService();
				btn_submit.setClickable(true);
			}
			
			@Override
			public void onFailure(int statusCode, String response) {
				FailureRequest failure = new GsonUtil().parseJson(response, FailureRequest.class);
				// Falls back to the generic network-error text when the body cannot be parsed into
				// a FailureRequest.
				Toast.makeText(SetNewPhoneNumberActivity.this, failure != null ? failure.getMsg() : getString(R.string.label_network_error), Toast.LENGTH_SHORT).show();
				btn_submit.setClickable(true);
			}
		};
	}
	
	public boolean checkRegister(){
		zone=GetZoneHelper.getZone(et_zone.getText().toString());
		code=et_checkcode.getText().toString().trim();
		phoneNumber = et_phone_number.getText().toString().trim();
		// Trimmed values are written back so the fields show exactly what will be sent.
		et_checkcode.setText(code);
		et_phone_number.setText(phoneNumber);
		int tipTextId=-1;
		// The code is checked before the number, so when both are empty only the check-code prompt
		// appears.
		if("".equals(code)){
			tipTextId=R.string.dialog_checkcode_space;
		}else if("".equals(phoneNumber)){
			tipTextId=R.string.dialog_phone_space;
		}
		if(tipTextId!=-1){
			DialogHelper.showPrompt(this, tipTextId, null);
			return false;
		}

		return true;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is the zone picker started in getZoneListner; only result code 2 is read for a
		// "zone" extra.
		if (requestCode == 0 && resultCode == 2) {
			et_zone.setText(data.getStringExtra("zone"));
			Toast.makeText(this, ""+data.getStringExtra("zone"), Toast.LENGTH_SHORT).show();
		}
	}
	
	private View.OnClickListener getZoneListner(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i=new Intent();
				i.setClass(SetNewPhoneNumberActivity.this, ChooseZoneActivity.class);
				startActivityForResult(i,0);
			}
		};
	}
	{
		// Created in an instance initializer, so it exists before initialize runs and binds to the
		// Looper of the thread that constructs the activity.
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==MSG){
					// Example: starting at 60, the button shows 60 down to 1 with the resend
					// label, one value per second. The next tick then resets time to 60 and
					// re-enables the button.
					if(time>0){
						FLAG=1;
						btn_getcheckcode.setTextColor(Color.GRAY);
						btn_getcheckcode.setText(time +getString(R.string.tv_resend));
						time--;
						mHandler.sendEmptyMessageDelayed(MSG, 1000);
					}else{
						time=TIME_LIMIT;
						if(FLAG!=1){
							btn_getcheckcode.setText(getString(R.string.tv_send_code));
							btn_getcheckcode.setEnabled(true);  
							// Clears any queued tick so the countdown stops here.
							mHandler.removeMessages(MSG);
						}else{
							btn_getcheckcode.setTextColor(Color.rgb(237, 130, 111));
							btn_getcheckcode.setText(getString(R.string.tv_resend_2));
							btn_getcheckcode.setEnabled(true);
							mHandler.removeMessages(MSG);
						}
					}
				}

			}
		};
	}
	
	
	
}
