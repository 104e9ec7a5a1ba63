/*
 * Shows the bookmarks of one book, handed over in the launching Intent, as a list whose rows can
 * be swiped open to reveal a delete button. The activity listens to every row's SwipeView and
 * keeps the rows that are open or mid-swipe in unClosedSwipeView, so that at most one row stays
 * open; touch-scrolling or tapping a row closes them. Tapping a row's text starts PlayerActivity4
 * at that bookmark's section and offset. Deleting sends a request to the server and drops the row
 * from the list at once.
 */
package com.garveto.jinyong.activity.myself.data;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.listenlibrary.PlayerActivity4;
import com.garveto.jinyong.entity.BookmarkEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.utils.Action;
import com.garveto.jinyong.widget.SwipeView;

import java.util.ArrayList;
import java.util.List;

public class BookMarkSectionActivity extends BaseActivity implements SwipeView.OnSwipeStatusChangeListener {
    private List<BookmarkEntity> list;
    @ViewInject(R.id.lv_bookmark_section)
    private ListView lv_bookmark_section;
    /**
     * Rows that have reported opening or swiping. Rows leave this list only through onClose, so
     * closing a row here relies on its SwipeView calling back.
     */
    private ArrayList<SwipeView> unClosedSwipeView = new ArrayList<>();
    /**
     * Stays -1 when the Intent has no "bookId"; the row click handler then does not open the
     * player.
     */
    private int bookId;
    private String book_icon;
    private String mBookTitle;

    @Override
    public void setTitleBar() {
        mBookTitle = getIntent().getStringExtra("bookTitle");
        setTitleText(mBookTitle, R.color.font_0);
        setTitleBarBackground(R.color.bar);
        showBackButton(1);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // The "bs" extra is the serialized bookmark list that BookmarkActivity puts in the Intent.
        // The adapter is given this same list object, so deletes change it.
        list = (List<BookmarkEntity>) getIntent().getSerializableExtra("bs");
        Log.e("初始化", list.toString() + "");

        bookId = getIntent().getIntExtra("bookId", -1);
        book_icon = getIntent().getStringExtra("book_icon");
        lv_bookmark_section.setOnScrollListener(getScrollListener());

        MyAdapter adapter = new MyAdapter();
        adapter.setData(list);
        lv_bookmark_section.setAdapter(adapter);
    }

    @NonNull
    private AbsListView.OnScrollListener getScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the start of a finger-driven scroll closes open rows; fling and idle states
                // leave them as they are.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    if (unClosedSwipeView.size() > 0) {
                        closeAllOpenedSwipeView();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onOpen(SwipeView view) {
        // Closes every other tracked row when one opens, so only the newly opened row stays open.
        // The contains check stops the same row being added twice, because onSwiping may already
        // have added it.
        for (int i = 0; i < unClosedSwipeView.size(); i++) {
            if (unClosedSwipeView.get(i) != view) {
                unClosedSwipeView.get(i).close();
            }
        }
        if (!unClosedSwipeView.contains(view))
            unClosedSwipeView.add(view);

    }

    @Override
    public void onClose(SwipeView view) {
        // Keeps unClosedSwipeView matching the open rows, since closeAllOpenedSwipeView itself
        // removes nothing.
        unClosedSwipeView.remove(view);
    }

    @Override
    public void onSwiping(SwipeView view) {
        // Only the first swipe event of a row that is not yet tracked closes the others. Later
        // events for the same row skip this because it is already in the list.
        if (!unClosedSwipeView.contains(view)) {
            closeAllOpenedSwipeView();
            unClosedSwipeView.add(view);
        }

    }

