/*
 * Walks every activity the package manager lists for the app and builds each with Robolectric from
 * the intent in extras(). It then waits a fixed time in settle and checks the laid-out view tree
 * with fingerCanUse. Build failures and view failures go into one StringBuilder, so a single run
 * reports every broken screen and throws once at the end. After the manifest screens, MainActivity
 * is opened through MainActivityTest.startMain and each of its four tabs is checked the same way.
 * login() runs first so screens that need an account find one.
 */
package com.garveto.jinyong;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.garveto.jinyong.activity.listenlibrary.ListViewActivity;
import com.garveto.jinyong.entity.ImageEntity;
import com.garveto.jinyong.entity.SectionEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens every screen of the manifest from an intent with the extras its real caller passes, and
 * lets its first requests to the backend come back: any missing view or resource fails it.
 */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ScreensTest extends AppTest {

    /**
     * Keys are activity class names with the "com.garveto.jinyong.activity." prefix removed, as
     * everyScreenOpens derives them. PermissionsActivity sits outside that prefix, so its key
     * keeps the full name. An activity without a key gets an empty Intent, and a key that matches
     * no manifest entry is never used.
     */
    private static Map<String, Intent> extras() {
        Map<String, Intent> m = new HashMap<>();
        m.put("discovery.BundleActivity", new Intent().putExtra("bundleId", 1).putExtra("title", "射雕三部曲"));
        m.put("discovery.TopicActivity", new Intent().putExtra("id", 1).putExtra("title", "编辑推荐"));
        m.put("discovery.PlayerActivity5", new Intent().putExtra("action", "live"));
        m.put("download.DownloadDetailsActivity2", new Intent().putExtra("bookId", 1).putExtra("booktitle", "射雕英雄传"));
        m.put("download.DownloadDetailsActivity", new Intent().putExtra("bookId", 1).putExtra("booktitle", "射雕英雄传").putExtra("ds", new ArrayList<>()));
        m.put("listenlibrary.BookCommentActivity2", new Intent().putExtra("commentId", 1).putExtra("replayId", -1));
        m.put("listenlibrary.BookDetailsActivity", new Intent().putExtra("bookId", 1).putExtra("title", "射雕英雄传"));
        m.put("listenlibrary.BookDetailsDMActivity", new Intent().putExtra("bookId", 1).putExtra("title", "射雕英雄传"));
        // One default ImageEntity, so the screen receives a non-empty image list.
        ArrayList<ImageEntity> images = new ArrayList<>();
        images.add(new ImageEntity());
        m.put("listenlibrary.BookImageActivity", new Intent().putExtra("images", images).putExtra("title", "插图"));
        m.put("listenlibrary.DialogActivity", new Intent().putExtra("number", 2).putExtra("sectionId", 103));
        // One default SectionEntity, so position 0 below indexes an entry that exists.
        ArrayList<SectionEntity> sections = new ArrayList<>();
        sections.add(new SectionEntity());
        m.put("listenlibrary.ListViewActivity", new Intent().putExtra("bookid", 1).putExtra("position", 0)
                .putExtra("book_total_size", 100L).putExtra("SECTIONS", sections).putExtra("book_icon", "").putExtra("book_title", "射雕英雄传"));
        m.put("listenlibrary.MoreActivity", new Intent().putExtra("bookId", 1).putExtra("sectionId", 101).putExtra("tag", 1).putExtra("bookTitle", "射雕英雄传"));
        m.put("listenlibrary.PlayerActivity4", new Intent().putExtra("action", "start").putExtra("bookid", 1).putExtra("position", 0)
                .putExtra("offset", 0).putExtra("book_icon", "").putExtra("book_title", "射雕英雄传").putExtra("book_totle_size", 100L));
        // If jinyong.host is unset, System.getProperty returns null and the URL becomes
        // "null/agreement".
        m.put("myself.WebViewActivity", new Intent().putExtra("url", System.getProperty("jinyong.host") + "/agreement"));
        // ResultScanActivity fills its code field with the part after the last slash, as
        // DiscoveryScreensTest checks with a similar URL.
        m.put("myself.ResultScanActivity", new Intent().putExtra("result", "http://a/b/JY2026GIFT000010"));
        m.put("myself.password.ResetPwdForEmaiVerifycodeActivity", new Intent().putExtra("email", "a@example.com"));
        m.put("myself.pay.PayWayActivity", new Intent().putExtra("productId", 1).putExtra("price", 6.0).putExtra("descriptor", "60 琅币"));
        m.put("underworld.UnderwordDetails2Activity", new Intent().putExtra("eventId", 1).putExtra("title", "金庸听书会"));
        m.put("myself.data.BookMarkSectionActivity", new Intent().putExtra("bs", new ArrayList<>()).putExtra("bookId", 1)
                .putExtra("bookTitle", "射雕英雄传").putExtra("book_icon", ""));
        m.put("com.garveto.jinyong.utils.PermissionsActivity", new Intent().putExtra("permissions", new String[0]));
        m.put("underworld.EventTalkActivity", new Intent().putExtra("eventId", 1));
        return m;
    }

    @Test
    public void everyScreenOpens() throws Exception {
        login();
        // Set before the loop builds ListViewActivity, which keeps its application in this static
        // field.
        ListViewActivity.mApplication = (MyApplication) RuntimeEnvironment.getApplication();
        Map<String, Intent> extras = extras();
        StringBuilder failures = new StringBuilder();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // GET_ACTIVITIES fills the activities array with every activity the manifest declares for
        // the package.
        for (ActivityInfo info : pm.getPackageInfo("com.garveto.jinyong", PackageManager.GET_ACTIVITIES).activities) {
            String name = info.name.replace("com.garveto.jinyong.activity.", "");
            // The launcher is covered by StartTest, where it stops at its signature dialog.
            if (name.equals("WelcomeActivity")) continue;
            // The Intent taken from the map is changed in place by setClassName; extras() builds a
            // fresh map on each call, so nothing carries over between runs.
            Intent intent = extras.containsKey(name) ? extras.get(name) : new Intent();
            intent.setClassName("com.garveto.jinyong", info.name);
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
                // setup() runs the lifecycle through create, start, post-create, resume and making
                // the window visible, so layout-time faults surface here.
                Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
                settle();
                fingerCanUse(name, screen.getWindow().getDecorView(), failures);
            } catch (Throwable e) {
                // Lifecycle calls can wrap the real exception, so the innermost cause is the one
                // reported.
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                StackTraceElement at = null;
                // The first frame in the app's own package points at the app line that failed; if
                // there is none, at stays null and prints as "null".
                for (StackTraceElement el : cause.getStackTrace()) {
                    if (el.getClassName().startsWith("com.garveto.jinyong")) {
                        at = el;
                        break;
                    }
                }
                failures.append(name).append(": ").append(cause).append(" at ").append(at).append('\n');
            }
        }
        com.garveto.jinyong.activity.MainActivity main = com.garveto.jinyong.activity.MainActivityTest.startMain();
        // MainActivity's screens are fragments behind radio tabs, so each tab is clicked and
        // checked on its own, for example as "MainActivity/radio_listenlibrary".
        for (int tab : new int[]{R.id.radio_discovery, R.id.radio_listenlibrary, R.id.radio_download, R.id.radio_myself}) {
            click(main.findViewById(tab));
            settle();
            fingerCanUse("MainActivity/" + main.getResources().getResourceEntryName(tab), main.getWindow().getDecorView(), failures);
        }
        if (failures.length() > 0) throw new AssertionError(failures.toString());
    }

    /** Lets a screen's first requests come back and lays it out. */
    private static void settle() throws Exception {
        // A fixed 400 ms of wall time; the condition turns true only once that time has passed,
        // which gives pending replies and layout that long to run.
        long end = System.currentTimeMillis() + 400;
        until(() -> System.currentTimeMillis() > end);
    }

    /**
     * What a finger on a phone needs of a laid-out screen: each shown view that takes a tap is at
     * least 8dp on a side and shows a word or an image, nothing is cut off by its parent, as a
     * squeezed title bar or a tab pushed off a row is, and no window title stands above the
     * screen's own bar.
     */
    private static void fingerCanUse(String screen, android.view.View view, StringBuilder failures) {
        // isShown is false if the view or any ancestor is not visible, so a hidden subtree is
        // skipped together with all its children.
        if (!view.isShown()) return;
        // The qualifiers give xhdpi, so density is 2 and the 8dp minimum below is 16 px; a 15x40
        // px clickable view fails.
        float dp = view.getResources().getDisplayMetrics().density;
        // Resource ids carry the package in their top byte, so for example 0x7f0a0012 is above
        // 0xffffff and is named by its entry; NO_ID (-1) and small generated ids fall back to the
        // class name, because getResourceEntryName would throw for them.
        String name = screen + "/" + (view.getId() > 0xffffff ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName());
        if (view.getId() == android.R.id.title) failures.append(name).append(": the window's own title shows\n");
        // The branches are else-if, so a clickable view reports only its first problem: size
        // first, then a TextView with no text, no drawable background and no left compound
        // drawable, then an ImageView with neither image nor drawable background.
        if (view.hasOnClickListeners()) {
            if (view.getWidth() < 8 * dp || view.getHeight() < 8 * dp) {
                failures.append(name).append(": ").append(view.getWidth()).append('x').append(view.getHeight()).append(" px\n");
            } else if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() == 0
                    && !shows(view.getBackground()) && ((android.widget.TextView) view).getCompoundDrawables()[0] == null) {
                failures.append(name).append(": no word\n");
            } else if (view instanceof android.widget.ImageView && !shows(((android.widget.ImageView) view).getDrawable()) && !shows(view.getBackground())) {
                failures.append(name).append(": no image\n");
            }
        }
        // A view whose parent is not a View, such as the decor root, is measured against itself.
        android.view.View parent = view.getParent() instanceof android.view.View ? (android.view.View) view.getParent() : view;
        // A 360dp-wide screen at density 2 is 720 px, so a child whose right edge is at 760 px
        // fails unless its parent scrolls or pages, since scrolling and paging containers hold
        // children past their bounds.
        if (view.getWidth() > 0 && view.getHeight() > 0 && (view.getBottom() > parent.getHeight() || view.getRight() > parent.getWidth())
                && !(parent instanceof android.widget.ScrollView) && !(parent instanceof android.widget.HorizontalScrollView)
                && !(parent instanceof android.widget.AbsListView) && !(parent instanceof android.support.v4.view.ViewPager)) {
            failures.append(name).append(": cut off by its parent\n");
        }
        // Children are checked under the same screen name, so every report names the screen it
        // came from.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                fingerCanUse(screen, ((android.view.ViewGroup) view).getChildAt(i), failures);
            }
        }
    }

    /** A drawable that shows something: an image or a shape, not a plain colour or nothing. */
    private static boolean shows(android.graphics.drawable.Drawable drawable) {
        return drawable != null && !(drawable instanceof android.graphics.drawable.ColorDrawable);
    }
}
