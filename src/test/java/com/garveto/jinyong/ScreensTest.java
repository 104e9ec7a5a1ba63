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
public class ScreensTest extends AppTest {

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
        ArrayList<ImageEntity> images = new ArrayList<>();
        images.add(new ImageEntity());
        m.put("listenlibrary.BookImageActivity", new Intent().putExtra("images", images).putExtra("title", "插图"));
        m.put("listenlibrary.DialogActivity", new Intent().putExtra("number", 2).putExtra("sectionId", 103));
        ArrayList<SectionEntity> sections = new ArrayList<>();
        sections.add(new SectionEntity());
        m.put("listenlibrary.ListViewActivity", new Intent().putExtra("bookid", 1).putExtra("position", 0)
                .putExtra("book_total_size", 100L).putExtra("SECTIONS", sections).putExtra("book_icon", "").putExtra("book_title", "射雕英雄传"));
        m.put("listenlibrary.MoreActivity", new Intent().putExtra("bookId", 1).putExtra("sectionId", 101).putExtra("tag", 1).putExtra("bookTitle", "射雕英雄传"));
        m.put("listenlibrary.PlayerActivity4", new Intent().putExtra("action", "start").putExtra("bookid", 1).putExtra("position", 0)
                .putExtra("offset", 0).putExtra("book_icon", "").putExtra("book_title", "射雕英雄传").putExtra("book_totle_size", 100L));
        m.put("myself.WebViewActivity", new Intent().putExtra("url", System.getProperty("jinyong.host") + "/agreement"));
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
        ListViewActivity.mApplication = (MyApplication) RuntimeEnvironment.getApplication();
        Map<String, Intent> extras = extras();
        StringBuilder failures = new StringBuilder();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (ActivityInfo info : pm.getPackageInfo("com.garveto.jinyong", PackageManager.GET_ACTIVITIES).activities) {
            String name = info.name.replace("com.garveto.jinyong.activity.", "");
            if (name.equals("WelcomeActivity")) continue;
            Intent intent = extras.containsKey(name) ? extras.get(name) : new Intent();
            intent.setClassName("com.garveto.jinyong", info.name);
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
                Robolectric.buildActivity(cls, intent).setup();
                long end = System.currentTimeMillis() + 400;
                until(() -> System.currentTimeMillis() > end);
            } catch (Throwable e) {
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                StackTraceElement at = null;
                for (StackTraceElement el : cause.getStackTrace()) {
                    if (el.getClassName().startsWith("com.garveto.jinyong")) {
                        at = el;
                        break;
                    }
                }
                failures.append(name).append(": ").append(cause).append(" at ").append(at).append('\n');
            }
        }
        if (failures.length() > 0) throw new AssertionError(failures.toString());
    }
}
