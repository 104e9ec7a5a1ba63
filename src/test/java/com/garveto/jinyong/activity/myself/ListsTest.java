/*
 * Drives the account list screens of the "myself" area under Robolectric against the test server
 * that AppTest provides. Each test first puts data on the server through HttpHelper, opens the
 * screen and waits with until() for its asynchronously loaded rows. It then taps rows and checks
 * either the Intent the screen starts or what the server holds afterwards. The small helpers run
 * activities through their full lifecycle, count data rows apart from list headers and footers,
 * and unwrap pull-to-refresh lists. One test calls DBHelper directly to check which server entries
 * get stored locally.
 */
package com.garveto.jinyong.activity.myself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garveto.jinyong.AppTest;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.listenlibrary.BookDetailsActivity;
import com.garveto.jinyong.activity.listenlibrary.PlayerActivity4;
import com.garveto.jinyong.activity.myself.data.BookMarkSectionActivity;
import com.garveto.jinyong.activity.myself.data.BookmarkActivity;
import com.garveto.jinyong.activity.myself.data.HistoryActivity;
import com.garveto.jinyong.activity.myself.data.MyCommentsActivity;
import com.garveto.jinyong.activity.myself.data.PurchasedBookActivity;
import com.garveto.jinyong.activity.myself.data.TradingRecordActivity;
import com.garveto.jinyong.activity.underworld.UnderwordDetails2Activity;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.to.MyHistoryListTo;
import com.garveto.jinyong.utils.GsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ListsTest extends AppTest {

    /**
     * Runs the activity through setup(), so its lists have already started loading when the caller
     * looks at them.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Counts only data rows: for a list with one header and one footer whose adapter reports 4,
     * the result is 2. A list with no adapter yet counts as 0, which lets until() poll before
     * loading ends.
     */
    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * A pull-to-refresh screen keeps the real ListView inside its wrapper, and item clicks and
     * adapters are reached only through it.
     */
    private static ListView pull(Activity screen, int id) {
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    @Test
    public void historyResumesAndDeletes() throws Exception {
        login();
        call(cb -> HttpHelper.updateHistory(1, 102, 30, cb));
        call(cb -> HttpHelper.updateHistory(3, 301, 5, cb));
        HistoryActivity history = open(HistoryActivity.class, new Intent());
        ListView list = history.findViewById(R.id.hostory_listview);
        until(() -> rows(list) == 2);
        // The position counts any header rows and lands on the book 3 entry, whose saved offset 5
        // must reach the player.
        list.performItemClick(null, 2, 2);
        Intent player = shadowOf(history).getNextStartedActivity();
        assertEquals(PlayerActivity4.class.getName(), player.getComponent().getClassName());
        assertEquals(3, player.getIntExtra("bookid", -1));
        assertEquals(5, player.getIntExtra("offset", -1));

        // signed out elsewhere: the deletion fails and the entry stays in the list
        String name = MyApplication.getAccount().username;
        // The logout goes through HttpHelper alone, while the screen stays open with both rows.
        call(cb -> HttpHelper.logout(cb));
        // Long-press position 3 addresses the book 1 entry, as the last assertion confirms: only
        // book 3 remains there.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        until(() -> rows(list) == 2);
        // Logging in again and storing the new account gives the app a valid session, so the same
        // delete now reaches the server.
        DBHelper.saveAccoun(new JSONObject(call(cb -> HttpHelper.login(name, "secret1", cb))));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // Success is read from the server's history, not from the list, because the point is that
        // the deletion was stored.
        until(() -> new GsonUtil().parseJson(call(cb -> HttpHelper.accountHistory(cb)), MyHistoryListTo.class).getHistories().size() == 1);
        assertEquals(3, new GsonUtil().parseJson(call(cb -> HttpHelper.accountHistory(cb)), MyHistoryListTo.class).getHistories().get(0).getBook().getId());
    }

    @Test
    public void bookmarksPlayAndDelete() throws Exception {
        login();
        call(cb -> HttpHelper.addBookmark(203, 40, cb));
        BookmarkActivity books = open(BookmarkActivity.class, new Intent());
        ListView list = pull(books, R.id.ptrlv_book_mark);
        until(() -> rows(list) == 1);
        // The Intent that the book row starts is passed straight into the section screen, so that
        // screen gets exactly what the first one chose.
        list.performItemClick(null, 1, 1);
        BookMarkSectionActivity marks = open(BookMarkSectionActivity.class, shadowOf(books).getNextStartedActivity());
        ListView sections = marks.findViewById(R.id.lv_bookmark_section);
        // The row is built directly from the adapter because its content and delete views carry
        // their own click handlers.
        View row = sections.getAdapter().getView(0, null, sections);
        click(row.findViewById(R.id.content));
        Intent player = shadowOf(marks).getNextStartedActivity();
        assertEquals(40, player.getIntExtra("offset", -1));
        // The player gets the bookmark's offset 40 together with position 2 for the section.
        assertEquals(2, player.getIntExtra("position", -1));
        click(row.findViewById(R.id.delete));
        until(() -> rows(sections) == 0);
        // After the delete, the server's bookmark reply holds an empty books array.
        assertTrue(call(cb -> HttpHelper.AccountBookmark(cb)).contains("\"books\":[]"));
    }

    @Test
    public void myCommentsListAndDelete() throws Exception {
        login();
        call(cb -> HttpHelper.addBookComment(2, "过儿", cb));
        call(cb -> HttpHelper.addEventComment(1, "一定到", cb));
        MyCommentsActivity mine = open(MyCommentsActivity.class, new Intent());
        ExpandableListView list = ((PullToRefreshExpandableListView) mine.findViewById(R.id.ptrelv_my_comments)).getRefreshableView();
        // The book comment and the event comment show as two separate groups, and the adapter
        // stays null until loading ends.
        until(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);
        // Clicking group 0 opens a dialog, and its delete button is looked up inside the dialog's
        // own view tree.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
        click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewById(R.id.bt_delete));
        // Waits until the book comment text is gone from the server's comment list.
        until(() -> !call(cb -> HttpHelper.Accountcomments(cb)).contains("过儿"));
    }

    @Test
    public void purchasedBooksAndTradingRecords() throws Exception {
        login();
        // The redeem reply is an account JSON, and saving it gives the app the coins the purchase
        // on the next line spends.
        DBHelper.saveAccoun(new JSONObject(call(cb -> HttpHelper.redeem2("JY2026GIFT000004", cb))));
        // Buying section 104 is expected to list book 1 as purchased and to show as a cost of 10
        // coins in the trading record.
        call(cb -> HttpHelper.buy2("section", 104, cb));
        PurchasedBookActivity purchased = open(PurchasedBookActivity.class, new Intent());
        ListView books = pull(purchased, R.id.purchased_listview);
        until(() -> rows(books) == 1);
        books.performItemClick(null, 1, 1);
        Intent page = shadowOf(purchased).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(1, page.getIntExtra("bookId", -1));

        TradingRecordActivity records = open(TradingRecordActivity.class, new Intent());
        ListView list = pull(records, R.id.record_listview);
        until(() -> rows(list) == 1);
        // Position 1 is read while rows() reports a single data row, so adapter position 0 is
        // taken by a non-data row.
        View purchase = list.getAdapter().getView(1, null, list);
        assertEquals("-10 琅币", ((TextView) purchase.findViewById(R.id.tv_expenses)).getText().toString());
        ((RadioGroup) records.findViewById(R.id.record_menu)).check(R.id.btn_recharge_records);
        // Switching the radio group to recharge records reloads the same list, and the redeem-code
        // entry then becomes its only row.
        until(() -> rows(list) == 1 && "兑换码".equals(((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_book)).getText().toString()));
    }

    @Test
    public void aServerEntryWithoutItsBookOrSectionIsLeftOutAndTheRestIsStored() throws Exception {
        // The first favourite has no book object and is expected to be dropped, while the second
        // one is kept.
        DBHelper.saveBookFavorites(new JSONArray("[{\"createdAt\":\"2026-12-01\"},{\"book\":{\"bookId\":2},\"createdAt\":\"2026-12-02\"}]"));
        // getBookIds looks books up by their bookOrder, so order 7 gives the single id 2.
        DBHelper.saveBook(new JSONArray("[{\"bookId\":2,\"bookOrder\":7,\"title\":\"神雕侠侣\"}]"));
        // Bookmark 1 lacks a section and must be left out, while bookmark 2, with section 101,
        // stays.
        DBHelper.saveBookmarks(1, new JSONArray("[{\"bookmarkId\":1,\"offset\":3},"
                + "{\"bookmarkId\":2,\"offset\":4,\"section\":{\"sectionId\":101,\"sectionTitle\":\"风雪惊变\",\"sectionNumber\":0}}]"));
        assertEquals(1, DBHelper.getBookFavorites().size());
        assertEquals(java.util.Collections.singletonList(2), DBHelper.getBookIds(7));
        assertEquals(1, DBHelper.getBookmarks(1).size());
    }

    @Test
    public void favouritesComeThroughTheWorkerAndOpenTheirPages() throws Exception {
        // The login reply is stored as the account, because both favourites screens load their
        // lists for that account.
        DBHelper.saveAccoun(new JSONObject(call(cb -> HttpHelper.login("yangguo", "xiaolongnv", cb))));
        // Two FavoriteActivity classes, one in the data package and one in this package, must
        // behave alike, so the same steps run on each.
        for (Class<? extends Activity> screen : new Class[]{com.garveto.jinyong.activity.myself.data.FavoriteActivity.class, FavoriteActivity.class}) {
            org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, new Intent()).setup();
            Activity favorites = controller.get();
            ListView list = favorites.findViewById(R.id.favorite_listview);
            until(() -> rows(list) == 2);
            list.performItemClick(null, 0, 0);
            Intent book = shadowOf(favorites).getNextStartedActivity();
            assertEquals(BookDetailsActivity.class.getName(), book.getComponent().getClassName());
            // Event favourites arrive through a background worker, so the local store is polled
            // until its one entry is saved, before the tab changes.
            until(() -> DBHelper.getEventFavorites().size() == 1);
            ((RadioGroup) favorites.findViewById(R.id.section_menu)).check(R.id.btn_under_world);
            // The events tab is checked at once, with no wait, because its entry is already in the
            // local store.
            assertEquals(1, rows(list));
            list.performItemClick(null, 0, 0);
            Intent event = shadowOf(favorites).getNextStartedActivity();
            assertEquals(UnderwordDetails2Activity.class.getName(), event.getComponent().getClassName());
            // Tapping the event row opens its details with eventId 2.
            assertEquals(2, event.getIntExtra("eventId", -1));
        }
    }
}
