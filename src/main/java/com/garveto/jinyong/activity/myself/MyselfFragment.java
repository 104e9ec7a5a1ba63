/*
 * Builds the account page: it wires click handlers onto the page's views, renders the account
 * stored in the local database, and refreshes it whenever the fragment becomes visible or an
 * observed change arrives. With a session token, refreshAccountView resends any stored store
 * purchase for validation, syncs the account and, for the DM flavor, fetches the subscription
 * expiry; without one it resets the views to logged-out placeholders. Most entries pass through
 * checkLogin, which shows a login prompt instead of navigating when no token exists. The DM flavor
 * hides the money, records, VIP and comment entries and shows a pay entry and subscription status
 * instead.
 */
package com.garveto.jinyong.activity.myself;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseFragment;
import com.garveto.jinyong.activity.listenlibrary.PlayerActivity4;
import com.garveto.jinyong.activity.myself.data.BookmarkActivity;
import com.garveto.jinyong.activity.myself.data.HistoryActivity;
import com.garveto.jinyong.activity.myself.data.MyCommentsActivity;
import com.garveto.jinyong.activity.myself.data.PersonalDataActivity;
import com.garveto.jinyong.activity.myself.data.PurchasedBookActivity;
import com.garveto.jinyong.activity.myself.data.TradingRecordActivity;
import com.garveto.jinyong.activity.myself.password.PhoneLoginActivity;
import com.garveto.jinyong.activity.myself.pay.RechargeCenterActivity;
import com.garveto.jinyong.activity.myself.vip.VipSubscriptionActivity;
import com.garveto.jinyong.callback.HeaderBitmapAjaxCallback;
import com.garveto.jinyong.dao.Account;
import com.garveto.jinyong.dao.DmSubscriptionStatus;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.helper.TimeHelper;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.utils.SpannaleUtil;
import com.garveto.jinyong.view.Constant;

