/*
 * Lists topics, each row showing the topic title and a nested grid with up to three of its
 * entries, where each entry is either a book or a bundle. The topic list arrives untyped through
 * setEditorsPicksBean and each element is cast to Topic when read, so every element must be a
 * Topic. Each row's holder keeps the row position and a grid adapter built for that topic. Tapping
 * the row opens the topic screen, and tapping an entry's cover opens the book or bundle detail
 * screen, depending on the entry's type.
 */
package com.garveto.jinyong.activity.discovery;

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
import com.garveto.jinyong.activity.listenlibrary.BookDetailsActivity;
import com.garveto.jinyong.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryGridViewTopicAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held as Object and cast to Topic at each use, so a non-Topic element throws
     * ClassCastException when its row is drawn or clicked.
     */
    private List<Object> topics;
    private List<String> list = new ArrayList<>();

    public DiscoveryGridViewTopicAdapter(Context context) {
        this.context = context;
    }

    public void setEditorsPicksBean(List<Object> topics) {
        this.topics = topics;
        notifyDataSetChanged();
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
    public int getCount() {
        return topics != null ? topics.size() : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tuijian, parent, false);
            holder = new Holder(convertView, position);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            // On recycle the row is repointed at the new topic and given a fresh grid adapter,
            // since the old adapter captured the earlier topic's contents.
            holder.position = position;
            holder.adapter = new MyAdapter(position);
        }
        Topic topic = (Topic) topics.get(position);
        holder.title.setText(topic.getTitle());
        // Set on every bind so a recycled grid shows the adapter made above.
        holder.dg.setAdapter(holder.adapter);
        // The holder is the click listener and reads topics at its stored position, so that
        // position must be updated before a click can arrive.
        holder.ll_editor_picks.setOnClickListener(holder);
        return convertView;
    }

    private class Holder implements View.OnClickListener {
        private DiscoveryGridView dg;
        private MyAdapter adapter;
        private TextView title;
        private LinearLayout ll_editor_picks;
        private int position;

        public Holder(View convertView, int position) {
            dg = (DiscoveryGridView) convertView.findViewById(R.id.dg);
            title = (TextView) convertView.findViewById(R.id.title);
            this.position = position;
            adapter = new MyAdapter(position);
            ll_editor_picks = (LinearLayout) convertView.findViewById(R.id.ll_editor_picks);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_editor_picks:
                    Topic topic = (Topic) topics.get(position);
                    Intent intent = new Intent(context, TopicActivity.class);
                    // TopicActivity receives the topic's id under "id" and its title under
                    // "title".
                    intent.putExtra("id", topic.getId());
                    intent.putExtra("title", topic.getTitle());
                    context.startActivity(intent);
                    break;
            }
        }
    }

    private class MyAdapter extends BaseAdapter {

        private Topic topic;
        private List<Topic.TopicContentsBean> topicContentsBeens;
        private int parentpositon;

        public MyAdapter(int positon) {
            parentpositon = positon;
            // Captures the topic and its contents list once, when built; recycled rows get a new
            // adapter instead of an update.
            topic = (Topic) topics.get(parentpositon);
            topicContentsBeens = topic.getTopic_contents();
        }

        @Override
        public int getCount() {
            // Caps the grid at three entries: five contents give 3 cells, two give 2, and a null
            // list gives none.
            return topicContentsBeens != null ? (topicContentsBeens.size() > 3 ? 3 : topicContentsBeens.size()) : 0;
        }

        @Override
        public Object getItem(int position) {
            return topic.getTopic_contents().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_tuijian2, parent, false);
                holder = new ViewHolder(convertView, position);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // Updates the stored position so a cover click on a recycled cell acts on the
                // entry drawn here.
                holder.position = position;
            }
            Topic.TopicContentsBean.ProductBean.BookOrBundle bookOrBundle = topicContentsBeens.get(position).getProduct().getBookOrBundle();
            // A BookBean shows the book's cover and title. Anything else is cast to Bundle, so a
            // third BookOrBundle type would throw here.
            if (bookOrBundle instanceof Topic.TopicContentsBean.ProductBean.BookBean) {
                Topic.TopicContentsBean.ProductBean.BookBean bookBean = (Topic.TopicContentsBean.ProductBean.BookBean) bookOrBundle;
                ImageLoaderUtils.display(context, holder.iv_book_cover, bookBean.getCover());
                // The recommendation text comes from the content entry itself, the same way for
                // books and bundles.
                holder.tv_book_tuijianyu.setText(topic.getTopic_contents().get(position).getContent());
                holder.tv_bookname.setText(bookBean.getTitle());

            } else {
                Topic.TopicContentsBean.ProductBean.Bundle bundle = (Topic.TopicContentsBean.ProductBean.Bundle) bookOrBundle;
                ImageLoaderUtils.display(context, holder.iv_book_cover, bundle.getCover());
                holder.tv_book_tuijianyu.setText(topic.getTopic_contents().get(position).getContent());
                holder.tv_bookname.setText(bundle.getTitle());
            }
            // Each cover uses its cell's holder as listener, so a click reads that holder's
            // position.
            holder.iv_book_cover.setOnClickListener(holder);


            return convertView;
        }

        private class ViewHolder implements View.OnClickListener {

            private ImageView iv_book_cover;
            private TextView tv_bookname;
            private TextView tv_book_tuijianyu;
            private TextView title;
            private int position;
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
                        // The entry is looked up again at click time by the holder's position,
                        // with the same book-or-bundle split as getView.
                        Topic.TopicContentsBean.ProductBean.BookOrBundle bookOrBundle = topicContentsBeens.get(position).getProduct().getBookOrBundle();
                        if (bookOrBundle instanceof Topic.TopicContentsBean.ProductBean.BookBean) {
                            Topic.TopicContentsBean.ProductBean.BookBean bookBean = (Topic.TopicContentsBean.ProductBean.BookBean) bookOrBundle;
                            // Books go to BookDetailsActivity with "bookId" and "title"; bundles
                            // go to BundleActivity with "bundleId" and "title".
                            intent.putExtra("bookId", bookBean.getId());
                            intent.putExtra("title", bookBean.getTitle());
                            intent.setClass(context, BookDetailsActivity.class);
                            context.startActivity(intent);
                        } else {
                            Topic.TopicContentsBean.ProductBean.Bundle bundle = (Topic.TopicContentsBean.ProductBean.Bundle) bookOrBundle;
                            intent.putExtra("bundleId", bundle.getId());
                            intent.putExtra("title", bundle.getTitle());
                            intent.setClass(context, BundleActivity.class);
                            context.startActivity(intent);
                        }

                }
            }
        }
    }
}
