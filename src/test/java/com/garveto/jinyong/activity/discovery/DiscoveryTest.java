/*
 * Robolectric tests of the discovery tab on the main screen: its banner, live-program grid, topic
 * grid and event grid, what each tap starts, how reused rows rebind, how rows lay out on a
 * phone-sized screen, and pull-to-refresh. Every test begins with loaded(), which waits for the
 * grids to fill and then drains any activity already started. After that, each next() call returns
 * exactly the intent that the preceding tap produced. Waiting, clicking and pulling down go
 * through helpers inherited from AppTest.
 */
package com.garveto.jinyong.activity.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.garveto.jinyong.AppTest;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.MainActivity;
import com.garveto.jinyong.activity.MainActivityTest;
import com.garveto.jinyong.activity.listenlibrary.BookDetailsActivity;
import com.garveto.jinyong.activity.underworld.UnderwordActivity;
import com.garveto.jinyong.activity.underworld.UnderwordDetails2Activity;
import com.garveto.jinyong.adapter.DiscoveryGridViewEventAdapter;
import com.garveto.jinyong.widget.banner.Banner;

import org.junit.Test;

import java.util.ArrayList;

public class DiscoveryTest extends AppTest {

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so each call consumes
     * one start, and it returns null when nothing new was started.
     */
    private static Intent next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Reads the class name of the started screen so it can be compared with Class.getName(). The
     * intent must name an explicit component, because a null component would throw here.
     */
    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Starts the main screen, then waits until the event grid has an adapter with rows and the
     * live grid has rows. The event adapter is tested for null before its count is read. The final
     * next(main) discards any start made while loading, so each test sees only the starts caused
     * by its own taps.
     */
    private static MainActivity loaded() throws Exception {
        MainActivity main = MainActivityTest.startMain();
        GridView events = main.findViewById(R.id.dg3);
        until(() -> events.getAdapter() != null && events.getAdapter().getCount() > 0);
        GridView live = main.findViewById(R.id.dg);
        until(() -> live.getAdapter().getCount() > 0);
        next(main);
        return main;
    }

    /**
     * The banner keeps its pages in a ViewPager, its first child. Instead of swiping, the page
     * view for the index is built through the pager's adapter and clicked directly, so any page
     * can be tapped whichever one is showing.
     */
    private static void tapBanner(Banner banner, int page) {
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        ((View) pager.getAdapter().instantiateItem(pager, page)).performClick();
    }

