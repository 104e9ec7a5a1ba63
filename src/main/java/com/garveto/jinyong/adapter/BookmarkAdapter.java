/*
 * Lists bookmarked books, one row per BookmarkTo, showing the cover, the title and how many
 * bookmarks the book holds. setData swaps in the list and triggers a redraw. Until setData is
 * called, getCount reports zero, so getView is not asked for rows. getView inflates item_book_mark
 * only for fresh rows and keeps the row's views in a ViewHolder stored as the row's tag.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garveto.jinyong.R;
import com.garveto.jinyong.to.BookmarkTo;
import com.garveto.jinyong.utils.ImageLoaderUtils;

import java.util.List;

public class BookmarkAdapter extends BaseAdapter {
    private Context context;
    private List<BookmarkTo> books;

    public BookmarkAdapter(Context activity) {
        this.context = activity;
    }

    @Override
    public int getCount() {
        // A null list, which is the state before setData is called, counts as empty.
        return books != null ? books.size() : 0;
    }

    public void setData(List<BookmarkTo> books) {
        this.books = books;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            // Only fresh rows are inflated; a recycled row arrives with its ViewHolder already set
            // as its tag.
            view = View.inflate(context, R.layout.item_book_mark, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        ImageLoaderUtils.display(context, viewHolder.iv_book_cover, books.get(i).getCover());
        viewHolder.tv_book_name.setText(books.get(i).getTitle());
        // The text is the size of the book's bookmark list joined to a label, so a book with 3
        // bookmarks shows 3 followed by the label_bookmark_counts text.
        viewHolder.tv_book_mark_counts.setText(books.get(i).getBookmarks().size() + context.getString(R.string.label_bookmark_counts));
        return view;
    }

    /**
     * Looks each child view up once per inflated row, so binding does not repeat findViewById.
     */
    private class ViewHolder {
        private ImageView iv_book_cover;
        private TextView tv_book_name;
        private TextView tv_book_mark_counts;

        public ViewHolder(View view) {
            this.iv_book_cover = (ImageView) view.findViewById(R.id.iv_book_cover);
            this.tv_book_name = (TextView) view.findViewById(R.id.tv_book_name);
            this.tv_book_mark_counts = (TextView) view.findViewById(R.id.tv_book_mark_counts);
        }
    }
}
