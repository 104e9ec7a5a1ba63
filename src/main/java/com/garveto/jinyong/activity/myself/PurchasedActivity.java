/*
 * Shows the locally stored purchased books in a list and opens the book details screen for a
 * tapped row. On every resume it posts a message (what code 7, carrying the result of
 * HttpHelper.purchasedbooks()) to the application's shared thread handler. Whenever the inherited
 * observer callback update fires, refreshView refills the adapter from DBHelper.getPurchaseds(),
 * so the rows always mirror what the database holds at that moment.
 */
package com.garveto.jinyong.activity.myself;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.listenlibrary.BookDetailsActivity;
import com.garveto.jinyong.adapter.PurchasedAdapger;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.HttpHelper;

import java.util.Observable;

public class PurchasedActivity extends BaseActivity {

	@ViewInject(R.id.purchased_listview)
	private ListView purchased_listview;

	private PurchasedAdapger adapter;

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_purchased;
	}

	@Override
	public void setTitleBar() {
		setTitleText(getString(R.string.title_purchased),R.color.font_0).showBackButton(1);
		setTitleBarBackground(R.color.bar);
	}

	@Override
	public void initialize(Bundle savedInstanceState) {
		// The adapter is seeded with the rows already in the database, so the list has content
		// before any update arrives.
		adapter = new PurchasedAdapger(this, DBHelper.getPurchaseds());
		purchased_listview.setAdapter(adapter);
	}

	@Override
	public void update(Observable observable, Object data) {
		// The base class handles the notification first; then the list is reloaded from the
		// database.
		super.update(observable, data);
		refreshView();
	}

	public void refreshView() {
		adapter.setDatas(DBHelper.getPurchaseds());
	}

	@OnItemClick(R.id.purchased_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows are read back from the adapter and cast to PurchasedBook, so the adapter must hold
		// only that type.
		com.garveto.jinyong.dao.PurchasedBook book = (com.garveto.jinyong.dao.PurchasedBook) parent.getAdapter().getItem(
				position);
		Intent intent = new Intent(PurchasedActivity.this,
				BookDetailsActivity.class);
		// Only the book id is passed; the details screen has to load everything else itself.
		intent.putExtra("bookId", book.bookId);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The request object goes out as the message payload for the handler thread, keeping this
		// call off the UI thread's work.
		MyApplication.threadHandler.sendMessage(MyApplication.threadHandler
				.obtainMessage(7, HttpHelper.purchasedbooks()));
	}
}
