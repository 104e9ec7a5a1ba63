/*
 * Binds purchased books (BookSimpleEntity) to list rows showing the cover, title and recorder.
 * Each entry is read from the inherited datas list by its position. Inflated rows keep their
 * Holder in the view tag, so recycled rows skip inflation and injection.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.entity.BookSimpleEntity;
import com.garveto.jinyong.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 已购书籍listview Adapter
 */
public class PurchasedBookAdapter extends SuperAdapter<BookSimpleEntity> {

	public PurchasedBookAdapter(Context context) {
		super(context);
	}

	public PurchasedBookAdapter(Context context, List<BookSimpleEntity> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and injected only when no recycled view is passed in.
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.view_purchased2, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Title, recorder and cover are all overwritten for every row, so nothing carries over
		// from the book the recycled row showed before.
		BookSimpleEntity pojo = datas.get(position);
		holder.book_title.setText(pojo.getTitle());
		holder.book_recorder.setText(pojo.getRecorder());
		ImageLoaderUtils.display(context, holder.book_cover_image, pojo.getCover());
		return convertView;
	}

	/**
	 * Filled by ViewUtils.inject from the annotated ids when a row is inflated.
	 */
	public class Holder {
		@ViewInject(R.id.book_cover_image)
		public ImageView book_cover_image;
		@ViewInject(R.id.book_title)
		public TextView book_title;// 书名
		@ViewInject(R.id.book_recorder)
		public TextView book_recorder;// 主播

	}
}
