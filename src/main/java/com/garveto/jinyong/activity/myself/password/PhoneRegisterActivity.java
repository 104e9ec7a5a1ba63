/*
 * Runs the phone sign-up screen: the user picks a dialling zone, requests an SMS code, types it,
 * and must accept the service and privacy terms before moving on to set a password. Requesting a
 * code starts a 60-second button countdown on a Handler and sends the request either through the
 * app's HTTP API or through SMSSDK, recording which one in service. Tapping register validates the
 * three fields, then continues at once when the privacy box is ticked, or else shows a consent
 * dialog whose answer is handled by a ResultCallBack. goPwd passes phoneNumber, code, service and
 * zone to the password screen and closes this one.
 */
package com.garveto.jinyong.activity.myself.password;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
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

import cn.smssdk.SMSSDK;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.dao.FailureRequest;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.myself.ChooseZoneActivity;
import com.garveto.jinyong.entity.SMSSeviceEntity;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.GetZoneHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.utils.SpannaleUtil;
import com.garveto.jinyong.view.Constant;

public class PhoneRegisterActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.et_phone_numble)
    private EditText et_phone_number;
    @ViewInject(R.id.et_checkcode)
    private EditText et_checkcode;
    @ViewInject(R.id.btn_getcheckcode)
    private Button btn_getcheckcode;
    @ViewInject(R.id.btn_register)
    private Button btn_register;
    private String phoneNumber;
    private String code;
    @ViewInject(R.id.et_zone)
    private Button et_zone;
    /**
     * Set only in checkRegister, so it is null until register is first tapped; sendCode compares
     * it with "" and null passes that test.
     */
    private String zone;
    @ViewInject(R.id.fl_zone)
    private FrameLayout fl_zone;

    @ViewInject(R.id.tv_read)
    private TextView tv_read;

    public static final int EXTERNAL_STORAGE_REQ_CODE = 10;

    @ViewInject(R.id.ck_privacy)
    private CheckBox ck_privacy;

    /**
     * Names the SMS backend that issued the code and is forwarded to the password screen; it
     * starts as "ShareSDK" and is replaced by the server's answer when the code is requested over
     * HTTP.
     */
    String service = "ShareSDK";
    CheckGrant checkGrant;

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        btn_getcheckcode.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        // Tapping the zone button opens ChooseZoneActivity, and the picked value comes back in
        // onActivityResult.
        et_zone.setOnClickListener(this);
        initPrivacyText();
    }

    /**
     * 设置协议文本
     */
    private void initPrivacyText() {
        tv_read.setLinksClickable(true);
        tv_read.setMovementMethod(LinkMovementMethod.getInstance());
        tv_read.setText(SpannaleUtil.getClickableSpan3(this, "您已阅读并同意以下协议：《服务协议》 《隐私政策》"));
    }

    @OnCompoundButtonCheckedChange(R.id.ck_privacy)
    public void onCheckedChanged(CompoundButton button, boolean b) {
        switch (button.getId()) {
            case R.id.ck_privacy:
                if (b) {
                    getCheckGrant().privacyGrantCheck(true, PhoneRegisterActivity.this);
                } else {
                    getCheckGrant().privacyGrantCheck(false, PhoneRegisterActivity.this);
                }
                break;
        }
    }

    /**
     * Created lazily and then reused, so the checkbox handler, the consent dialog and its back-key
     * handler all share one CheckGrant instance.
     */
    private CheckGrant getCheckGrant() {
        if (checkGrant == null) {
            checkGrant = new CheckGrant();
        }
        return checkGrant;
    }

    /**
     * Builds the callback passed to privacyGrant: it copies the grant result onto the privacy
     * checkbox and, only when consent was given, continues to the password screen with the values
     * checkRegister stored.
     */
    public ResultCallBack getResult() {
        return new ResultCallBack() {
            @Override
            public void onSuccess(boolean isGrant) {
                ck_privacy.setChecked(isGrant);
                Log.e("---", isGrant + "");
                if (isGrant) {
                    goPwd();
                }
            }
        };
    }

    /**
     * 显示App隐私政策弹框
     */
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public void showPrivacyGrantDialog() {

        // Agree and refuse each report their choice to CheckGrant.privacyGrant, passing
        // getResult() as the callback for the outcome.
        Dialog dialog = AlertDialogUtil.showLinkAlertDialog(this,
                "服务协议和隐私政策",
                "为了更好地保障您的合法权益，请您阅读并同意以下协议：《服务协议》和《隐私政策》。",
                "同意", "拒绝", new Runnable() {
                    @Override
                    public void run() {
                        getCheckGrant().privacyGrant(true, PhoneRegisterActivity.this, getResult());
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        getCheckGrant().privacyGrant(false, PhoneRegisterActivity.this, getResult());
                    }
                });
        // Pressing back counts as refusal. onKey is called for both the down and the up event of a
        // key, so one back press can report refusal twice; returning false leaves the dialog's own
        // back handling in place.
        if (dialog != null) dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getCheckGrant().privacyGrant(false, PhoneRegisterActivity.this, getResult());
                }
                return false;
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_getcheckcode:
                sendCode();
                break;
            case R.id.btn_register:
                // Only a form that passes checkRegister reaches the consent step, and a privacy
                // box that is already ticked skips the dialog.
                if (checkRegister()) {
                    // 弹框提示用户
                    if (ck_privacy.isChecked()) {
                        goPwd();
                    } else {
                        showPrivacyGrantDialog();
                    }
                }
                break;
            case R.id.et_zone:
                Intent intent = new Intent();
                intent.setClass(PhoneRegisterActivity.this, ChooseZoneActivity.class);
                // Request code 0 matches the check in onActivityResult.
                startActivityForResult(intent, 0);
                break;
        }
    }

    private void goPwd() {
        Intent intent = new Intent(PhoneRegisterActivity.this, SetPhoneLoginPasswordPActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("code", code);
        intent.putExtra("service", service);
        // The zone extra comes from the zone button's current text, not from the zone field.
        intent.putExtra("zone", GetZoneHelper.getZone(et_zone.getText().toString()));
        startActivity(intent);
        // finish removes this screen, so pressing back on the password screen does not return
        // here.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 from the zone picker is accepted; any other result leaves the current
        // zone text unchanged.
        if (requestCode == 0 && resultCode == 2) {
            et_zone.setText(data.getStringExtra("zone"));
            Toast.makeText(PhoneRegisterActivity.this, data.getStringExtra("zone") + "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static, so every instance shares it; when the countdown ends, a value of 1 selects the
     * highlighted resend label and any other value restores the plain send label.
     */
    private static int FLAG;

    /**
     * 发送验证码
     */
    public void sendCode() {
        phoneNumber = et_phone_number.getText().toString().trim();
        // An empty number shows the toast instead; with any non-empty number and zone still null,
        // the test passes, the countdown starts and the button stays disabled until it ends.
        if (!"".equals(phoneNumber) && !"".equals(zone)) {
            mHandler.sendEmptyMessage(MSG);
            btn_getcheckcode.setEnabled(false);
            Log.e("==========", "zone" + GetZoneHelper.getZone(et_zone.getText()
                    .toString()) + "phoneNumber" + phoneNumber);
            // The DM flavor always asks the server for the code; other flavors do so only for zone
            // "86". While the server's service answer is pending, register is unclickable; the
            // answer, or its failure, re-enables it.
            if (FlavorUtil.isDM()) {
                btn_register.setClickable(false);
                HttpHelper.requestCode(phoneNumber,
                        GetZoneHelper.getZone(et_zone.getText().toString()),
                        Constant.SMS_TYPE_SIGN_UP,
                        getRequestCodeCallBack());
            } else {
                if ("86".equals(GetZoneHelper.getZone(et_zone.getText()
                        .toString()))) {
                    btn_register.setClickable(false);
                    HttpHelper.requestCode(phoneNumber,
                            GetZoneHelper.getZone(et_zone.getText().toString()),
                            Constant.SMS_TYPE_SIGN_UP,
                            getRequestCodeCallBack());
                } else {
                    // This path does not wait on the app server, so service is reset to "ShareSDK"
                    // and register can be used right away.
                    service = "ShareSDK";
                    // 发送验证码(短信SDK)
                    btn_register.setClickable(true);
                    SMSSDK.getVerificationCode(GetZoneHelper.getZone(et_zone.getText().toString()), phoneNumber, null, null);
                }
            }
        } else {
            Toast.makeText(this, "请输入区号和手机号", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 判断service的回调
     */
    private HttpHelper.Callback getRequestCodeCallBack() {

        // Both outcomes make register clickable again, undoing the lock that sendCode set before
        // the request.
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                // The server's JSON names the backend that issued the code, and goPwd later
                // forwards it as service.
                SMSSeviceEntity smsSeviceEntity = new GsonUtil().parseJson(result, SMSSeviceEntity.class);
                service = smsSeviceEntity.getService();
                btn_register.setClickable(true);
            }

            @Override
            public void onFailure(int statusCode, String result) {
                FailureRequest failure = new GsonUtil().parseJson(result, FailureRequest.class);
                // A null parse result falls back to the generic network error text.
                Toast.makeText(PhoneRegisterActivity.this, failure != null ? failure.getMsg() : getString(R.string.label_network_error), Toast.LENGTH_SHORT).show();
                btn_register.setClickable(true);
            }
        };
    }

    /**
     * time starts at 60 and drops by one per tick; TIME_LIMIT is the value it is reset to when a
     * countdown ends.
     */
    private final int TIME_LIMIT = 60;
    private final int MSG = 0;
    private int time = 60;
    /**
     * Drives the resend countdown on the looper of the thread that builds the activity. Tracing
     * from time = 60: each tick shows the current number plus the resend text, decrements it and
     * schedules the next tick one second later, so labels run 60 down to 1; the tick that finds 0
     * resets time and re-enables the button, about 60 seconds after sendCode.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG) {
                if (time > 0) {
                    btn_getcheckcode.setTextColor(Color.GRAY);
                    btn_getcheckcode.setText(String.valueOf(time) + PhoneRegisterActivity.this
                            .getString(R.string.tv_resend));
                    time--;
                    mHandler.sendEmptyMessageDelayed(MSG, 1000);
                } else {
                    time = TIME_LIMIT;
                    if (FLAG != 1) {
                        btn_getcheckcode.setText(PhoneRegisterActivity.this.getString(R.string.tv_send_code));
                        btn_getcheckcode.setEnabled(true);
                        // removeMessages drops any tick still queued, so the countdown cannot keep
                        // running after the reset.
                        mHandler.removeMessages(MSG);
                    } else {
                        btn_getcheckcode.setTextColor(Color.rgb(237, 130, 111));
                        btn_getcheckcode.setText(PhoneRegisterActivity.this.getString(R.string.tv_resend_2));
                        btn_getcheckcode.setEnabled(true);
                        mHandler.removeMessages(MSG);
                    }
                }
            }
        }
    };

    /**
     * Trims the three inputs, writes the trimmed text back into the views and stores it in
     * phoneNumber, code and zone for goPwd and sendCode. Checks run in order and only the first
     * empty value is reported; a filled number with an empty code prompts dialog_checkcode_space
     * even when zone is also empty.
     */
    public boolean checkRegister() {

        phoneNumber = et_phone_number.getText().toString().trim();
        code = et_checkcode.getText().toString().trim();
        zone = et_zone.getText().toString().trim();
        et_phone_number.setText(phoneNumber);
        et_checkcode.setText(code);
        et_zone.setText(zone);

        int stringId = -1;
        if ("".equals(phoneNumber)) {
            stringId = R.string.dialog_phone_space;
        } else if ("".equals(code)) {
            stringId = R.string.dialog_checkcode_space;
        } else if ("".equals(zone)) {
            stringId = R.string.dialog_zone_space;
        }

        if (stringId != -1) {
            DialogHelper.showPrompt(this, stringId, null);
            return false;
        }
        return true;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.btn_register), R.color.font_0)
                .showBackButton(1)
                .showTextButton(R.string.btn_login, getGoLoginListener());
        setTitleBarBackground(R.color.bar);
    }

    private View.OnClickListener getGoLoginListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished here; onResume closes it once a login has left a
                // token.
                Intent intent = new Intent(PhoneRegisterActivity.this, PhoneLoginActivity.class);
                startActivity(intent);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any non-null token, for example after logging in from the title-bar button, closes
        // registration and reports RESULT_OK to the caller.
        if (MyApplication.getToken() != null) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_phone_register;
    }

}
