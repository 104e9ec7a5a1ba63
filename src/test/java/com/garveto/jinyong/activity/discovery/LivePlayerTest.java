/*
 * Exercises the live-program player screen, PlayerActivity5, against a PlayerService bound
 * in-process. It covers playback starting partway into the current program, pause and resume, and
 * the sleep timer. It also covers comments sent and received over a WebSocket and drawn as
 * danmaku, the hidden-danmaku setting, and the More screen leading to the book of the program on
 * now. Each test calls liveService() before building the screen, because playback state is
 * observed through the IPlayerService it returns.
 */
package com.garveto.jinyong.activity.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.android.vending.billing.IPlayerService;
import com.garveto.jinyong.AppTest;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.listenlibrary.BookDetailsActivity;
import com.garveto.jinyong.activity.listenlibrary.MoreActivity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.service.PlayerService;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LivePlayerTest extends AppTest {

    /**
     * Scans a copy of the view's danmaku list, so the loop is unaffected if the view adds items
     * meanwhile. String.valueOf turns each item's text into a string for an exact match.
     */
    private static boolean shows(DanmakuView view, String text) {
        for (BaseDanmaku d : new ArrayList<>(view.danmakus)) if (text.equals(String.valueOf(d.text))) return true;
        return false;
    }

    /** PlayerService with the audio of today's programs (the morning's goes on from the book's second chapter), each longer than the day's schedule. */
    private static IPlayerService liveService() {
        // Each program's audio is given a length of six hours (6 × 3600 × 1000 = 21,600,000 ms).
        // That matches the four six-hour slots checked below, so the seek into the current program
        // stays inside the file at any hour.
        String host = System.getProperty("jinyong.host");
        PlayerService service = playerService(host + "/audio/102.mp3", 6 * 3600 * 1000);
        for (int id : new int[]{103, 301, 302}) media(host + "/audio/" + id + ".mp3", 6 * 3600 * 1000);
        // Wraps the service's binder in the AIDL interface, giving the test the same view of
        // playback state that a bound client has.
        return IPlayerService.Stub.asInterface(service.onBind(new Intent()));
    }

    @Test
    public void aSleepTimerPausesTheLiveProgramWhenItRunsOutWithThePlayerLeft() throws Exception {
        IPlayerService player = liveService();
        org.robolectric.android.controller.ActivityController<PlayerActivity5> controller =
                Robolectric.buildActivity(PlayerActivity5.class, new Intent().putExtra("action", "live")).setup();
        PlayerActivity5 live = controller.get();
        until(player::isPlaying);
        // A 30-minute timer first shows 29:5x remaining. A label starting with "29:5" therefore
        // proves the countdown has begun and is visible.
        sleepTimer(live, 30);
        android.widget.TextView left = live.findViewById(R.id.tv_play_timing);
        until(() -> left.getVisibility() == View.VISIBLE && left.getText().toString().startsWith("29:5"));
        controller.pause();
        // the countdown runs in real seconds: here it reaches its last one
        PlayerActivity5.mTimerNumber = 1;
        // Once the last second passes, playback must stop even with the screen paused. The play
        // button unchecks and the checked timer option returns to 0.
        until(() -> !player.isPlaying());
        assertFalse(((android.widget.CompoundButton) live.findViewById(R.id.btn_play)).isChecked());
        assertEquals(0, PlayerActivity5.mCheckedId);
    }

    @Test
    public void theLiveProgramPlaysWhereTheServerClockIsItsCommentsAreSharedAndMoreOpensItsBook() throws Exception {
        IPlayerService player = liveService();
        PlayerActivity5 live = Robolectric.buildActivity(PlayerActivity5.class, new Intent().putExtra("action", "live")).setup().get();
        until(player::isPlaying);
        assertEquals(2, PlayerService.mPlayModle);
        assertTrue("played from where the program is now", player.getSeekPosition() > 0);
        android.widget.TextView title = live.findViewById(R.id.tv_play_title);
        // Waits until the title reads as a chapter heading: 第, two digits, 章, a space, then
        // non-digit text.
        until(() -> title.getText().toString().matches("第\\d{2}章 \\D+"));
        click(live.findViewById(R.id.btn_play));
        until(() -> !player.isPlaying());
        click(live.findViewById(R.id.btn_play));
        until(player::isPlaying);

        // Opening the comment bar and sending an empty comment is refused with a toast.
        click(live.findViewById(R.id.tv_play_dan));
        assertEquals(View.VISIBLE, live.findViewById(R.id.ll_comment).getVisibility());
        click(live.findViewById(R.id.btn_commit));
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

        List<String> heard = new ArrayList<>();
        // A second client on the live socket acts as another listener and records every message it
        // hears.
        WebSocketClient other = new WebSocketClient(new URI(HttpHelper.LIVEURL), new Draft_17()) {
            public void onOpen(ServerHandshake handshake) {
            }

            public void onMessage(String message) {
                heard.add(message);
            }

            public void onClose(int code, String reason, boolean remote) {
            }

            public void onError(Exception e) {
            }
        };
        other.connectBlocking();
        // the screen's own socket connects off the main thread, while the comment is typed
        until(() -> ((WebSocketClient) org.robolectric.util.ReflectionHelpers.getField(live, "mWebSocketWorker")).getConnection().isOpen());
        ((EditText) live.findViewById(R.id.et_comment)).setText("郭靖好样的");
        click(live.findViewById(R.id.btn_commit));
        DanmakuView danmu = live.findViewById(R.id.book_danmu);
        // A comment sent from the screen must reach the other client and also appear on the
        // screen's own danmaku. A message from the other client must then appear there as well.
        until(() -> heard.contains("郭靖好样的") && shows(danmu, "郭靖好样的"));
        other.send("黄蓉更聪明");
        until(() -> shows(danmu, "黄蓉更聪明"));
        other.close();
        // Hiding the danmaku must carry over to a newly built player screen.
        click(live.findViewById(R.id.tv_danmu));
        assertEquals(View.GONE, danmu.getVisibility());
        PlayerActivity5 again = Robolectric.buildActivity(PlayerActivity5.class, new Intent().putExtra("action", "live")).setup().get();
        until(() -> again.findViewById(R.id.book_danmu).getVisibility() == View.GONE);

        click(live.findViewById(R.id.img_more));
        Intent moreIntent = shadowOf(live).getNextStartedActivity();
        int hour = java.time.LocalTime.now().getHour();
        // The section on now is chosen by hour in six-hour slots: before 6 it is 102, before 12 it
        // is 103, before 18 it is 301, otherwise 302. At 14:00, for example, More must carry
        // sectionId 301.
        assertEquals("the chapter on now", hour < 6 ? 102 : hour < 12 ? 103 : hour < 18 ? 301 : 302, moreIntent.getIntExtra("sectionId", 0));
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, moreIntent).setup().get();
        click(more.findViewById(R.id.tv_book_detail));
        Intent book = shadowOf(more).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), book.getComponent().getClassName());
        // The expected book is the section id divided by 100: sections 102 and 103 belong to book
        // 1, and 301 and 302 to book 3.
        assertEquals("the book of the program on now", java.time.LocalTime.now().getHour() < 12 ? 1 : 3, book.getIntExtra("bookId", 0));
    }
}
