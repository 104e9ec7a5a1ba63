/*
 * Offers sharing of a book, or of one section, to six share targets through ShareSDK, plus a
 * complaint entry and, chosen by the "tag" extra, a bookmark list or book detail entry. initialize
 * fills the share text, image and ids from intent extras. Each grid position maps to one share
 * method, which builds Platform.ShareParams and calls share with this activity as listener. The
 * three listener callbacks only post a code to the handler, which shows a toast on the thread that
 * created the activity, sets RESULT_OK and closes. When a section id is given, WeChat and QQ
 * shares first request that section's download address and fall back to a plain page share if the
 * request fails.
 */
package com.garveto.jinyong.activity.listenlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.myself.FeedbackActivity;
import com.garveto.jinyong.activity.myself.data.BookmarkActivity;
import com.garveto.jinyong.adapter.ShareAdapter;
import com.garveto.jinyong.dao.URL;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.utils.GsonUtil;

import java.util.HashMap;

public class MoreActivity extends Activity implements PlatformActionListener {
	@ViewInject(R.id.tv_bookmark_list)
	private TextView tv_bookmark_list;
	@ViewInject(R.id.tv_complain)
	private TextView tv_complain;
	@ViewInject(R.id.play_more_cancle)
	private TextView play_more_cancle;
	@ViewInject(R.id.gv_play_more)
	private GridView gv_play_more;
	@ViewInject(R.id.tv_book_detail)
	private TextView tv_book_detail;
	/**
	 * Share text built from the "massage" title and the book id; every share target uses it.
	 */
	private String mMassage;
	private String mImagePath;
	private int mBookId;
	/**
	 * 0 means no section, so WeChat and QQ share only the book page.
	 */
	private int mSectionId;
	private String mBookTitle;
	/**
	 * Static and set only by the one-argument constructor; the login checks read it instead of
	 * this activity. An instance the system creates keeps whatever an earlier
	 * MoreActivity(Context) call stored.
	 */
	private static Context context;
	public static final String URL = "http://www.listen-app.example/app/android";
	public static final String YYB = "http://a.app.qq.com/o/simple.jsp?pkgname=com.garveto.jinyong";
	/**
	 * Book share link prefix; qqZone appends the book id, and the other shares build the same
	 * prefix inline.
	 */
	public static final String YYB2 = "https://share.listen-app.example/book/share/";
	/**
	 * The system creates activities through a public no-argument constructor.
	 */
	public MoreActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_more);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit); // Activity 形式对话框的动画
		// Fills the @ViewInject fields; it must run before initialize, which dereferences them.
		ViewUtils.inject(this);
		initialize();
	}

	private void initialize() {
		// Tag 1 shows the bookmark entry, tag 2 shows the book detail entry and reads its title;
		// any other tag leaves both views as the layout sets them, with no listener.
		int tag = getIntent().getIntExtra("tag", 0);
		if (tag == 1) {
			tv_bookmark_list.setVisibility(View.VISIBLE);
			tv_book_detail.setVisibility(View.GONE);
			tv_bookmark_list.setOnClickListener(new MyOnClickListener());
		} else if (tag == 2) {
			mBookId = getIntent().getIntExtra("bookId", 0);
			mBookTitle = getIntent().getStringExtra("bookTitle");
			tv_bookmark_list.setVisibility(View.GONE);
			tv_book_detail.setVisibility(View.VISIBLE);
			tv_book_detail.setOnClickListener(new MyOnClickListener());
		}
		// Read again for every tag, so tags other than 2 also have the id for share links.
		mBookId = getIntent().getIntExtra("bookId", 0);
		mSectionId=getIntent().getIntExtra("sectionId",0);
		Log.e("TAG", "mSectionId == " + mSectionId);
		String title = getIntent().getStringExtra("massage");
		// The title and book id fill the format string's placeholders in that order.
		mMassage = getString(R.string.label_share_model, title, mBookId);
		mImagePath = getIntent().getStringExtra("imagePath");
		gv_play_more.setAdapter(new ShareAdapter(this));
		tv_complain.setOnClickListener(new MyOnClickListener());
		play_more_cancle.setOnClickListener(new MyOnClickListener());
		gv_play_more.setOnItemClickListener(new MyOnItemClickListener());
	}

	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions must match ShareAdapter's item order; any position past 5 does nothing.
			switch (position) {
			case 0://朋友圈
				peng();
				break;
			case 1://微信
				wei();
				break;
			case 2://QQ
				qq();
				break;
			case 3://空间
				qqZone();
				break;
			case 4://微博
				weiBo();
				break;
			case 5://短信
				SMS();
				break;

			default:
				break;
			}
		}
	}

	// 返回退出
	public void exit() {
		this.finish();
		overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit); // Activity形式对话框
																			// 的退出动画
	}

	/*
	 * 屏幕以外的触碰,退出页面
	 * 
	 * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//返回结果
		setResult(RESULT_OK);
		// Unlike the section list, closing by touch here returns RESULT_OK.
		exit();
		return true;
	}

	// 点击事件
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The cancel view falls to default; every click, including a failed login check that
			// starts nothing, still ends in RESULT_OK and exit.
			switch (v.getId()) {
			case R.id.tv_book_detail://书本详情
				Intent intent4 = new Intent();
				intent4.setClass(MoreActivity.this, BookDetailsActivity.class);
				intent4.putExtra("bookId", mBookId);
				intent4.putExtra("title", mBookTitle);
				MoreActivity.this.startActivity(intent4);
				break;
			case R.id.tv_bookmark_list://书签列表
				Intent intent2 = new Intent();
				Log.e("TAG", "context == " + context);
				if (MyApplication.checkLogin2(context)) {
					intent2.setClass(MoreActivity.this, BookmarkActivity.class);
					MoreActivity.this.startActivity(intent2);
				}
				break;
			case R.id.tv_complain://书籍投诉
				Intent intent3 = new Intent();
				if (MyApplication.checkLogin2(context)) {
					intent3.setClass(MoreActivity.this, FeedbackActivity.class);
					MoreActivity.this.startActivity(intent3);
				}
				break;
			default:
				break;
			}
			setResult(RESULT_OK);
			exit();
		}
	}

	/**
	 * Stores the context statically for the later login checks.
	 */
	public MoreActivity(Context context2) {
		context = context2;
		Log.e("TAG", "this.context == " + context);
	}
	private void SMS() {
		Platform.ShareParams sp = new Platform.ShareParams();
		// Text-only share with an empty recipient, so the user picks one.
		sp.setAddress("");
		sp.setText(mMassage);
		Platform weibo = ShareSDK.getPlatform(ShortMessage.NAME);
		weibo.setPlatformActionListener(this); // 设置分享事件回调
		// 执行分享
		weibo.share(sp);
	}
	/**
	 * Weibo share carries the title, text and image but no link.
	 */
	private void weiBo() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(getString(R.string.app_name));
		sp.setText(mMassage);
		sp.setImageUrl(mImagePath);

		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(this); // 设置分享事件回调
		// 执行图文分享
		weibo.share(sp);
	}
	private void qqZone() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(getString(R.string.app_name));
		// The title links to the book share page; the site fields name the app.
		sp.setTitleUrl(YYB2 + mBookId); // 标题的超链接
		sp.setText(mMassage);
		sp.setImageUrl(mImagePath);
		sp.setSite(getString(R.string.app_name));
		sp.setSiteUrl("http://www.listen-app.example/home/");

		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		qzone.setPlatformActionListener(this); // 设置分享事件回调
		// 执行图文分享
		qzone.share(sp);
	}

	private void wei() {
		// With no section id the book page is shared at once, without a network call.
		if (mSectionId==0) {
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setTitle(getString(R.string.app_name));
			String url = "https://share.listen-app.example/book/share/" + mBookId;
			sp.setUrl(url);
			sp.setTitleUrl(url);
			sp.setText(mMassage);
			sp.setImageUrl(mImagePath);
			sp.setShareType(Platform.SHARE_WEBPAGE);

			Platform wcmoments = ShareSDK.getPlatform(Wechat.NAME);
			wcmoments.setPlatformActionListener(this); // 设置分享事件回调
			// 执行图文分享
			wcmoments.share(sp);

		} else {
			// 先取章节音频地址,取不到时仍按网页分享
			HttpHelper.getDownload2("section", mSectionId, new HttpHelper.Callback() {

				@Override
				public void onSuccess(int code, String msg) {
					// URL here is the app's dao type, not java.net.URL; its getUrl becomes the
					// music address of the share.
					URL u = new GsonUtil().parseJson(msg, URL.class);
					Log.e("TAG", "url == " + u.getUrl());
					Platform.ShareParams sp = new Platform.ShareParams();
					sp.setTitle(getString(R.string.app_name));
					String url = "https://share.listen-app.example/book/share/" + mBookId;
					sp.setUrl(url);
					sp.setMusicUrl(u.getUrl());
					sp.setTitleUrl(url);
					sp.setText(mMassage);
					sp.setImageUrl(mImagePath);
					sp.setShareType(Platform.SHARE_WEBPAGE);

					Platform wcmoments = ShareSDK.getPlatform(Wechat.NAME);
					wcmoments.setPlatformActionListener(MoreActivity.this); // 设置分享事件回调
					// 执行图文分享
					wcmoments.share(sp);
				}

				@Override
				public void onFailure(int code, String msg) {
					// Falls back to the same page share without a music address.
					Log.e("TAG", "onFailure == " + code + msg);
					Platform.ShareParams sp = new Platform.ShareParams();
					sp.setTitle(getString(R.string.app_name));
					String url = "https://share.listen-app.example/book/share/" + mBookId;
					sp.setUrl(url);
					sp.setTitleUrl(url);
					sp.setText(mMassage);
					sp.setImageUrl(mImagePath);
					sp.setShareType(Platform.SHARE_WEBPAGE);

					Platform wcmoments = ShareSDK.getPlatform(Wechat.NAME);
					wcmoments.setPlatformActionListener(MoreActivity.this); // 设置分享事件回调
					// 执行图文分享
					wcmoments.share(sp);
				}
			});
		}
	}

	/**
	 * Moments always shares the book page and ignores any section id.
	 */
	private void peng() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(getString(R.string.app_name));
		String url = "https://share.listen-app.example/book/share/" + mBookId;
		sp.setUrl(url); // 分享链接
		sp.setTitleUrl(url); // 标题的超链接
		sp.setText(mMassage);
		sp.setImageUrl(mImagePath);

		sp.setShareType(Platform.SHARE_WEBPAGE);
		Platform wcmoments = ShareSDK.getPlatform(WechatMoments.NAME);
		wcmoments.setPlatformActionListener(this); // 设置分享事件回调
		// 执行图文分享
		wcmoments.share(sp);
	}

	private void qq() {
		// Same flow as wei, but the QQ share sets no page URL or share type.
		if (mSectionId==0) {
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setTitle(getString(R.string.app_name));
			String url = "https://share.listen-app.example/book/share/" + mBookId;
			sp.setTitleUrl(url); // 标题的超链接
			sp.setText(mMassage);
			sp.setImageUrl(mImagePath);
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			qq.setPlatformActionListener(MoreActivity.this); // 设置分享事件回调
			// 执行图文分享
			qq.share(sp);
		} else {
			HttpHelper.getDownload2("section", mSectionId, new HttpHelper.Callback() {

				@Override
				public void onSuccess(int code, String msg) {
					URL u = new GsonUtil().parseJson(msg, URL.class);
					Platform.ShareParams sp = new Platform.ShareParams();
					sp.setTitle(getString(R.string.app_name));
					String url = "https://share.listen-app.example/book/share/" + mBookId;
					sp.setTitleUrl(url); // 标题的超链接
					sp.setMusicUrl(u.getUrl());
					sp.setText(mMassage);
					sp.setImageUrl(mImagePath);
					Platform qq = ShareSDK.getPlatform(QQ.NAME);
					qq.setPlatformActionListener(MoreActivity.this); // 设置分享事件回调
					// 执行图文分享
					qq.share(sp);
				}

				@Override
				public void onFailure(int code, String msg) {
					Platform.ShareParams sp = new Platform.ShareParams();
					sp.setTitle(getString(R.string.app_name));
					String url = "https://share.listen-app.example/book/share/" + mBookId;
					sp.setTitleUrl(url); // 标题的超链接
					sp.setText(mMassage);
					sp.setImageUrl(mImagePath);
					Platform qq = ShareSDK.getPlatform(QQ.NAME);
					qq.setPlatformActionListener(MoreActivity.this); // 设置分享事件回调
					// 执行图文分享
					qq.share(sp);
				}
			});
		}
	}

	/**
	 * Codes: 1 complete, 2 cancelled, 3 error with the message in obj, 4 install prompt. Whatever
	 * the code, it then sets RESULT_OK and exits, so a QZone error, which posts 4 then 3, shows
	 * both toasts and runs exit once for each.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 完成
					// 提示分享成功
				Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_LONG).show();
				break;
			case 2:
				// 取消
				Toast.makeText(getApplicationContext(), "取消分享", Toast.LENGTH_LONG).show();
				break;
			case 3:
				// 失败
				Toast.makeText(getApplicationContext(), "分享失败" + msg.obj, Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(getApplicationContext(), "请安装QQ客户端", Toast.LENGTH_LONG).show();
				break;
			}

			Log.e("TAG", "分享返回onCancel");
			MoreActivity.this.setResult(RESULT_OK);
			exit();
		}
	};

	// 分享成功回调
	@Override
	public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
		// Only posts to the handler; the toast and exit happen when the handler runs the message.
		Message handlerMsg = new Message();
		handlerMsg.what = 1;
		handler.sendMessage(handlerMsg);
	}

	// 分享错误回调
	@Override
	public void onError(Platform platform, int i, Throwable throwable) {
		throwable.printStackTrace();
		Log.e("TAG", "arg1 = " + i);
		// QZone errors post code 4 first, then the general error below.
		if (platform.getName().equals(QZone.NAME)) {
			handler.sendEmptyMessage(4);
		}
		Message handlerMsg = new Message();
		handlerMsg.what = 3;
		handlerMsg.obj = throwable.getMessage();
		handler.sendMessage(handlerMsg);
	}

	// 分享取消回调
	@Override
	public void onCancel(Platform platform, int i) {
		// A cancelled share closes the activity with RESULT_OK, the same as a success.
		handler.sendEmptyMessage(2);
	}
}
