/*
 * Loads the user's bookmarks from the server, grouped by book, into a pull-to-refresh list, and
 * switches to an empty view when no books come back. A load runs each time the activity resumes
 * and each time the user pulls down. Both paths clear the list, then call
 * HttpHelper.AccountBookmark with the same callback. Tapping a book opens BookMarkSectionActivity
 * with that book's bookmarks and details.
 */
package com.garveto.jinyong.activity.myself.data;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.adapter.BookmarkAdapter;
import com.garveto.jinyong.entity.BookmarkEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.to.BookmarkTo;
import com.garveto.jinyong.to.BookmarksTo;
import com.garveto.jinyong.utils.GsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.ptrlv_book_mark)
    private PullToRefreshListView ptrlv_book_mark;
    private BookmarksTo bookmark;
    /**
     * After the first successful load this points to the list parsed from the response, and the
     * same list is given to the adapter. onItemClick indexes into it, so it must stay in step with
     * what the list shows.
     */
    private List<BookmarkTo> books;
    @ViewInject(R.id.rl_empty)
    private RelativeLayout rl_empty;
    private BookmarkAdapter bookMarkAdapter;

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_mybookmark), R.color.font_1);
        setTitleBarBackground(R.color.bar);
        showBackButton(1);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        books = new ArrayList<>();
        bookMarkAdapter = new BookmarkAdapter(this);
        ptrlv_book_mark.setAdapter(bookMarkAdapter);
        ptrlv_book_mark.setOnItemClickListener(this);
        ptrlv_book_mark.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ptrlv_book_mark.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Ends the refresh animation after 2000 ms even if no response has arrived. The
                // success and failure paths also end it, so whichever comes first stops it.
                ptrlv_book_mark.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrlv_book_mark.onRefreshComplete();
                    }
                }, 2000);
                books.clear();
                bookMarkAdapter.notifyDataSetChanged();
                HttpHelper.AccountBookmark(getAccountBookmarkCallback());

            }

        });


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the activity comes to the front, so a book whose bookmarks were all
        // deleted in BookMarkSectionActivity is gone on return.
        books.clear();
        bookMarkAdapter.notifyDataSetChanged();
        HttpHelper.AccountBookmark(getAccountBookmarkCallback()); //联网请求数据
    }

    //获取联网请求回调
    private HttpHelper.Callback getAccountBookmarkCallback() {
        return new HttpHelper.Callback() {

            @Override
            public void onSuccess(int i, String responseStr) {
                // The whole book list is replaced, not merged, so the rows always match the latest
                // response.
                bookmark = new GsonUtil().parseJson(responseStr, BookmarksTo.class);
                books = bookmark.getBooks();


                // The list and the empty view are swapped so that exactly one of them is visible.
                // The adapter still receives the list when it is empty.
                if (books.size() == 0) {
                    rl_empty.setVisibility(View.VISIBLE);
                    ptrlv_book_mark.setVisibility(View.GONE);

                } else {
                    ptrlv_book_mark.setVisibility(View.VISIBLE);
                    rl_empty.setVisibility(View.GONE);

                }

                bookMarkAdapter.setData(books);
                ptrlv_book_mark.onRefreshComplete();
            }

            @Override
            public void onFailure(int i, String s) {
                try {
                    // The failure body is read as JSON and its "msg" field, or an empty string, is
                    // appended to the toast. A body that is not JSON only prints a stack trace: no
                    // toast is shown and the refresh is not ended here.
                    JSONObject jsonobj = new JSONObject(s);
                    String msg = jsonobj.optString("msg");
                    Toast.makeText(BookmarkActivity.this, getString(R.string.toast_failure_bookmark) + msg, Toast.LENGTH_SHORT).show();
                    ptrlv_book_mark.onRefreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is one more than the index in books, so position 1 maps to
        // books.get(0).
        List<BookmarkEntity> bookmarks = books.get(position - 1).getBookmarks();

        Intent intent = new Intent(BookmarkActivity.this, BookMarkSectionActivity.class);
        // The bookmark list is passed as a Serializable extra, and BookMarkSectionActivity reads
        // it back as "bs". bookId, title and cover go along for the player launch there.
        intent.putExtra("bs", (Serializable) bookmarks);
        intent.putExtra("bookTitle", books.get(position - 1).getTitle());
        intent.putExtra("bookId", books.get(position - 1).getId());
        intent.putExtra("book_icon", books.get(position - 1).getCover());
        startActivity(intent);

    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_book_mark;
    }

}
