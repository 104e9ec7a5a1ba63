/*
 * Lets the user request an SMS verification code for a phone number and zone, then opens
 * ResetPhoneLoginPasswordPActivity with the number, code, zone and SMS service name. sendCode
 * picks the sender. For FlavorUtil.isDM() or zone "86", the code comes from the app server through
 * HttpHelper.requestCode, whose success callback stores the returned service name and unlocks the
 * next button. For other zones it goes through SMSSDK with the service "ShareSDK". While a code is
 * pending, mHandler runs a roughly 60-second countdown on the send button. The zone text comes
 * back from ChooseZoneActivity through onActivityResult.
 */
package com.garveto.jinyong.activity.myself.password;

import android.content.Intent;
import android.graphics.Color;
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
import com.garveto.jinyong.activity.BaseFragment;
import com.garveto.jinyong.activity.myself.ChooseZoneActivity;
import com.garveto.jinyong.entity.SMSSeviceEntity;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.GetZoneHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.view.Constant;

public class PhoneFindPwdFragment extends BaseFragment implements View.OnClickListener{

	@ViewInject(R.id.btn_next)
	private Button btn_next;
	@ViewInject(R.id.btn_getcheckcode)
	private Button btn_getcheckcode;
	@ViewInject(R.id.et_zone)
	private Button et_zone;
	@ViewInject(R.id.et_phone_numble)
	private EditText et_phone_number;
	@ViewInject(R.id.et_checkcode)
	private EditText et_checkcode;
	private String phoneNumber;
	private String zone;
	private String code;
	/**
	 * Sent as the "service" extra; the server callback replaces it, and the SMSSDK path sets it
	 * back to "ShareSDK".
	 */
	String service = "ShareSDK";
	public static final int EXTERNAL_STORAGE_REQ_CODE = 10;
	private final int TIME_LIMIT = 60;//60
	private final int MSG = 0;
	/**
	 * Counts down once per handler tick and is reset to TIME_LIMIT when it reaches zero, so the
	 * next countdown starts at 60 again.
	 */
	private int time = 60;//60
	/**
	 * Static, so its value is shared by every instance of this fragment; a running tick sets it to
	 * 1, which picks the resend label when the countdown ends.
	 */
	private static int FLAG;

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_getcheckcode:
				sendCode();
				break;
			case R.id.btn_next:
				// checkRegister also refreshes phoneNumber and code, so the extras below carry the
				// trimmed values it just validated.
				if(checkRegister()){
					Intent intent = new Intent(getActivity(),ResetPhoneLoginPasswordPActivity.class);
					intent.putExtra("phoneNumber",phoneNumber);
					Log.e("zone====",""+zone);
					intent.putExtra("code",code);
					intent.putExtra("service",service);
					intent.putExtra("zone",GetZoneHelper.getZone(et_zone.getText().toString()));
					startActivity(intent);
					// Clears the entered code after navigating, so coming back here needs a fresh
					// code.
					et_checkcode.setText("");
				}

