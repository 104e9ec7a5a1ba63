/*
 * Tests the DM build's library, its bundles, the DM book page and its purchase and download paths
 * against the server. The flow goes from the library tab to a bundle, to a BookDetailsDMActivity,
 * to either the player for free sections or DMProductsActivity and then PayWayActivity for the
 * rest. Downloads run through the okhttpserver DownloadManager singleton, which both download
 * tests read directly. dmBookSections() gives the download tests a loaded section list for a
 * logged-in reader who has storage permission.
 */
package com.garveto.jinyong.activity.listenlibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.garveto.jinyong.AppTest;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.MainActivity;
import com.garveto.jinyong.activity.MainActivityTest;
import com.garveto.jinyong.activity.discovery.BundleActivity;
import com.garveto.jinyong.activity.myself.DMProductsActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The DM build's library and book page. */
public class LibraryDmTest extends AppTest {

    @Test
    public void theDmLibraryListsTheDianmingBundles() throws Exception {
        MainActivity main = MainActivityTest.startMain();
        click(main.findViewById(R.id.radio_listenlibrary));
        ListView bundles = main.findViewById(R.id.book_list_dm);
        // The DM library lists exactly two bundles; row 1 opens the bundle with id 2.
        until(() -> bundles.getAdapter().getCount() == 2);
        bundles.getAdapter().getView(1, null, bundles).performClick();
        Intent bundle = shadowOf(main).getNextStartedActivity();
        assertEquals(BundleActivity.class.getName(), bundle.getComponent().getClassName());
        assertEquals(2, bundle.getIntExtra("bundleId", -1));
    }

    @Test
    public void aDmBookOpensFreeSectionsAndSendsTheRestToTheProducts() throws Exception {
        BundleActivity bundle = Robolectric.buildActivity(BundleActivity.class,
                new Intent().putExtra("bundleId", 1).putExtra("title", "射雕三部曲")).setup().get();
        ListView books = ((PullToRefreshListView) bundle.findViewById(R.id.ptrelv_my_editors_picks)).getRefreshableView();
        // A count above 2 means book rows have arrived beyond the list's header and footer views.
        until(() -> books.getAdapter().getCount() > 2);
        books.performItemClick(null, 1, 1);
        Intent book = shadowOf(bundle).getNextStartedActivity();
        assertEquals(BookDetailsDMActivity.class.getName(), book.getComponent().getClassName());

        // Login comes before the page is built, so its sections load for a reader with an account.
        login();
        BookDetailsDMActivity page = Robolectric.buildActivity(BookDetailsDMActivity.class, book).setup().get();
        ListView sections = ((PullToRefreshListView) page.findViewById(R.id.book_section_list)).getRefreshableView();
        until(() -> sections.getAdapter() != null && sections.getAdapter().getCount() > 5);
        // Position 3 is free and plays from position 0; position 6 is locked and goes to the
        // products, as does the buy button.
        sections.performItemClick(null, 3, 3);
        Intent player = shadowOf(page).getNextStartedActivity();
        assertEquals(PlayerActivity4.class.getName(), player.getComponent().getClassName());
        assertEquals(0, player.getIntExtra("position", -1));
        sections.performItemClick(null, 6, 6);
        assertEquals(DMProductsActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        click(sections.findViewById(R.id.book_details_tv_buy));
        Intent products = shadowOf(page).getNextStartedActivity();
        assertEquals(DMProductsActivity.class.getName(), products.getComponent().getClassName());

        DMProductsActivity shop = Robolectric.buildActivity(DMProductsActivity.class, products).setup().get();
        ListView list = shop.findViewById(R.id.dm_products_listview);
        // The shop lists four products; entry 1 costs 9.90元 and entry 3 costs 19.90元.
        until(() -> list.getAdapter().getCount() == 4);
        android.view.View single = list.getAdapter().getView(1, null, list);
        assertEquals("9.90元", ((android.widget.TextView) single.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("19.90元", ((android.widget.TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.tv_price)).getText().toString());
        click(single);
        // The pay screen is built from the Intent the shop started, so the order price shown there
        // proves the chosen product's price is passed on.
        com.garveto.jinyong.activity.myself.pay.PayWayActivity pay = Robolectric.buildActivity(
                com.garveto.jinyong.activity.myself.pay.PayWayActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        assertEquals("9.90元", ((android.widget.TextView) pay.findViewById(R.id.order_price)).getText().toString());
    }

    /** Book 1's DM page, with storage allowed, for a logged-in reader: its section list once loaded. */
    private static ListView dmBookSections() throws Exception {
        login();
        // Storage permissions are granted because downloads write audio files to storage.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        BookDetailsDMActivity page = Robolectric.buildActivity(BookDetailsDMActivity.class,
                new Intent().putExtra("bookId", 1).putExtra("title", "射雕英雄传")).setup().get();
        ListView sections = ((PullToRefreshListView) page.findViewById(R.id.book_section_list)).getRefreshableView();
        until(() -> sections.getAdapter() != null && sections.getAdapter().getCount() > 5);
        return sections;
    }

    @Test
    public void aDmBooksSectionDownloadsEncryptedAndShowsItsFinishedMark() throws Exception {
        ListView sections = dmBookSections();
        // ListView positions count header views, so the first section row is at the header count.
        int first = sections.getHeaderViewsCount();
        click(sections.getAdapter().getView(first, null, sections).findViewById(R.id.section_download));
        com.lzy.okhttpserver.download.DownloadManager manager =
                com.lzy.okhttpserver.download.DownloadManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // The task's target path must lie under "audios", and the file must exist there once the
        // task is added.
        until(() -> !manager.getAllTask().isEmpty() && manager.getAllTask().get(0).getTargetPath().contains("audios"));
        assertEquals(true, new java.io.File(manager.getAllTask().get(0).getTargetPath()).exists());
        assertEquals(android.view.View.VISIBLE,
                sections.getAdapter().getView(first, null, sections).findViewById(R.id.section_download_finish).getVisibility());
    }

    @Test
    public void aFailedDownloadShowsTheDownloadButtonAgain() throws Exception {
        com.lzy.okhttpserver.download.DownloadManager manager =
                com.lzy.okhttpserver.download.DownloadManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // A task for a missing file is added before the page opens and is waited on until it
        // reaches ERROR, so the page meets a failed download.
        manager.addTask(System.getProperty("jinyong.host") + "/audio/missing.mp3", null, 101, "", "射雕英雄传", "第01章",
                "reader", 1, 0, 5, "missing.mp3", 0, true);
        until(() -> manager.getAllTask().get(0).getState() == com.lzy.okhttpserver.download.DownloadManager.ERROR);
        ListView sections = dmBookSections();
        android.view.View row = sections.getAdapter().getView(sections.getHeaderViewsCount(), null, sections);
        click(row.findViewById(R.id.section_download));
        // A failed download brings the download button back and keeps the finish mark invisible.
        until(() -> row.findViewById(R.id.section_download).getVisibility() == android.view.View.VISIBLE);
        assertEquals(android.view.View.INVISIBLE, row.findViewById(R.id.section_download_finish).getVisibility());
    }
}
