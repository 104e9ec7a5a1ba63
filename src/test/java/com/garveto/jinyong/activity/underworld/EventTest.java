/*
 * Robolectric tests for an event's detail screen and the older talk screen; the first two log in
 * through AppTest first, the third does not. The first test walks one event from end to end: it
 * waits for the list to show the event's title, toggles playback through the bound player service
 * and checks PlayerService.eventUrl, then likes the event and confirms the like on the server. It
 * goes on to post a comment after an empty one is refused, like and unlike that comment, and open
 * its thread. The second test posts through EventTalkActivity and reads the comment back from the
 * server. The third pulls up for older comments, and every step that depends on the network or on
 * playback is polled with until rather than asserted at once.
 */
package com.garveto.jinyong.activity.underworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.vending.billing.IPlayerService;
import com.garveto.jinyong.AppTest;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.listenlibrary.BookCommentActivity2;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.to.CommentsTo;
import com.garveto.jinyong.to.EventDetailTo;
import com.garveto.jinyong.utils.GsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class EventTest extends AppTest {

    @Test
    public void anEventPlaysIsLikedAndTakesComments() throws Exception {
        login();
        String audio = System.getProperty("jinyong.host") + "/audio/9001.mp3";
        // The binder from onBind is wrapped as an IPlayerService, so the test can poll playback
        // state without going through the screen.
        IPlayerService player = IPlayerService.Stub.asInterface(playerService(audio, 60000).onBind(new Intent()));
        UnderwordDetails2Activity event = Robolectric.buildActivity(UnderwordDetails2Activity.class,
                new Intent().putExtra("eventId", 1).putExtra("title", "金庸听书会")).setup().get();
        ExpandableListView list = ((PullToRefreshExpandableListView) event.findViewById(R.id.underword_details_listview)).getRefreshableView();
        // The detail arrives asynchronously, so the test waits for the title text as well as the
        // view; otherwise the detail assertion below could read a row before the event's data is
        // bound.
        until(() -> list.findViewById(R.id.tv_title) != null && "金庸听书会".equals(((TextView) list.findViewById(R.id.tv_title)).getText().toString()));
        assertEquals("与演播者见面。", ((TextView) list.findViewById(R.id.tv_detail)).getText().toString());

        click(list.findViewById(R.id.iv_play));
        until(player::isPlaying);
        assertEquals(audio, PlayerService.eventUrl);
        // A second click should pause playback. The button's selected state is asserted at once,
        // but the player's own state is polled because it changes asynchronously.
        click(list.findViewById(R.id.iv_play));
        assertFalse(list.findViewById(R.id.iv_play).isSelected());
        until(() -> !player.isPlaying());
        // A third click resumes the same event, so eventUrl must still be the host's file.
        click(list.findViewById(R.id.iv_play));
        until(player::isPlaying);
        assertEquals(audio, PlayerService.eventUrl);

        click(event.findViewById(R.id.tv_zan));
        // The like is confirmed by reading event 1 back from the server, not by checking the view.
        until(() -> liked(1));

        // The group count is taken before posting, so the new comment must show as exactly one
        // more group.
        int before = list.getExpandableListAdapter().getGroupCount();
        click(event.findViewById(R.id.tv_comment));
        // Committing while the box is empty must be refused with this toast before any real text
        // is typed.
        click(event.findViewById(R.id.btn_commit));
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) event.findViewById(R.id.et_comment)).setText("期待见面");
        click(event.findViewById(R.id.btn_commit));
        until(() -> list.getExpandableListAdapter().getGroupCount() == before + 1);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The first group's like view is fetched once and reused, so both clicks and both checks
        // act on the same view; its text is expected to read 1 and then 0.
        TextView like = list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.comment_tv_zan);
        click(like);
        until(() -> "1".equals(like.getText().toString()));
        click(like);
        until(() -> "0".equals(like.getText().toString()));

        // Clicking the first group's flat position must start BookCommentActivity2 with a positive
        // commentId.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
        Intent thread = shadowOf(event).getNextStartedActivity();
        assertEquals(BookCommentActivity2.class.getName(), thread.getComponent().getClassName());
        assertTrue(thread.getIntExtra("commentId", 0) > 0);
    }

    @Test
    public void theOldTalkScreenPostsAnEventComment() throws Exception {
        login();
        EventTalkActivity talk = Robolectric.buildActivity(EventTalkActivity.class, new Intent().putExtra("eventId", 2)).setup().get();
        ((EditText) talk.findViewById(R.id.comment)).setText("我要投稿");
        // The menu text sends the comment, and the screen finishing with RESULT_OK is the sign
        // that the post went through.
        click(talk.findViewById(R.id.text_menu));
        until(talk::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(talk).getResultCode());
        // Event 2's comments are fetched from the server directly, and the first entry must be the
        // text just posted.
        EventDetailTo event = new GsonUtil().parseJson(call(cb -> HttpHelper.getEventComment(2, cb)), EventDetailTo.class);
        assertEquals("我要投稿", event.getComments().get(0).getContent());
    }

    @Test
    public void olderEventCommentsComeOnPullUp() throws Exception {
        // This test does not log in, so the older comments are read without an account.
        UnderwordDetails2Activity event = Robolectric.buildActivity(UnderwordDetails2Activity.class,
                new Intent().putExtra("eventId", 2)).setup().get();
        PullToRefreshExpandableListView pull = event.findViewById(R.id.underword_details_listview);
        ExpandableListView list = pull.getRefreshableView();
        // pulling up is on once the comments' own first page is in (the event's detail brings some before it)
        until(() -> list.getExpandableListAdapter() != null && pull.getMode() == com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
        int first = list.getExpandableListAdapter().getGroupCount();
        // The pull-up listener is called directly rather than through a touch gesture.
        pullListener(pull).onPullUpToRefresh(pull);
        until(() -> list.getExpandableListAdapter().getGroupCount() > first);
        int count = list.getExpandableListAdapter().getGroupCount();
        // Older comments are appended, so the last group must now be the comment expected from the
        // older page.
        assertEquals("听书会，第1回", ((CommentsTo) list.getExpandableListAdapter().getGroup(count - 1)).getContent());
    }

    /**
     * Reads the event back from the server and returns its has_liked flag for the logged-in
     * account; the id goes as a string because HttpHelper.event takes one.
     */
    private static boolean liked(int eventId) throws Exception {
        return new GsonUtil().parseJson(call(cb -> HttpHelper.event(String.valueOf(eventId), cb)), EventDetailTo.class).isHas_liked();
    }
}
