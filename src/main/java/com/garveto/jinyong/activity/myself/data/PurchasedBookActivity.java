/*
 * Shows the books the user has bought, fetched from the server each time the screen resumes.
 * onResume calls HttpHelper.purchasedBook with the callback from getpurchasedBook. On success the
 * JSON is parsed into a PurchasedBook wrapper, and its list either fills the adapter or, when
 * empty, the list is hidden and the empty-state layout shown. Tapping a row opens book details
 * with the book's id and title.
 */
package com.garveto.jinyong.activity.myself.data;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.listenlibrary.BookDetailsActivity;
import com.garveto.jinyong.adapter.PurchasedBookAdapter;
import com.garveto.jinyong.entity.BookSimpleEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class PurchasedBookActivity extends BaseActivity {

	@ViewInject(R.id.purchased_listview)
	private PullToRefreshListView purchased_listview;
	@ViewInject(R.id.rl_empty)
	private RelativeLayout rl_empty;
	private PurchasedBookAdapter adapter;

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_purchased;
	}

	@Override
	public void setTitleBar() {
		setTitleText(getString(R.string.title_purchased), R.color.font_0).showBackButton(1);
		setTitleBarBackground(R.color.bar);
	}

	/**
	 * Starts as an empty list and is replaced by the list parsed from each successful response.
	 */
	List<BookSimpleEntity> purchased_books;
	@Override
	public void initialize(Bundle savedInstanceState) {
		adapter = new PurchasedBookAdapter(this);
		purchased_books = new ArrayList<>();
		purchased_listview.setAdapter(adapter);
		// Pull-to-refresh is turned off, so data reloads only through onResume.
		purchased_listview.setMode(PullToRefreshBase.Mode.DISABLED);
	}


	@OnItemClick(R.id.purchased_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		BookSimpleEntity book = (BookSimpleEntity) parent.getAdapter().getItem(position);
		Intent intent = new Intent(PurchasedBookActivity.this,BookDetailsActivity.class);
		intent.putExtra("bookId", book.getId());
		intent.putExtra("title", book.getTitle());
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The request is sent on every resume, so coming back from the details screen fetches the
		// list again.
		HttpHelper.purchasedBook(getpurchasedBook());
	}



	private HttpHelper.Callback getpurchasedBook() {
		return new HttpHelper.Callback() {
			@Override
			public void onSuccess(int statusCode, String result) {
				PurchasedBook books = new GsonUtil().parseJson(result, PurchasedBook.class);
				purchased_books = books.getPurchased_books();
				// An empty result only toggles visibility; the adapter keeps its previous rows
				// hidden behind the empty view.
				if (purchased_books.size() > 0) {
					purchased_listview.setVisibility(View.VISIBLE);
					rl_empty.setVisibility(View.GONE);
					adapter.setDatas(purchased_books);
				} else {//没有已购买的书
					purchased_listview.setVisibility(View.GONE);
					rl_empty.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onFailure(int statusCode, String result) {
			}
		};
	}
}
