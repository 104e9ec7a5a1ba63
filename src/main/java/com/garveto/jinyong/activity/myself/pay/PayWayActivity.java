/*
 * Lets the user choose Alipay or WeChat Pay for a product passed in the launching Intent, places
 * the order with the server and hands the returned order data to the matching payment SDK. On the
 * Alipay path, PayTask runs off the main thread. The result, sign type and signature are pulled
 * from its reply and sent back to the server for validation. On the WeChat path, a PayReq is built
 * from the server's order, and the outcome arrives later as a "com.jyts.weixinpay" broadcast or
 * through re-validation in onResume. Whether the `detail` extra is present selects the order and
 * validation endpoints, and only that branch requires a login token. The two checkboxes are kept
 * mutually exclusive, and the last successful Alipay choice is stored under the username so it is
 * preselected next time.
 */
package com.garveto.jinyong.activity.myself.pay;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.dao.WxOrder;
import com.garveto.jinyong.entity.MsgEntity;
import com.garveto.jinyong.eventBusEvent.DianMingPaySuccessEvent;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.helper.StringHelper;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.utils.LogUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PayWayActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Each progress dialog is created just before its network step and dismissed by the callback
     * of that step.
     */
    private ProgressDialog alipay_confirm_dialog = null;
    private ProgressDialog wx_dialog = null;
    private ProgressDialog wx_Validate_dialog = null;

    @ViewInject(R.id.btn_next)
    private Button btn_next;
    @ViewInject(R.id.ll_alipay)
    private LinearLayout ll_alipay;
    @ViewInject(R.id.ll_wxpay)
    private LinearLayout ll_wxpay;
    @ViewInject(R.id.ck_alipay)
    private CheckBox ck_alipay;
    @ViewInject(R.id.ck_wx)
    private CheckBox ck_wx;
    @ViewInject(R.id.order_detail)
    private TextView order_detail;
    @ViewInject(R.id.order_price)
    private TextView order_price;

    /**
     * Stays -1 when the Intent carries no "productId"; onClick then starts no order for either
     * payment method.
     */
    int productId;
    String descriptor;
    String detail;
    double price;
    private IWXAPI api;

    /**
     * 记录点明订单号，微信充值成功后用来查验
     */
    private String out_trade_no;

    /**
     * Registered in initialize and unregistered in onDestroy, so both calls must stay paired.
     */
    private WxPayResultBroadcastReceive wxPayResultBroadcastReceive;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_pay_way;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_online_pay), R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    /**
     * Holds "ALIPAY", "WX", or the literal string "null" when nothing is stored or no token
     * exists; the Alipay validation callback reads it to choose between save and update.
     */
    String pay_way;

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);

        // Missing extras fall back to -1 for the id, null for the strings and 0 for the price.
        productId = getIntent().getIntExtra("productId", -1);
        descriptor = getIntent().getStringExtra("descriptor");
        detail = getIntent().getStringExtra("detail");
        price = getIntent().getDoubleExtra("price", 0);


        // Registered before any order can be placed, so a WeChat result broadcast can reach this
        // screen for its whole lifetime.
        wxPayResultBroadcastReceive = new WxPayResultBroadcastReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jyts.weixinpay");
        registerReceiver(wxPayResultBroadcastReceive, intentFilter);


        // With `detail`, the price goes through StringHelper.formatMoney2; otherwise the raw
        // double is concatenated, so 9.5 shows as "9.5元".
        if (detail != null) {
            order_detail.setText(detail);
            LogUtil.e("=====", price + "");
            order_price.setText(StringHelper.formatMoney2(price)+"元");
        } else {
            order_detail.setText(descriptor);
            order_price.setText(price+"元");
        }

        btn_next.setOnClickListener(this);

        // The stored preference is keyed by the account's username.
        if (checkLogin()) {
            pay_way = SPUtils.getInstance(PayWayActivity.this).getString(MyApplication.getAccount().username, "null");
        } else
            pay_way = "null";


        // Any value other than "WX", including "null", preselects Alipay.
        if (pay_way.equals("ALIPAY")) {
            ck_wx.setChecked(false);
            ck_alipay.setChecked(true);
        } else if (pay_way.equals("WX")) {
            ck_wx.setChecked(true);
            ck_alipay.setChecked(false);
        } else {
            ck_wx.setChecked(false);
            ck_alipay.setChecked(true);
        }


        // Listeners are attached only after the initial states are set, so presetting the boxes
        // does not run onCheckedChanged.
        ck_alipay.setOnCheckedChangeListener(this);
        ck_wx.setOnCheckedChangeListener(this);
        ll_wxpay.setOnClickListener(this);
        ll_alipay.setOnClickListener(this);
    }

    /**
     * A non-null token counts as logged in; checkLoginAlert adds a call to showLoginAlert when it
     * is missing.
     */
    public boolean checkLogin() {
        if (MyApplication.getToken() != null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean checkLoginAlert() {
        if (MyApplication.getToken() != null) {
            return true;
        } else {
            showLoginAlert();
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // When `detail` is present, a login check runs and orderDianming is called with "alipay"
        // or "weixin". Without `detail`, alipayOrder2 or wxpayOrder is called with no login check.
        // If neither box is checked, nothing happens.
        if (v.getId() == R.id.btn_next) {
            if (ck_alipay.isChecked()) {
                if (productId != -1) {
                    if (detail != null) {
                        if (checkLoginAlert()) {
                            HttpHelper.orderDianming(productId, "alipay", getAlipayOrderCallback());
                        }
                    } else {
                        HttpHelper.alipayOrder2(productId, getAlipayOrderCallback());
                    }
                }
            } else if (ck_wx.isChecked()) {
                if (productId != -1) {
                    if (detail != null) {
                        if (checkLoginAlert()) {
                            // Only the WeChat path shows a dialog before ordering, and
                            // getWxOrderCallback dismisses it on both success and failure.
                            wx_dialog = new ProgressDialog(PayWayActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                            wx_dialog.setTitle(R.string.dialog_title);
                            wx_dialog.setMessage("调取支付中...");
                            wx_dialog.show();
                            LogUtil.e("productId", productId + "");
                            HttpHelper.orderDianming(productId, "weixin", getWxOrderCallback());
                        }
                    } else {
                        wx_dialog = new ProgressDialog(PayWayActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        wx_dialog.setTitle(R.string.dialog_title);
                        wx_dialog.setMessage("调取支付中...");
                        wx_dialog.show();
                        HttpHelper.wxpayOrder(productId, getWxOrderCallback());
                    }
                }
            }
        } else if (v.getId() == R.id.ll_wxpay) {
            ck_alipay.setChecked(false);
            ck_wx.setChecked(true);
        } else if (v.getId() == R.id.ll_alipay) {
            ck_alipay.setChecked(true);
            ck_wx.setChecked(false);

        }


    }


    /**
     * A missing "resultCode" extra defaults to 3, so only an explicit 0 counts as success; any
     * other code is ignored and the screen stays open.
     */
    class WxPayResultBroadcastReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int weixinPayCode = intent.getIntExtra("resultCode", 3);
            if (weixinPayCode == 0) {
                // 点明订单,确认订购成功
                if (FlavorUtil.isDM()) {
                    wx_Validate_dialog = new ProgressDialog(PayWayActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    wx_Validate_dialog.setTitle(R.string.dialog_title);
                    wx_Validate_dialog.setMessage("验证中...");
                    wx_Validate_dialog.show();

                    // Checks the order number recorded by getWxOrderCallback, so it depends on the
                    // order reply having supplied out_trade_no.
                    HttpHelper.dmValidateWeixin(out_trade_no, getWeixinValidateCallback());
                } else {
                    // In other flavors, a success broadcast closes the screen without a server
                    // check.
                    PayWayActivity.this.finish();
                }
            }
        }
    }

    /**
     * The server must reply with JSON containing "order_info". A missing key or bad JSON throws
     * JSONException, which is only logged, so no payment starts.
     */
    private HttpHelper.Callback getAlipayOrderCallback() {
        HttpHelper.Callback callback = new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                try {

                    JSONObject result = new JSONObject(responseString);

                    String order_info = result.getString("order_info");


                    // PayTask.pay blocks until the user leaves the SDK, so it runs in
                    // doInBackground. onPostExecute then runs on the main thread, where it can
                    // show the dialog and start the validation request.
                    new AsyncTask<String, Void, String>() {
                        @Override
                        protected String doInBackground(String... params) {
                            // 把订单的信息传入
                            String orderInfo = params[0];
                            // 商户需要从服务端获取签名后的订单信息，传入SDK支付
                            PayTask alipay = new PayTask(PayWayActivity.this);
                            String payinfo = alipay.pay(orderInfo);
                            return payinfo;
                        }

                        @Override
                        protected void onPostExecute(String payinfo) {
                            super.onPostExecute(payinfo);

                            try {
                                // Captures the three parts of a reply shaped like
                                // result={A&sign_type=B&sign=C}. The groups are non-greedy, so
                                // "result={x=1&sign_type=RSA&sign=abc}" yields "x=1", "RSA" and
                                // "abc". If nothing matches, no dialog appears and no validation
                                // is sent.
                                Pattern p = Pattern.compile("result=\\{(.*?)&sign_type=(.*?)&sign=(.*?)\\}");
                                Matcher m = p.matcher(payinfo);

                                if (m.find()) {
                                    String result = m.group(1);
                                    result = result.replaceAll("\"", "\\\"");
                                    String sign_type = m.group(2);
                                    sign_type = sign_type.replaceAll("\"", "\\\"");
                                    String sign = m.group(3);
                                    sign = sign.replaceAll("\"", "\\\"");

                                    alipay_confirm_dialog = new ProgressDialog(PayWayActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                    alipay_confirm_dialog.setTitle(R.string.dialog_title);
                                    alipay_confirm_dialog.setMessage(getString(R.string.progress_confirming));
                                    alipay_confirm_dialog.show();


                                    // Uses the same `detail` test as onClick, so validation goes
                                    // to the endpoint family the order came from.
                                    if (detail != null) {
                                        HttpHelper.alipayValidateDianming(result, sign_type, sign, getAlipayValidateCallback());
                                    } else {
                                        HttpHelper.alipayValidate2(result, sign_type, sign, getAlipayValidateCallback());
                                    }
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    }.execute(order_info);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {

                // The failure body is parsed as a MsgEntity, and its message is shown as the
                // toast.
                MsgEntity MsgEntity = new GsonUtil().parseJson(error, MsgEntity.class);

                Toast.makeText(PayWayActivity.this, MsgEntity.getMsg(), Toast.LENGTH_SHORT).show();
            }
        };
        return callback;
    }

    private HttpHelper.Callback getAlipayValidateCallback() {
        HttpHelper.Callback callback = new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String responseString) {

                Log.e("alidateCallback", "--" + responseString);

                // Uses save when no method was stored before and update otherwise, both keyed by
                // username and always writing "ALIPAY".
                if (pay_way.equals("null"))
                    SPUtils.getInstance(PayWayActivity.this).save(MyApplication.getAccount().username, "ALIPAY");
                else
                    SPUtils.getInstance(PayWayActivity.this).update(MyApplication.getAccount().username, "ALIPAY");

                alipay_confirm_dialog.dismiss();

                // The DM flavor shows the purchase-success text, and other flavors show the
                // pay-success text. In both, the dialog button closes the screen.
                int textId = R.string.dialog_purchase_success;

                if (!FlavorUtil.isDM()) {
                    textId = R.string.dialog_pay_success;
                    AlertDialogUtil.showDialog4(PayWayActivity.this, getString(textId), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PayWayActivity.this.finish();
                        }
                    }, null);
                } else {
                    AlertDialogUtil.showDialog4(PayWayActivity.this, getString(textId), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PayWayActivity.this.finish();
                        }
                    }, null);
                }
                // 通知点明购买成功
                EventBus.getDefault().post(new DianMingPaySuccessEvent(0));
            }

            @Override
            public void onFailure(int statusCode, String error) {
                // On failure, only the dialog is dismissed and a toast shown, so the user can
                // press next again.
                alipay_confirm_dialog.dismiss();
                Toast.makeText(PayWayActivity.this, R.string.toast_recharge_failure, Toast.LENGTH_SHORT).show();

            }
        };
        return callback;
    }

    private HttpHelper.Callback getWxOrderCallback() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                try {
                    Log.e("result", "" + responseString);

                    // Dismissed before parsing, so the dialog closes even if the code below
                    // throws.
                    wx_dialog.dismiss();

                    WxOrder order = new GsonUtil().parseJson(responseString, WxOrder.class);

                    // The app id comes from the server reply. A new IWXAPI is created and
                    // registered for every order before sendReq.
                    api = WXAPIFactory.createWXAPI(PayWayActivity.this, order.getAppid(), false);
                    api.registerApp(order.getAppid());
                    PayReq req = new PayReq();

                    // Overwritten only when the reply carries an order number; the receiver and
                    // onResume both validate with this value.
                    if (order.getOut_trade_no() != null) {
                        out_trade_no = order.getOut_trade_no();
                    }

                    req.appId = order.getAppid();
                    // 商家id
                    req.partnerId = order.getPartnerid();

                    req.prepayId = order.getPrepayid();
                    // 随机字符串（返回值）
                    req.nonceStr = order.getNoncestr();
                    // 时间戳（返回值）
                    req.timeStamp = order.getTimestamp();

                    // 扩展字段
                    req.packageValue = order.getPackageX();
                    // 签名（返回值）
                    req.sign = order.getSign();
                    // sendReq only hands the request to WeChat. The payment result comes later
                    // through the broadcast receiver or onResume, not here.
                    api.sendReq(req);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, String error) {
                MsgEntity MsgEntity = new GsonUtil().parseJson(error, MsgEntity.class);
                Toast.makeText(PayWayActivity.this, MsgEntity.getMsg(), Toast.LENGTH_SHORT).show();
                wx_dialog.dismiss();
            }
        };
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the other box fires this listener again for that box, but since it is now
        // unchecked nothing more happens. If the user unchecks the checked box directly, both end
        // up unchecked and btn_next does nothing.
        switch (buttonView.getId()) {
            case R.id.ck_alipay:
                if (ck_alipay.isChecked()) {
                    ck_wx.setChecked(false);
                }

                break;
            case R.id.ck_wx:

                if (ck_wx.isChecked()) {
                    ck_alipay.setChecked(false);
                }

                break;

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // In the DM flavor this runs on every resume once an order number is known, including the
        // return from WeChat. It can therefore send a request alongside the receiver's own
        // validation, and because failure is silent, each later resume tries again.
        if (FlavorUtil.isDM()) {
            if (out_trade_no != null) {
                HttpHelper.dmValidateWeixin(out_trade_no, getWeixinValidateCallback());
            }
        }
    }


    private HttpHelper.Callback getWeixinValidateCallback() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String responseString) {

                // The dialog exists only when the receiver started validation, and the onResume
                // path shows none, hence the null check.
                if (wx_Validate_dialog != null) wx_Validate_dialog.dismiss();
                Toast.makeText(PayWayActivity.this, "购买成功!", Toast.LENGTH_SHORT).show();

                // 通知点明购买成功
                EventBus.getDefault().post(new DianMingPaySuccessEvent(0));
                PayWayActivity.this.finish();

            }

            @Override
            public void onFailure(int statusCode, String error) {
            }
        };
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initialize.
        unregisterReceiver(wxPayResultBroadcastReceive);
    }
}
