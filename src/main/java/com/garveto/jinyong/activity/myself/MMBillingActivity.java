/*
 * Lists purchasable products fetched by HttpHelper.mmiap and starts an MM purchase SDK order when
 * a logged-in user taps one. initialize schedules SDK setup for half a second later, then binds
 * the adapter and requests products. The success callback deserializes the response into the
 * adapter as a list of ProductsAlipay.ProductsBean. The Purchase instance sits in a static field
 * and the IAPListener in an instance field, and both are set only by the delayed runnable, so item
 * clicks depend on that runnable having run. The progress dialog is shared by the load request and
 * getMMiapCallback.
 */
package com.garveto.jinyong.activity.myself;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.myself.pay.IAPHandler;
import com.garveto.jinyong.activity.myself.pay.IAPListener;
import com.garveto.jinyong.adapter.RechargeAdapger;
import com.garveto.jinyong.helper.HttpHelper;

import java.lang.reflect.Type;
import java.util.List;

import mm.purchasesdk.Purchase;

public class MMBillingActivity extends BaseActivity {

    /**
     * APPID and APPKEY are passed to Purchase.setAppInfo before purchase.init.
     */
    private static final String APPID = "YOUR_MM_APP_ID";
    private static final String APPKEY = "YOUR_MM_APP_KEY";

    /**
     * Static, so it is shared across instances; it stays null until initMM's runnable runs.
     */
    public static Purchase purchase;
    private ProgressDialog mProgressDialog;
    private RechargeAdapger adapter;

    @ViewInject(R.id.recharge_center_listview)
    private ListView recharge_center_listview;

    private IAPListener mListener;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_recharge_center;
    }

    @Override
    public void setTitleBar() {
        this.setTitleText(getString(R.string.title_mm_billing),
                R.color.font_0).showBackButton(1);
        this.setTitleBarBackground(R.color.bar);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        initMM();
        adapter = new RechargeAdapger(this);
        // An empty header view takes list position 0. With a header present, parent.getAdapter()
        // in onItemClick returns the header-wrapping adapter, so the tapped position still maps to
        // the right product.
        recharge_center_listview.addHeaderView(new View(this));
        recharge_center_listview.setAdapter(adapter);
        showProgressDialog();
        HttpHelper.mmiap(getRequestCallBack());
    }

    private void initMM() {
        // The Handler posts to the looper of the thread that calls initMM. For the 500 ms before
        // the runnable runs, purchase and mListener are still null.
        final Handler handler = new Handler();
        Runnable mRunnable = new Runnable() {
            public void run() {
                IAPHandler iapHandler = new IAPHandler(MMBillingActivity.this);
                mListener = new IAPListener(MMBillingActivity.this, iapHandler);

                purchase = Purchase.getInstance();
                try {
                    // setAppInfo and init are wrapped separately, so init is still tried if
                    // setAppInfo throws.
                    purchase.setAppInfo(APPID, APPKEY);
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                try {
                    purchase.init(MMBillingActivity.this, mListener);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        };
        handler.postDelayed(mRunnable, 500);
    }

    private HttpHelper.Callback getRequestCallBack() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                dismissProgressDialog();
                //解析数据,并设置适配器,展示数据
                //反序列化
                Type type = new TypeToken<List<ProductsAlipay.ProductsBean>>(){}.getType();
                Gson gson = new Gson();
                List<ProductsAlipay.ProductsBean> p = gson.fromJson(result,type);
                adapter.setDatas(p);
            }

            @Override
            public void onFailure(int statusCode, String result) {
                dismissProgressDialog();
                // The dialog is dismissed before the load-failure alert from BaseActivity is
                // shown.
                showFailed2LoadAlertBlok();
            }
        };
    }

    public void showProgressDialog() {
        // The dialog is created lazily once and reused. The isShowing check stops repeated calls
        // from showing it twice.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage("请稍候.....");
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

    }

    @OnItemClick(R.id.recharge_center_listview)
    public void onItemClick(
            AdapterView<?> parent, View view, int position, long id){
        // MyApplication.checkLogin decides whether an order may start; what happens when the user
        // is not logged in is handled there.
        if(MyApplication.checkLogin(this)){
            ProductsAlipay.ProductsBean mMiap = (ProductsAlipay.ProductsBean) parent.getAdapter().getItem(position);
            System.out.println("mMiap = " + mMiap);
            try {
                Log.e("==========",""+mMiap.getPay_code());
                // The tapped product's pay code is passed to purchase.order along with the same
                // listener given to purchase.init; any exception is printed and the click does
                // nothing more.
                purchase.order(this, mMiap.getPay_code(), mListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public HttpHelper.Callback getMMiapCallback() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                dismissProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, String result) {
                dismissProgressDialog();
                // A failure dismisses the shared dialog and shows a long "充值失败" toast, while
                // success only dismisses the dialog.
                Toast.makeText(MMBillingActivity.this,"充值失败",Toast.LENGTH_LONG).show();
            }
        };
    }
}
