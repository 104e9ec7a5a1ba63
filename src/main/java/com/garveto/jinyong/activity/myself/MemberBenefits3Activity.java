/*
 * Shows the signed-in member's avatar, name and membership status, and lists subscription products
 * whose prices come from Google Play In-app Billing. `initialize` requests the product list from
 * the server while a progress dialog shows. The callback stores `products` and sets up billing.
 * Billing then queries the store for those SKUs, writes each price into its product, fills the
 * adapter and closes the dialog. A row action reaches `onGoExClick`, which starts a purchase. A
 * successful purchase is consumed, then its JSON and signature are sent to the server for
 * validation. `products` must be loaded before `getMoreSkus` or `onGoExClick` can read it.
 */
package com.garveto.jinyong.activity.myself;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.adapter.Level2Adapter;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.TimeHelper;
import com.garveto.jinyong.util.GlideRoundTransform;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.util.IabHelper;
import com.garveto.jinyong.util.IabResult;
import com.garveto.jinyong.util.Inventory;
import com.garveto.jinyong.util.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Implements `GoExchangeListener` so the list adapter can report which product row was acted on.
 */
public class MemberBenefits3Activity extends BaseActivity implements Level2Adapter.GoExchangeListener {
    private ProgressDialog dialog=null;
    private Level2Adapter adapter;
    private TextView tv_username, tv_expired_at, tv_vip_type;
    private ImageView iv_user_tou;
    @ViewInject(R.id.member_benefits_listview)
    private ListView member_benefits_listview;
    /**
     * Null until the subscription request succeeds; after that it holds the same list the adapter
     * shows, so adapter positions index it directly.
     */
    private List<ProductsSubGoogle.SubscriptionsBean> products;
    /**
     * Static and replaced on every `initGooglePlay` call; the purchase and consume listeners
     * always use the latest instance.
     */
    public static IabHelper mHelper;
    /**
     * Request code handed to `launchPurchaseFlow` to tag this activity's purchase result.
     */
    private static final int RC_REQUEST = 10001;
    @Override
    public int getContentLayoutId() {
        return R.layout.activity_member_benefits2;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_member_benefits), R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // The activity is passed for both arguments, and it implements `GoExchangeListener`.
        adapter = new Level2Adapter(this,this);
        // The footer is added before `setAdapter`; older `ListView` versions reject
        // `addFooterView` once an adapter is set.
        member_benefits_listview.addFooterView(getFooterView());
        member_benefits_listview.setAdapter(adapter);
        initAccountView();
        // Starts the chain subscription list → billing setup → inventory query; the dialog below
        // stays up until the inventory listener dismisses it.
        HttpHelper.getGoogleSubscriptions(getSubCallBack());
        dialog = new ProgressDialog(this,5);
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessage(getString(R.string.dialog_loading));
        dialog.show();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Runs only the active-member branch: a non-empty expiry later than now switches to the
        // expiry label, showing the first ten characters of `expired_at`, so that string must be
        // at least ten characters long.
        if (!MyApplication.getAccount().expired_at.equals("") && TimeHelper.timeToMillis(MyApplication.getAccount().expired_at) > TimeHelper.getSystemTime()) {
            tv_vip_type.setVisibility(View.GONE);
            tv_expired_at.setVisibility(View.VISIBLE);
            tv_expired_at.setText(getString(R.string.tv_expired_at) + MyApplication.getAccount().expired_at.substring(0, 10));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    private HttpHelper.Callback getSubCallBack(){
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                Log.e("googleSub", "" + result);
                GsonUtil gsonUtil = new GsonUtil();
                // The whole response is parsed into `ProductsSubGoogle`, and its subscription list
                // replaces `products` before billing setup reads it.
                ProductsSubGoogle s = gsonUtil.parseJson(result,ProductsSubGoogle.class);
                products = s.getSubscriptions();
                // Must follow the assignment above, because `getMoreSkus` iterates `products` when
                // the inventory query starts.
                initGooglePlay();
            }

            @Override
            public void onFailure(int statusCode, String result) {

            }
        };
    }
    private void initGooglePlay() {
        // 初始化支付
        mHelper = new IabHelper(
                MemberBenefits3Activity.this,
                "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        Log.e("initGooglePlay", "+++++++++");
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // When setup fails, the result is only printed; the inventory query never runs, so
                // the adapter is not filled here.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    System.out.println("Problem setting up In-app Billing: " + result);
                } else {
                    // 查询商品
                    mHelper.queryInventoryAsync(true, getMoreSkus(), new IabHelper.QueryInventoryFinishedListener() {
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                            // 将商品的价格写入列表
                            for (ProductsSubGoogle.SubscriptionsBean product : MemberBenefits3Activity.this.products) {
                                try {
                                    Log.e("product", "" + product.getAmount());
                                    product.setAmount(Integer.parseInt(inv.getSkuDetails(product.getProductId()).getPrice()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Products reach the adapter only after every price has been
                            // attempted.
                            dialog.dismiss();
                            adapter.setDatas(products);

                        }
                    });
                }
            }
        });
    }
    //订阅商品id列表
    private List<String> getMoreSkus() {
        // SKUs keep the order of `products`, and duplicates are kept.
        List<String> skus = new ArrayList<String>();
        for (ProductsSubGoogle.SubscriptionsBean product : products) {
            Log.e("product", "" + product.getAmount());
            skus.add(product.getProductId());
        }
        return skus;
    }

    private View getFooterView() {
        View view = View.inflate(getApplicationContext(), R.layout.foot_view_member_benefits, null);
        return view;
    }

    private void initAccountView() {
        tv_username = (TextView) findViewById(R.id.tv_username);
        iv_user_tou = (ImageView) findViewById(R.id.iv_user_tou);
        tv_vip_type = (TextView) findViewById(R.id.tv_vip_type);
        tv_expired_at = (TextView) findViewById(R.id.tv_expired_at);
        // With no account, the header views keep their layout defaults.
        if (MyApplication.getAccount() != null) {
            Glide.with(this).load(MyApplication.getAccount().head).placeholder(R.drawable.tou_small).error(R.drawable.tou_small).transform(new GlideRoundTransform(this, 90)).crossFade().into(iv_user_tou);
            tv_username.setText(MyApplication.getAccount().username);
            // An empty `expired_at` shows the "no VIP" label. A non-empty expiry already in the
            // past matches neither inner branch, so the views stay unchanged.
            if (!MyApplication.getAccount().expired_at.equals("")) {
                if (TimeHelper.timeToMillis(MyApplication.getAccount().expired_at) > TimeHelper.getSystemTime()) {
                    tv_vip_type.setVisibility(View.GONE);
                    tv_expired_at.setVisibility(View.VISIBLE);
                    tv_expired_at.setText(getString(R.string.tv_expired_at) + MyApplication.getAccount().expired_at.substring(0, 10));
                }
            } else {
                tv_expired_at.setVisibility(View.GONE);
                tv_vip_type.setVisibility(View.VISIBLE);
                tv_vip_type.setText(R.string.no_vip);
            }
        }
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        // A failed purchase does nothing. A successful one is consumed first, and server
        // validation happens only in the consume listener.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {

            } else {
                // 购买成功，消耗后将结果发给后台验证
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    };
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new
            IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    // After a successful consume, the purchase's original JSON and signature go to
                    // the server. `syncAccount` runs before the success toast.
                    if (result.isSuccess()) {
                        // 本地购买成功
                        HttpHelper.googleplayValidate2(purchase.getOriginalJson(), purchase.getSignature(), new HttpHelper.Callback() {
                            @Override
                            public void onSuccess(int statusCode, String result) {
                                MyApplication.syncAccount();
                                Toast.makeText(MemberBenefits3Activity.this,"订阅成功!",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailure(int statusCode, String result) {
                                Toast.makeText(MemberBenefits3Activity.this,"订阅成功失败了！",Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // 本地购买失败
                        showAlertBlok(R.string.label_buy_failure, 3, null);
                    }
                }
            };

    @Override
    public void onGoExClick(int pos) {
        Log.e("pos",""+pos);
        // Only a logged-in user can start a purchase. `pos` selects the product whose ID becomes
        // the purchased SKU.
        if (MyApplication.checkLogin2(this)) {
            ProductsSubGoogle.SubscriptionsBean p = products.get(pos);
            mHelper.launchPurchaseFlow(this,
                    p.getProductId(), RC_REQUEST,
                    mPurchaseFinishedListener);
        }
    }

}
