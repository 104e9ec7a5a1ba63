/*
 * Shows the current account's avatar, name and VIP status above a list of subscription plans.
 * initialize binds a LevelAdapter and fills the header from MyApplication.getAccount(). Each
 * onResume requests subscriptions, and the callback parses them with GsonUtil into the adapter.
 * update, the Observable hook inherited from BaseActivity, refreshes the expiry line when the
 * account's expiry lies in the future.
 */
package com.garveto.jinyong.activity.myself;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.adapter.LevelAdapter;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.TimeHelper;
import com.garveto.jinyong.util.GlideRoundTransform;
import com.garveto.jinyong.utils.GsonUtil;

import java.util.List;
import java.util.Observable;

/**
 * 会员特权界面
 */
public class MemberBenefits2Activity extends BaseActivity {
	private ImageView iv_user_tou;
	private TextView tv_expired_at;
	private TextView tv_vip_type;
	private TextView tv_username;
	private LevelAdapter adapter;
	@ViewInject(R.id.member_benefits_listview)
	private ListView member_benefits_listview;
	private List<Subscriptions.SubscriptionsBean> datas;
	@Override
	public int getContentLayoutId() {
		return R.layout.activity_member_benefits2;
	}

	@Override
	public void setTitleBar() {
		this.setTitleText(getString(R.string.title_member_benefits),
				R.color.font_0).showBackButton(1);
		this.setTitleBarBackground(R.color.bar);
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		adapter = new LevelAdapter(this);
		member_benefits_listview.setAdapter(adapter);
		initAccountView();
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// Only the still-valid case is handled here; an empty or past expiry leaves the views as
		// they were. The label shows the first ten characters of the stored expiry string.
		if( MyApplication.getAccount() != null && !MyApplication.getAccount().expired_at.equals("") && TimeHelper.timeToMillis(MyApplication.getAccount().expired_at) >
				TimeHelper.getSystemTime()){
			tv_vip_type.setVisibility(View.GONE);
			tv_expired_at.setVisibility(View.VISIBLE);
			tv_expired_at.setText(getString(R.string.tv_expired_at)+
					MyApplication.getAccount().expired_at.substring(0, 10));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//发起请求,得到数据
		HttpHelper.getSubscriptions(getSubCallBack());
	}

	private HttpHelper.Callback getSubCallBack() {
		return new HttpHelper.Callback() {

			@Override
			public void onSuccess(int statusCode, String result) {
				//解析
				GsonUtil gsonUtil = new GsonUtil();
				Subscriptions s = gsonUtil.parseJson(result,Subscriptions.class);
				// The parsed list is kept in datas and handed to the adapter.
				datas = s.getSubscriptions();
				adapter .setDatas(datas);
			}

			@Override
			public void onFailure(int statusCode, String result) {

			}
		};

	}

	/** 获取表格底部说明 **/
	private View getFooterView(String str) {
		// The footer is inflated with the application context and no parent, then its tv_shuoming
		// text is set to str.
		View view = View.inflate(getApplicationContext(), R.layout.foot_view_member_benefits, null);
		TextView textView = (TextView) view.findViewById(R.id.tv_shuoming);
		textView.setText(str);
		return view;
	}

	private void initAccountView() {
		//会员的头部信息初始化
		tv_username = (TextView) findViewById(R.id.tv_username);
		iv_user_tou = ((ImageView) findViewById(R.id.iv_user_tou));
		tv_vip_type = ((TextView) findViewById(R.id.tv_vip_type));
		tv_expired_at = ( ( TextView ) findViewById( R.id.tv_expired_at ) );
		// With no account, the header keeps its layout defaults.
		if (MyApplication.getAccount() != null) {
			// Both placeholder and error use tou_small, so the default avatar stays visible while
			// loading and after a failed load.
			Glide.with(this)
					.load(MyApplication.getAccount().head)
					.placeholder(R.drawable.tou_small)
					.error(R.drawable.tou_small)
					.transform(new GlideRoundTransform(this, 90))
					.crossFade()
					.into(iv_user_tou);
			tv_username.setText(MyApplication.getAccount().username);
			// There are three outcomes: an empty expiry shows no_vip, a future expiry shows the
			// date, and an expiry at or before now shows no_vip. Because the comparison is strict,
			// an expiry equal to the current time counts as not VIP.
			if( !MyApplication.getAccount().expired_at.equals("") ){
				long currentTime = TimeHelper.getSystemTime();
				long expiredTime = TimeHelper.timeToMillis(MyApplication.getAccount().expired_at);
				if( expiredTime > currentTime ){
					tv_vip_type.setVisibility(View.GONE);
					tv_expired_at.setVisibility(View.VISIBLE);
					tv_expired_at.setText(getString(R.string.tv_expired_at)+
							MyApplication.getAccount().expired_at.substring( 0 , 10 ) );
				}else{
					tv_expired_at.setVisibility(View.GONE);
					tv_vip_type.setVisibility(View.VISIBLE);
					tv_vip_type.setText(R.string.no_vip);
				}
			}else{
				tv_expired_at.setVisibility(View.GONE);
				tv_vip_type.setVisibility(View.VISIBLE);
				tv_vip_type.setText(R.string.no_vip);
			}
		}
	}
}
