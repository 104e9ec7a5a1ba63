/*
 * Drives the reply thread screen, BookCommentActivity2, against the server: each test makes or
 * names a root comment and opens the screen with its commentId and a replayId of -1. Results are
 * read from the list's data rows and from a fresh server fetch through comment(), so both the
 * screen and the stored thread are checked. Every test logs in first, since posting and liking run
 * as the reader.
 */
package com.garveto.jinyong.activity.listenlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garveto.jinyong.AppTest;
import com.garveto.jinyong.R;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.to.CommentsTo;
import com.garveto.jinyong.utils.GsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class BookCommentTest extends AppTest {

    /**
     * Called anew inside each until condition, so every check sees the server's current replies
     * and like state.
     */
    private static CommentsTo comment(int id) throws Exception {
        return new GsonUtil().parseJson(call(cb -> HttpHelper.getComment(id, cb)), CommentsTo.class);
    }

    @Test
    public void aThreadTakesRepliesToTheCommentAndToAReplyAndLikes() throws Exception {
        login();
        CommentsTo root = new GsonUtil().parseJson(call(cb -> HttpHelper.addBookComment(1, "谁最喜欢黄蓉", cb)), CommentsTo.class);
        BookCommentActivity2 thread = Robolectric.buildActivity(BookCommentActivity2.class,
                new Intent().putExtra("commentId", root.getId()).putExtra("replayId", -1)).setup().get();
        ListView list = ((PullToRefreshListView) thread.findViewById(R.id.lv_book_comment)).getRefreshableView();
        // The root text appears only once the thread has loaded, so the view is looked up inside
        // the condition.
        until(() -> "谁最喜欢黄蓉".equals(((TextView) list.findViewById(R.id.comment_tv_content)).getText().toString()));

        ((EditText) thread.findViewById(R.id.et_comment)).setText("我");
        click(thread.findViewById(R.id.btn_commit));
        // The ListView adapter counts header and footer views too, so they are subtracted to leave
        // the reply rows; one row means the reply was posted and shown.
        until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

        // Position 2 picks the first reply, so the next post goes to that reply's author, which
        // the check below reads as the nickname "读者".
        list.performItemClick(null, 2, 2);
        ((EditText) thread.findViewById(R.id.et_comment)).setText("我也是");
        click(thread.findViewById(R.id.btn_commit));
        until(() -> comment(root.getId()).getReplies().size() == 2);
        assertEquals("读者", comment(root.getId()).getReplies().get(1).getReply_to_whom().getNickname());
        // Tapping the header points the reply back at the root comment, which the server stores as
        // a null reply_to_whom.
        click(list.findViewById(R.id.comment_header));
        ((EditText) thread.findViewById(R.id.et_comment)).setText("我最喜欢");
        click(thread.findViewById(R.id.btn_commit));
        until(() -> comment(root.getId()).getReplies().size() == 3);
        assertNull("the header answers the comment itself", comment(root.getId()).getReplies().get(2).getReply_to_whom());

        // The like control toggles: the first click sets has_liked and the second clears it.
        click(list.findViewById(R.id.comment_tv_zan));
        until(() -> comment(root.getId()).isHas_liked());
        click(list.findViewById(R.id.comment_tv_zan));
        until(() -> !comment(root.getId()).isHas_liked());
    }

    @Test
    public void aThreadThatDidNotLoadKeepsATypedReplyThatFails() throws Exception {
        login();
        BookCommentActivity2 thread = Robolectric.buildActivity(BookCommentActivity2.class,
                new Intent().putExtra("commentId", 999999).putExtra("replayId", -1)).setup().get();
        PullToRefreshListView pull = thread.findViewById(R.id.lv_book_comment);
        pullListener(pull).onPullUpToRefresh(pull);
        assertEquals("评论已全部加载", ShadowToast.getTextOfLatestToast());
        click(pull.getRefreshableView().findViewById(R.id.comment_header));
        EditText reply = thread.findViewById(R.id.et_comment);
        reply.setText("还在吗");
        click(thread.findViewById(R.id.btn_commit));
        until(() -> "评论不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("还在吗", reply.getText().toString());
    }

    @Test
    public void pullingDownReloadsTheRepliesAndPullingUpSaysWhenAllAreLoaded() throws Exception {
        login();
        CommentsTo root = new GsonUtil().parseJson(call(cb -> HttpHelper.addBookComment(1, "重读射雕", cb)), CommentsTo.class);
        call(cb -> HttpHelper.addReplay(root.getId(), -1, "第一遍", cb));
        BookCommentActivity2 thread = Robolectric.buildActivity(BookCommentActivity2.class,
                new Intent().putExtra("commentId", root.getId()).putExtra("replayId", -1)).setup().get();
        PullToRefreshListView pull = thread.findViewById(R.id.lv_book_comment);
        ListView list = pull.getRefreshableView();
        Callable<Integer> rows = () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        until(() -> rows.call() == 1);

        // The second reply is added after the screen has loaded, so only the pull-down reload can
        // show it; the pull-up then adds nothing and the count stays 2.
        call(cb -> HttpHelper.addReplay(root.getId(), -1, "第二遍", cb));
        PullToRefreshBase.OnRefreshListener2<ListView> listener = pullListener(pull);
        listener.onPullDownToRefresh(pull);
        until(() -> rows.call() == 2);
        listener.onPullUpToRefresh(pull);
        until(() -> "评论已全部加载".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, (int) rows.call());
    }
}
