/*
 * Drives downloads end to end: a book page's section download button and the encrypted file it
 * leaves, and the download tab on the main screen. It also covers offline playback of a downloaded
 * section, deleting downloads, the permission and network prompts before a download, and the
 * download manager screen with failed, waiting, paused and running tasks. download() is the shared
 * path: it opens a book's section list, taps one row's download button, and waits until the
 * manager reports that section finished. Task state is read straight from
 * DownloadManager.getInstance. Tests that add tasks by hand use the host in the jinyong.host
 * property, or a local socket that never finishes sending.
 */
package com.garveto.jinyong.activity.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garveto.jinyong.AppTest;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.MainActivity;
import com.garveto.jinyong.activity.MainActivityTest;
import com.garveto.jinyong.activity.listenlibrary.BookDetailsActivity;
import com.garveto.jinyong.activity.listenlibrary.BookPageTest;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends AppTest {

    static DownloadInfo download(int bookId, int row) throws Exception {
        // Storage permissions are granted first. Without them the button opens PermissionsActivity
        // instead of downloading, as the prompt test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        BookDetailsActivity page = BookPageTest.open(bookId);
        ((ViewPager) page.findViewById(R.id.book_details_viewpager)).setCurrentItem(1);
        // Page 1 of the book's pager holds the section list. The main looper is idled so that list
        // is built before its rows are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView sections = ((PullToRefreshListView) page.findViewById(R.id.book_detials_pager_listview)).getRefreshableView();
        // Header rows come before the sections, so the book's row n sits at the header count plus
        // n.
        View section = sections.getAdapter().getView(sections.getHeaderViewsCount() + row, null, sections);
        click(section.findViewById(R.id.section_download));
        DownloadManager manager = DownloadManager.getInstance(page);
        // A section id is the book id times 100, plus the row, plus one. Book 1 row 0 gives 101,
        // and book 3 row 1 gives 302.
        int sectionId = bookId * 100 + row + 1;
        until(() -> {
            for (DownloadInfo info : manager.getAllTask()) {
                if (info.getSectionId() == sectionId && info.getState() == DownloadManager.FINISH) return true;
            }
            return false;
        });
        // Idles again so main-thread work queued around the finish runs before the caller inspects
        // screens or files.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (DownloadInfo info : manager.getAllTask()) if (info.getSectionId() == sectionId) return info;
        // Reached only if the finished task is no longer listed by the time of this scan.
        throw new AssertionError();
    }

    @Test
    public void aSectionDownloadsEncryptedAndTheTabListsItsBookAndOnPullingDownAnother() throws Exception {
        login();
        DownloadInfo info = download(1, 0);
        File stored = new File(info.getTargetPath());
        assertTrue(info.getTargetPath(), info.getTargetPath().contains("audios"));
        assertTrue(stored.exists());
        byte[] plain = Files.readAllBytes(stored.toPath());
        // The stored file must not keep the frame-header byte pair at offset 16. No unencrypted
        // copy may remain in the external download folder either.
        assertFalse("encrypted: the audio's frame header is gone", plain[16] == (byte) 0xff && plain[17] == (byte) 0xfb);
        assertFalse("the plain copy is gone", new File(new File(android.os.Environment.getExternalStorageDirectory(), "download"), info.getFileName()).exists());

        MainActivity main = MainActivityTest.startMain();
        click(main.findViewById(R.id.radio_download));
        ListView books = ((PullToRefreshListView) main.findViewById(R.id.download_listview)).getRefreshableView();
        // rows counts the list's header and footer views, so a count of rows + 1 means exactly one
        // book entry.
        int rows = books.getHeaderViewsCount() + books.getFooterViewsCount();
        until(() -> books.getAdapter().getCount() == rows + 1);
        View row = books.getAdapter().getView(books.getHeaderViewsCount(), null, books);
        assertEquals("射雕英雄传", ((TextView) row.findViewById(R.id.book_title)).getText().toString());
        assertEquals("已下载 1 集", ((TextView) row.findViewById(R.id.download_count)).getText().toString());
        // The size line shows the downloaded size against the book's total, as served.
        assertEquals("the sizes served", "0.02MB / 0.08MB", ((TextView) row.findViewById(R.id.download_file_size)).getText().toString());
        download(3, 1);
        // A new download does not appear on the tab by itself. Only the pull-down refresh below
        // adds the second book.
        assertEquals(rows + 1, books.getAdapter().getCount());
        pullDown(main.findViewById(R.id.download_listview));
        until(() -> books.getAdapter().getCount() == rows + 2);
    }

    @Test
    public void aDownloadedSectionPlaysWithNoNetwork() throws Exception {
        login();
        download(3, 1);
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The player service is set up with the decrypted copy, temp.mp3 in the cache directory,
        // 60 seconds long. The active network is then removed, so playback can rely only on the
        // downloaded file.
        File decrypted = new File(app.getCacheDir(), "temp.mp3");
        com.android.vending.billing.IPlayerService player = com.android.vending.billing.IPlayerService.Stub.asInterface(
                playerService(decrypted.getAbsolutePath(), 60000).onBind(new Intent()));
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);

        DownloadDetailsActivity2 details = org.robolectric.Robolectric.buildActivity(DownloadDetailsActivity2.class,
                new Intent().putExtra("bookId", 3).putExtra("booktitle", "天龙八部")).setup().get();
        ListView sections = ((PullToRefreshListView) details.findViewById(R.id.section_listview)).getRefreshableView();
        until(() -> sections.getAdapter() != null && sections.getAdapter().getCount() > 3);
        sections.performItemClick(null, 2, 2);
        // Tapping position 2 must start the player with the download action, and that intent is
        // then used to build PlayerActivity4.
        Intent open = shadowOf(details).getNextStartedActivity();
        assertEquals("download", open.getStringExtra("action"));
        org.robolectric.Robolectric.buildActivity(com.garveto.jinyong.activity.listenlibrary.PlayerActivity4.class, open).setup();
        until(player::isPlaying);
        assertTrue(decrypted.exists());
        byte[] audio = Files.readAllBytes(decrypted.toPath());
        // The decrypted copy must begin with the frame header, showing that decryption restored
        // the served bytes.
        assertTrue("decrypted to the served audio", audio[0] == (byte) 0xff && audio[1] == (byte) 0xfb && audio[4] == (byte) 302);
    }

    @Test
    public void aLongPressDeletesTheBooksDownloadsAndTheHeaderOpensTheManager() throws Exception {
        login();
        DownloadInfo info = download(2, 0);
        File stored = new File(info.getTargetPath());
        assertTrue(stored.exists());
        MainActivity main = MainActivityTest.startMain();
        click(main.findViewById(R.id.radio_download));
        ListView books = ((PullToRefreshListView) main.findViewById(R.id.download_listview)).getRefreshableView();
        until(() -> books.getAdapter().getCount() > books.getHeaderViewsCount() + books.getFooterViewsCount());
        // With the only task finished, the counter reads 0.
        assertEquals("0", ((TextView) main.findViewById(R.id.tv_downloaod_counts)).getText().toString());
        // Long-pressing position 1 and confirming the dialog must delete the stored file and leave
        // the manager with no task.
        books.getOnItemLongClickListener().onItemLongClick(books, null, 1, 1);
        click(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        assertFalse(stored.exists());
        assertTrue(DownloadManager.getInstance(main).getAllTask().isEmpty());
        click(main.findViewById(R.id.ll_openManager));
        assertEquals(DownloadManagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDownloadButtonAsksForStorageAndOnMobileDataAsksFirst() throws Exception {
        login();
        BookDetailsActivity page = BookPageTest.open(1);
        ((ViewPager) page.findViewById(R.id.book_details_viewpager)).setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView sections = ((PullToRefreshListView) page.findViewById(R.id.book_detials_pager_listview)).getRefreshableView();
        View section = sections.getAdapter().getView(sections.getHeaderViewsCount(), null, sections);
        // a free section that is not the player's (that row carries the playing mark)
        int free = com.garveto.jinyong.adapter.SectionAdapter4.mSectionPosition == 1 ? 0 : 1;
        View fresh = sections.getAdapter().getView(sections.getHeaderViewsCount() + free, null, sections);
        // A row that is neither downloaded nor playing shows its download button and none of the
        // play, progress or finished marks.
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.section_download).getVisibility());
        for (int mark : new int[]{R.id.section_play, R.id.section_progress2, R.id.section_download_finish}) {
            assertFalse("a fresh row shows only its download button", fresh.findViewById(mark).getVisibility() == View.VISIBLE);
        }
        click(section.findViewById(R.id.section_download));
        // Without storage permission the tap goes to PermissionsActivity and no download starts.
        assertEquals(com.garveto.jinyong.utils.PermissionsActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // With permission granted but no network, the tap shows the network dialog, whose positive
        // button opens settings.
        shadowOf((android.net.ConnectivityManager) page.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(section.findViewById(R.id.section_download));
        android.app.AlertDialog offline = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络提示", shadowOf(offline).getTitle().toString());
        assertEquals("去设置", offline.getButton(android.app.AlertDialog.BUTTON_POSITIVE).getText().toString());
        // On mobile data with online play allowed, the tap first asks the user to accept data use.
        // Confirming starts the download, and the test waits for it to finish.
        network(android.net.ConnectivityManager.TYPE_MOBILE, "MOBILE");
        ((com.garveto.jinyong.MyApplication) page.getApplication()).setOnlinePlay(true);
        click(section.findViewById(R.id.section_download));
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前为移动网络，下载将消耗流量，是否继续？", shadowOf(ask).getMessage().toString());
        click(ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        DownloadManager manager = DownloadManager.getInstance(page);
        until(() -> !manager.getAllTask().isEmpty() && manager.getAllTask().get(0).getState() == DownloadManager.FINISH);
    }

    @Test
    public void theManagerListsUnfinishedTasksAndRemovesOneOrAll() throws Exception {
        DownloadManager manager = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
        String host = System.getProperty("jinyong.host");
        // The real file's address is passed through DESUtils.encrypt, while the two missing files
        // get plain addresses. The test waits until the first task finishes and the other two
        // reach ERROR.
        manager.addTask(com.lzy.okhttpserver.upload.DESUtils.encrypt(host + "/audio/105.mp3"), null, 105, "", "射雕英雄传",
                "弯弓射雕", "reader", 1, 0, 2, "105.mp3", 5, true);
        until(() -> manager.getAllTask().get(0).getState() == DownloadManager.FINISH);
        DownloadInfo finished = manager.getAllTask().get(0);
        for (int n = 1; n <= 2; n++) {
            manager.addTask(host + "/audio/missing" + n + ".mp3", null, 190 + n, "", "射雕英雄传", "第" + n + "回",
                    "reader", 1, 0, 2, "missing" + n + ".mp3", n, true);
        }
        until(() -> manager.getAllTask().stream().allMatch(info -> info == finished || info.getState() == DownloadManager.ERROR));
        DownloadManagerActivity screen = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        // The manager screen lists only the two unfinished tasks and leaves out the finished one.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        assertEquals("下载失败", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        // A failed row shows its status text and hides the downloading label.
        assertTrue(row.findViewById(R.id.tv_status).isShown());
        assertFalse("a failed task does not read as downloading", row.findViewById(R.id.tv_download_status).isShown());

        // Removing one row drops it from the list. The manager then holds the finished task and
        // the remaining failed one.
        click(row.findViewById(R.id.remove));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(2, manager.getAllTask().size());
        // Deleting all, once confirmed, empties the list but leaves the finished task and its
        // file. A second tap with nothing left to delete only gets a toast.
        click(screen.findViewById(R.id.cb2));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("the finished download stays", java.util.Collections.singletonList(finished), manager.getAllTask());
        assertTrue(new java.io.File(finished.getTargetPath()).exists());
        click(screen.findViewById(R.id.cb2));
        assertEquals("没有下载任务", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theManagerRestartsPausesAndStartsTasksAndATapResumesOne() throws Exception {
        DownloadManager manager = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
        String host = System.getProperty("jinyong.host");
        manager.addTask(host + "/audio/missing.mp3", null, 199, "", "射雕英雄传", "第9回", "reader", 1, 0, 2, "missing.mp3", 9, true);
        // The first task fails on a missing file, so it starts out in the error state.
        until(() -> manager.getAllTask().get(0).getState() == DownloadManager.ERROR);
        // three downloads of other books hold the manager's three threads, so these two wait
        java.util.concurrent.CountDownLatch others = new java.util.concurrent.CountDownLatch(1);
        for (int n = 0; n < 3; n++) {
            // Each blocker waits on the latch and so holds one pool thread until countDown runs in
            // the finally block.
            manager.getThreadPool().getExecutor().execute(() -> {
                try {
                    others.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        // This task is queued behind the three blockers, so its row reads as waiting.
        manager.addTask(com.lzy.okhttpserver.upload.DESUtils.encrypt(host + "/audio/108.mp3"), null, 108, "", "射雕英雄传",
                "第8回", "reader", 1, 0, 2, "108.mp3", 8, true);
        DownloadManagerActivity screen = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        android.widget.CheckBox all = screen.findViewById(R.id.cb1);
        // The finally block releases the blockers even when an assertion fails, so the pool
        // threads are never left held.
        try {
            assertEquals("[下载失败, 等待下载]", statuses(list));
            // Tapping the failed task restarts it, so it too waits for a free thread.
            list.performItemClick(null, 0, 0);
            assertEquals("[等待下载, 等待下载]", statuses(list));
            assertEquals("none is downloading yet, as the screen reads it when it comes back", "全部开始", all.getText().toString());
            // The all button toggles. The first tap leaves both tasks waiting, the second pauses
            // both, and tapping the second row then resumes only that one.
            click(all);
            assertEquals("全部暂停", all.getText().toString());
            assertEquals("[等待下载, 等待下载]", statuses(list));
            click(all);
            assertEquals("全部开始", all.getText().toString());
            assertEquals("[已暂停，点击继续, 已暂停，点击继续]", statuses(list));
            list.performItemClick(null, 1, 1);
            assertEquals("[已暂停，点击继续, 等待下载]", statuses(list));
        } finally {
            others.countDown();
        }
        // With the threads free, task 108 finishes and leaves the list, so only the paused task
        // remains. The finished task is the manager's second entry, stored under an audios path.
        until(() -> list.getAdapter().getCount() == 1);
        assertEquals("[已暂停，点击继续]", statuses(list));
        DownloadInfo done = manager.getAllTask().get(1);
        assertEquals(DownloadManager.FINISH, done.getState());
        assertTrue(done.getTargetPath().contains("audios") && new File(done.getTargetPath()).exists());
    }

    @Test
    public void aRunningDownloadPausesAndResumesOnTheBookPageAndPausesInTheManager() throws Exception {
        login();
        // Port 0 picks any free loopback port. Each connection gets headers promising 100000
        // bytes, then 8192 zero bytes, then nothing more, so the download keeps running without
        // finishing. The server keeps accepting, so a resumed download gets a new connection.
        java.net.ServerSocket slowHost = new java.net.ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress());
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        java.util.List<java.net.Socket> clients = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread host = new Thread(() -> {
            try {
                while (true) {
                    // the first part of the file, then nothing more until the test is done
                    java.net.Socket client = slowHost.accept();
                    clients.add(client);
                    java.io.OutputStream out = client.getOutputStream();
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
                    out.write(new byte[8192]);
                    out.flush();
                }
            } catch (java.io.IOException closed) {
                done.countDown();
            }
        });
        host.start();
        DownloadManager manager = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
        try {
            manager.addTask(com.lzy.okhttpserver.upload.DESUtils.encrypt("http://" + slowHost.getInetAddress().getHostAddress() + ":"
                    + slowHost.getLocalPort() + "/audio/101.mp3"), null, 101, "", "射雕英雄传", "第1回", "reader", 1, 0, 2, "101.mp3", 1, true);
            // Section 101 is book 1's first row, so the book page's first row shows this task's
            // progress.
            DownloadInfo task = manager.getAllTask().get(0);
            until(() -> task.getDownloadLength() > 0);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            BookDetailsActivity page = BookPageTest.open(1);
            ((ViewPager) page.findViewById(R.id.book_details_viewpager)).setCurrentItem(1);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            ListView sections = ((PullToRefreshListView) page.findViewById(R.id.book_detials_pager_listview)).getRefreshableView();
            View section = sections.getAdapter().getView(sections.getHeaderViewsCount(), null, sections);
            // Tapping the progress mark pauses the task and brings back the download button.
            // Tapping that button resumes the task, which then reconnects and receives data again.
            click(section.findViewById(R.id.section_progress2));
            assertEquals(DownloadManager.PAUSE, task.getState());
            assertEquals(View.VISIBLE, section.findViewById(R.id.section_download).getVisibility());
            click(section.findViewById(R.id.section_download));
            assertEquals(View.VISIBLE, section.findViewById(R.id.section_progress2).getVisibility());
            until(() -> task.getState() == DownloadManager.DOWNLOADING && task.getDownloadLength() > 0);

            DownloadManagerActivity screen = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
            ListView list = screen.findViewById(R.id.listView);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The running row shows the downloading label and a speed ending in /s, with the
            // status text hidden. Tapping the row pauses the task.
            View running = list.getChildAt(0);
            assertEquals("正在下载", ((TextView) running.findViewById(R.id.tv_download_status)).getText().toString());
            assertTrue(running.findViewById(R.id.tv_download_status).isShown());
            assertTrue(((TextView) running.findViewById(R.id.netSpeed)).getText().toString().endsWith("/s") && running.findViewById(R.id.netSpeed).isShown());
            assertFalse(running.findViewById(R.id.tv_status).isShown());
            list.performItemClick(null, 0, 0);
            assertEquals(DownloadManager.PAUSE, task.getState());
            assertEquals("[已暂停，点击继续]", statuses(list));
        } finally {
            // Closes the server, waits for its thread to leave the loop, then closes every
            // accepted socket.
            slowHost.close();
            done.await();
            for (java.net.Socket client : clients) client.close();
        }
    }

    /**
     * Builds each row anew from the adapter, with no reused view, and joins the status texts in
     * List.toString form. Two rows give, for example, "[下载失败, 等待下载]".
     */
    private static String statuses(ListView list) {
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_status)).getText().toString());
        }
        return shown.toString();
    }

    @Test
    public void theBooksDownloadsPageRemovesADownloadDownloadsAnotherAndBuysALockedSection() throws Exception {
        login();
        // Stores the account returned by the redeem call before the purchase at the end is tried.
        DBHelper.saveAccoun(new JSONObject(call(cb -> HttpHelper.redeem2("JY2026GIFT000008", cb))));
        // download(1, 0) leaves section 101 stored on disk.
        File stored = new File(download(1, 0).getTargetPath());
        DownloadDetailsActivity2 details = Robolectric.buildActivity(DownloadDetailsActivity2.class,
                new Intent().putExtra("bookId", 1).putExtra("booktitle", "射雕英雄传")).setup().get();
        ListView sections = ((PullToRefreshListView) details.findViewById(R.id.section_listview)).getRefreshableView();
        until(() -> sections.getAdapter() != null && sections.getAdapter().getCount() > 4);

        // Long-pressing position 1 and confirming removes that download's file and its task.
        sections.getOnItemLongClickListener().onItemLongClick(sections, null, 1, 1);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        assertFalse(stored.exists());
        assertTrue(DownloadManager.getInstance(details).getAllTask().isEmpty());

        // The row after the first is section 102 (1 × 100 + 1 + 1), downloaded from this page this
        // time.
        View row = sections.getAdapter().getView(sections.getHeaderViewsCount() + 1, null, sections);
        click(row.findViewById(R.id.section_download));
        until(() -> DownloadManager.getInstance(details).getAllTask().stream()
                .anyMatch(info -> info.getSectionId() == 102 && info.getState() == DownloadManager.FINISH));

        // Position 4 is a locked section. Tapping it asks the user to confirm its price, and
        // confirming must end in the purchase-success toast.
        sections.performItemClick(null, 4, 4);
        android.app.AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("收听本章需要 10 琅币，确定购买吗？", shadowOf(buy).getMessage().toString());
        click(buy.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        until(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
