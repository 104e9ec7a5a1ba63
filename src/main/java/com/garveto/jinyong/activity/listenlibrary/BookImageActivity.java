/*
 * Shows a swipeable set of illustrations passed in the starting Intent, with the caption and the
 * n/total position of the current page kept in step with the pager.
 */
package com.garveto.jinyong.activity.listenlibrary;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garveto.jinyong.R;
import com.garveto.jinyong.adapter.BookImageAdapter;
import com.garveto.jinyong.entity.ImageEntity;

import java.util.ArrayList;

/**
 * 全彩插图界面
 */
public class BookImageActivity extends Activity {
	@ViewInject(R.id.text_title)
	private TextView text_title;
	@ViewInject(R.id.book_image_position)
	private TextView book_image_position;
	@ViewInject(R.id.book_image_title)
	private TextView book_image_title;
	@ViewInject(R.id.book_image_viewpager)
	private ViewPager book_image_viewpager;

	private ArrayList<ImageEntity> bookImages = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_book_image);
		ViewUtils.inject(this);
		initialize();
	}

	/**
	 * 初始化UI
	 */
	@SuppressWarnings("unchecked")
	private void initialize() {
		text_title.setText(getIntent().getStringExtra("title"));
		bookImages = (ArrayList<ImageEntity>) getIntent().getSerializableExtra("images");
		BookImageAdapter adapter = new BookImageAdapter(this, bookImages);
		book_image_viewpager.setAdapter(adapter);
		book_image_viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				refreshView(position);
			}
		});
		// ViewPager does not call onPageSelected for the first page, so the labels for position 0
		// are set directly.
		refreshView(0);
	}

	/**
	 * 刷新UI
	 */
	public void refreshView(int position) {
		try {
			book_image_title.setText(bookImages.get(position).getTitle());
			// Position is zero-based, so page 0 of 5 shows 1/5; any exception, such as an empty or
			// missing list, is printed and leaves the labels as they were.
			book_image_position.setText(String.format("%d/%d", position + 1, bookImages.size()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClick(R.id.img_back)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		}
	}
}
