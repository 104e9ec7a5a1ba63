/*
 * Shows the signed-in account's avatar, name and VIP expiry, lists the VIP subscription plans
 * returned by the server, and runs Google Play in-app billing purchases for them. initialize binds
 * the adapter and fills the account header, and every onResume fetches the plan list into datas
 * and the adapter. A second callback path parses the same list and then sets up IabHelper, queries
 * Play for each plan's product id, and copies the price from Play into each entity before handing
 * the list to the adapter. Tapping a plan starts a subscription purchase through the static
 * mHelper, and the purchase result reaches mHelper through onActivityResult. A successful purchase
 * is sent with its signature to the server, the account is resynced on success, and onDestroy
 * disposes the helper.
 */
package com.garveto.jinyong.activity.myself.vip;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.adapter.VipSubscriptionAdapter;
import com.garveto.jinyong.entity.VipSubscriptionsEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.TimeHelper;
import com.garveto.jinyong.to.VipSubscriptionsTo;
import com.garveto.jinyong.util.IabHelper;
import com.garveto.jinyong.util.IabResult;
import com.garveto.jinyong.util.Inventory;
import com.garveto.jinyong.util.Purchase;
import com.garveto.jinyong.utils.GlideRoundTransform;
import com.garveto.jinyong.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class VipSubscriptionActivity extends BaseActivity implements VipSubscriptionAdapter.GoExchangeListener {
	private TextView tv_username;
	private ImageView iv_user_tou;
	private TextView tv_vip_type;
	private TextView tv_expired_at;

	private VipSubscriptionAdapter adapter;
	/**
	 * Static, so one helper is shared by every instance of this activity; it is assigned in
	 * initGooglePlay and disposed and nulled in onDestroy.
	 */
	public static IabHelper mHelper;
	 
	/**
	 * Replaced wholesale by each subscriptions response; getMoreSkus and the inventory callback
	 * both iterate it, so it must be set before initGooglePlay runs.
	 */
	private List<VipSubscriptionsEntity> datas;

	@ViewInject(R.id.member_benefits_listview)
	private ListView member_benefits_listview;
	private ProgressDialog dialog = null;

	@Override
	public void setTitleBar() {
		setTitleText(getString(R.string.title_member_benefits), R.color.font_0)
				.showBackButton(1);
		setTitleBarBackground(R.color.bar);
	}
 
	@Override
	protected void initialize(Bundle bundle) {
		super.initialize(bundle);
		adapter = new VipSubscriptionAdapter(this);
		member_benefits_listview.setAdapter(adapter);

		initAccountView();
	}
	@Override
	public void update(Observable observable, Object data) {
	 		super.update(observable, data);
		if (!MyApplication.getAccount().expired_at.equals("")) {
			if (TimeHelper.timeToMillis(MyApplication.getAccount().expired_at) > TimeHelper.getSystemTime()) {
				tv_vip_type.setVisibility(View.GONE);
				tv_expired_at.setVisibility(View.VISIBLE);
				// expired_at must be at least ten characters long, or substring throws; only its
				// first ten characters are shown.
				tv_expired_at.setText(getString(R.string.tv_expired_at) 
						+ MyApplication.getAccount().expired_at.substring(0, 10));
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on every resume, so returning from a purchase or another screen reloads the
		// plan list.
		HttpHelper.getSubscriptions(getSubCallBack());
	}
	/**
	 * Unlike getSubCallBack, this path fills in prices from Play: it stores the parsed list and
	 * then starts billing setup, which uses that list.
	 */
	private HttpHelper.Callback getGoogleSubCallBack(){
		return new HttpHelper.Callback(){

			@Override
			public void onSuccess(int code, String message) {
				final VipSubscriptionsTo to = new GsonUtil().parseJson(message, VipSubscriptionsTo.class);
				datas=to.getSubscriptions();
				initGooglePlay();
			}
			@Override
			public void onFailure(int errorCode, String message) {
				
			}
		};
	}
	
	
	/**
	 * Setup is asynchronous, so the inventory query runs only inside the setup callback; if setup
	 * fails, the result is printed and no prices are loaded.
	 */
	private void  initGooglePlay(){
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
         mHelper = new IabHelper(this, base64EncodedPublicKey);
           // 连接Play服务
 		Log.e("initGooglePlay","+++++++++");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    System.out.println("Problem setting up In-app Billing: " + result);
                }
                else {
                	// Passing true asks Play for product details as well as owned purchases, which
                	// is what makes getSkuDetails return a price below.
                	mHelper.queryInventoryAsync(true, getMoreSkus(),
                    		new IabHelper.QueryInventoryFinishedListener() {
            					@Override
            					public void onQueryInventoryFinished(IabResult result,
            							Inventory inventory) {
            						
            						for (VipSubscriptionsEntity vipSub : datas) {
            							// Each plan is handled on its own: if no details come back
            							// for a product id, the exception is printed, that entity
            							// keeps its previous amount, and the loop moves on to the
            							// next plan.
            							try {
            								vipSub.setAmount(inventory.getSkuDetails(vipSub.getProductId()).getPrice());
            							} catch (Exception e) {
            								e.printStackTrace();
            							}
									} 
            						dialog.dismiss(); 
            						// The adapter gets the list only after every plan has been
            						// given a price, so the rows show prices from Play.
            						adapter.setDatas(datas);
            					}});
                }
            }
        });
	   }
	    /**获取订阅商品的id列表*/
	    private List<String> getMoreSkus() {

	        // Ids are added in the same order as datas; an empty datas yields an empty query list.
	        ArrayList<String> skuList = new ArrayList<String> ();
	    	
	    	for (VipSubscriptionsEntity vipSocket : datas) {
	    		Log.e("product",vipSocket.getAmount()+"");
	    		skuList.add(vipSocket.getProductId());
				}
	        return skuList;
	    }
	/**
	 * Shows the server's plan list at once, without prices from Play; on failure nothing changes
	 * and the adapter keeps its earlier rows.
	 */
	private HttpHelper.Callback getSubCallBack() {
		return new HttpHelper.Callback() {
			@Override
			public void onSuccess(int code, String message) {
				final VipSubscriptionsTo to = new GsonUtil().parseJson(message, VipSubscriptionsTo.class);
				datas = to.getSubscriptions();
				adapter.setDatas(datas);
			 	
			}

			@Override
			public void onFailure(int errorCode, String message) {
			}
		};
	}

	private View getFooterView(String text) {
		// Inflates the footer layout on its own, without a parent, and puts the given explanation
		// text into its tv_shuoming view.
		View view = View.inflate(getApplicationContext(), R.layout.foot_view_member_benefits, null);
		TextView tv_shuoming = (TextView) view.findViewById(R.id.tv_shuoming);
		tv_shuoming.setText(text);
		return view;
	}

	/**
	 * Views are looked up before the account check, so the fields are set even when no one is
	 * signed in; in that case the header keeps its layout defaults.
	 */
	private void initAccountView() {
		tv_username = (TextView) findViewById(R.id.tv_username);
		iv_user_tou = (ImageView) findViewById(R.id.iv_user_tou);
		tv_vip_type = (TextView) findViewById(R.id.tv_vip_type);
		tv_expired_at = (TextView) findViewById(R.id.tv_expired_at);
		if (MyApplication.getAccount() == null) {
			return;
		}
		// The avatar falls back to the tou_small drawable both while it loads and on error.
		Glide.with(this).load(MyApplication.getAccount().head).placeholder(R.drawable.tou_small)
				.error(R.drawable.tou_small)
				.transform(new BitmapTransformation[]{new GlideRoundTransform(this, 90)})
				.crossFade().into(iv_user_tou);

		tv_username.setText(MyApplication.getAccount().username);
		// Three outcomes: a future expiry shows the expiry text; a past expiry or an empty
		// expired_at shows the no-VIP label instead.
		if (!MyApplication.getAccount().expired_at.equals("")) {
			if (TimeHelper.timeToMillis(MyApplication.getAccount().expired_at) > TimeHelper.getSystemTime()) {
				tv_vip_type.setVisibility(View.GONE);
				tv_expired_at.setVisibility(View.VISIBLE);
				tv_expired_at.setText(getString(R.string.tv_expired_at)
						+ MyApplication.getAccount().expired_at.substring(0, 10));
			} else {
				tv_expired_at.setVisibility(View.GONE);
				tv_vip_type.setVisibility(View.VISIBLE);
				tv_vip_type.setText(R.string.no_vip);
			}
		} else {
			tv_expired_at.setVisibility(View.GONE);
			tv_vip_type.setVisibility(View.VISIBLE);
			tv_vip_type.setText(R.string.no_vip);
		}
	}

	@Override 
	public void onGoExClick(VipSubscriptionsEntity sub) {
		// A purchase starts only after checkLogin2 passes; RC_REQUEST tags the flow so that
		// handleActivityResult can match the result when it comes back.
		if (MyApplication.checkLogin2(this)){
			mHelper.launchSubscriptionPurchaseFlow(this, sub.getProductId(), RC_REQUEST,
					mPurchaseFinishedListener);
		}
	}
	private static final int RC_REQUEST = 10001;
	/**
	 * On failure it returns silently; on success it sends the purchase's original JSON and
	 * signature to the server, and only after the server accepts them is the account resynced and
	 * a toast shown.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		 
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				return;
			}
			
			HttpHelper.googleplayValidate2(purchase.getOriginalJson(),purchase.getSignature(), new HttpHelper.Callback() {
				
				@Override
				public void onSuccess(int code, String message) {
					MyApplication.syncAccount();
					Toast.makeText(VipSubscriptionActivity.this, "订阅成功!", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onFailure(int errorCode, String message) {
					Toast.makeText(VipSubscriptionActivity.this, "订阅成功失败了！", Toast.LENGTH_SHORT).show();
					
				}
			}); 
 		}
	};
	/**
	 * Runs the same server validation after a consume, but a failed consume shows the buy-failure
	 * alert instead of doing nothing.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	    @Override
	    public void onConsumeFinished(Purchase purchase, IabResult result) {
	        /**消费成功后同步个人信息或者调后台接口*/
	        if (result.isSuccess()) {
	        	HttpHelper.googleplayValidate2(purchase.getOriginalJson(),purchase.getSignature(), new HttpHelper.Callback(){

					@Override
					public void onSuccess(int code, String message) {
						MyApplication.syncAccount();
	                	Toast.makeText(VipSubscriptionActivity.this, "订阅成功!", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int errorCode, String message) {
						Toast.makeText(VipSubscriptionActivity.this, "订阅成功失败了！", Toast.LENGTH_SHORT).show();
						
					}});
	        } 
	        else {
	        	showAlertBlok(R.string.label_buy_failure, 3, null);
	        }
	    }
	};

	/**
	 * If mHelper is null, the method returns before super is called.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Pass on the activity result to the helper for handling
		if (mHelper == null)
			return;
		// handleActivityResult returns true only for a result belonging to its own purchase flow;
		// any other result goes to the superclass.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mHelper != null) {
			mHelper.dispose();
			// Nulling the static field makes onActivityResult skip a disposed helper.
			mHelper = null;
		}
	}
	@Override
	public int getContentLayoutId() {
		return R.layout.activity_member_benefits2;
	}

}