				  break;
		}

	}

	/**
	 * 返回地区选择码
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is the ChooseZoneActivity launch in getZoneListner, and result code 2 carries
		// the chosen text in the "zone" extra.
		if(requestCode == 0 && resultCode == 2){
			et_zone.setText(data.getStringExtra("zone"));
			Toast.makeText(getActivity(), ""+data.getStringExtra("zone"), Toast.LENGTH_SHORT).show();
		}
	}

	private View.OnClickListener getZoneListner() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(),ChooseZoneActivity.class);
				startActivityForResult(intent,0);
			}

		};
	}

	@Override
	public int getResource() {
		return R.layout.fragment_phone_find_pwd;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Listeners are reattached on every resume rather than once.
		initialize();
	}

	protected void initialize() {

		btn_getcheckcode.setOnClickListener(this);
		btn_next.setOnClickListener(this);

		et_zone.setOnClickListener(getZoneListner());
	}

	public void sendCode() {
		phoneNumber = et_phone_number.getText().toString().trim();
		zone = GetZoneHelper.getZone(et_zone.getText().toString().trim());
		// Both values must be non-empty; otherwise no countdown or request starts and only a toast
		// is shown.
		if (!"".equals(phoneNumber) && !"".equals(zone)){
			// Message 0 equals MSG, so this starts the countdown ticks in mHandler.
			mHandler.sendEmptyMessage(0);
			btn_getcheckcode.setEnabled(false);
			Log.e("---------------",zone+phoneNumber);

			if (FlavorUtil.isDM()) {
				// Next stays unclickable until the server request's onSuccess runs; onFailure does
				// nothing, so after a failed request it stays blocked.
				btn_next.setClickable(false);
				HttpHelper.requestCode(phoneNumber,GetZoneHelper.getZone(et_zone.getText().toString()), Constant.SMS_TYPE_RESET_PASSWORD,getRequestCodeCallBack());
			} else if ("86".equals(zone)) {
				btn_next.setClickable(false);
				HttpHelper.requestCode(phoneNumber,GetZoneHelper.getZone(et_zone.getText().toString()), Constant.SMS_TYPE_RESET_PASSWORD,getRequestCodeCallBack());
			} else {
				service = "ShareSDK";
				btn_next.setClickable(true);
				SMSSDK.getVerificationCode(zone,phoneNumber,null,null);
			}
		}else{
			Toast.makeText(getActivity(), R.string.toast_input_zone_or_phone, Toast.LENGTH_SHORT).show();
		}
	}
	// 验证码倒计时，每秒刷新一次按钮文字
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Example: the first tick shows "60" plus the resend text and sets time to 59, then
			// ticks repeat every 1000 ms; after 60 ticks time is 0, and the next message resets it
			// to 60 and re-enables the button.
			if (msg.what == MSG) {
				if (time > 0) {
					FLAG = 1;
					btn_getcheckcode.setTextColor(Color.GRAY);
					btn_getcheckcode.setText(time+application.getString(R.string.tv_resend));
					time--;
					mHandler.sendEmptyMessageDelayed(MSG, 1000);
				} else {
					time = TIME_LIMIT;
					if(FLAG != 1){
						btn_getcheckcode.setText(R.string.tv_send_code);
						btn_getcheckcode.setEnabled(true);
						mHandler.removeMessages(MSG);
					}else{
						btn_getcheckcode.setTextColor(Color.rgb(237,130,111));
						btn_getcheckcode.setText(R.string.tv_resend_2);
						btn_getcheckcode.setEnabled(true);
						mHandler.removeMessages(MSG);
					}
				}
			}
		}
	};
	private HttpHelper.Callback getRequestCodeCallBack(){
		return new HttpHelper.Callback() {
			@Override
			public void onSuccess(int code, String response) {
				// The response JSON is parsed into SMSSeviceEntity, and its service name is later
				// forwarded to the reset screen.
				SMSSeviceEntity smsSeviceEntity = new GsonUtil().parseJson(response,SMSSeviceEntity.class);
				service = smsSeviceEntity.getService();
				btn_next.setClickable(true);
			}
			@Override
			public void onFailure(int code, String response) {

			}
		};
	}
	public boolean checkRegister(){
		zone = GetZoneHelper.getZone(et_zone.getText().toString());
		phoneNumber = et_phone_number.getText().toString().trim();
		code = et_checkcode.getText().toString().trim();
		// Writes the trimmed values back into the fields so the user sees what was validated.
		et_phone_number.setText(phoneNumber);
		et_checkcode.setText(code);
		int message = -1;
		// Checks run in order (phone, code, zone), so only the first empty one is reported.
		if("".equals(phoneNumber)){
			message = R.string.dialog_phone_space;
		}else if("".equals(code)){
			message = R.string.dialog_checkcode_space;
		}else if("".equals(zone)){
			message = R.string.dialog_zone_space;
		}
		if(message != -1){
			DialogHelper.showPrompt(getActivity(),message,null);
			return false;
		}
		return true;
	}

}
