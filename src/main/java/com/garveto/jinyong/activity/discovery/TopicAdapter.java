/*
 * Binds topic content beans to rows of item_view_editor_picks. Each row gets a Holder whose fields
 * xUtils fills from the row's view ids, and the Holder is kept in the view's tag for reuse. Books
 * and bundles both show a cover, a recommendation text and a title, and only books show the
 * recorder line and its label.
 */
package com.garveto.jinyong.activity.discovery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.to.TopicTo;
import com.garveto.jinyong.utils.ImageLoaderUtils;

import java.util.List;

public class TopicAdapter extends BaseAdapter {
    /**
     * Null until setDatas is first called; getCount treats null as an empty list.
     */
    private List<TopicTo.TopicContentsBean> list;
    private Context context;

    public TopicAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<TopicTo.TopicContentsBean> list) {
        this.list = list;
        // Asks the list widget to redraw with the new rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_view_editor_picks, null);
            holder = new Holder();
            // Fills the Holder's annotated fields with the matching views inside the new row.
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
            convertView.setContentDescription(String.valueOf(true));
        } else {
            // A recycled row already carries its Holder in the tag, so no lookup by id is
            // repeated.
            holder = (Holder) convertView.getTag();
        }
        TopicTo.TopicContentsBean.ProductBean.BookOrBundle bookOrBundle = list.get(position).getProduct().getBookOrBundle();
        if (bookOrBundle instanceof TopicTo.TopicContentsBean.ProductBean.BookBean) {
            TopicTo.TopicContentsBean.ProductBean.BookBean bookBean = (TopicTo.TopicContentsBean.ProductBean.BookBean) bookOrBundle;
            ImageLoaderUtils.display(context, holder.book_cover_image, bookBean.getCover());
            holder.book_editor_recommend.setText(list.get(position).getContent());
            holder.book_title.setText(bookBean.getTitle());
            // Both branches set the visibility of these views because a recycled row may have last
            // shown the other product kind.
            holder.boyin.setVisibility(View.VISIBLE);
            holder.book_recorder.setVisibility(View.VISIBLE);
            holder.book_recorder.setText(bookBean.getRecorder());
        }else{
            TopicTo.TopicContentsBean.ProductBean.Bundle bundle = (TopicTo.TopicContentsBean.ProductBean.Bundle) bookOrBundle;
            ImageLoaderUtils.display(context, holder.book_cover_image, bundle.getCover());
            holder.book_editor_recommend.setText(list.get(position).getContent());
            holder.book_title.setText(bundle.getTitle());
            // INVISIBLE rather than GONE keeps the space, so bundle rows keep the same layout as
            // book rows.
            holder.boyin.setVisibility(View.INVISIBLE);
            holder.book_recorder.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public class Holder {
        @ViewInject(R.id.book_cover_image)
        public ImageView book_cover_image;
        @ViewInject(R.id.book_editor_recommend)
        public TextView book_editor_recommend;
        @ViewInject(R.id.book_title)
        public TextView book_title;
        @ViewInject(R.id.book_recorder)
        public TextView book_recorder;
        @ViewInject(R.id.boyin)
        public TextView boyin;
    }
}
