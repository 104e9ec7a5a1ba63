/*
 * Lets the user set a new phone number, either to replace one (way extra 1) or to bind one, in two
 * steps: request a verification code for a chosen zone and number, then submit that code. sendCode
 * starts a one-minute countdown on the code button through mHandler and asks for the code either
 * from the app server, which also reports the SMS service to quote, or from SMSSDK with service
 * left as "ShareSDK". Submit runs checkRegister, then HttpHelper.phoneUpdate; a successful reply
 * is stored through DBHelper and closes the screen.
 */
package com.garveto.jinyong.activity.myself;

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
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.entity.SMSSeviceEntity;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.GetZoneHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.util.FlavorUtil;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.view.Constant;

import org.json.JSONException;
import org.json.JSONObject;

public class SetNewPhoneNumberActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 外置存储权限请求码
     */
    public static final int EXTERNAL_STORAGE_REQ_CODE = 10;

    @ViewInject(R.id.et_phone_numble)
    private EditText et_phone_number;
    @ViewInject(R.id.et_checkcode)
    private EditText et_checkcode;
    @ViewInject(R.id.et_zone)
    private Button et_zone;
    @ViewInject(R.id.btn_getcheckcode)
    private Button btn_getcheckcode;
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;

    private ProgressDialog dialog;

    /**
     * Filled from the input boxes by sendCode and checkRegister; the submit request reads
     * phoneNumber and code from here, so checkRegister must run just before it.
     */
    private String zone, code, phoneNumber;
    /*mob短信验证服务*/
    String service = "ShareSDK";


    @Override
    public int getContentLayoutId() {
        return R.layout.activity_set_newphone_number;
    }

    @Override
    public void setTitleBar() {
        // A missing extra reads as 0, so only an explicit 1 shows the update title and every other
        // value shows the binding title.
        int way = getIntent().getIntExtra("way", 0);
        if (way == 1) {
            setTitleText(getString(R.string.title_update_phone), R.color.font_0).showBackButton(1);
        } else {
            setTitleText(getString(R.string.binding_account_phone), R.color.font_0)
                    .showBackButton(1);
        }

        setTitleBarBackground(R.color.bar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_getcheckcode:
                sendCode();
                break;
            case R.id.btn_submit:
                //更新手机号
                if (checkRegister()) {
                    // Shown before the request and dismissed in both branches of getCheckCallBack;
                    // the zone sent is read again from the zone button's text, not taken from the
                    // zone field.
                    dialog = new ProgressDialog(this, 5);
                    dialog.setTitle(R.string.dialog_title);
                    dialog.setMessage(getString(R.string.dialog_loading));
                    dialog.show();
                    HttpHelper.phoneUpdate(phoneNumber, GetZoneHelper.getZone(et_zone.getText().toString()), code, service, getCheckCallBack());
                }

                break;
            default:
                break;
        }


    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        btn_getcheckcode.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        et_zone.setOnClickListener(getZoneListner());

    }

    /**
     * 更新手机号回调
     *
     * @return
     */
    private HttpHelper.Callback getCheckCallBack() {
        return new HttpHelper.Callback() {

            @Override
            public void onSuccess(int statusCode, String result) {
                dialog.dismiss();
                Log.e("setnewphonenumber", result+"");
                try {
                    JSONObject object = new JSONObject(result);
                    // finish runs outside the try, so the screen closes even when the success body
                    // does not parse as JSON and nothing is saved.
                    DBHelper.saveAccoun(object);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                finish();
            }

            @Override
            public void onFailure(int statusCode, String result) {
                dialog.dismiss();
                // The failure body is read as JSON with a "msg" field; a body that does not parse
                // only prints a stack trace and shows no toast.
                try {
                    JSONObject retJson = new JSONObject(result);
                    String msg = retJson.optString("msg");

                    Toast.makeText(SetNewPhoneNumberActivity.this, "更改失败," + msg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 发送验证码
     */
    private final int TIME_LIMIT = 60;
    private final int MSG = 0;

    /**
     * Each MSG tick with time above zero shows the remaining seconds, decrements time and posts
     * the next tick one second later. Starting at 60, the label counts 60, 59 down to 1 over about
     * a minute; the following tick resets time to 60 and re-enables the button with the resend
     * label.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG) {
                if (time > 0) {
                    FLAG = 1;
                    btn_getcheckcode.setTextColor(Color.GRAY);
                    btn_getcheckcode.setText(time + getString(R.string.tv_resend));
                    time--;
                    mHandler.sendEmptyMessageDelayed(MSG, 1000);
                } else {
                    time = 60;
                    if (FLAG != 1) {
                        btn_getcheckcode.setText(getString(R.string.tv_send_code));
                        btn_getcheckcode.setEnabled(true);
                        mHandler.removeMessages(MSG);
                    } else {
                        btn_getcheckcode.setTextColor(Color.rgb(237, 130, 111));
                        btn_getcheckcode.setText(getString(R.string.tv_resend_2));
                        btn_getcheckcode.setEnabled(true);
                        mHandler.removeMessages(MSG);
                    }
                }
            }
        }
    };
    /**
     * Static, so shared by every instance of this activity in the process; it is set on each
     * counting tick, so the resend branch is the one taken when a countdown ends.
     */
    private static int FLAG = 0;
    private int time = 60;

    public void sendCode() {
        phoneNumber = et_phone_number.getText().toString().trim();
        zone = GetZoneHelper.getZone(et_zone.getText().toString());

        if (!"".equals(phoneNumber) && !"".equals(zone)) {
            //发送验证码按钮倒计时
            mHandler.sendEmptyMessage(MSG);
            // Disabled at once so a second tap cannot start another request while counting; the
            // handler re-enables it when the count reaches zero.
            btn_getcheckcode.setEnabled(false);

            if (FlavorUtil.isDM()) {
                // In this flavor submit stays unclickable until the server's reply names the SMS
                // service that the update must quote.
                btn_submit.setClickable(false);
                HttpHelper.requestCode(phoneNumber, GetZoneHelper.getZone(et_zone.getText()
                                .toString()), Constant.SMS_TYPE_UPDATE_PHONE,
                        getRequestCodeCallBack());
            } else {
                service = "ShareSDK";
                // This path gets no service name back, so the default name is set again before the
                // code is requested.
                SMSSDK.getVerificationCode(GetZoneHelper.getZone(et_zone.getText().toString()), phoneNumber, null);
            }

        } else {
            Toast.makeText(SetNewPhoneNumberActivity.this, "请输入区号和手机号",
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 网络请求验证码回调
     *
     * @return
     */
    private HttpHelper.Callback getRequestCodeCallBack() {
        return new HttpHelper.Callback() {

            @Override
            public void onSuccess(int statusCode, String result) {
                GsonUtil gsonUtil = new GsonUtil();
                SMSSeviceEntity smsSevice = gsonUtil.parseJson(result, SMSSeviceEntity.class);
                // Overwrites the service name with the one from the server; the submit request
                // passes it on.
                service = smsSevice.getService();
                btn_submit.setClickable(true);
            }

            @Override
            public void onFailure(int statusCode, String result) {
            }
        };
    }

    /**
     * 检测输入框
     *
     * @return
     */
    public boolean checkRegister() {
        zone = GetZoneHelper.getZone(et_zone.getText().toString());
        code = et_checkcode.getText().toString().trim();
        phoneNumber = et_phone_number.getText().toString().trim();
        // Writes the trimmed values back so the boxes show exactly what will be sent.
        et_checkcode.setText(code);
        et_phone_number.setText(phoneNumber);
        int message = -1;
        // Code is checked before phone, so the prompt names only the first empty field; the zone
        // is not checked here.
        if ("".equals(code)) {
            message = R.string.dialog_checkcode_space;
        } else if ("".equals(phoneNumber)) {
            message = R.string.dialog_phone_space;
        }
        if (message != -1) {
            DialogHelper.showPrompt(this, message, null);
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the zone picker started in getZoneListner, and only result code 2
        // is handled; any other result leaves the zone button unchanged.
        if (requestCode == 0 && resultCode == 2) {
            et_zone.setText(data.getStringExtra("zone"));
            Toast.makeText(SetNewPhoneNumberActivity.this, data.getStringExtra("zone") + "", Toast.LENGTH_SHORT).show();
        }

    }

    private View.OnClickListener getZoneListner() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SetNewPhoneNumberActivity.this, ChooseZoneActivity.class);

                startActivityForResult(intent, 0);
            }
        };
    }


}
