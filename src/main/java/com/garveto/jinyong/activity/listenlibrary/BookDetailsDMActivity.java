/*
 * Shows one book's details and its section list. The book is loaded over HTTP by id when the
 * screen is set up, again on every resume and again on each pull-to-refresh. Each successful
 * response replaces mData, rebuilds the two list headers (cover/info header and descriptor view),
 * stores the raw JSON body in shared preferences under the book id, and hands the book to the
 * section adapter. Taps on sections and the buy button read mData, so they rely on a response
 * having arrived first. Locked sections lead to the product screen; open ones start the player.
 */
package com.garveto.jinyong.activity.listenlibrary;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.adapter.SectionAdapter;
import com.garveto.jinyong.dao.FailureRequest;
import com.garveto.jinyong.entity.SectionEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.helper.StringHelper;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.to.BookDetialTo;
import com.garveto.jinyong.utils.Action;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.utils.GsonUtil2;
import com.garveto.jinyong.utils.ImageLoaderUtils;
import com.garveto.jinyong.utils.LogUtil;
import com.garveto.jinyong.utils.RequestActivity;
import com.garveto.jinyong.utils.ToastUtil;
import com.garveto.jinyong.widget.DescriptorView;

import java.util.List;

public class BookDetailsDMActivity extends BaseActivity {

	@ViewInject(R.id.book_section_list)
	private PullToRefreshListView book_section_list;

	private String tag = BookDetailsDMActivity.class.getSimpleName();
	/**
	 * Read from the "bookId" extra; -1 means the extra was absent, and the saved instance state is
	 * then tried instead.
	 */
	private int bookId;

	private SectionAdapter mAdapter;
	private DescriptorView mDescriptorView;
	private BookDetialTo mData;
	private View mHeaderView;

	@Override
	public void setTitleBar() {
		setTitleText(getIntent().getStringExtra("title"), R.color.font_0)
				.showBackButton(1);
		setTitleBarBackground(R.color.bar);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showPlayButton(R.drawable.ic_running_org);
		// Each resume issues a fresh request, and the response rebuilds the headers and adapter
		// data.
		getData();
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		bookId = getIntent().getIntExtra("bookId", -1);
		LogUtil.e(tag, "bookId == " + bookId);
		if (bookId == -1) {
			// Falls back only when the intent lacked the id and there is saved state;
			// Bundle.getInt yields 0 if the key is not there.
			if (savedInstanceState != null) {
				bookId = savedInstanceState.getInt("bookId");
			}
		}
		initView();
		getData();
	}

	

	private void initView() {
		// Inflated once with no parent and reused: every load removes and re-adds this same view
		// rather than inflating a new one.
		mHeaderView = View.inflate(this, R.layout.book_detials_pager_header,
				null);
		mDescriptorView = new DescriptorView(BookDetailsDMActivity.this,
				R.string.label_book_descriptors);
		mDescriptorView.setPadding(0, 0, 0, 0);
		// The adapter is seeded with the player's current position at construction time only.
		mAdapter = new SectionAdapter(this, PlayerService.currentPosition);
		book_section_list.getRefreshableView().setAdapter(mAdapter);
		book_section_list.setOnItemClickListener(new MyOnItemClickListener());
		book_section_list.setOnRefreshListener(new MyOnrefreshListener());
	}

