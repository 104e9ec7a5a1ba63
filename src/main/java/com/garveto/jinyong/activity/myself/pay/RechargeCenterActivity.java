/*
 * Lists recharge products and takes the user through payment by one of two routes, chosen by the
 * "payMethod" intent extra (0 by default). On route 0 the server's product list fills the adapter,
 * and tapping a row opens PayWayActivity; the showDialog path instead asks the server for an
 * Alipay or WeChat order, hands it to that provider's SDK and, for Alipay, sends the parsed result
 * back for validation. On route 1 the server's product list is kept in resourcList, IabHelper is
 * set up and queried for store prices, and a tap starts a purchase that is consumed, saved in
 * SPUtils and then validated by the server. The static mHelper is shared by the purchase listeners
 * and onActivityResult and is released in onDestroy, while the footer row switches between login
 * and recharge-code entry on every resume.
 */
package com.garveto.jinyong.activity.myself.pay;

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
import com.garveto.jinyong.activity.myself.password.LoginActivity;
import com.garveto.jinyong.adapter.RechargeCenterAdaper;
import com.garveto.jinyong.dao.WxOrder;
import com.garveto.jinyong.entity.RechargeProductEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.to.RechargeProductsTo;
import com.garveto.jinyong.util.IabHelper;
import com.garveto.jinyong.util.IabResult;
import com.garveto.jinyong.util.Inventory;
import com.garveto.jinyong.util.Purchase;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.garveto.jinyong.utils.GsonUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeCenterActivity extends BaseActivity {

	/**
	 * Request code given to launchPurchaseFlow; onActivityResult passes every result to mHelper,
	 * which recognises its own purchase by this code.
	 */
	private static final int RC_REQUEST = 10001; // 购买请求参数
	/**
	 * Both this code and RQF_LOGIN make mHandler toast the result text, so they differ only in the
	 * value of msg.what.
	 */
	private static final int RQF_PAY = 1; // 支付请求
	private static final int RQF_LOGIN = 2; // 登陆请求

	/**
	 * 支付方式：0:支付宝，1：google
	 */
	private int payMethod;

	/**
	 * Static, so it is shared by every instance of this screen; it stays null until initGooglePlay
	 * runs and is nulled again in onDestroy, which is why onActivityResult checks it.
	 */
	public static IabHelper mHelper;

	@ViewInject(R.id.recharge_center_listview)
	private ListView recharge_center_listview;
	private RechargeCenterAdaper adapter;
	// 跳转页面的footerView
	private AQuery aQuery = null;
	private ProgressDialog dialog = null;
	/**
	 * Shown while the server validates a consumed Google purchase and dismissed by either branch
	 * of that validation callback.
	 */
	private ProgressDialog google_confirm_dialog = null;
	private ProgressDialog alipay_confirm_dialog = null;

	Dialog setHeadDialog;
	View mDialogView;

	private IWXAPI api;

	/**
	 * Filled only on the Google route; onItemClick indexes it directly by row position, so its
	 * order must match the order the adapter shows.
	 */
	List<RechargeProductEntity> resourcList;

	// 支付和登陆结果提示
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The payload is cast to String before the switch, so every message posted to this
			// handler must carry a String in obj.
			com.garveto.jinyong.other.Result result = new com.garveto.jinyong.other.Result((String) msg.obj);
			switch (msg.what) {
				case RQF_PAY:
				case RQF_LOGIN:
					Toast.makeText(RechargeCenterActivity.this, result.getResult(), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void setTitleBar() {
		setTitleText(getString(R.string.title_recharge_center), R.color.font_0).showBackButton(1);
		setTitleBarBackground(R.color.bar);
	}

	@Override
	public void initialize(Bundle savedInstanceState) {
		// Created before any request goes out, so the Google product callback can clear and refill
		// it.
		resourcList = new ArrayList<RechargeProductEntity>();
		// 商品选择前加一个空白区
		recharge_center_listview.addHeaderView(new View(this));
		// Header and footer are added before setAdapter below, which older ListView versions
		// require.
		recharge_center_listview.addFooterView(getFooterView());

		// 支付方式：0：支付宝，1：google
		payMethod = this.getIntent().getIntExtra("payMethod", 0);
		// Alipay route: the list stays empty until the alipayProducts callback hands the products
		// to the adapter.
		if (payMethod == 0) {
			Log.e("payMethod", "" + payMethod);
			adapter = new RechargeCenterAdaper(this);
			recharge_center_listview.setAdapter(adapter);
			HttpHelper.alipayProducts(getRequestCallBack());
		} else if (payMethod == 1) {
			Log.e("payMethod", "" + payMethod);
			adapter = new RechargeCenterAdaper(this);
			// 初始化Google请求
			dialog = new ProgressDialog(this, 5);
			dialog.setTitle(R.string.dialog_title);
			dialog.setMessage(getString(R.string.dialog_loading));
			recharge_center_listview.setAdapter(adapter);
			dialog.show();
			// 向自己的服务器请求产品信息
			HttpHelper.googleplayProducts2(getGoogleRequestCallBack());
		}
	}

	@OnItemClick(R.id.recharge_center_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 支付宝支付操作
		if (payMethod == 0) {
			// checkLogin2 gates both routes, so nothing happens on a tap until the user is logged
			// in.
			if (MyApplication.checkLogin2(this)) {
				// getItem is taken from the parent's adapter, which wraps the header and footer
				// views, so the position counts the header row as well.
				if (position - 2 <= adapter.getCount()) {
					RechargeProductEntity selectedItem = (RechargeProductEntity) parent.getAdapter().getItem(position);
					goPayWay(selectedItem);
				}
			}
			// Google支付
		} else if (payMethod == 1) {
			if (MyApplication.checkLogin2(this)) {
				// The Google route skips the adapter and reads resourcList directly, with the row
				// position shifted by three.
				RechargeProductEntity selectedItem = resourcList.get(position - 3);
				// The purchase result returns through onActivityResult, which routes it to mHelper
				// and then to mPurchaseFinishedListener.
				mHelper.launchPurchaseFlow(this, selectedItem.getProductId(), RC_REQUEST, mPurchaseFinishedListener);
			}
		}

	}

	/**
	 * Passes the server id (getId, not getProductId) together with price and descriptor, and
	 * leaves the choice of payment to PayWayActivity.
	 */
	private void goPayWay(RechargeProductEntity re) {
		Intent i = new Intent(this,PayWayActivity.class);
		i.putExtra("productId", re.getId());
		i.putExtra("price", re.getPrice());
		i.putExtra("descriptor", re.getDescriptor());

		startActivity(i);
	}

	/**
	 * 显示对话框
	 **/
	public void showDialog(final RechargeProductEntity re) {
		// The dialog is shown before its window content is replaced, and its width is then
		// stretched to the full display width.
		setHeadDialog = new AlertDialog.Builder(this).create();
		setHeadDialog.show();
		mDialogView = View.inflate(this, R.layout.pay_layout_dialog, null);
		setHeadDialog.getWindow().setContentView(mDialogView);
		// 设置大小
		Display display = this.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams attrs = setHeadDialog.getWindow().getAttributes(); // 获取对话框attributes  的参数
		attrs.width = display.getWidth();
		setHeadDialog.getWindow().setAttributes(attrs);

		// 点击事件处理
		bindDialogEvent(re);

	}

	/**
	 * 选择支付方式
	 */
	private void bindDialogEvent(final RechargeProductEntity re) {

		Button payAliPay = (Button) mDialogView.findViewById(R.id.bt_alipay);// 支付宝支付按钮
		Button payWechat = (Button) mDialogView.findViewById(R.id.bt_google_pay); // 微信按钮

		LinearLayout llWechat = (LinearLayout) mDialogView.findViewById(R.id.ll_google);// 微信支付按钮整体
		Button cancle = (Button) mDialogView.findViewById(R.id.bt_cancel2); // 取消按钮

		// <editor-fold desc="支付宝点击监听">
		payAliPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 支付宝按钮点击响应

				// 去调支付宝支付接口
				HttpHelper.alipayOrder2(re.getId(), getAlipayOrderCallback());
				// The dialog closes as soon as the order request is sent; from then on, what
				// happens is decided by getAlipayOrderCallback.
				RechargeCenterActivity.this.setHeadDialog.dismiss();
			}
		});
		// </editor-fold>

		// <editor-fold desc="微信支付按钮">
		payWechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 微信按钮点击响应

				// 去呼起微信支付;
				HttpHelper.wxpayOrder(re.getId(), getWxOrderCallback());
				RechargeCenterActivity.this.setHeadDialog.dismiss();

			}
		});
		// </editor-fold>

		// 取消
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 取消按钮点击响应
				RechargeCenterActivity.this.setHeadDialog.dismiss();
			}
		});
	}

	/**
	 * Parses the server's WxOrder JSON, registers an IWXAPI under the returned app id and sends a
	 * PayReq whose fields are copied one to one from the order. Any exception, including a parse
	 * failure, is printed and no request is sent.
	 */
	private HttpHelper.Callback getWxOrderCallback() {

		return new HttpHelper.Callback() {
			@Override
			public void onSuccess(int code, String result) {
				try {
					Log.e("result",""+result);
					GsonUtil util = new GsonUtil();
					WxOrder order = util.parseJson(result, WxOrder.class);
					// A new api instance is created for each order, using the app id that came
					// with that order.
					api =  WXAPIFactory.createWXAPI(RechargeCenterActivity.this, order.getAppid(),false);
					api.registerApp(order.getAppid());

					PayReq req = new PayReq();
					req.appId = order.getAppid();
					req.partnerId = order.getPartnerid();
					req.prepayId = order.getPrepayid();
					req.nonceStr = order.getNoncestr();
					req.timeStamp = order.getTimestamp();
					req.packageValue = order.getPackageX();
					req.sign = order.getSign();
					api.sendReq(req);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int code, String msg) {
				Log.e("wxresult",""+msg);
			}
		};

	}

	/**
	 * Two steps. The server returns an "order_info" string, which PayTask.pay runs on a background
	 * thread because it blocks until the Alipay flow ends. onPostExecute then runs on the main
	 * thread, pulls the content, sign type and signature out of the result, and sends them to
	 * alipayValidate2.
	 */
	private HttpHelper.Callback getAlipayOrderCallback() {
		return new HttpHelper.Callback() {
			@Override
			public void onSuccess(int code, String result) {
				try {
					JSONObject json = new JSONObject(result);
					final String order = json.getString("order_info");
					AsyncTask<String, Void, String> alipayTask = new AsyncTask<String, Void, String>() {
						@Override
						protected String doInBackground(String... params) {
							PayTask alipay = new PayTask(RechargeCenterActivity.this);
							String result = alipay.pay(params[0]);
							return result;
						}

						protected void onPostExecute(String data) {
							super.onPostExecute(data);
							try {
								// 从支付结果中取出内容、签名类型和签名
								Pattern pattern = Pattern.compile("result=\\{(.*?)&sign_type=(.*?)&sign=(.*?)\\}");
								Matcher matcher = pattern.matcher(data);
								String content = "";
								String sign_type = "";
								String sign = "";
								if (matcher.find()) {
									content = matcher.group(1).replaceAll("\"", "\\\"");
									sign_type = matcher.group(2).replaceAll("\"", "\\\"");
									sign = matcher.group(3).replaceAll("\"", "\\\"");
								} else {
									// Without a match, no validation request is made and the user
									// sees no message.
									return;
								}

								// This dialog is dismissed by whichever branch of
								// getAlipayValidateCallback runs.
								alipay_confirm_dialog = new ProgressDialog(RechargeCenterActivity.this, 5);
								alipay_confirm_dialog.setTitle(R.string.dialog_title);
								alipay_confirm_dialog.setMessage(getString(R.string.progress_confirming));
								alipay_confirm_dialog.show();

								HttpHelper.alipayValidate2(content, sign_type, sign, getAlipayValidateCallback());

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					alipayTask.execute(order);

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(int code, String msg) {

			}
		};
	}

	/**
	 * On success, a dialog whose button finishes this activity is shown; on failure, a toast
	 * appears and the screen stays open so the user can try again.
	 */
	private HttpHelper.Callback getAlipayValidateCallback() {
		return new HttpHelper.Callback() {
			@Override
			public void onSuccess(int code, String result) {
				alipay_confirm_dialog.dismiss();
				AlertDialogUtil.showDialog4(RechargeCenterActivity.this, getString(R.string.dialog_pay_success), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}

				}, null);
			}

			@Override
			public void onFailure(int code, String msg) {
				alipay_confirm_dialog.dismiss();
				Toast.makeText(RechargeCenterActivity.this, R.string.toast_recharge_failure, Toast.LENGTH_SHORT).show();
			}
		};
	}

	private View getFooterView() {
		// The footer is inflated here once, and aQuery is bound to it so that refreshFootView can
		// later change the recharge_login view's text and click target.
		View footerView = View.inflate(getApplicationContext(), R.layout.view_recharge_center, null);
		aQuery = new AQuery(footerView);
		return footerView;
	}

	public void refreshFootView() {
		// A non-null token means logged in, so the footer offers a recharge code; otherwise it
		// offers login.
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
		startActivity(new Intent(getApplicationContext(), RechargeCodeActivity.class));
	}

	private void toLoginActivity() {
		Intent loadIntent = new Intent(getApplicationContext(), LoginActivity.class);
		// Request code 0 is not RC_REQUEST; when mHelper exists, onActivityResult still offers
		// this result to mHelper first, and passes it to super only if mHelper does not handle it.
		startActivityForResult(loadIntent, 0);
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_recharge_center;
	}

	/**
	 * Replaces resourcList with the server's products before billing setup starts, because
	 * getMoreSkus reads that list to build the store query.
	 */
	private HttpHelper.Callback getGoogleRequestCallBack() {
		return new HttpHelper.Callback() {

			@Override
			public void onSuccess(int code, String result) {
				resourcList.clear();
				GsonUtil gu = new GsonUtil();
				RechargeProductsTo products = gu.parseJson(result, RechargeProductsTo.class);
				resourcList.addAll(products.getProducts());
				initGooglePlay();
			}

			@Override
			public void onFailure(int code, String msg) {

			}
		};
	}

	/**
	 * Setup is asynchronous. On success, the store is queried for details of every product id, and
	 * each store price is copied into that product's amount before the list is shown and the
	 * loading dialog is cancelled. On failure, the problem is only printed.
	 */
	private void initGooglePlay() {
		// Google Play 应用公钥
		mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					System.out.println("Problem setting up In-app Billing: " + result);
				} else {
					// 查询商品价格
					mHelper.queryInventoryAsync(true, getMoreSkus(), new IabHelper.QueryInventoryFinishedListener() {
						@Override
						public void onQueryInventoryFinished(IabResult result, Inventory inv) {
							for (RechargeProductEntity re : resourcList) {
								try {
									// Any exception while reading a price is caught per product,
									// so one bad id leaves only that product without a store
									// price.
									re.setAmount(inv.getSkuDetails(re.getProductId()).getPrice());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							adapter.setDatas(resourcList);
							dialog.cancel();
						}
					});
				}
			}
		});
	}

	/**
	 * Builds one id per product in resourcList order, and keeps duplicates.
	 */
	private List<String> getMoreSkus() {
		List<String> sku = new ArrayList<String>();
		for (RechargeProductEntity re : resourcList) {
			sku.add(re.getProductId());
		}
		return sku;
	}

	public HttpHelper.Callback getRequestCallBack() {
		return new HttpHelper.Callback() {
			@Override
			public void onSuccess(int code, String result) {
				GsonUtil gu = new GsonUtil();
				RechargeProductsTo products = gu.parseJson(result, RechargeProductsTo.class);
				adapter.setDatas(products.getProducts());
			}

			@Override
			public void onFailure(int code, String msg) {
				// Only the Alipay route uses this callback, and its failure shows the base
				// activity's load-failure alert.
				showFailed2LoadAlertBlok();
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from LoginActivity updates the footer to match the
		// new login state.
		refreshFootView();
	}

	@Override
	protected void onDestroy() {
		if (mHelper != null) {
			// Releases the billing connection; nulling the static field also makes
			// onActivityResult skip mHelper afterwards.
			mHelper.dispose();
			mHelper = null;
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mHelper == null) {
			return;
		}
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// Failed or cancelled purchases return silently; a successful one is consumed, so the
			// same product can be bought again.
			if (result.isFailure()) {
				return;
			}
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				// 开启等待框（支付后续处理）
				google_confirm_dialog = new ProgressDialog(RechargeCenterActivity.this, 5);
				google_confirm_dialog.setTitle(R.string.dialog_title);
				google_confirm_dialog.setMessage(getString(R.string.progress_confirming));
				google_confirm_dialog.show();

				// 保存购买后的商品信息
				final SPUtils sp = SPUtils.getInstance(RechargeCenterActivity.this);
				sp.save("googleOriginalJson", purchase.getOriginalJson());
				sp.save("googleSignature", purchase.getSignature());
				// 全球（谷歌支付）后续处理
				HttpHelper.googleplayValidate2(purchase.getOriginalJson(), purchase.getSignature(), new HttpHelper.Callback() {
					@Override
					public void onSuccess(int code, String result) {
						google_confirm_dialog.dismiss();
						String json = sp.getString("googleOriginalJson", "null");
						String sign = sp.getString("googleSignature", "null");
						// "null" is the default passed for a missing key, so both entries are
						// removed only when both were found.
						if (!json.equals("null") && !sign.equals("null")) {
							sp.remove("googleOriginalJson");
							sp.remove("googleSignature");
						}
						AlertDialogUtil.showDialog4(RechargeCenterActivity.this, getString(R.string.dialog_pay_success), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}, null);
					}

					@Override
					public void onFailure(int code, String msg) {
						google_confirm_dialog.dismiss();
						Toast.makeText(RechargeCenterActivity.this, "充值失败了！", Toast.LENGTH_SHORT).show();
					}
				});

			} else {
				// A failed consume shows an alert instead of starting validation.
				showAlertBlok(R.string.label_buy_failure, 3, null);
			}
		}
	};
}
