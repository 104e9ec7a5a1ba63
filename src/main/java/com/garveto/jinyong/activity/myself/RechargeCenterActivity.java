/*
 * Lists recharge products and runs payment for the chosen one: Alipay products from the server
 * when payMethod is 0, or Google Play in-app billing products when it is 1. For Alipay, a tap
 * opens PayWayActivity. The dialog path here instead fetches an Alipay or WeChat order from the
 * server and hands it to that SDK; for Alipay, the signed result is then sent back to the server
 * to be checked. For Google Play, server products are matched to Play prices, bought, consumed,
 * cached and validated by the server. A footer row switches between login and recharge-code entry
 * on every resume.
 */
package com.garveto.jinyong.activity.myself;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.androidquery.AQuery;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.adapter.ProductAdapger;
import com.garveto.jinyong.adapter.RechargeAdapger;
import com.garveto.jinyong.dao.WxOrder;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.other.Result;
import com.garveto.jinyong.util.AlertDialogUtil;
import com.garveto.jinyong.util.FlavorUtil;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.util.IabHelper;
import com.garveto.jinyong.util.IabResult;
import com.garveto.jinyong.util.Inventory;
import com.garveto.jinyong.util.Purchase;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen whose list content and tap handling both depend on payMethod, which is read in
 * initialize. The fields below are shared between the list, the dialogs and the async callbacks.
 */
