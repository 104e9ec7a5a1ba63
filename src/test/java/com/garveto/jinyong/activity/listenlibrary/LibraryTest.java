/*
 * Checks the listen library tab of MainActivity against the server: its collections list, the
 * index bar beside it and the category popup that filters it. library() opens the tab and waits
 * for the two collections, which every test starts from. Group and child positions are read
 * through the ExpandableListView and its adapter, so each check covers both the data and the list.
 */
package com.garveto.jinyong.activity.listenlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.garveto.jinyong.AppTest;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.MainActivity;
import com.garveto.jinyong.activity.MainActivityTest;
import com.garveto.jinyong.activity.discovery.BundleActivity;
import com.garveto.jinyong.view.IndexView;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LibraryTest extends AppTest {

    private static ExpandableListView library(MainActivity main) throws Exception {
        click(main.findViewById(R.id.radio_listenlibrary));
        ExpandableListView list = ((PullToRefreshExpandableListView) main.findViewById(R.id.book_list)).getRefreshableView();
        // Two groups means both collections have arrived.
        until(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        return list;
    }

    @Test
    public void theLibraryListsCollectionsOneOpenAtATimeAndOpensBundles() throws Exception {
        MainActivity main = MainActivityTest.startMain();
        ExpandableListView list = library(main);
        assertEquals("射雕系列", ((com.garveto.jinyong.to.CollectionsTo) list.getExpandableListAdapter().getGroup(0)).getTitle());
        // Expanding group 1 after group 0 collapses group 0, so only one collection is open at a
        // time.
        list.expandGroup(0);
        list.expandGroup(1);
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(1));

        // Child 1 of group 0 opens the bundle with id 3; a throwaway FrameLayout serves as the
        // parent.
        list.getExpandableListAdapter().getChildView(0, 1, true, null, new FrameLayout(main)).performClick();
        Intent bundle = shadowOf(main).getNextStartedActivity();
        assertEquals(BundleActivity.class.getName(), bundle.getComponent().getClassName());
        assertEquals(3, bundle.getIntExtra("bundleId", -1));
    }

    @Test
    public void theIndexBarJumpsToTheCollectionOfTheKey() throws Exception {
        MainActivity main = MainActivityTest.startMain();
        ExpandableListView list = library(main);
        IndexView index = main.findViewById(R.id.book_navigation);
        // The bar gets a size by hand, 40 by 200, so a touch can be mapped to a key.
        index.layout(0, 0, 40, 200);
        long now = SystemClock.uptimeMillis();
        // A touch at x 20, y 150, three quarters down the bar, must select a row in group 1.
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 150, 0));
        assertEquals(1, ExpandableListView.getPackedPositionGroup(list.getExpandableListPosition(list.getSelectedItemPosition())));
    }

    @Test
    public void theCategoryMenuFiltersByLanguageAndFormAndPullingDownReloadsAll() throws Exception {
        MainActivity main = MainActivityTest.startMain();
        ExpandableListView list = library(main);
        click(main.findViewById(R.id.img_search));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = pop.getContentView();
        CheckBox mandarin = content.findViewById(R.id.rb_search_1_2);
        assertEquals("国语", mandarin.getText().toString());
        // Ticking "国语" and confirming closes the popup and leaves one collection with one bundle.
        mandarin.setChecked(true);
        click(content.findViewById(R.id.directory_pop_btn));
        assertFalse(pop.isShowing());
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));

        // A pull-down drops the filter and reloads both collections.
        pullDown(main.findViewById(R.id.book_list));
        until(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        java.util.List<com.garveto.jinyong.to.CategoriesTo> menu = com.garveto.jinyong.view.PopWindow.category;
        // The static category list must hold each header only once after the reload, so distinct
        // headers equal its size.
        assertEquals("each category once in the menu", menu.stream().map(c -> c.getHeader()).distinct().count(), menu.size());
    }
}