    @Test
    public void discoveryShowsBannersLiveProgramsTopicsAndEvents() throws Exception {
        // Expects three banner pages, at most two live programs, and exactly two topics and two
        // events from the served data.
        MainActivity main = loaded();
        ViewPager pager = (ViewPager) ((Banner) main.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(((GridView) main.findViewById(R.id.dg)).getAdapter().getCount() <= 2);
        assertEquals(2, ((GridView) main.findViewById(R.id.dg2)).getAdapter().getCount());
        assertEquals(2, ((GridView) main.findViewById(R.id.dg3)).getAdapter().getCount());
    }

    @Test
    public void discoveryTapsOpenTheirScreens() throws Exception {
        MainActivity main = loaded();
        Banner banner = main.findViewById(R.id.banner);
        // Banner page 0 must open book 1, page 1 event 1, and page 2 a bundle. Each next() takes
        // exactly the intent of the tap just before it.
        tapBanner(banner, 0);
        Intent book = next(main);
        assertEquals(BookDetailsActivity.class.getName(), target(book));
        assertEquals(1, book.getIntExtra("bookId", -1));
        tapBanner(banner, 1);
        Intent event = next(main);
        assertEquals(UnderwordDetails2Activity.class.getName(), target(event));
        assertEquals(1, event.getIntExtra("eventId", -1));
        tapBanner(banner, 2);
        assertEquals(BundleActivity.class.getName(), target(next(main)));

        GridView live = main.findViewById(R.id.dg);
        // The player is started after the click returns, not during it. The test therefore waits
        // with peekNextStartedActivity, which looks without consuming, and only then takes the
        // intent.
        live.performItemClick(null, 0, 0);
        until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent player = next(main);
        assertEquals(PlayerActivity5.class.getName(), target(player));
        assertEquals("live", player.getStringExtra("action"));

        GridView events = main.findViewById(R.id.dg3);
        // Position 1 is the second event, so its details open with eventId 2.
        events.performItemClick(null, 1, 1);
        Intent second = next(main);
        assertEquals(UnderwordDetails2Activity.class.getName(), target(second));
        assertEquals(2, second.getIntExtra("eventId", -1));

        GridView topics = main.findViewById(R.id.dg2);
        // The topic row is built straight from the adapter with a throwaway parent, because its
        // click target and inner cover grid exist only inside the row view.
        View topic = topics.getAdapter().getView(0, null, new FrameLayout(main));
        topic.findViewById(R.id.ll_editor_picks).performClick();
        Intent topicIntent = next(main);
        assertEquals(TopicActivity.class.getName(), target(topicIntent));
        assertEquals(1, topicIntent.getIntExtra("id", -1));
        GridView covers = topic.findViewById(R.id.dg);
        // The second cover in the first topic's inner grid must open bundle 1.
        covers.getAdapter().getView(1, null, covers).findViewById(R.id.iv_book_cover).performClick();
        Intent bundle = next(main);
        assertEquals(BundleActivity.class.getName(), target(bundle));
        assertEquals(1, bundle.getIntExtra("bundleId", -1));

        // The section headers open the full event list and the worth-listening list.
        click(main.findViewById(R.id.ll_events));
        assertEquals(UnderwordActivity.class.getName(), target(next(main)));
        click(main.findViewById(R.id.ll_worth_listen));
        assertEquals(WorthListeningActivity.class.getName(), target(next(main)));
    }

    @Test
    public void aTopicOrEventRowDrawnAgainForTheNextOneShowsAndOpensThatOne() throws Exception {
        MainActivity main = loaded();
        GridView topics = main.findViewById(R.id.dg2);
        // Position 1's row is drawn into the view first made for position 0, as a list does when
        // it reuses rows. The checks below fail if the reused view keeps position 0's click target
        // or cover list.
        View topic = topics.getAdapter().getView(1, topics.getAdapter().getView(0, null, new FrameLayout(main)), new FrameLayout(main));
        topic.findViewById(R.id.ll_editor_picks).performClick();
        assertEquals(2, next(main).getIntExtra("id", -1));
        GridView covers = topic.findViewById(R.id.dg);
        // The inner grid must now hold topic 1's first content, compared by equality with the
        // adapter item.
        assertEquals(((com.garveto.jinyong.to.TopicTo) topics.getAdapter().getItem(1)).getTopic_contents().get(0), covers.getAdapter().getItem(0));

        GridView events = main.findViewById(R.id.dg3);
        // The same reuse check for events: the details button of the reused row must open event 2,
        // not event 1.
        View event = events.getAdapter().getView(1, events.getAdapter().getView(0, null, events), events);
        click(event.findViewById(R.id.iv_event_details));
        Intent second = next(main);
        assertEquals(UnderwordDetails2Activity.class.getName(), target(second));
        assertEquals(2, second.getIntExtra("eventId", -1));
    }

    /** Each cover shown on the screen has its picture. */
    private static boolean picturesCame(View view) {
        // Children are checked first, and any failure ends the walk at once. A view counts as a
        // cover only by its id. Covers that are not shown pass, so hidden rows cannot hold up the
        // wait.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (!picturesCame(((android.view.ViewGroup) view).getChildAt(i))) return false;
            }
        }
        int id = view.getId();
        boolean cover = id == R.id.iv_book || id == R.id.iv_book_cover || id == R.id.iv_event_thumbnail;
        // A shown cover is cast to ImageView and must already have a drawable.
        return !cover || !view.isShown() || ((android.widget.ImageView) view).getDrawable() != null;
    }

    /** Every row of the grid lies inside it, and so does each row's own grid and every section of its list. */
    private static void everyRowLaidOut(android.widget.AbsListView grid) {
        // Every adapter item must have a child view, so no row was left unbuilt. The last child's
        // bottom must also fit within the grid's height: with two items, both children must exist
        // and the second must end inside the grid.
        assertEquals(grid.getAdapter().getCount(), grid.getChildCount());
        if (grid.getChildCount() > 0) assertTrue(grid.getChildAt(grid.getChildCount() - 1).getBottom() <= grid.getHeight());
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A row that holds its own grid (id dg) or a section list is checked the same way,
            // recursively.
            for (int inner : new int[]{R.id.dg, R.id.lv_sections}) {
                View list = grid.getChildAt(i).findViewById(inner);
                if (list != null) everyRowLaidOut((android.widget.AbsListView) list);
            }
        }
    }

    /**
     * Runs on a 360×640 dp xhdpi screen with native graphics, so that measurement and drawing use
     * real graphics rather than stubs.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void onAPhoneEveryProgramEventAndCoverIsLaidOutOnceThePicturesCame() throws Exception {
        MainActivity main = loaded();
        // Layout is checked only after every shown cover has its picture, as the test's name
        // requires.
        until(() -> picturesCame(main.getWindow().getDecorView()));
        for (int grid : new int[]{R.id.dg, R.id.dg2, R.id.dg3}) everyRowLaidOut(main.findViewById(grid));
        WorthListeningActivity worth = org.robolectric.Robolectric.buildActivity(WorthListeningActivity.class).setup().get();
        GridView live = worth.findViewById(R.id.dg);
        GridView ended = worth.findViewById(R.id.dg2);
        // The worth-listening screen splits two programs between its live and ended grids. Any
        // split is accepted as long as the total is two.
        until(() -> live.getAdapter().getCount() + ended.getAdapter().getCount() == 2 && picturesCame(worth.getWindow().getDecorView()));
        everyRowLaidOut(live);
        everyRowLaidOut(ended);
    }

    @Test
    public void pullingDownReloadsTheDiscovery() throws Exception {
        MainActivity main = loaded();
        GridView events = main.findViewById(R.id.dg3);
        ((DiscoveryGridViewEventAdapter) events.getAdapter()).setEvents(new ArrayList<>());
        assertEquals(0, events.getAdapter().getCount());
        pullDown(main.findViewById(R.id.pull_to_refresh));
        until(() -> events.getAdapter().getCount() == 2);
    }
}