import java.util.Observable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyselfFragment extends BaseFragment {
	@ViewInject(R.id.pfrsv)
	private PullToRefreshScrollView pfrsv;// 下拉刷新
	@ViewInject(R.id.account_level)
	private TextView account_level;
	@ViewInject(R.id.ll_accound_money)
	private LinearLayout ll_accound_money;
	@ViewInject(R.id.account_money)
	private TextView account_money;
	@ViewInject(R.id.discount_coupon)
	private TextView discount_coupon;
	@ViewInject(R.id.account_nickname)
	private TextView account_nickname;
	@ViewInject(R.id.vip_center)
	private LinearLayout vip_center;
	@ViewInject(R.id.trading_records)
	private TextView trading_records;
	@ViewInject(R.id.order_history_book)
	private TextView order_history_book;
	@ViewInject(R.id.play_history)
	private TextView play_history;
	@ViewInject(R.id.mybookmark)
	private TextView mybookmark;
	@ViewInject(R.id.myself_comments)
	private TextView myself_comments;
	@ViewInject(R.id.btn_setting)
	private TextView btn_setting;
	@ViewInject(R.id.play)
	private ImageView play;
	@ViewInject(R.id.ll_lable_group_2)
	private LinearLayout ll_lable_group_2;
	@ViewInject(R.id.tv_vip_center)
	private TextView tv_vip_center;
	@ViewInject(R.id.view2)
	private View view2;
	@ViewInject(R.id.view1)
	private View view1;
	@ViewInject(R.id.pay)
	private TextView pay;
	@ViewInject(R.id.account_dm_subscription_status)
	private TextView account_dm_subscription_status;
	
	private int payMethod = 0;
	/**
	 * Assigned in onActivityCreated, and every aQuery.id(...) call depends on it, so no binding or
	 * refresh may run before that.
	 */
	public AQuery aQuery = null;
	/** 支付方式选择弹出框 */
	Dialog setHeadDialog;
	/**
	 * Inflated by showDialog and read by bindDialogEvent to find the dialog's buttons, so
	 * bindDialogEvent only works after showDialog has set it.
	 */
	View mDialogView;
	Button mButton;

	@Override
	public int getResource() {
		return R.layout.fragment_myself2;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must be set before initializeAccountView, which binds every click handler through it.
		aQuery = getAquery();
		

		initializeAccountView();

		// Pull-to-refresh is turned off; refreshing happens on visibility changes and observer
		// updates instead.
		pfrsv.setMode(PullToRefreshBase.Mode.DISABLED);
		
	}

	public void initializeAccountView() {
			// The header is only tappable outside the DM flavor; refreshView and the logged-out
			// branch rebind it under the same condition.
			if(!FlavorUtil.isDM()){
				aQuery.id(R.id.account_header).clicked(onClick);
			}
		// The money row checks login first and then opens the recharge screen through goPay.
		aQuery.id(R.id.ll_accound_money).clicked(getPayOnClick(payMethod));
		aQuery.id(R.id.discount_coupon).clicked(onClick);
		aQuery.id(R.id.vip_center).clicked(onClick);
		aQuery.id(R.id.trading_records).clicked(onClick);
		aQuery.id(R.id.order_history_book).clicked(onClick);
		aQuery.id(R.id.mybookmark).clicked(onClick);
		aQuery.id(R.id.myself_comments).clicked(onClick);
		aQuery.id(R.id.btn_setting).clicked(onClick);
		aQuery.id(R.id.account_nickname).clicked(onClick);
		aQuery.id(R.id.play_history).clicked(onClick);
		aQuery.id(R.id.pay).clicked(onClick);
		play.setOnClickListener(getPlayOnClickListen());
		
		// In the DM flavor, purchase and profile entries and their dividers are hidden, the pay
		// entry is shown, and the subscription status line becomes a tap target leading to the
		// same product screen as pay.
		if(FlavorUtil.isDM()){
			ll_accound_money.setVisibility(View.GONE);
			pay.setVisibility(View.VISIBLE);
			trading_records.setVisibility(View.GONE);
			order_history_book.setVisibility(View.GONE);
			vip_center.setVisibility(View.GONE);
			myself_comments.setVisibility(View.GONE);
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.GONE);
			aQuery.id(R.id.account_dm_subscription_status).clicked(onClick);
		}
		// Shows the cached account at once. The onHiddenChanged(false) call then takes the same
		// path as becoming visible: it resets the labels and runs refreshAccountView.
		refreshView(DBHelper.getAccount());
		onHiddenChanged(false);
	}
	
	
	private View.OnClickListener getPlayOnClickListen() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PlayerActivity4.class);
				intent.putExtra("action", "second");
				// The player reopens whichever book PlayerService currently holds; this button is
				// only visible when that id is above zero.
				intent.putExtra("bookid", PlayerService.mBookId);
				// With CLEAR_TOP, an existing player instance in the task is brought forward and
				// the activities above it are closed, instead of a second player being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		};
	}

	private View.OnClickListener getPayOnClick(final int payMethod) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkLogin()) {
					goPay();
				}
			}
		};
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// isAdded keeps view updates from running while the fragment is detached; being hidden
		// does nothing.
		if (isAdded() && !hidden) {
			aQuery.id(R.id.account_money).text(R.string.lang_money);
			aQuery.id(R.id.discount_coupon).text(R.string.lable_discount_coupon);
			aQuery.id(R.id.vip_center).text(R.string.lable_vip_center);
			aQuery.id(R.id.order_history_book).text(R.string.lable_order_history);
			aQuery.id(R.id.trading_records).text(R.string.lable_purchase_records);
			aQuery.id(R.id.play_history).text(R.string.lable_play_history);
			aQuery.id(R.id.mybookmark).text(R.string.lable_my_bookmark);
			aQuery.id(R.id.myself_comments).text(R.string.lable_my_comments);
			aQuery.id(R.id.btn_setting).text(R.string.lable_setting);
			refreshAccountView();
		}
	}

	public void refreshAccountView() {
		if (getToken() != null) {
			// Runs before the sync so a pending purchase can be credited on the server.
			googleplayValidate();
			MyApplication.syncAccount();
			// Renders whatever account is currently stored locally, right after the sync call.
			refreshView(DBHelper.getAccount());
			
			if(FlavorUtil.isDM()){
				// Only the DM flavor has a subscription status to show; the callback fills
				// account_dm_subscription_status.
				HttpHelper.dmSubscription_status(getDmSubscription_statusCallBack());
			}

		} else {
			// Logged out: every account view goes back to its placeholder. Any exception is
			// printed and swallowed, so the views after the failing line keep their old content.
			try {
				account_dm_subscription_status.setVisibility(View.GONE);
				aQuery.id(R.id.discount_coupon).text(R.string.lable_discount_coupon);
				account_nickname.setText(R.string.label_myself_username);// 未登录
				aQuery.id(R.id.account_money).text(R.string.lang_money);
				if(!FlavorUtil.isDM()){
				aQuery.id(R.id.account_header).image(R.drawable.tou_big).clicked(onClick);
				}
				aQuery.id(R.id.account_level).text("");
				play.setVisibility(PlayerService.mBookId > 0 ? View.VISIBLE : View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private HttpHelper.Callback getDmSubscription_statusCallBack() {
		return new HttpHelper.Callback() {
			
			@Override
			public void onSuccess(int statusCode, String result) {
				DmSubscriptionStatus status = new GsonUtil().parseJson(result, DmSubscriptionStatus.class);
				account_dm_subscription_status.setVisibility(View.VISIBLE);
				// The expiry string is converted to milliseconds and compared with the current
				// time. A future expiry shows a valid-until message; otherwise it shows an
				// expired-on message.
				if(TimeHelper.getSystemTime() < TimeHelper.timeToMillis2(status.getExpired_at())){
				account_dm_subscription_status.setText("会员包有效期至："+ status.getExpired_at());
				}else{
					account_dm_subscription_status.setText("会员包已于"+status.getExpired_at()+"到期");
				}

				// The expiry string is also saved in private preferences under
				// Constant.SUBSCRIPTION_STATUS; commit writes synchronously on the calling thread.
				SharedPreferences dmPreferences = MyApplication.getInstance().getSharedPreferences(Constant.DM_SUBSCRIPTION_STATUS, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = dmPreferences.edit();
				editor.putString(Constant.SUBSCRIPTION_STATUS, status.getExpired_at());
				editor.commit();		
			}
			
			@Override
			public void onFailure(int statusCode, String result) {
				// A 404 is treated as having no subscription and hides the line. Other failure
				// codes leave it as it was.
				if(statusCode == 404){
					account_dm_subscription_status.setVisibility(View.GONE);
					account_dm_subscription_status.setText("未购买订阅包");
				}
			}
		};
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// Called when an observed object reports a change; re-reads the account from the database
		// and redraws.
		refreshView(DBHelper.getAccount());
	}

	// 刷新页面
	public void refreshView(Account account) {
		// With no stored account the views keep whatever they currently show.
		if (account == null)
			return;
		try {
			if (!FlavorUtil.isDM()) {
				aQuery.id(R.id.account_header).clicked(onClick).image(account.head, true, true, 300, R.drawable.tou_big, new HeaderBitmapAjaxCallback(getActivity(), 1));
				aQuery.id(R.id.account_nickname).text(account.nickname);
			} else {
				// In the DM flavor the username is shown instead of a nickname. An all-digit
				// username starting with "86" loses those two digits, e.g. "86123" shows as "123";
				// any other username is shown unchanged.
				if (isNumeric(account.username)) {
					if (account.username.substring(0, 2).equals("86")) {
						String number = account.username.substring(2);
						aQuery.id(R.id.account_nickname).text(number);
					} else {
						aQuery.id(R.id.account_nickname).text(account.username);
					}
				} else {
					aQuery.id(R.id.account_nickname).text(account.username);
				}
			}

		
			// The balance is shown after a localized currency prefix, styled by SpannaleUtil in
			// the main color.
			account_money.setText(SpannaleUtil.setTextSize(getActivity(), application.getString(R.string.tv_langbi) + account.balance, 0, 3, 15, getResources().getColor(R.color.mainColor)), TextView.BufferType.SPANNABLE);	
			// The level title is looked up by levelId, with label_myself_level passed in as the
			// fallback label.
			aQuery.id(R.id.account_level).text(DBHelper.getLevel(account.levelId, getString(R.string.label_myself_level)).title);
			// The play button's visibility is recomputed on each redraw, since playback can start
			// or stop while this page is hidden.
			play.setVisibility(PlayerService.mBookId > 0 ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	public boolean isNumeric(String str) {
		// matches() requires the whole string to be digits, so "86a1" fails; an empty string also
		// matches.
		Pattern pattern = Pattern.compile("[0-9]*"); // 正则表达式
		Matcher isNum = pattern.matcher(str); // matcher是全匹配
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	public View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// A case either sets the intent's target and breaks to the shared startActivity at the
			// end, or returns early; login-gated cases return when checkLogin fails, after it has
			// shown the prompt.
			switch (v.getId()) {
			case R.id.account_header: {
				// Logged-in users open their profile; others go straight to phone login without
				// the alert dialog.
				if (getToken() != null) {
					intent.setClass(getActivity(), PersonalDataActivity.class);
					startActivity(intent);
				} else {
					intent.setClass(getActivity(), PhoneLoginActivity.class);
					startActivity(intent);
				}
				return;
			}
			case R.id.discount_coupon: {
				if (checkLogin()) {
					intent.setClass(getActivity(), DiscountCouponActivity.class);
				} else {
					return;
				}
				break;
			}
			case R.id.pay:
			// The DM pay entry and the subscription status line both open the product list.
			case R.id.account_dm_subscription_status:{
				if (checkLogin()) {
					intent.setClass(getActivity(), DMProductsActivity.class);
				} else {
					return;
				}
				break;
			}	
			case R.id.vip_center: {
				if (checkLogin()) {
					intent.setClass(getActivity(), VipSubscriptionActivity.class);
				} else {
					return;
				}
				break;
			}
			case R.id.trading_records: {
				if (checkLogin()) {
					intent.setClass(getActivity(), TradingRecordActivity.class);
				} else {
					return;
				}
				break;
			}
			case R.id.order_history_book: {
				if (checkLogin()) {
					intent.setClass(getActivity(), PurchasedBookActivity.class);
				} else {
					return;
				}
				break;
			}
			case R.id.play_history: {
				if (checkLogin()) {
					intent.setClass(getActivity(), HistoryActivity.class);
				} else {
					return;
				}
				break;
			}
			case R.id.mybookmark: {
				if (checkLogin()) {
					intent.setClass(getActivity(), BookmarkActivity.class);
				} else {
					return;
				}
				break;
			}
			case R.id.myself_comments: {
				if (checkLogin()) {
					intent.setClass(getActivity(), MyCommentsActivity.class);
				} else {
					return;
				}
				break;
			}
			case R.id.btn_setting:
				// Settings needs no login.
				startActivity(new Intent(getActivity(), SettingActivity.class));
				return;
			case R.id.account_nickname: {
				// The nickname only works as a login shortcut; once logged in, tapping it does
				// nothing.
				if (getToken() == null) {
					intent.setClass(getActivity(), PhoneLoginActivity.class);
				} else {
					return;
				}
				break;
			}
			default:
				break;
			}

			startActivity(intent);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed result leaves the header as it is.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		try {
			// A returned "head" extra is loaded straight into the header, so the new avatar shows
			// without waiting for an account refresh.
			String head = data.getStringExtra("head");// 头像
			if (head != null) {
				aQuery.id(R.id.account_header).clicked(onClick).image(head, true, true, 300, R.drawable.tou_big, new HeaderBitmapAjaxCallback(getActivity(), 1));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns true when a token exists; otherwise shows the login alert and returns false, so
	 * callers only need to stop.
	 */
	public boolean checkLogin() {
		if (MyApplication.getToken() == null) {
			showLoginAlert();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 登录警告提示
	 */
	public void showLoginAlert() {
		// The positive button opens phone login; no listener is passed for the other button.
		AlertDialogUtil.showDialog(getActivity(), getString(R.string.dialog_title), getString(R.string.label_register_or_login), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getActivity(), PhoneLoginActivity.class);
				startActivity(intent);
			}
		}, null);
	}

	// 充值的页面
	public void goPay() {
		Intent intent = new Intent();

		if ("China".equals("China")) {
			intent.setClass(getActivity(), RechargeCenterActivity.class);
			intent.putExtra("payMethod", 0);
		} else {
			intent.setClass(getActivity(), RechargeCenterActivity.class);
			intent.putExtra("payMethod", 1);
		}

		startActivity(intent);

	}

	/**
	 * @param type
	 *            0： 充值，1:vip
	 */
	public void showDialog(final int type) {
		setHeadDialog = new AlertDialog.Builder(getActivity()).create();
		// The dialog is shown before its window content is replaced, so the inflated layout takes
		// the place of the AlertDialog's own layout, which it installs when shown.
		setHeadDialog.show();
		mDialogView = View.inflate(getActivity(), R.layout.pay_layout_dialog, null);
		setHeadDialog.getWindow().setContentView(mDialogView);
		Display d = getActivity().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = setHeadDialog.getWindow().getAttributes();
		// Stretches the dialog to the full display width.
		p.width = d.getWidth();
		setHeadDialog.getWindow().setAttributes(p);
		// The listeners use setHeadDialog and mDialogView, so they must be bound after both are
		// set.
		bindDialogEvent(type);
	}

	/**
	 * type 0 sends both pay buttons to the recharge center, with payMethod 0 for the Alipay button
	 * and 1 for the Google button; any other type opens VIP subscription without that extra. Each
	 * button closes the dialog before starting the screen.
	 */
	private void bindDialogEvent(final int type) {
		Button mBtnAlipay = (Button) mDialogView.findViewById(R.id.bt_alipay);
		Button mBtnGooglePay = (Button) mDialogView.findViewById(R.id.bt_google_pay);
		LinearLayout ll_google = (LinearLayout) mDialogView.findViewById(R.id.ll_google);
		Button mBtnCancel = (Button) mDialogView.findViewById(R.id.bt_cancel2);

		if ("China".equals("China")) {
			ll_google.setVisibility(View.GONE);
			mBtnAlipay.setVisibility(View.VISIBLE);
		} else {
			ll_google.setVisibility(View.VISIBLE);
			mBtnAlipay.setVisibility(View.GONE);
		}

		View.OnClickListener mAlipay = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				if (type == 0) {
					intent.setClass(getActivity(), RechargeCenterActivity.class);
					intent.putExtra("payMethod", 0);
					setHeadDialog.dismiss();
				} else {
					intent.setClass(getActivity(), VipSubscriptionActivity.class);
					setHeadDialog.dismiss();
				}

				startActivity(intent);
			}
		};

		View.OnClickListener llGoogle = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				if (type == 0) {
					intent.setClass(getActivity(), RechargeCenterActivity.class);
					intent.putExtra("payMethod", 1);
					setHeadDialog.dismiss();
				} else {
					intent.setClass(getActivity(), VipSubscriptionActivity.class);
					setHeadDialog.dismiss();
				}

				startActivity(intent);
			}
		};

		View.OnClickListener mCancel = new View.OnClickListener() {
			public void onClick(View v) {
				setHeadDialog.dismiss();
			}
		};

		mBtnAlipay.setOnClickListener(mAlipay);
		mBtnGooglePay.setOnClickListener(llGoogle);
		mBtnCancel.setOnClickListener(mCancel);

	}

	public void googleplayValidate() {
		final SPUtils sp = SPUtils.getInstance(getActivity());
		// The literal "null" is the default, so a missing preference and a stored "null" both
		// count as no pending purchase.
		String originalJson = sp.getString("googleOriginalJson", "null");
		String signature = sp.getString("googleSignature", "null");

		// Both the purchase JSON and its signature must be stored before anything is sent.
		if (!originalJson.equals("null") && !signature.equals("null")) {
			HttpHelper.googleplayValidate2(originalJson, signature, new HttpHelper.Callback() {
				@Override
				public void onSuccess(int statusCode, String result) {
					// The pair is cleared only after the server accepts it; a failure keeps it, so
					// the next logged-in refresh sends it again.
					sp.remove("googleOriginalJson");
					sp.remove("googleSignature");
					// Syncs again so the balance credited by the validated purchase reaches the
					// local account.
					MyApplication.syncAccount();
				}

				@Override
				public void onFailure(int statusCode, String result) {
					
				}
			});
		}
	}

}
