/*
 * Binds a list of topics into rows, each with the topic title and a non-scrolling grid of up to
 * three of its content entries. Every element of the list is cast to TopicTo when it is read, so
 * the list must hold only TopicTo objects. The row holder keeps its position and is the click
 * listener for the topic header, which opens TopicActivity with the topic's id and title. The
 * nested MyAdapter fills the grid, and its own holder handles taps on a cover, opening
 * BookDetailsActivity for a book product and BundleActivity for anything else.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.discovery.BundleActivity;
import com.garveto.jinyong.activity.discovery.TopicActivity;
import com.garveto.jinyong.activity.listenlibrary.BookDetailsActivity;
import com.garveto.jinyong.to.TopicTo;
import com.garveto.jinyong.utils.ImageLoaderUtils;
import com.garveto.jinyong.widget.GridViewNoScroll;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryGridViewTopicAdapter extends BaseAdapter {
    private Context context;

    /**
     * Declared as Object, but getView, Holder.onClick and MyAdapter all cast each element to
     * TopicTo.
     */
    private List<Object> topics;
    private List<String> list = new ArrayList<>();

    public DiscoveryGridViewTopicAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list and calls notifyDataSetChanged so the rows are rebuilt from it.
     */
    public void setEditorsPicksBean(List<Object> editorsPickBean) {
        this.topics = editorsPickBean;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return topics != null ? topics.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tuijian, parent, false);
            holder = new Holder(convertView, position);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            holder.position = position;
            // A reused row gets a new grid adapter for its new position; on first inflation the
            // Holder constructor builds it.
            holder.adapter = new MyAdapter(position);
        }

        TopicTo topic = (TopicTo) topics.get(position);
        holder.title.setText(topic.getTitle());
        // The grid adapter is set on every bind so a reused row's grid shows the topic of its
        // current position.
        holder.dg.setAdapter(holder.adapter);
        // The holder is the header's click listener and reads its position when clicked, so the
        // tap follows the row the view currently shows.
        holder.ll_editor_picks.setOnClickListener(holder);

        return convertView;
    }

    /**
     * Row holder for one topic: keeps the grid, its adapter, the title and the header layout, and
     * handles taps on the header.
     */
    private class Holder implements View.OnClickListener {
        private GridViewNoScroll dg;
        private MyAdapter adapter;
        private TextView title;
        private LinearLayout ll_editor_picks;
        private int position;

        public Holder(View inflate, int position) {

            dg = (GridViewNoScroll) inflate.findViewById(R.id.dg);

            title = (TextView) inflate.findViewById(R.id.title);

            this.position = position;

            adapter = new MyAdapter(position);
            ll_editor_picks = (LinearLayout) inflate.findViewById(R.id.ll_editor_picks);
        }

        @Override
        public void onClick(View v) {
            // Only the header layout's id is handled; a click from any other view is ignored.
            switch (v.getId()) {
                case R.id.ll_editor_picks:
                    // The topic is looked up when the tap happens, from the list as it stands
                    // then.
                    TopicTo topic = (TopicTo) topics.get(position);
                    Intent intent = new Intent(context, TopicActivity.class);
                    intent.putExtra("id", topic.getId());
                    intent.putExtra("title", topic.getTitle());
                    context.startActivity(intent);
                    break;
            }
        }
    }

    /**
     * @desc 编辑精选布局gridview对应的数据适配器
     */
    private class MyAdapter extends BaseAdapter {

        /**
         * Index of the topic in the outer list; it is used only in the constructor to fetch the
         * topic.
         */
        private int parentpositon;
        private TopicTo topic;
        private List<TopicTo.TopicContentsBean> topicContentsBeens;

        /**
         * Holds the topic and its content list from construction; getView builds a new one for
         * each row it binds again.
         */
        public MyAdapter(int position) {
            this.parentpositon = position;
            this.topic = (TopicTo) topics.get(parentpositon);
            this.topicContentsBeens = topic.getTopic_contents();

        }

        @Override
        public int getCount() {
            // Caps the grid at three entries: five contents show 3, two show 2, and a null list
            // shows none.
            if (topicContentsBeens != null) {
                if (topicContentsBeens.size() > 3) {
                    return 3;
                } else {
                    return topicContentsBeens.size();
                }
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {

            // Reads through topic.getTopic_contents() again instead of the list cached at
            // construction.
            return topic.getTopic_contents().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_tuijian2, parent, false);
                holder = new ViewHolder(convertView, position);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.position = position;
            }

            // The product's book-or-bundle object decides how the cell is filled; it is read fresh
            // on every bind.
            TopicTo.TopicContentsBean.ProductBean.BookOrBundle book = topicContentsBeens.get(position).getProduct().getBookOrBundle();

            // A BookBean is shown as a book; any other value is cast to Bundle, so a product that
            // is neither makes the cast throw.
            if (book instanceof TopicTo.TopicContentsBean.ProductBean.BookBean) {
                TopicTo.TopicContentsBean.ProductBean.BookBean bookBean = (TopicTo.TopicContentsBean.ProductBean.BookBean) book;
                ImageLoaderUtils.display(context,holder.iv_book_cover,bookBean.getCover());
                holder.tv_book_tuijianyu.setText(topic.getTopic_contents().get(position).getContent());//描述
                holder.tv_bookname.setText(bookBean.getTitle());
            } else {//bundle
                TopicTo.TopicContentsBean.ProductBean.Bundle bundleBean = (TopicTo.TopicContentsBean.ProductBean.Bundle) book;
                ImageLoaderUtils.display(context,holder.iv_book_cover,bundleBean.getCover());

                holder.tv_book_tuijianyu.setText(topic.getTopic_contents().get(position).getContent());//描述
                holder.tv_bookname.setText(bundleBean.getTitle());
            }

            // Only the cover image responds to taps; the holder reads its position at click time,
            // so a reused cell opens the entry it currently shows.
            holder.iv_book_cover.setOnClickListener(holder);
            return convertView;
        }

        /**
         * Grid cell holder: caches the cover, name and description views and opens the detail
         * screen for the tapped cover.
         */
        private class ViewHolder implements View.OnClickListener {
            private ImageView iv_book_cover;
            private TextView tv_bookname;
            private TextView tv_book_tuijianyu;
            /**
             * Grid index of the entry this cell currently shows; getView updates it on reuse.
             */
            private int position;
            private TextView title;
            private LinearLayout ll_editor_picks;

            public ViewHolder(View convertView, int position) {
                iv_book_cover = (ImageView) convertView.findViewById(R.id.iv_book_cover);
                tv_bookname = (TextView) convertView.findViewById(R.id.tv_bookname);
                tv_book_tuijianyu = (TextView) convertView.findViewById(R.id.tv_book_tuijianyu);
                title = (TextView) convertView.findViewById(R.id.title);
                ll_editor_picks = (LinearLayout) convertView.findViewById(R.id.ll_editor_picks);
                this.position = position;

            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                switch (v.getId()) {

                    case R.id.iv_book_cover:
                        // Same book-or-bundle split as in getView: a book sends "bookId" and
                        // "title" to BookDetailsActivity, anything else sends "bundleId" and
                        // "title" to BundleActivity.
                        TopicTo.TopicContentsBean.ProductBean.BookOrBundle book = topicContentsBeens.get(position).getProduct().getBookOrBundle();
                        if (book instanceof TopicTo.TopicContentsBean.ProductBean.BookBean) {
                            TopicTo.TopicContentsBean.ProductBean.BookBean bookBean = (TopicTo.TopicContentsBean.ProductBean.BookBean) book;
                            intent.putExtra("bookId", bookBean.getId());
                            intent.putExtra("title", bookBean.getTitle());
                            intent.setClass(context, BookDetailsActivity.class);
                            context.startActivity(intent);
                        } else {
                            TopicTo.TopicContentsBean.ProductBean.Bundle bundleBean = (TopicTo.TopicContentsBean.ProductBean.Bundle) book;
                            intent.putExtra("bundleId", bundleBean.getId());
                            intent.putExtra("title", bundleBean.getTitle());
                            intent.setClass(context, BundleActivity.class);
                            context.startActivity(intent);
                        }
                        break;
                }
            }
        }
    }

}