    private void closeAllOpenedSwipeView() {
        for (int i = 0; i < unClosedSwipeView.size(); i++) {
            // Skips rows whose status is already Close, so their close() is not called again. Each
            // close is expected to come back through onClose and remove the row.
            if (unClosedSwipeView.get(i).getSwipeStatus() != SwipeView.SwipeStatus.Close)
                unClosedSwipeView.get(i).close();
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_book_mark_section;
    }

    /**
     * Binds each BookmarkEntity to an item_bookmark_section row. Rows are recycled, and each one
     * caches its views in a ViewHolder stored as the view's tag.
     */
    private class MyAdapter extends BaseAdapter {
        ViewHolder holder;
        private List<BookmarkEntity> list;
        public void setData(List<BookmarkEntity> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = View.inflate(BookMarkSectionActivity.this, R.layout.item_bookmark_section, null);
            }
            // A recycled row keeps its old listener and swipe position, so both are set again
            // here. fastClose makes sure a reused row does not show the previous item's open
            // state.
            holder = getViewHolder(convertView);
            holder.swipeView.setOnSwipeStatusChangeListener(BookMarkSectionActivity.this);
            holder.swipeView.fastClose();

            BookmarkEntity b = list.get(position);

            // The section number is zero-padded to two digits, so number 3 with title X gives
            // "第03章  X".
            holder.content.setText(String.format("第%02d章  %s", b.getSection().getNumber(), b.getSection().getTitle()));
            holder.hi.setText(b.getLast_modified());

            holder.delete.setText(R.string.bt_bookmark_delete);
            // The position captured here is the row's index when it was bound. The local list
            // shrinks right away, without waiting for the server, and notifyDataSetChanged rebinds
            // the rows with their new indexes.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //删除条目
                    HttpHelper.deleteBookmark(list.get(position).getId(), getDeleteBookmarkCallBack());
                    list.remove(position);
                    notifyDataSetChanged();
                }
            });
            holder.content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (unClosedSwipeView.size() > 0) {
                                closeAllOpenedSwipeView();
                            }
                            if (bookId != -1) {//进入播放页
                                BookmarkEntity b = list.get(position);
                                // Reads the book's total size from the "BookMess"+bookId
                                // preferences, with 0 when it is missing. HistoryActivity reads
                                // the same key and sends the same extras to PlayerActivity4.
                                SharedPreferences sp = getSharedPreferences("BookMess" + bookId, BookMarkSectionActivity.MODE_PRIVATE);
                                Intent intent = new Intent();
                                intent.setClass(BookMarkSectionActivity.this, PlayerActivity4.class);
                                intent.putExtra("action", Action.getAction(BookMarkSectionActivity.this, b.getSection().getId()))
                                        .putExtra("offset", b.getOffset())
                                        .putExtra("position", b.getSection().getNumber())
                                        .putExtra("bookid", bookId)
                                        .putExtra("book_totle_size", sp.getLong("book_totle_size", 0))
                                        .putExtra("book_icon", book_icon)
                                        .putExtra("book_title", mBookTitle);
                                // FLAG_ACTIVITY_CLEAR_TOP: if a PlayerActivity4 is already in the
                                // task, the activities above it are removed and that instance
                                // receives this Intent.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }
                    }
            );
            return convertView;

        }

        private HttpHelper.Callback getDeleteBookmarkCallBack() {
            return new HttpHelper.Callback() {

                @Override
                public void onSuccess(int i, String responseStr) {
                    // On success the adapter only redraws, because the row was already removed
                    // when the delete was tapped. A failure changes nothing, so the row stays
                    // removed on screen.
                    notifyDataSetChanged();

                }

                @Override
                public void onFailure(int i, String s) {

                }
            };
        }

        public ViewHolder getViewHolder(View view) {
            // Makes the ViewHolder for a row once and stores it as the row's tag, so later binds
            // skip findViewById. It also updates the shared holder field.
            holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            return holder;
        }

        class ViewHolder {
            TextView content;
            TextView hi;
            TextView delete;
            SwipeView swipeView;

            public ViewHolder(View itemView) {
                content = (TextView) itemView.findViewById(R.id.content);
                hi = (TextView) itemView.findViewById(R.id.hi);
                delete = (TextView) itemView.findViewById(R.id.delete);
                swipeView = (SwipeView) itemView.findViewById(R.id.swipeView);

            }
        }

    }

}
