/*
 * Shows the signed-in user's bookmarked books in a pull-to-refresh list and opens the bookmarks of
 * a chosen book. onResume and each pull-down both empty the shown list and call
 * HttpHelper.AccountBookmark. The shared callback parses the reply with GsonUtil into a Bookmark,
 * swaps the books field for its list, and switches between the list and the empty placeholder
 * before handing the list to the adapter. Item clicks read the books field again, so they index
 * the most recent reply.
 */
package com.garveto.jinyong.activity.myself;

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
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.utils.GsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    @ViewInject(R.id.ptrlv_book_mark)
    private PullToRefreshListView ptrlv_book_mark;
    @ViewInject(R.id.rl_empty)
    private RelativeLayout rl_empty;
    /**
     * Replaced as a whole on each successful reply; onItemClick indexes this list, so it has to
     * match what the adapter shows.
     */
    private List<Bookmark.BooksBean>books;
    private BookmarkAdapter bookMarkAdapter;
    private Bookmark bookmark;
    @Override
    public int getContentLayoutId() {
        return R.layout.activity_book_mark;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_mybookmark),R.color.font_1);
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


        // Only pull-down from the top is enabled; the list has no pull-up at the bottom.
        ptrlv_book_mark.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        //下拉
        ptrlv_book_mark.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Ends the refresh indicator after 2000 ms whatever the request does, so a slow or
                // lost reply does not leave the spinner running.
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
        books.clear();
        bookMarkAdapter.notifyDataSetChanged();
        HttpHelper.AccountBookmark(getAccountBookmarkCallback());
    }

    private HttpHelper.Callback getAccountBookmarkCallback(){
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                bookmark = new GsonUtil().parseJson(result, Bookmark.class);
                books = bookmark.getBooks();
                // An empty books list shows rl_empty and hides the list. For example, zero
                // bookmarked books leaves only the placeholder visible.
                if (books.size()==0){
                    rl_empty.setVisibility(View.VISIBLE);
                    ptrlv_book_mark.setVisibility(View.GONE);
                }else {
                    ptrlv_book_mark.setVisibility(View.VISIBLE);
                    rl_empty.setVisibility(View.GONE);
                }
                bookMarkAdapter.setData(books);
                ptrlv_book_mark.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, String result) {
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    String msg = jsonObject.optString("msg");
                    // The server's msg field is appended to the failure text; optString yields an
                    // empty string when msg is absent.
                    Toast.makeText(BookmarkActivity.this, getString(R.string.toast_failure_bookmark)+msg,Toast.LENGTH_SHORT).show();
                    ptrlv_book_mark.onRefreshComplete();
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position is offset by one because the pull-to-refresh list puts its header row at
        // position 0. For example, tapping the first book gives position 1, which reads
        // books.get(0).
        List<Bookmark.BooksBean.BookmarksBean> booksmarks = books.get(position-1).getBookmarks();
        Intent intent = new Intent(this,BookMarkSectionActivity.class);
        // The cast means the bookmark list's concrete type must be Serializable. The book's title,
        // id and cover go along as extras for BookMarkSectionActivity.
        intent.putExtra("bs", (Serializable) booksmarks);
        intent.putExtra("bookTitle",books.get(position-1).getTitle());
        intent.putExtra("bookId",books.get(position-1).getId());
        intent.putExtra("book_icon",books.get(position-1).getCover());
        startActivity(intent);
    }
}
