/*
 * Drives MainActivity built by startMain, which stores the first-run flag beforehand. The tests
 * switch tabs by clicking radio buttons and check the title text, the title bar buttons and which
 * fragment is hidden, found by tag. They follow the expired-VIP reminder across simulated new
 * processes, check the play button against values saved through SPUtils, check the back-key exit
 * dialog, and check that a destroyed activity leaves no observer. Static fields in MainActivity
 * and PlayerService outlive a single activity, so they are set by hand before the steps that
 * depend on them.
 */
package com.garveto.jinyong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garveto.jinyong.AppTest;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.discovery.QRcodeActivity;
import com.garveto.jinyong.activity.listenlibrary.PlayerActivity4;
import com.garveto.jinyong.activity.myself.vip.VipSubscriptionActivity;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.service.PlayerService;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    /** MainActivity as the launcher opens it, after the first run's consent (isFirst stored false). */
    public static MainActivity startMain() {
        // commit() writes synchronously, so the flag is stored before the activity is built below.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Tabs are fragments registered under their class's simple name, for example
     * "DiscoveryFragment".
     */
    private static Fragment tab(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.text_title)).getText().toString();
    }

    private static boolean shown(MainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theTabsSwitchWithTheirTitlesAndTitleBarButtons() {
        MainActivity main = startMain();
        assertEquals("发现", title(main));
        // On the discovery tab img_back is shown; the last steps of this test click it to open the
        // scanner.
        assertTrue(shown(main, R.id.img_back));
        assertFalse(tab(main, "DiscoveryFragment").isHidden());
        assertTrue(tab(main, "MyselfFragment").isHidden());

        click(main.findViewById(R.id.radio_listenlibrary));
        assertEquals("听书馆", title(main));
        assertTrue(shown(main, R.id.img_search));
        assertFalse(shown(main, R.id.img_back));
        assertFalse(tab(main, "ListenLibraryFragment").isHidden());
        assertTrue(tab(main, "DiscoveryFragment").isHidden());

        click(main.findViewById(R.id.radio_download));
        assertEquals("下载", title(main));
        assertFalse(shown(main, R.id.img_search));
        assertFalse(shown(main, R.id.img_back));

        click(main.findViewById(R.id.radio_myself));
        // The myself tab hides the whole title bar rather than single buttons.
        assertFalse(shown(main, R.id.rl_title_bg));
        assertFalse(tab(main, "MyselfFragment").isHidden());

        // Going back to discovery first makes img_back visible again before it is clicked.
        click(main.findViewById(R.id.radio_discovery));
        click(main.findViewById(R.id.img_back));
        assertEquals(QRcodeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExpiredVipIsRemindedOnceAndNotAgainAfterDontRemind() throws Exception {
        // call turns the callback into the returned reply; the stub's login reply for this account
        // leads MainActivity to the expired-VIP dialog checked below.
        DBHelper.saveAccoun(new JSONObject(call(cb -> HttpHelper.login("yangguo", "xiaolongnv", cb))));
        newProcess();

        MainActivity main = startMain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的会员已过期，是否前往续费？", shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(VipSubscriptionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Clearing the latest dialog means the null check sees only what the next startMain shows.
        ShadowAlertDialog.reset();
        startMain();
        // The flag reset by newProcess is spent by the first showing, so a second MainActivity in
        // the same process shows no dialog.
        assertNull("once per process", ShadowAlertDialog.getLatestAlertDialog());

        newProcess();
        startMain();
        // The negative button stores vipAlert false, which stops the reminder even after
        // newProcess resets the static flag.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(main.getSharedPreferences("configuration.xml", Context.MODE_PRIVATE).getBoolean("vipAlert", true));
        ShadowAlertDialog.reset();
        newProcess();
        startMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Leaves no stored account behind for code run after this test in the process.
        DBHelper.clearAccount();
    }

    /** A new process shows the reminder again: MainActivity keeps "shown" in a static. */
    private static void newProcess() throws Exception {
        // alert is a private static field, so it is reached by reflection and set with a null
        // target.
        Field alert = MainActivity.class.getDeclaredField("alert");
        alert.setAccessible(true);
        alert.set(null, true);
    }

    @Test
    public void thePlayButtonReopensWhatWasPlaying() throws Exception {
        MainActivity main = startMain();
        SPUtils sp = SPUtils.getInstance(main);
        // With IS_PLAY false the button only shows a toast and starts nothing.
        sp.save(SPUtils.IS_PLAY, false);
        click(main.findViewById(R.id.img_play));
        assertEquals("少侠可以先试听一集哦", ShadowToast.getTextOfLatestToast());

        // The book reply saved as PLAY_DETIAL is where the title and the 83400 size asserted below
        // come from, while position and offset are taken from their own saved keys.
        String book = call(cb -> HttpHelper.getBook(1, cb));
        sp.save(SPUtils.IS_PLAY, true);
        sp.save(SPUtils.PLAY_DETIAL, book);
        sp.save(SPUtils.PLAY_POSITION, 1);
        sp.save(SPUtils.PLAY_OFFSET, 42);
        // Set to 0 before the click; the intent asserted below is the one the button starts under
        // that value.
        PlayerService.mPlayModle = 0;
        click(main.findViewById(R.id.img_play));
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity4.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("position", -1));
        assertEquals(42, player.getIntExtra("offset", -1));
        assertEquals(1, player.getIntExtra("bookid", -1));
        assertEquals("射雕英雄传", player.getStringExtra("book_title"));
        assertEquals(83400L, player.getLongExtra("book_totle_size", 0));
    }

    @Test
    public void backAsksBeforeExiting() {
        MainActivity main = startMain();
        // true means MainActivity consumed the back key rather than letting the default finish
        // run.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出金庸听书吗？", shadowOf(dialog).getMessage().toString());
        // The negative button only closes the dialog, so the activity keeps running.
        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aClosedMainScreenIsNoLongerToldOfChanges() {
        // The activity is driven through pause, stop and destroy; afterwards app.observable must
        // have no observers, which holds only if nothing else in this test registered one.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertEquals(0, ((com.garveto.jinyong.MyApplication) RuntimeEnvironment.getApplication()).observable.countObservers());
    }
}
