/*
 * Loads one book by its id, keeps the raw reply in SPUtils under the id, and feeds the parsed book
 * to a pager adapter as the only item of mData. The adapter calls back through
 * OnDetailsRefreshListener. Both refresh callbacks reload the whole book, while LoadMore1 fetches
 * the comments after the last shown one and appends them to the adapter's own list. Sending a
 * comment needs non-empty text and a login, then reloads the book so the comment appears. The
 * images button fetches the illustrations and passes them to BookImageActivity.
 */
package com.garveto.jinyong.activity.listenlibrary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.adapter.BookCommentAdapter2;
import com.garveto.jinyong.adapter.BookDetailsPagerAdapter;
import com.garveto.jinyong.dao.FailureRequest;
import com.garveto.jinyong.entity.ImageEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.to.BookDetialTo;
import com.garveto.jinyong.to.CommentsTo;
import com.garveto.jinyong.utils.CommentSoftUtils;
import com.garveto.jinyong.utils.GsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * A book's page (extras bookId and title): its details, packages and comments, and its
 * sections, on two pages; the comment bar sends a comment on the book; the title bar opens its
 * illustrations. The book's reply is kept under its id, where PlayerService reads it offline.
 */
public class BookDetailsActivity extends BaseActivity implements BookDetailsPagerAdapter.OnDetailsRefreshListener {

    @ViewInject(R.id.book_details_viewpager)
    private ViewPager book_details_viewpager;
    @ViewInject(R.id.book_details_ll_comment)
    private LinearLayout book_details_ll_comment;
    @ViewInject(R.id.book_details_et_comment)
    private EditText book_details_et_comment;

    /**
     * -1 when neither the intent nor a saved state carries an id.
     */
    private int bookId;
    private String title;
    /**
     * Shared with the adapter by reference, so clearing and refilling it changes what the pager
     * shows.
     */
    private final List<BookDetialTo> mData = new ArrayList<>();
    private BookDetailsPagerAdapter adapter;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_book_details;
    }

    @Override
    public void setTitleBar() {
        // Read here so loadBook knows whether it must take the title from the reply.
        title = getIntent().getStringExtra("title");
        setTitleText(title == null ? "" : title, R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
        showTextButton(R.string.label_book_images, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImages();
            }
        });
    }

    /** The book's illustrations (GET /books/{id}/images), shown in BookImageActivity. */
    private void showImages() {
        HttpHelper.getbookImages(bookId, new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                ImageEntity[] images = new GsonUtil().parseJson(result, ImageEntity[].class);
                // The array is copied into an ArrayList, which putExtra takes as a Serializable.
                startActivity(new Intent(BookDetailsActivity.this, BookImageActivity.class)
                        .putExtra("title", title).putExtra("images", new ArrayList<>(Arrays.asList(images))));
            }

            @Override
            public void onFailure(int statusCode, String result) {
                // The failure body is expected to parse as FailureRequest; its message is shown as
                // it is.
                FailureRequest failure = new GsonUtil().parseJson(result, FailureRequest.class);
                Toast.makeText(BookDetailsActivity.this, failure.getMsg(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        // The intent's id wins, and the saved one only serves as getIntExtra's default; for
        // example, an intent with bookId 12 gives 12 whatever was saved.
        bookId = getIntent().getIntExtra("bookId", savedInstanceState == null ? -1 : savedInstanceState.getInt("bookId", -1));
        loadBook();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so initialize can recover the id when the intent carries none.
        outState.putInt("bookId", bookId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the play button is shown again after other
        // screens.
        showPlayButton(R.drawable.ic_running_org);
    }

    private void loadBook() {
        HttpHelper.getBook(bookId, new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                // Stored before parsing, as the raw reply text and keyed by the id as text, for
                // example "12".
                SPUtils.getInstance(BookDetailsActivity.this).save(String.valueOf(bookId), result);
                BookDetialTo book = new GsonUtil().parseJson(result, BookDetialTo.class);
                // A title passed in the intent wins; the reply's title is used only when none was
                // passed.
                if (title == null) setTitleText(book.getTitle(), R.color.font_0);
                // mData always holds exactly one book: the latest reply replaces the previous one.
                mData.clear();
                mData.add(book);
                // The first reply builds the adapter and wires its callbacks; later replies reuse
                // it.
                if (adapter == null) {
                    adapter = new BookDetailsPagerAdapter(BookDetailsActivity.this, mData, book_details_ll_comment,
                            book_details_et_comment, application);
                    adapter.setOnDetailsRefreshListener(BookDetailsActivity.this);
                    book_details_viewpager.setAdapter(adapter);
                } else {
                    // ISREFRESH is set only on this path and never on the first load, before the
                    // adapter is told that its data changed.
                    BookDetailsPagerAdapter.ISREFRESH = true;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, String result) {
                showFailed2LoadAlertBlok();
            }
        });
    }

    @Override
    public void RefreshList1() {
        // Both refresh callbacks reload the whole book, comments included.
        loadBook();
    }

    @Override
    public void RefreshList2() {
        loadBook();
    }

    @Override
    public void LoadMore1(final BookCommentAdapter2.ViewHolder holder, final PullToRefreshExpandableListView listView) {
        // With no comments there is no cursor to page from, so nothing is fetched.
        if (holder.comments.isEmpty()) return;
        // The created_at of the last shown comment is the cursor, passed as the call's last
        // argument.
        String last = holder.comments.get(holder.comments.size() - 1).getCreated_at();
        HttpHelper.getBookcommentsByT(bookId, new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                BookDetialTo more = new GsonUtil().parseJson(result, BookDetialTo.class);
                // A reply without comments adds nothing.
                if (more == null || more.getComments() == null) return;
                // The old size marks where the new groups start; for example, 10 shown plus 5
                // fetched expands groups 10 to 14.
                int from = holder.comments.size();
                // holder.comments is the adapter's own list, so adding here changes what the
                // adapter draws.
                holder.comments.addAll(more.getComments());
                ExpandableListView list = listView.getRefreshableView();
                ((android.widget.BaseExpandableListAdapter) list.getExpandableListAdapter()).notifyDataSetChanged();
                // Only the new groups are expanded; earlier ones keep their state.
                for (int i = from; i < holder.comments.size(); i++) list.expandGroup(i);
            }

            @Override
            public void onFailure(int statusCode, String result) {
            }
        }, last);
    }

    @OnClick(R.id.book_details_btn_send)
    public void onSend(View v) {
        String content = book_details_et_comment.getText().toString().trim();
        // Checked before the login, so blank text never brings up the login prompt.
        if (content.isEmpty()) {
            Toast.makeText(this, R.string.dialog_message_talk_space, Toast.LENGTH_SHORT).show();
            return;
        }
        // checkLogin2 shows the login alert itself, so this only stops.
        if (!MyApplication.checkLogin2(this)) return;
        HttpHelper.addBookComment(bookId, content, new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                CommentSoftUtils.hideCommentView(BookDetailsActivity.this, book_details_ll_comment, book_details_et_comment);
                Toast.makeText(BookDetailsActivity.this, R.string.label_comment_success, Toast.LENGTH_SHORT).show();
                // Reloading fetches the book again so the new comment shows in the list.
                loadBook();
            }

            @Override
            public void onFailure(int statusCode, String result) {
                FailureRequest failure = new GsonUtil().parseJson(result, FailureRequest.class);
                Toast.makeText(BookDetailsActivity.this, failure.getMsg(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
