/*
 * Exercises the book page, BookDetailsActivity, against the server: details, illustrations, buying
 * a package, comments, the contents list, resuming play and paging older comments. open() builds
 * the page and lets the main looper run its pending work, so each test starts from a loaded page.
 * shown() and comments() reach into the comment list, which holds the package headers. Purchases
 * and likes are confirmed by fetching the book again with HttpHelper.getBook rather than trusting
 * the screen alone.
 */
package com.garveto.jinyong.activity.listenlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garveto.jinyong.AppTest;
import com.garveto.jinyong.R;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.to.BookDetialTo;
import com.garveto.jinyong.utils.GsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BookPageTest extends AppTest {

    public static BookDetailsActivity open(int bookId) throws Exception {
        // The title extra is passed in, so title assertions compare against the same string the
        // page was given.
        BookDetailsActivity page = Robolectric.buildActivity(BookDetailsActivity.class,
                new Intent().putExtra("bookId", bookId).putExtra("title", "射雕英雄传")).setup().get();
        ViewPager pager = page.findViewById(R.id.book_details_viewpager);
        until(() -> pager.getAdapter() != null);
        // Idling the main looper runs work the activity posted after the adapter appeared, so the
        // pages have views before a test reads them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return page;
    }

    private static View details(BookDetailsActivity page) {
        return page.findViewById(R.id.book_detials_pager_pull_listview);
    }

    /** The view of the id in the list's headers that shows (each package has a header of its own). */
    private static View shown(View root, int id) {
        // A ListView makes child views only when it is laid out, so the list is measured and laid
        // out at 1080 by 8000 first, tall enough for its headers to exist.
        if (root instanceof ExpandableListView) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 8000);
        }
        // A hidden view hides its whole subtree, so the search stops here; this skips the headers
        // of packages that are not shown and returns the first visible match, depth first, or
        // null.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root.getId() == id) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = shown(((android.view.ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void positive() {
        // Confirms the latest dialog, the step each purchase and buy prompt waits on.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void theBookPageShowsTheBookAndKeepsItForOfflinePlay() throws Exception {
        BookDetailsActivity page = open(1);
        View details = details(page);
        assertEquals("射雕英雄传", ((TextView) details.findViewById(R.id.book_title)).getText().toString());
        // The title bar's text colour is checked as an opaque ARGB value.
        assertEquals(0xFF222222, ((TextView) page.findViewById(R.id.text_title)).getCurrentTextColor());
        assertEquals("粤语", ((TextView) details.findViewById(R.id.book_language)).getText().toString());
        assertEquals("张悦", ((TextView) details.findViewById(R.id.book_broadcast)).getText().toString());
        assertEquals("5", ((TextView) details.findViewById(R.id.book_order)).getText().toString());
        assertEquals("50 琅币", ((TextView) details.findViewById(R.id.book_pre_size)).getText().toString());
        // The book is kept in SPUtils under its id as a string key, here "1", and parses back with
        // all 5 sections, which offline play relies on.
        BookDetialTo kept = new GsonUtil().parseJson(SPUtils.getInstance(page).getString("1", null), BookDetialTo.class);
        assertEquals(5, kept.getSections().size());
    }

    @Test
    public void theTitleBarOpensTheBooksIllustrations() throws Exception {
        BookDetailsActivity page = open(1);
        click(page.findViewById(R.id.text_menu));
        until(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(BookImageActivity.class.getName(), intent.getComponent().getClassName());
        BookImageActivity images = Robolectric.buildActivity(BookImageActivity.class, intent).setup().get();
        assertEquals("射雕英雄传", ((TextView) images.findViewById(R.id.text_title)).getText().toString());
        assertEquals("1/1", ((TextView) images.findViewById(R.id.book_image_position)).getText().toString());
        assertEquals("射雕英雄传 插图", ((TextView) images.findViewById(R.id.book_image_title)).getText().toString());
    }

    @Test
    public void aPackageNeedsALoginAndIsBoughtWithCoinsWhenThereAreEnough() throws Exception {
        DBHelper.clearAccount();
        BookDetailsActivity page = open(2);
        // Three tries with the same button: logged out gives "请先登录", logged in with no coins gives
        // "余额不足，请先充值", and after a gift code is redeemed and the account saved it succeeds.
        click(shown(comments(page), R.id.book_packages_details_buy_now));
        positive();
        until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));

        login();
        // The button is looked up again on each try because the list's rows can be rebuilt after
        // every response.
        click(shown(comments(page), R.id.book_packages_details_buy_now));
        positive();
        until(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));

        DBHelper.saveAccoun(new JSONObject(call(cb -> HttpHelper.redeem2("JY2026GIFT000002", cb))));
        click(shown(comments(page), R.id.book_packages_details_buy_now));
        positive();
        until(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the purchase the button reads "已购买" and is disabled, so it cannot be bought twice.
        until(() -> {
            TextView bought = (TextView) shown(comments(page), R.id.book_packages_details_buy_now);
            return bought != null && "已购买".equals(bought.getText().toString()) && !bought.isEnabled();
        });
        BookDetialTo book = new GsonUtil().parseJson(call(cb -> HttpHelper.getBook(2, cb)), BookDetialTo.class);
        assertTrue(book.getPackages().get(0).isHas_purchased());
        // Buying the package also marks section index 4 as purchased on the server, not just the
        // package.
        assertTrue(book.getSections().get(4).isHas_purchased());
    }

    @Test
    public void commentsArePostedLikedAndOpened() throws Exception {
        login();
        BookDetailsActivity page = open(3);
        click(details(page).findViewById(R.id.tv_directory_send_comment));
        // Sending with an empty box only shows "请输入评论内容" and posts nothing.
        click(page.findViewById(R.id.book_details_btn_send));
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.book_details_et_comment)).setText("好书");
        click(page.findViewById(R.id.book_details_btn_send));
        until(() -> comments(page).getExpandableListAdapter().getGroupCount() == 1);
        ExpandableListView comments = comments(page);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

        // getGroupView builds a fresh row from the adapter, so its text and like control reflect
        // the adapter's current data.
        View row = comments.getExpandableListAdapter().getGroupView(0, true, null, comments);
        assertEquals("好书", ((TextView) row.findViewById(R.id.comment_tv_content)).getText().toString());
        click(row.findViewById(R.id.comment_tv_zan));
        until(() -> new GsonUtil().parseJson(call(cb -> HttpHelper.getBook(3, cb)), BookDetialTo.class).getComments().get(0).isHas_liked());

        // The flat position of group 0 converts the group into the list position performItemClick
        // expects; the click opens the comment's thread.
        comments.performItemClick(null, comments.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
        Intent thread = shadowOf(page).getNextStartedActivity();
        assertEquals(BookCommentActivity2.class.getName(), thread.getComponent().getClassName());
    }

    private static ExpandableListView comments(BookDetailsActivity page) {
        return ((PullToRefreshExpandableListView) page.findViewById(R.id.book_detials_pager_pull_listview)).getRefreshableView();
    }

    @Test
    public void theContentsOpenFreeSectionsAndOfferLockedOnes() throws Exception {
        login();
        BookDetailsActivity page = open(1);
        ((ViewPager) page.findViewById(R.id.book_details_viewpager)).setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView sections = ((PullToRefreshListView) page.findViewById(R.id.book_detials_pager_listview)).getRefreshableView();
        assertEquals(5, sections.getAdapter().getCount() - sections.getHeaderViewsCount() - sections.getFooterViewsCount());
        // Position 3 is a free section: it opens the player with position 1 for book 1. Position 5
        // is locked and asks to buy it for 10 琅币.
        sections.performItemClick(null, 3, 1);
        Intent player = shadowOf(page).getNextStartedActivity();
        assertEquals(PlayerActivity4.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("position", -1));
        assertEquals(1, player.getIntExtra("bookid", -1));

        sections.performItemClick(null, 5, 3);
        AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(buy);
        assertEquals("收听本章需要 10 琅币，确定购买吗？", shadowOf(buy).getMessage().toString());
    }

    @Test
    public void playResumesFromTheAccountsHistory() throws Exception {
        login();
        // A saved history entry (1, 103, 75) must come back from the play button as position 2 and
        // offset 75.
        call(cb -> HttpHelper.updateHistory(1, 103, 75, cb));
        BookDetailsActivity page = open(1);
        click(details(page).findViewById(R.id.iv_play));
        until(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent player = shadowOf(page).getNextStartedActivity();
        assertEquals(2, player.getIntExtra("position", -1));
        assertEquals(75, player.getIntExtra("offset", -1));
    }

    @Test
    public void olderCommentsComeOnPullUp() throws Exception {
        BookDetailsActivity page = open(2);
        int first = comments(page).getExpandableListAdapter().getGroupCount();
        // The first load shows 20 comment groups.
        assertEquals(20, first);
        com.handmark.pulltorefresh.library.PullToRefreshExpandableListView pull = page.findViewById(R.id.book_detials_pager_pull_listview);
        // LoadMore1 is called directly with the adapter's holder and the pull view, as a pull-up
        // would, and the oldest comment "姑姑，第1回" must end the list.
        page.LoadMore1(((com.garveto.jinyong.adapter.BookCommentAdapter2) comments(page).getExpandableListAdapter()).holder, pull);
        ExpandableListView list = comments(page);
        until(() -> list.getExpandableListAdapter().getGroupCount() > first);
        int count = list.getExpandableListAdapter().getGroupCount();
        assertEquals("姑姑，第1回", ((com.garveto.jinyong.to.CommentsTo) list.getExpandableListAdapter().getGroup(count - 1)).getContent());
    }
}
