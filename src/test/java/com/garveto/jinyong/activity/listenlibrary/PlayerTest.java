/*
 * Robolectric tests that drive the book audio player end to end: PlayerService is bound through
 * its IPlayerService stub, and then PlayerActivity4, the chapter picker, the dialog screen, the
 * notification bar and the more menu are built on top of it. Each test first registers its audio
 * URLs with playerService/media, so the service has something to play, and only then opens
 * screens. Because playback, purchases and server calls finish later, state is read only inside
 * until(...) conditions. Coin balances, play history, bookmarks and comments are checked against
 * the server at HOST, so accounts and purchases from one step carry into the next.
 */
package com.garveto.jinyong.activity.listenlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.SeekBar;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.IPlayerService;
import com.garveto.jinyong.AppTest;
import com.garveto.jinyong.R;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.to.HistoryTo;
import com.garveto.jinyong.utils.GsonUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PlayerTest extends AppTest {

    /**
     * The server root comes from the JVM system property, so every cover, audio and API URL in
     * these tests follows whatever host the run is given.
     */
    static final String HOST = System.getProperty("jinyong.host");

    /**
     * Builds the extras the book page sends to open the player: action "start", the section index
     * as position, and offset in seconds. With offset 30, the first test expects the service's
     * seek position to reach at least 30000, so offset is read as seconds and the seek position as
     * milliseconds.
     */
    static Intent fromTheBookPage(int position, int offset) {
        return new Intent().putExtra("action", "start").putExtra("position", position).putExtra("offset", offset)
                .putExtra("bookid", 1).putExtra("book_icon", HOST + "/covers/book1.png")
                .putExtra("book_title", "射雕英雄传").putExtra("book_totle_size", 12000L);
    }

    @Test
    public void theBookPlayerPlaysTheSectionFromTheOffsetAndKeepsProgress() throws Exception {
        login();
        // The service is created around section 102 with a 120000 ms length. That length is why
        // the SeekBar max is checked against 120000 further down.
        PlayerService service = playerService(HOST + "/audio/102.mp3", 120000);
        // The neighbouring sections 101 and 103 are registered too, so that next and previous have
        // audio to load.
        for (int id : new int[]{101, 103}) media(HOST + "/audio/" + id + ".mp3", 120000);
        IPlayerService player = IPlayerService.Stub.asInterface(service.onBind(new Intent()));
        ActivityController<PlayerActivity4> controller = Robolectric.buildActivity(PlayerActivity4.class, fromTheBookPage(1, 30)).setup();
        PlayerActivity4 activity = controller.get();
        // Position 1 from the intent is the index of section 102, the one the server's history
        // later reports.
        until(player::isPlaying);
        assertEquals(1, player.getCurrentPosition());
        assertTrue(player.getSeekPosition() >= 30000);
        until(() -> "江南七怪".equals(((TextView) activity.findViewById(R.id.tv_play_title)).getText().toString()));
        assertEquals(120000, ((SeekBar) activity.findViewById(R.id.player_progress)).getMax());

        // The first tap on btn_play pauses. The pause is what makes the history upload and the
        // IS_PLAY flag checked below appear.
        click(activity.findViewById(R.id.btn_play));
        until(() -> !player.isPlaying());
        assertEquals("播放", activity.findViewById(R.id.btn_play).getContentDescription());
        HistoryTo history = new GsonUtil().parseJson(call(cb -> HttpHelper.getHistory(1, cb)), HistoryTo.class);
        assertEquals(102, history.getSection().getId());
        // History keeps the offset in seconds, so after resuming at 30 it can only be 30 or more.
        assertTrue(history.getOffset() >= 30);
        assertTrue(SPUtils.getInstance(activity).getBoolean(SPUtils.IS_PLAY, false));

        // A second tap resumes playback, and the content description flips back to the pause
        // label.
        click(activity.findViewById(R.id.btn_play));
        until(player::isPlaying);
        assertEquals("暂停", activity.findViewById(R.id.btn_play).getContentDescription());
        click(activity.findViewById(R.id.iv_play_next));
        until(() -> player.getCurrentPosition() == 2);
        click(activity.findViewById(R.id.iv_play_prev));
        until(() -> player.getCurrentPosition() == 1);
    }

    /**
     * Creates the service around the first URL and registers every URL, the first one included,
     * each 120000 ms long. It returns the bound interface that the tests poll.
     */
    private static IPlayerService playing(String... urls) {
        PlayerService service = playerService(urls[0], 120000);
        for (String url : urls) media(url, 120000);
        return IPlayerService.Stub.asInterface(service.onBind(new Intent()));
    }

    @Test
    public void aLockedSectionIsOfferedForCoinsAndPlaysWhenBought() throws Exception {
        login();
        // The redeem response is saved as the local account, so the app sees coins before the paid
        // section is requested.
        DBHelper.saveAccoun(new JSONObject(call(cb -> HttpHelper.redeem2("JY2026GIFT000007", cb))));
        IPlayerService player = playing(HOST + "/audio/104.mp3");
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Asking for section index 3 (section 104) makes the service start DialogActivity to sell
        // it, not play it.
        player.playSection(3, 0, 1);
        until(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && DialogActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Intent offer = shadowOf(app).getNextStartedActivity();
        // number 1 picks the purchase dialog. Compare number 2 for the mobile-data question in the
        // last test.
        assertEquals(1, offer.getIntExtra("number", 0));
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, offer).setup().get();
        AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("收听本章需要 10 琅币，确定购买吗？", shadowOf(buy).getMessage().toString());
        click(buy.getButton(AlertDialog.BUTTON_POSITIVE));
        until(player::isPlaying);
        assertEquals(3, player.getCurrentPosition());
        // After the 10-coin price shown in the dialog has been charged, the server must report
        // 990.
        assertEquals(990, new JSONObject(send(HttpHelper.sync())).getInt("balance"));
    }

    @Test
    public void theEndOfChapterTimerStopsPlaybackInsteadOfGoingOn() throws Exception {
        IPlayerService player = playing(HOST + "/audio/101.mp3", HOST + "/audio/102.mp3");
        PlayerActivity4 activity = Robolectric.buildActivity(PlayerActivity4.class, fromTheBookPage(0, 0)).setup().get();
        until(player::isPlaying);
        // Timer choice 100 is the end-of-chapter option, and the activity records it in the static
        // mCheckedId.
        sleepTimer(activity, 100);
        assertEquals(100, PlayerActivity4.mCheckedId);
        // Three minutes passes the 120000 ms (2 minute) section. Playback must stop on index 0
        // rather than move on to 102, and the timer choice must reset to 0.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(3));
        until(() -> !player.isPlaying());
        assertEquals(0, player.getCurrentPosition());
        assertEquals(0, PlayerActivity4.mCheckedId);
    }

    @Test
    public void aTenMinuteTimerCountsDownOffClearsItAndPlaybackPausesWhenItRunsOutWithThePlayerLeft() throws Exception {
        IPlayerService player = playing(HOST + "/audio/101.mp3");
        ActivityController<PlayerActivity4> controller = Robolectric.buildActivity(PlayerActivity4.class, fromTheBookPage(0, 0)).setup();
        PlayerActivity4 activity = controller.get();
        until(player::isPlaying);
        android.widget.TextView left = activity.findViewById(R.id.tv_play_timing);
        sleepTimer(activity, 10);
        // A ten-minute countdown shows "09:5x" once its first seconds have passed, so the prefix
        // shows that counting has started.
        until(() -> left.getVisibility() == View.VISIBLE && left.getText().toString().startsWith("09:5"));
        // Choice 0 turns the timer off and hides the countdown.
        sleepTimer(activity, 0);
        until(() -> left.getVisibility() == View.GONE);
        sleepTimer(activity, 10);
        until(() -> left.getVisibility() == View.VISIBLE);
        // The activity is paused before the countdown ends, so the stop has to happen with the
        // player screen left.
        controller.pause();
        // the countdown runs in real seconds: here it reaches its last one
        org.robolectric.util.ReflectionHelpers.setStaticField(PlayerActivity4.class, "mTimerNumber", 1);
        until(() -> !player.isPlaying());
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(0, PlayerActivity4.mCheckedId);
        // The play button must show the play icon again after the timer pauses playback.
        assertEquals(R.drawable.ic_play, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theChapterPickerSellsLockedChaptersJumpsAndTheCurrentPositionIsBookmarked() throws Exception {
        login();
        IPlayerService player = playing(HOST + "/audio/101.mp3", HOST + "/audio/102.mp3");
        PlayerActivity4 activity = Robolectric.buildActivity(PlayerActivity4.class, fromTheBookPage(0, 0)).setup().get();
        until(player::isPlaying);
        click(activity.findViewById(R.id.tv_play_list));
        Intent pickerIntent = shadowOf(activity).getNextStartedActivity();
        ListViewActivity picker = Robolectric.buildActivity(ListViewActivity.class, pickerIntent).setup().get();
        ((android.widget.ListView) picker.findViewById(R.id.section_list)).performItemClick(null, 3, 3);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        until(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(picker.isFinishing());
        // After coins are added, the same item is bought and the balance drops to 990.
        DBHelper.saveAccoun(new JSONObject(call(cb -> HttpHelper.redeem2("JY2026GIFT000011", cb))));
        ((android.widget.ListView) picker.findViewById(R.id.section_list)).performItemClick(null, 3, 3);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        until(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(990, new JSONObject(send(HttpHelper.sync())).getInt("balance"));
        ((android.widget.ListView) picker.findViewById(R.id.section_list)).performItemClick(null, 3, 3);
        // Once bought, the same row returns its position as a result instead of showing the
        // purchase dialog again.
        assertEquals("the bought chapter is picked, not offered again", 3, shadowOf(picker).getResultIntent().getIntExtra("sectionPosition", -1));
        ((android.widget.ListView) picker.findViewById(R.id.section_list)).performItemClick(null, 1, 1);
        // Picking row 1 last replaces the result. That result is handed to the player, which
        // switches to index 1 and plays.
        shadowOf(activity).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        until(() -> player.getCurrentPosition() == 1 && player.isPlaying());

        // Bookmarking saves the current section. Index 1 is section 102, so the bookmark list must
        // come to contain id 102.
        click(activity.findViewById(R.id.tv_play_tap));
        until(() -> call(cb -> HttpHelper.AccountBookmark(cb)).contains("\"id\":102"));
        assertEquals("书签添加成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEndedPlayerServiceAnswersNoMoreBroadcasts() {
        // Creating and destroying the service must unregister every receiver it added. A receiver
        // class whose enclosing class is PlayerService counts as one of its own.
        Robolectric.buildService(PlayerService.class).create().destroy();
        assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(receiver -> receiver.broadcastReceiver.getClass().getEnclosingClass() == PlayerService.class));
    }

    @Test
    public void theNotificationShowsTheBookAndItsButtonsAndTapWork() throws Exception {
        IPlayerService player = playing(HOST + "/audio/101.mp3", HOST + "/audio/102.mp3");
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        player.playSection(0, 0, 1);
        android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        until(() -> player.isPlaying() && shadowOf(manager).getNotification(1) != null);
        android.app.Notification notification = shadowOf(manager).getNotification(1);
        // The notification's RemoteViews are inflated into a real view tree, so texts, sizes and
        // clicks can be checked.
        android.view.View bar = notification.contentView.apply(app, new android.widget.FrameLayout(app));
        assertEquals("射雕英雄传", ((TextView) bar.findViewById(R.id.tv_notifi_play_title)).getText().toString());
        assertEquals("风雪惊变", ((TextView) bar.findViewById(R.id.tv_notifi_play_content)).getText().toString());
        assertNotNull("pulled open, the notification shows the same bar", notification.bigContentView);

        // The tap intent reopens PlayerActivity4 with action "second", not "start", keeping the
        // book id, which is 1.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PlayerActivity4.class.getName(), open.getComponent().getClassName());
        assertEquals("second", open.getStringExtra("action"));
        assertEquals(1, open.getIntExtra("bookid", -1));

        // laid out as a phone shows it: 360dp wide, 64dp high; each button is on it and takes a finger
        float dp = app.getResources().getDisplayMetrics().density;
        bar.measure(View.MeasureSpec.makeMeasureSpec((int) (360 * dp), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) (64 * dp), View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());
        for (int id : new int[]{R.id.iv_notifi_play_pre, R.id.iv_notifi_play_stop, R.id.iv_notifi_play_next, R.id.ll_notifi_play_del}) {
            View button = bar.findViewById(id);
            // Each control must be at least 32dp on both sides and lie wholly inside the 360x64dp
            // bar.
            assertTrue(button.getWidth() >= 32 * dp && button.getHeight() >= 32 * dp);
            assertTrue(button.getRight() <= bar.getWidth() && button.getBottom() <= bar.getHeight());
        }
        // For size, delete is measured by its container ll_notifi_play_del, while the icon check
        // uses the image inside it.
        for (int id : new int[]{R.id.iv_notifi_play_pre, R.id.iv_notifi_play_stop, R.id.iv_notifi_play_next, R.id.iv_notifi_play_del}) {
            assertTrue(((android.widget.ImageView) bar.findViewById(id)).getDrawable() != null);
        }

        // Next moves to index 1 and previous back to 0, each time still playing.
        click(bar.findViewById(R.id.iv_notifi_play_next));
        until(() -> player.getCurrentPosition() == 1 && player.isPlaying());
        click(bar.findViewById(R.id.iv_notifi_play_pre));
        until(() -> player.getCurrentPosition() == 0 && player.isPlaying());
        // Stop is a toggle: the first tap pauses and the second resumes. The delete control then
        // stops playback.
        click(bar.findViewById(R.id.iv_notifi_play_stop));
        until(() -> !player.isPlaying());
        click(bar.findViewById(R.id.iv_notifi_play_stop));
        until(player::isPlaying);
        click(bar.findViewById(R.id.ll_notifi_play_del));
        until(() -> !player.isPlaying());
    }

    @Test
    public void theSectionsCommentsLoadAndANewOneIsSent() throws Exception {
        login();
        // The comment is posted before the player opens, so it can only show up if the view loads
        // the section's comments from the server.
        call(cb -> HttpHelper.addBookBarrage(101, 1, "开场好", cb));
        IPlayerService player = playing(HOST + "/audio/101.mp3");
        PlayerActivity4 activity = Robolectric.buildActivity(PlayerActivity4.class, fromTheBookPage(0, 0)).setup().get();
        until(player::isPlaying);
        master.flame.danmaku.ui.widget.DanmakuView danmu = activity.findViewById(R.id.book_danmu);
        until(() -> shows(danmu, "开场好"));

        click(activity.findViewById(R.id.tv_play_dan));
        click(activity.findViewById(R.id.btn_commit));
        // Sending with an empty field only shows a toast.
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) activity.findViewById(R.id.et_comment)).setText("降龙十八掌");
        click(activity.findViewById(R.id.btn_commit));
        // The new comment is checked without waiting, so it must show locally before the server
        // has it. The next line then waits until the server lists it.
        assertTrue(shows(danmu, "降龙十八掌"));
        until(() -> send(HttpHelper.getBookBarrage(101, -1)).contains("降龙十八掌"));

        // The toggle hides the comment view and relabels itself to offer turning it on again. A
        // fresh activity must start hidden too, so the choice persists.
        click(activity.findViewById(R.id.tv_danmu));
        assertEquals("开启弹幕", ((TextView) activity.findViewById(R.id.tv_danmu)).getText().toString());
        assertEquals(View.GONE, danmu.getVisibility());
        PlayerActivity4 again = Robolectric.buildActivity(PlayerActivity4.class, fromTheBookPage(0, 0)).setup().get();
        until(() -> again.findViewById(R.id.book_danmu).getVisibility() == View.GONE);
    }

    private static boolean shows(master.flame.danmaku.ui.widget.DanmakuView view, String text) {
        // Iterates over a copy of view.danmakus instead of the live collection. String.valueOf
        // turns each item's text into a String before it is compared.
        for (master.flame.danmaku.danmaku.model.BaseDanmaku d : new java.util.ArrayList<>(view.danmakus)) {
            if (text.equals(String.valueOf(d.text))) return true;
        }
        return false;
    }

    @Test
    public void moreSharesThroughTheStandInAndOpensBookmarksAndTheComplaintPage() throws Exception {
        login();
        IPlayerService player = playing(HOST + "/audio/101.mp3");
        PlayerActivity4 activity = Robolectric.buildActivity(PlayerActivity4.class, fromTheBookPage(0, 0)).setup().get();
        until(player::isPlaying);
        click(activity.findViewById(R.id.img_more));
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        android.widget.GridView share = more.findViewById(R.id.gv_play_more);
        // The share grid has six targets. Item 1 ends with a cancel toast.
        assertEquals(6, share.getAdapter().getCount());
        share.performItemClick(null, 1, 1);
        until(() -> "取消分享".equals(ShadowToast.getTextOfLatestToast()));
        click(more.findViewById(R.id.tv_bookmark_list));
        assertEquals(com.garveto.jinyong.activity.myself.data.BookmarkActivity.class.getName(),
                shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        click(more.findViewById(R.id.tv_complain));
        assertEquals(com.garveto.jinyong.activity.myself.FeedbackActivity.class.getName(),
                shadowOf(more).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void seekingMovesTheSectionAndTheEndsAreDisabled() throws Exception {
        IPlayerService player = playing(HOST + "/audio/101.mp3");
        // Starting at offset 20 means the progress bar must reach 20000 ms. Index 0 is the first
        // section, so previous is disabled and next enabled.
        PlayerActivity4 activity = Robolectric.buildActivity(PlayerActivity4.class, fromTheBookPage(0, 20)).setup().get();
        until(player::isPlaying);
        until(() -> !activity.findViewById(R.id.iv_play_prev).isEnabled());
        assertTrue(activity.findViewById(R.id.iv_play_next).isEnabled());
        SeekBar seek = activity.findViewById(R.id.player_progress);
        until(() -> seek.getProgress() >= 20000);
        int at = seek.getProgress();
        click(activity.findViewById(R.id.iv_next_5s));
        // The 5 s skip updates the service's seek position at once, while the progress bar catches
        // up later.
        assertTrue(player.getSeekPosition() >= at + 5000);
        until(() -> seek.getProgress() >= at + 5000);
        click(activity.findViewById(R.id.iv_pre_5s));
        assertTrue(player.getSeekPosition() < at + 5000);
        // Calling the listener with fromUser true, as a drag would, must seek the service to
        // 90000.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 90000, true);
        until(() -> player.getSeekPosition() >= 90000);
    }

    @Test
    public void theLastChapterDisablesNextAndAJumpToTheFirstEnablesItAgain() throws Exception {
        login();
        DBHelper.saveAccoun(new JSONObject(call(cb -> HttpHelper.redeem2("JY2026GIFT000009", cb))));
        // Section 105 is bought beforehand, so index 4 plays at once instead of raising a purchase
        // offer. Being last, it disables next.
        call(cb -> HttpHelper.buy2("section", 105, cb));
        IPlayerService player = playing(HOST + "/audio/105.mp3", HOST + "/audio/101.mp3");
        PlayerActivity4 activity = Robolectric.buildActivity(PlayerActivity4.class, fromTheBookPage(4, 0)).setup().get();
        until(() -> player.isPlaying() && !activity.findViewById(R.id.iv_play_next).isEnabled());
        assertTrue(activity.findViewById(R.id.iv_play_prev).isEnabled());
        click(activity.findViewById(R.id.tv_play_list));
        Intent pickerIntent = shadowOf(activity).getNextStartedActivity();
        ListViewActivity picker = Robolectric.buildActivity(ListViewActivity.class, pickerIntent).setup().get();
        ((android.widget.ListView) picker.findViewById(R.id.section_list)).performItemClick(null, 0, 0);
        shadowOf(activity).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        until(() -> player.getCurrentPosition() == 0 && !activity.findViewById(R.id.iv_play_prev).isEnabled());
        assertTrue(activity.findViewById(R.id.iv_play_next).isEnabled());
    }

    @Test
    public void loggedOutBuyingAsksToLogInAndOnMobileDataPlayingAsksFirst() throws Exception {
        // With no account, the locked section at index 3 leads to the purchase dialog. Confirming
        // asks for a login and nothing plays.
        com.garveto.jinyong.helper.DBHelper.clearAccount();
        IPlayerService player = playing(HOST + "/audio/104.mp3", HOST + "/audio/101.mp3");
        PlayerActivity4 activity = Robolectric.buildActivity(PlayerActivity4.class, fromTheBookPage(3, 0)).setup().get();
        until(() -> {
            Intent next = shadowOf(activity.getApplication()).peekNextStartedActivity();
            return next != null && DialogActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Robolectric.buildActivity(DialogActivity.class, started(DialogActivity.class)).setup();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("请先登录或注册", ShadowToast.getTextOfLatestToast());
        assertFalse(player.isPlaying());

        // On mobile data, with online play set, playSection first starts the number 2 dialog, and
        // playback begins only after it is confirmed.
        network(android.net.ConnectivityManager.TYPE_MOBILE, "MOBILE");
        ((com.garveto.jinyong.MyApplication) activity.getApplication()).setOnlinePlay(true);
        player.playSection(0, 0, 1);
        Intent ask = started(DialogActivity.class);
        assertEquals(2, ask.getIntExtra("number", 0));
        Robolectric.buildActivity(DialogActivity.class, ask).setup();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        until(player::isPlaying);
    }
}