public class RechargeCenterActivity extends BaseActivity {
    /**
     * Alipay product adapter; it is only created when payMethod is 0, so it stays null in the
     * Google Play flow.
     */
    private RechargeAdapger adapter;
    /**
     * WeChat API handle, created anew for each order with the app id that the server returned in
     * that order.
     */
    private IWXAPI api;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_recharge_center;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_recharge_center), R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @ViewInject(R.id.recharge_center_listview)
    private ListView recharge_center_listview;
    /**
     * Bound to the footer in getFooterView. refreshFootView dereferences it, so getFooterView must
     * have run before the first onResume.
     */
    private AQuery aQuery = null;
    /**
     * dialog is the loading spinner for the Google product fetch; the other two show while the
     * server validates a Google Play or Alipay payment.
     */
    private ProgressDialog dialog = null, google_confirm_dialog = null, alipay_confirm_dialog = null;
    View mDialogView;
    Dialog setHeadDialog;
    /**
     * The handler below treats both codes alike, toasting the parsed result text.
     */
    private static final int RQF_LOGIN = 2;
    private static final int RQF_PAY = 1;

    @Override
    public void initialize(Bundle savedInstanceState) {
        // The blank header shifts product rows one position down, so positions passed to
        // onItemClick start at 1 for the first product.
        recharge_center_listview.addHeaderView(new View(this));
        // The login/recharge-code footer sits below the products; the MM billing footer is added
        // only for the MM flavor.
        recharge_center_listview.addFooterView(getFooterView());
        if (FlavorUtil.isMM())
            recharge_center_listview.addFooterView(getMMBillingView());

        // Defaults to 0 when the caller passes no extra; any value other than 0 or 1 leaves the
        // list without an adapter.
        payMethod = getIntent().getIntExtra("payMethod", 0);

        if (payMethod == 0) {
            Log.e("payMethod", payMethod + "");
            adapter = new RechargeAdapger(this);
            recharge_center_listview.setAdapter(adapter);
            // The list stays empty until getRequestCallBack fills the adapter from the server
            // response.
            HttpHelper.alipayProducts(getRequestCallBack());
        } else if (payMethod == 1) {
            Log.e("payMethod", payMethod + "");
            productAdapger = new ProductAdapger(this);
            dialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            dialog.setTitle(R.string.dialog_title);
            dialog.setMessage(getString(R.string.dialog_loading));
            recharge_center_listview.setAdapter(productAdapger);
            //先显示进度条
            dialog.show();
            // The chain runs as follows: getRequestCallBack2 parses the products, initGooglePlay
            // queries Play prices, and only then are rows shown and the spinner cancelled.
            HttpHelper.googleplayProducts2(getRequestCallBack2());
        }
    }

    @OnItemClick(R.id.recharge_center_listview)
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        if (payMethod == 0) {
            // parent.getAdapter() is the header/footer wrapping adapter, so getItem(position)
            // resolves the header offset itself. The tap does nothing when checkLogin2 returns
            // false.
            if (MyApplication.checkLogin2(this) && position - 2 <= adapter.getCount()) {
                ProductsAlipay.ProductsBean recharge = (ProductsAlipay.ProductsBean) parent.getAdapter().getItem(position);

                goPayWay(recharge);
            }
        } else if (payMethod == 1) {
            if (MyApplication.checkLogin2(this)) {
                // Here the row is taken from products directly, using position minus 3, rather
                // than through the wrapping adapter.
                ProductsGoogle.ProductsBean product = products.get(position - 3);

                // The result comes back through onActivityResult under RC_REQUEST and is delivered
                // to mPurchaseFinishedListener.
                mHelper.launchPurchaseFlow(this, product.getProductId(), RC_REQUEST,
                        mPurchaseFinishedListener);
            }
        }
    }

    /**
     * Footer row shown only for the MM flavor; tapping it opens MMBillingActivity.
     */
    private View getMMBillingView() {
        View view = View.inflate(getApplicationContext(), R.layout.view_mm_billing, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MMBillingActivity.class));
            }
        });
        return view;
    }

    private int payMethod;//以payMethod来判断选择支付宝还是谷歌支付，0为支付宝。1为谷歌支付

    /**
     * Hands the product to PayWayActivity, passing its id, price and descriptor as extras; no
     * order is created here.
     */
    private void goPayWay(final ProductsAlipay.ProductsBean recharge) {
        Intent intent = new Intent(this, PayWayActivity.class);
        intent.putExtra("productId", recharge.getId());
        intent.putExtra("price", recharge.getPrice());
        intent.putExtra("descriptor", recharge.getDescriptor());
        startActivity(intent);
    }

    /**
     * Full-width payment chooser for one Alipay product. The dialog is shown before
     * setContentView, so its window exists and the inflated layout replaces the default alert
     * content. Its width is then set to the display width.
     */
    public void showDialog(ProductsAlipay.ProductsBean recharge) {
        setHeadDialog = new AlertDialog.Builder(this).create();
        setHeadDialog.show();
        mDialogView = View.inflate(this, R.layout.pay_layout_dialog, null);
        setHeadDialog.getWindow().setContentView(mDialogView);
        // 调整宽度，使dialog铺满屏幕
        WindowManager wm = getWindowManager();
        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = setHeadDialog.getWindow().getAttributes();
        lp.width = d.getWidth();
        setHeadDialog.getWindow().setAttributes(lp);
        bindDialogEvent(recharge);
    }

    /**
     * Each payment button requests an order for this product id and dismisses the chooser at once,
     * without waiting for the server. The button with id bt_google_pay requests a WeChat order.
     */
    private void bindDialogEvent(final ProductsAlipay.ProductsBean recharge) {
        Button alipay = (Button) mDialogView.findViewById(R.id.bt_alipay);
        Button wxpay = (Button) mDialogView.findViewById(R.id.bt_google_pay);
        LinearLayout layout = (LinearLayout) mDialogView.findViewById(R.id.ll_google);
        Button cancelButton = (Button) mDialogView.findViewById(R.id.bt_cancel2);
        alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpHelper.alipayOrder2(recharge.getId(), getAlipayOrderCallback());
                setHeadDialog.dismiss();
            }
        });
        wxpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpHelper.wxpayOrder(recharge.getId(), getWxOrderCallback());
                setHeadDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHeadDialog.dismiss();
            }
        });
    }

    /**
     * 获取订单后调用微信支付sdk
     */
    private HttpHelper.Callback getWxOrderCallback() {
        // Parses the server body into a WxOrder and copies its app id, partner id, prepay id,
        // nonce, timestamp, package and sign into a PayReq unchanged. The app is registered with
        // that app id before sendReq. Any parse or SDK exception is only printed, so the user sees
        // nothing.
        return new HttpHelper.Callback() {

            @Override
            public void onSuccess(int statusCode, String result) {
                try {

                    Log.e("result", result + "");
                    GsonUtil gsonUtil = new GsonUtil();
                    WxOrder wxOrder = gsonUtil.parseJson(result, WxOrder.class);

                    api = WXAPIFactory.createWXAPI(RechargeCenterActivity.this, wxOrder.getAppid(), false);
                    api.registerApp(wxOrder.getAppid());//注册到微信
                    PayReq req = new PayReq();
                    req.appId = wxOrder.getAppid();
                    req.partnerId = wxOrder.getPartnerid();
                    req.prepayId = wxOrder.getPrepayid();
                    req.nonceStr = wxOrder.getNoncestr();
                    req.timeStamp = wxOrder.getTimestamp();
                    req.packageValue = wxOrder.getPackageX();
                    req.sign = wxOrder.getSign();

                    api.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String result) {
                Log.e("wxresult", result + "");
            }
        };
    }

    /**
     * Reads order_info from the server JSON and runs the Alipay PayTask with it. A missing
     * order_info throws JSONException, which is only printed; a server failure is ignored.
     */
    private HttpHelper.Callback getAlipayOrderCallback() {
        return new HttpHelper.Callback() {

            @Override
            public void onFailure(int statusCode, String result) {

            }

            @Override
            public void onSuccess(int statusCode, String result) {
                try {
                    //解析订单信息，调用支付宝sdk
                    JSONObject object = new JSONObject(result);
                    String orderInfo = object.getString("order_info");
                    // PayTask.pay blocks until the Alipay flow ends, so it runs in doInBackground.
                    // The result string is then handled back on the UI thread in onPostExecute.
                    new AsyncTask<String, Void, String>() {

                        @Override
                        protected String doInBackground(String... params) {
                            PayTask alipay = new PayTask(RechargeCenterActivity.this);
                            //调用支付接口
                            String result = alipay.pay(params[0]);
                            return result;
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            try {
                                //解析result
                                String regix = "result=\\{(.*?)&sign_type=(.*?)&sign=(.*?)\\}";//从{后将内容分成三份，将使用的内部分组起来，其中\}并非转义符，而是代表 } 这个字符
                                Pattern pattern = Pattern.compile(regix);
                                Matcher matcher = pattern.matcher(s);
                                // For an s containing result={abc&sign_type=RSA&sign=xyz}, the
                                // lazy groups give abc, RSA and xyz. When there is no match,
                                // nothing is validated and no message is shown.
                                if (matcher.find()) {
                                    String reuslt = matcher.group(1).replaceAll("\"", "\\\"");

                                    String sign_type = matcher.group(2).replaceAll("\"", "\\\"");
                                    String sign = matcher.group(3).replaceAll("\"", "\\\"");
                                    //请求jinyong服务器验证result
                                    alipay_confirm_dialog = new ProgressDialog(RechargeCenterActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                    alipay_confirm_dialog.setTitle(R.string.dialog_title);
                                    alipay_confirm_dialog.setMessage(getString(R.string.progress_confirming));
                                    alipay_confirm_dialog.show();
                                    // The confirm dialog is created before the request, so
                                    // getAlipayValidateCallback can dismiss it in both outcomes.
                                    HttpHelper.alipayValidate2(reuslt, sign_type, sign, getAlipayValidateCallback());
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.execute(orderInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 请求jinyong服务器验证result
     */
    private HttpHelper.Callback getAlipayValidateCallback() {
        // Both outcomes dismiss alipay_confirm_dialog, which must already be showing. Success
        // shows a payment-success dialog whose button closes this activity; failure shows a toast
        // and leaves the screen open.
        return new HttpHelper.Callback() {

            @Override
            public void onSuccess(int statusCode, String result) {
                alipay_confirm_dialog.dismiss();
                AlertDialogUtil.showDialog4(RechargeCenterActivity.this, getString(R.string.dialog_pay_success), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, null);
            }

            @Override
            public void onFailure(int statusCode, String result) {
                alipay_confirm_dialog.dismiss();
                Toast.makeText(RechargeCenterActivity.this, R.string.toast_recharge_failure, Toast.LENGTH_SHORT).show();
            }
        };
    }


    /**
     * Expects a String in msg.obj, which it wraps in Result. RQF_PAY and RQF_LOGIN toast the
     * result text; other codes still build the Result but show nothing.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Result result = new Result((String) msg.obj);
            switch (msg.what) {
                case RQF_PAY:
                case RQF_LOGIN:
                    Toast.makeText(RechargeCenterActivity.this, result.getResult(), Toast.LENGTH_SHORT).show();
                    break;

            }
        }

    };

    /**
     * Inflates the footer and binds aQuery to it, so later refreshFootView calls update this same
     * view.
     */
    private View getFooterView() {
        View view = View.inflate(getApplicationContext(), R.layout.view_recharge_center, null);
        aQuery = new AQuery(view);
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from LoginActivity swaps the footer from login to
        // recharge code.
        refreshFootView();
    }

    /**
     * 更新footerView上布局信息
     */
    public void refreshFootView() {
        // A non-null token means logged in, so the footer shows the recharge-code label and opens
        // RechargeCodeActivity; otherwise it shows the login label. The click listener is replaced
        // each time, not stacked.
        if (application.getToken() != null) {
            aQuery.id(R.id.recharge_login).text(R.string.label_recharge_code).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toRechargeCodeActivity();
                }
            });
        } else {
            aQuery.id(R.id.recharge_login).text(R.string.label_login).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toLoginActivity();
                }
            });
        }

    }

    private void toRechargeCodeActivity() {
        Intent intent = new Intent(getApplicationContext(), RechargeCodeActivity.class);
        startActivity(intent);
    }

    private void toLoginActivity() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        // Started for a result with request code 0; onActivityResult offers that result to mHelper
        // first when billing is set up.
        startActivityForResult(intent, 0);
    }

    /**
     * google play 相关
     */
    private ProductAdapger productAdapger;

    /**
     * Parses the Google product list into the products field, then sets up billing. products must
     * be set before initGooglePlay runs, because getMoreSkus and the inventory callback both
     * iterate it.
     */
    private HttpHelper.Callback getRequestCallBack2() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                GsonUtil gsonUtil = new GsonUtil<ProductsGoogle>();
                ProductsGoogle pro = (ProductsGoogle) gsonUtil.parseJson(result, ProductsGoogle.class);
                products = pro.getProducts();
                Log.e("谷歌商品", products.toString());
                initGooglePlay();
            }

            @Override
            public void onFailure(int statusCode, String result) {

            }
        };
    }

    /**
     * Google products in server order; the adapter shows them, and onItemClick indexes them by
     * list position.
     */
    private List<ProductsGoogle.ProductsBean> products;

    /**
     * Setup and the inventory query are both asynchronous; the query asks for details of every
     * product id returned by getMoreSkus.
     */
    private void initGooglePlay() {
        // base64-encoded Google Play licence public key
        mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // A failed setup is only printed, and no rows are handed to the adapter.
                if (!result.isSuccess()) {
                    System.out.println("Problem setting up In-app Billing: " + result);
                } else {
                    mHelper.queryInventoryAsync(true,
                            getMoreSkus(), new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                            // Sets each product's amount to the Play-formatted price. A product
                            // whose lookup throws keeps its old amount, and the loop goes on with
                            // the next product.
                            for (ProductsGoogle.ProductsBean product : products) {
                                try {
                                    product.setAmount((inv.getSkuDetails(product
                                            .getProductId())).getPrice());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Rows appear only after every price lookup has run; cancelling here
                            // ends the spinner shown in initialize.
                            productAdapger.setDatas(products);
                            dialog.cancel();
                        }
                    });
                }
            }

        });
    }

    /**
     * Request code under which the purchase flow's result returns to onActivityResult.
     */
    private static final int RC_REQUEST = 10001;

    /**
     * Every successful purchase is consumed at once, so the same product can be bought again. A
     * failed purchase is dropped with no message.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
            if (!result.isFailure()) {
                // consume the gas and update the UI
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    };

    /**
     * Runs after consumption. On success, the purchase JSON and signature are saved before
     * validation, so a failed request leaves them stored. A failed consume shows a buy-failure
     * alert.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(final Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                google_confirm_dialog = new ProgressDialog(RechargeCenterActivity.this,
                        ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                google_confirm_dialog.setTitle(R.string.dialog_title);
                google_confirm_dialog.setMessage(getString(R.string.progress_confirming));
                google_confirm_dialog.show();
                //将josnorigin和signature保存到sharepreference，失败了可以在启动app时再次验证
                final SPUtils sp = SPUtils.getInstance(RechargeCenterActivity.this);
                sp.save("googleOriginalJson", purchase.getOriginalJson());
                sp.save("googleSignature", purchase.getSignature());
                HttpHelper.googleplayValidate2(purchase.getOriginalJson(), purchase.getSignature(), new HttpHelper.Callback() {
                    @Override
                    public void onSuccess(int statusCode, String result) {
                        google_confirm_dialog.dismiss();
                        //                        成功了，清除本地缓存
                        String google_OriginalJson_cache = sp.getString("googleOriginalJson", "null");
                        String google_signature_cache = sp.getString("googleSignature", "null");
                        if (!google_OriginalJson_cache.equals("null") && !google_signature_cache.equals("null")) {
                            sp.remove("googleOriginalJson");
                            sp.remove("googleSignature");
                        }
                        AlertDialogUtil.showDialog4(RechargeCenterActivity.this, getString(R.string.dialog_pay_success),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }, null);
                    }

                    @Override
                    public void onFailure(int statusCode, String result) {
                        google_confirm_dialog.dismiss();
                        Toast.makeText(RechargeCenterActivity.this, "充值失败了！", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                showAlertBlok(R.string.label_buy_failure, 3, null);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // mHelper is static, so disposing and nulling it here also affects any other instance that
        // shares it.
        if (mHelper != null)
            mHelper.dispose();
        mHelper = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // IabHelper takes results that belong to its own purchase request; other results, such as
        // the one from LoginActivity, go to super. When mHelper is null, the result is forwarded
        // nowhere.
        if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Static billing helper created in initGooglePlay. It is null until products load and again
     * after onDestroy, and the null checks above rely on that.
     */
    public static IabHelper mHelper;

    /**
     * Maps products to their product ids, keeping their order; products must be non-null.
     */
    private List<String> getMoreSkus() {
        List<String> skus = new ArrayList<>();
        for (ProductsGoogle.ProductsBean product : products) {
            skus.add(product.getProductId());
        }
        return skus;
    }


    /**
     * 支付宝支付
     */
    public HttpHelper.Callback getRequestCallBack() {
        return new HttpHelper.Callback() {

            /**
             * @param statusCode
             * @param result {products:[{id:xxx,name:xxx,price:xxx}, {id:xxx,name:xxx,price:xxx}...]}
             */
            @Override
            public void onSuccess(int statusCode, String result) {
                // Parses the response into ProductsAlipay and shows its products list; on failure,
                // showFailed2LoadAlertBlok is called instead.
                GsonUtil gsonUtil = new GsonUtil<ProductsAlipay>();
                ProductsAlipay productsAlipay = (ProductsAlipay) gsonUtil.parseJson(result, ProductsAlipay.class);
                List<ProductsAlipay.ProductsBean> products = productsAlipay.getProducts();
                adapter.setDatas(products);

            }

            @Override
            public void onFailure(int statusCode, String result) {
                showFailed2LoadAlertBlok();
            }
        };
    }
}