	/** 下拉刷新监听器 */
	private class MyOnrefreshListener implements
			PullToRefreshBase.OnRefreshListener<ListView> {

		@Override
		public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
			getData();
			// The refresh spinner is closed after a fixed 1000 ms, whether or not the request
			// started above has returned.
			refreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshView.onRefreshComplete();
				}
			}, 1000);
		}
	}

	/** item 监听 */
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			LogUtil.e(tag, "position ==== " + position);
			// List positions 1 and 2 are the two headers added on load, so they open nothing.
			if (position == 1 || position == 2) {
				return;
			}
			final List<SectionEntity> datas = mData.getSections();
			int p = 3;
			// Shifts the list row to a section index: row 3 maps to section 0, and tapping row 5
			// opens datas.get(2).
			position = position - p;

			SectionEntity secData = datas.get(position);
			// A section that is neither free nor purchased sends the user to the product screen
			// instead of playing.
			if (!secData.isIs_free() && !secData.isHas_purchased()) {
				RequestActivity.goDMProduct(BookDetailsDMActivity.this);
			} else {
				// 已购买的图书或免费的单品，可以点击播放
				int bookId = mData.getId();
				Intent intent = new Intent(BookDetailsDMActivity.this,
						PlayerActivity4.class);
				intent.putExtra("action",
						Action.getAction(BookDetailsDMActivity.this, secData.getId()));
				// The section index, not the list row, is passed as the player's position, and
				// playback starts at offset 0.
				intent.putExtra("position", position);
				intent.putExtra("offset", 0);
				intent.putExtra("bookid", bookId);
				intent.putExtra("book_icon", mData.getCover());
				intent.putExtra("book_title", mData.getTitle());
				intent.putExtra("book_totle_size", mData.getTotal_file_size());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				// Stores the tapped index in the adapter's static field and redraws the rows with
				// the new selection.
				SectionAdapter.mSectionPosition = position;
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void getData() {
		HttpHelper.getBook(bookId, getBookDetailsCallback());
	}

	/** BookDetails请求的回调 */
	private HttpHelper.Callback getBookDetailsCallback() {
		return new HttpHelper.Callback() {
			@Override
			public void onSuccess(int statusCode, String body) {
				GsonUtil gson = new GsonUtil();
				mData = gson.parseJson(body, BookDetialTo.class);
				// More than one header means a previous load already added both views. Removing
				// them first keeps the list from stacking duplicate headers on each reload.
				if (book_section_list.getRefreshableView()
						.getHeaderViewsCount() > 1) {
					book_section_list.getRefreshableView()
							.removeHeaderView(mHeaderView);
					book_section_list.getRefreshableView()
							.removeHeaderView(mDescriptorView);
				}
				// The header is filled before it is re-added, and the data it reads comes from the
				// mData assigned just above.
				initHeaderView1(mHeaderView);
				mDescriptorView.setDetail(mData.getDescriptor());
				book_section_list.getRefreshableView()
						.addHeaderView(mHeaderView);
				book_section_list.getRefreshableView()
						.addHeaderView(mDescriptorView);
				// The literal "null" is the default meaning no cache entry yet: the first load
				// saves the body and later loads update it.
				String obj = SPUtils.getInstance(BookDetailsDMActivity.this).getString(
						"" + mData.getId(), "null");
				if (obj.equals("null")) {
					LogUtil.e(tag, "添加书籍详情缓存");
					SPUtils.getInstance(BookDetailsDMActivity.this).save(
							"" + mData.getId(), body);
				} else {
					LogUtil.e(tag, "更新");
					SPUtils.getInstance(BookDetailsDMActivity.this).update(
							"" + mData.getId(), body);
				}

				// The adapter is given the whole book object after the headers are in place.
				mAdapter.setDatas(mData);
			}

			@Override
			public void onFailure(int statusCode, String str_json) {
				GsonUtil2 gson = new GsonUtil2();
				FailureRequest error = gson.parseJson(str_json,
						FailureRequest.class);
				// A failure body that cannot be parsed into a FailureRequest gives a generic
				// network message; otherwise the server's own message is shown.
				if (error == null)
					Toast.makeText(BookDetailsDMActivity.this,
							R.string.net_go_out, Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(BookDetailsDMActivity.this, error.getMsg(),
							Toast.LENGTH_SHORT).show();
			}

		};
	}

	

	/**
	 * Confirming the dialog opens the product screen; the second listener is null.
	 */
	public void showBuyDialog() {

		String message = getString(R.string.dialog_buy_section_dm);
		AlertDialogUtil.showDialog(this, getString(R.string.prompt), message,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RequestActivity.goDMProduct(BookDetailsDMActivity.this);
					}
				}, null);
	}

	private void initHeaderView1(View view) {
		ImageView book_cover_image = (ImageView) view
				.findViewById(R.id.book_cover_image);
		ImageView iv_play = (ImageView) view.findViewById(R.id.iv_play);
		TextView book_title = (TextView) view.findViewById(R.id.book_title);
		TextView book_language = (TextView) view
				.findViewById(R.id.book_language);
		TextView book_broadcast = (TextView) view
				.findViewById(R.id.book_broadcast);
		TextView book_author = (TextView) view.findViewById(R.id.book_author);
		TextView book_order = (TextView) view.findViewById(R.id.book_order);
		TextView book_size = (TextView) view.findViewById(R.id.book_size);
		TextView book_price = (TextView) view.findViewById(R.id.book_price);
		TextView book_pre_size = (TextView) view
				.findViewById(R.id.book_pre_size);
		LinearLayout ll_pprice = (LinearLayout) view
				.findViewById(R.id.ll_pprice);
		LinearLayout ll_buy = (LinearLayout) view.findViewById(R.id.ll_buy);
		Button book_details_tv_buy = (Button) view
				.findViewById(R.id.book_details_tv_buy);

		// The button label reflects purchase state, and the click handler below branches on the
		// same flag.
		if (mData.isHas_purchased() == true) {
			book_details_tv_buy.setText(getString(R.string.has_buy));
		} else {
			book_details_tv_buy.setText(getString(R.string.buys));
		}
		book_details_tv_buy.setOnClickListener(new MyOnClickListener());
		// Hides the play icon and one price row, and shows the buy row, for this screen's layout.
		iv_play.setVisibility(View.GONE);
		ll_pprice.setVisibility(View.GONE);
		ll_buy.setVisibility(View.VISIBLE);
		ImageLoaderUtils.display(this, book_cover_image, mData.getCover());
		book_title.setText(mData.getTitle());
		book_language.setText(mData.getDialect().getName());
		book_broadcast.setText(mData.getRecorder());
		book_author.setText(mData.getAuthor());
		book_order.setText(mData.getCount_of_sections() + "");
		// The total file size is formatted by StringHelper.format2MiB before display.
		book_size.setText(StringHelper.format2MiB(mData
				.getTotal_file_size()) + "");

		book_price.setText(mData.getPrice()+"");
		// The full price is formatted through the label_price string and drawn with a
		// strike-through. The current price above is shown as plain text.
		book_pre_size.setText(String.format(getString(R.string.label_price),
				mData.getFull_price()));
		/** 添加了一条横穿 */
		book_pre_size.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG);
	}

	

	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.book_details_tv_buy:
				// Unpurchased books go to the product screen. For purchased books only a toast
				// with the "has bought" text is shown.
				if (!mData.isHas_purchased()) {
					RequestActivity.goDMProduct(BookDetailsDMActivity.this);
				} else {
					ToastUtil.ToastShow(BookDetailsDMActivity.this,
							getString(R.string.has_buy));

				}
				break;

			default:
				break;
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_book_details_dm;
	}
}
