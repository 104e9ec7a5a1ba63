/*
 * Stand-in for lzy okhttpserver (not served): a small working download manager on okhttp3.
 * Tasks are keyed by their (DES-encrypted) url, kept in SQLite, fetched with HTTP Range so a
 * paused task resumes, and report to their listener on the main thread, a last progress before
 * the finish or the error. A task turns finished on the main thread, where the app reads the
 * states, so a screen never sees it half done. Files land in the external storage's "download"
 * folder under the task's file name.
 */
package com.lzy.okhttpserver.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttpserver.listener.DownloadListener;
import com.lzy.okhttpserver.task.ExecutorWithListener;
import com.lzy.okhttpserver.upload.DESUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int DOWNLOADING = 2;
    public static final int PAUSE = 3;
    public static final int FINISH = 4;
    public static final int ERROR = 5;

    private static DownloadManager instance;

    private final List<DownloadInfo> tasks = new CopyOnWriteArrayList<>();
    private final DownloadInfoDao dao;
    private final ThreadPool threadPool = new ThreadPool();
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final File folder;

    public static class ThreadPool {
        private final ExecutorWithListener executor = new ExecutorWithListener(3);

        public ExecutorWithListener getExecutor() {
            return executor;
        }
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) instance = new DownloadManager(context);
        return instance;
    }

    private DownloadManager(Context context) {
        dao = new DownloadInfoDao(context);
        folder = new File(Environment.getExternalStorageDirectory(), "download");
        for (DownloadInfo info : dao.queryForAll()) {
            if (info.state == DOWNLOADING || info.state == WAITING) info.state = PAUSE;
            tasks.add(info);
        }
    }

    public List<DownloadInfo> getAllTask() {
        return tasks;
    }

    public DownloadInfoDao getmDownloadDao() {
        return dao;
    }

    public ThreadPool getThreadPool() {
        return threadPool;
    }

    private DownloadInfo find(String url) {
        for (DownloadInfo info : tasks) if (info.url.equals(url)) return info;
        return null;
    }

    public void addTask(String url, DownloadListener listener, int sectionId, String bookCover, String bookTitle,
                        String sectionTitle, String username, int bookId, long totalfilesize, int countofsections,
                        String fileName, int number, boolean isfree) {
        DownloadInfo info = find(url);
        if (info == null) {
            info = new DownloadInfo();
            info.url = url;
            info.sectionId = sectionId;
            info.bookCover = bookCover;
            info.bookTitle = bookTitle;
            info.sectionTitle = sectionTitle;
            info.username = username;
            info.bookId = bookId;
            info.totalfilesize = totalfilesize;
            info.countofsections = countofsections;
            info.fileName = fileName;
            info.number = number;
            info.isfree = isfree;
            info.targetPath = new File(folder, fileName).getAbsolutePath();
            tasks.add(info);
        } else if (info.state != NONE && info.state != PAUSE && info.state != ERROR) {
            return;
        }
        if (listener != null) info.listener = listener;
        start(info);
    }

    public void restartTask(String url, int sectionId, String bookCover, String bookTitle, String sectionTitle,
                            String username, int bookId, long totalfilesize, int countofsections, String fileName,
                            int number, boolean isfree) {
        DownloadInfo info = find(url);
        if (info == null) return;
        info.run = null;
        new File(info.targetPath).delete();
        info.downloadLength = 0;
        info.progress = 0;
        start(info);
    }

    public void pauseTask(String url) {
        DownloadInfo info = find(url);
        if (info != null && (info.state == DOWNLOADING || info.state == WAITING)) {
            info.run = null;
            info.state = PAUSE;
            save(info);
        }
    }

    public void removeTask(String url) {
        DownloadInfo info = find(url);
        if (info == null) return;
        info.run = null;
        tasks.remove(info);
        dao.delete(url);
        new File(info.targetPath).delete();
    }

    public void startAllTask() {
        for (DownloadInfo info : tasks) {
            if (info.state != FINISH && info.state != DOWNLOADING && info.state != WAITING) start(info);
        }
    }

    public void pauseAllTask() {
        for (DownloadInfo info : tasks) pauseTask(info.url);
    }

    /** Removes the tasks that are not finished; finished ones stay with their files. */
    public void removeAllTask() {
        for (DownloadInfo info : tasks) if (info.state != FINISH) removeTask(info.url);
    }

    private void start(final DownloadInfo info) {
        info.state = WAITING;
        save(info);
        final Object run = info.run = new Object();
        threadPool.executor.execute(new Runnable() {
            public void run() {
                download(info, run);
            }
        });
    }

    private void download(DownloadInfo info, Object run) {
        if (info.run != run) return;
        File file = new File(info.targetPath);
        file.getParentFile().mkdirs();
        long done = file.exists() ? file.length() : 0;
        info.state = DOWNLOADING;
        try {
            Request request = new Request.Builder().url(DESUtils.decrypt(info.url))
                    .header("Range", "bytes=" + done + "-").build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                if (response.code() != 206) done = 0;
                info.totalLength = done + response.body().contentLength();
                long start = System.currentTimeMillis();
                long last = 0;
                try (InputStream in = response.body().byteStream();
                     FileOutputStream out = new FileOutputStream(file, done > 0)) {
                    byte[] buffer = new byte[8192];
                    long read = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        if (info.run != run) return;
                        out.write(buffer, 0, n);
                        read += n;
                        info.downloadLength = done + read;
                        info.progress = info.totalLength <= 0 ? 0 : (float) info.downloadLength / info.totalLength;
                        long elapsed = Math.max(1, System.currentTimeMillis() - start);
                        info.networkSpeed = read * 1000 / elapsed;
                        if (System.currentTimeMillis() - last > 200) {
                            last = System.currentTimeMillis();
                            save(info);
                        }
                    }
                }
            }
            info.progress = 1;
            info.networkSpeed = 0;
            main.post(new Runnable() {
                public void run() {
                    info.state = FINISH;
                    dao.update(info);
                    if (info.listener == null) return;
                    info.listener.onProgress(info);
                    info.listener.onFinish(info);
                }
            });
        } catch (final Exception e) {
            if (info.run != run) return;
            info.state = ERROR;
            dao.update(info);
            main.post(new Runnable() {
                public void run() {
                    if (info.listener == null) return;
                    info.listener.onProgress(info);
                    info.listener.onError(info, e.getMessage(), e);
                }
            });
        }
    }

    private void save(final DownloadInfo info) {
        dao.update(info);
        main.post(new Runnable() {
            public void run() {
                if (info.listener != null) info.listener.onProgress(info);
            }
        });
    }
}
