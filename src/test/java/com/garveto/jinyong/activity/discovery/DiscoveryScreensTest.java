/*
 * Exercises discovery-area screens against the stub backend: redeeming a scanned code, the
 * worth-listening grids, the forecast by day, topic and bundle lists, and the events list. Each
 * screen is built with open, and the intents it starts are read with next. Tests wait with until
 * for backend replies before reading adapters. The list adapters count one row before the data and
 * one after, so data starts at position 1, an empty list has count 2, and count minus 2 is the
 * number of items.
 */
package com.garveto.jinyong.activity.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.garveto.jinyong.AppTest;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.listenlibrary.BookDetailsActivity;
import com.garveto.jinyong.activity.myself.ResultScanActivity;
import com.garveto.jinyong.activity.underworld.UnderwordActivity;
import com.garveto.jinyong.activity.underworld.UnderwordDetails2Activity;
import com.garveto.jinyong.helper.TimeHelper;
import com.garveto.jinyong.to.ProgramsTo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DiscoveryScreensTest extends AppTest {

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The wait ends once the adapter exists and holds more than the two extra rows, meaning at
     * least one data row has arrived.
     */
    private static ListView list(Activity activity, int id) throws Exception {
        ListView list = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        return list;
    }

    @Test
    public void aScannedCodeIsRedeemedAndTheBalanceShown() throws Exception {
        login();
        QRcodeActivity scan = open(QRcodeActivity.class, new Intent());
        ((EditText) scan.findViewById(R.id.et_qrcode)).setText("https://jinyong.example/JY2026GIFT000001");
        // The typed text is handed on in the intent started for ResultScanActivity.
        click(scan.findViewById(R.id.btn_confirm));
        Intent result = next(scan);
        assertEquals(ResultScanActivity.class.getName(), result.getComponent().getClassName());

        // The started intent is reused to build the next screen, so it gets the extras the scanner
        // put in.
        ResultScanActivity redeem = open(ResultScanActivity.class, result);
        assertEquals("JY2026GIFT000001", ((EditText) redeem.findViewById(R.id.et_activity_code)).getText().toString());
        click(redeem.findViewById(R.id.btn_go_exchange));
        // A successful exchange answers with a dialog, here with a balance of 100.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("兑换成功，当前余额 100 琅币", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Resetting keeps the previous success dialog from being seen by the next steps.
        ShadowAlertDialog.reset();
        // The same code a second time is answered in text_alert instead of a dialog.
        click(redeem.findViewById(R.id.btn_go_exchange));
        until(() -> ((android.widget.TextView) redeem.findViewById(R.id.text_alert)).getText().length() > 0);
        assertEquals("兑换码已被使用", ((android.widget.TextView) redeem.findViewById(R.id.text_alert)).getText().toString());

        // With no stored account, the same button answers in text_alert with the login prompt.
        com.garveto.jinyong.helper.DBHelper.clearAccount();
        click(redeem.findViewById(R.id.btn_go_exchange));
        until(() -> "请先登录".equals(((android.widget.TextView) redeem.findViewById(R.id.text_alert)).getText().toString()));
    }

    @Test
    public void worthListeningSplitsTodayAndOpensTheLivePlayerAndTheForecast() throws Exception {
        WorthListeningActivity worth = open(WorthListeningActivity.class, new Intent());
        GridView live = worth.findViewById(R.id.dg);
        // The grids fill asynchronously; after the wait the two grids between them hold the stub's
        // two programs for today.
        until(() -> live.getAdapter().getCount() > 0);
        GridView ended = worth.findViewById(R.id.dg2);
        assertEquals(2, live.getAdapter().getCount() + ended.getAdapter().getCount());
        live.performItemClick(null, 0, 0);
        // The player is started asynchronously, so the intent is peeked while waiting and then
        // taken with next.
        until(() -> shadowOf(worth).peekNextStartedActivity() != null);
        Intent player = next(worth);
        assertEquals(PlayerActivity5.class.getName(), player.getComponent().getClassName());
        assertEquals("live", player.getStringExtra("action"));
        click(worth.findViewById(R.id.ll_worth_listen));
        assertEquals(ForeShowActivity.class.getName(), next(worth).getComponent().getClassName());
    }

    @Test
    public void theForecastShowsTomorrowAndTheDayAfterOnceItsScheduleIsOut() throws Exception {
        ForeShowActivity forecast = open(ForeShowActivity.class, new Intent());
        ListView list = list(forecast, R.id.ptrfl_foreshow);
        // Count 4 minus the two extra rows gives 2 programs.
        assertEquals(2, list.getAdapter().getCount() - 2);
        // a row drawn again for the other program shows that program's chapters
        android.view.View row = list.getAdapter().getView(2, list.getAdapter().getView(1, null, list), list);
        ListView sections = row.findViewById(R.id.lv_sections);
        assertEquals(((ProgramsTo) list.getAdapter().getItem(2)).getSchedules().get(0),
                sections.getAdapter().getItem(0));
        RadioGroup days = forecast.findViewById(R.id.date_menu);
        // The finally block puts back the value 2 even if the wait fails, so the server is not
        // left changed for the rest of the test.
        server.publishSchedule(1);
        try {
            days.check(R.id.rb_houtian);
            // A count of 2 is the two extra rows alone, meaning no programs for that day.
            until(() -> list.getAdapter().getCount() == 2);
            assertEquals("该日节目单尚未发布", ShadowToast.getTextOfLatestToast());
        } finally {
            server.publishSchedule(2);
        }
        days.check(R.id.rb_tomorrow);
        // A count of 4 means two programs again once tomorrow's schedule loads.
        until(() -> list.getAdapter().getCount() == 4);
        days.check(R.id.rb_houtian);
        // The reload is asynchronous, so the wait repeats until the first program's start begins
        // with the day-after value from TimeHelper.getHoutian.
        String dayAfter = TimeHelper.getHoutian(System.currentTimeMillis());
        until(() -> ((ProgramsTo) list.getAdapter().getItem(1)).getStart().startsWith(dayAfter));
    }

    @Test
    public void aTopicListsItsBooksAndBundles() throws Exception {
        TopicActivity topic = open(TopicActivity.class, new Intent().putExtra("id", 1).putExtra("title", "编辑推荐"));
        ListView list = list(topic, R.id.ptrelv_my_editors_picks);
        // Position 1 is the topic's first entry, a book; position 2 is a bundle, and each opens
        // its own screen.
        list.performItemClick(null, 1, 1);
        Intent book = next(topic);
        assertEquals(BookDetailsActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(1, book.getIntExtra("bookId", -1));
        list.performItemClick(null, 2, 2);
        Intent bundle = next(topic);
        assertEquals(BundleActivity.class.getName(), bundle.getComponent().getClassName());
        assertEquals(1, bundle.getIntExtra("bundleId", -1));
    }

    @Test
    public void aBundleListsItsBooks() throws Exception {
        BundleActivity bundle = open(BundleActivity.class, new Intent().putExtra("bundleId", 1).putExtra("title", "射雕三部曲"));
        ListView list = list(bundle, R.id.ptrelv_my_editors_picks);
        assertEquals(2, list.getAdapter().getCount() - 2);
        // Position 2 is the second book, so it carries bookId 2 and its title.
        list.performItemClick(null, 2, 2);
        Intent book = next(bundle);
        assertEquals(BookDetailsActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(2, book.getIntExtra("bookId", -1));
        assertEquals("神雕侠侣", book.getStringExtra("title"));
    }

    @Test
    public void theEventsListOpensAnEvent() throws Exception {
        UnderwordActivity events = open(UnderwordActivity.class, new Intent());
        ListView list = list(events, R.id.ptrlv_events);
        // Position 2 is the second event, so the details screen gets eventId 2.
        list.performItemClick(null, 2, 2);
        Intent event = next(events);
        assertEquals(UnderwordDetails2Activity.class.getName(), event.getComponent().getClassName());
        assertEquals(2, event.getIntExtra("eventId", -1));
    }
}
