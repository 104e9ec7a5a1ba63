/* Stand-in for lzy okhttpserver (not served): a download task, with the app's own fields (book, section). */
package com.lzy.okhttpserver.download;

import com.lzy.okhttpserver.listener.DownloadListener;

public class DownloadInfo {

    String url;
    String targetPath;
    String fileName;
    int state;
    long totalLength;
    long downloadLength;
    int sectionId;
    int bookId;
    String bookCover;
    String bookTitle;
    String sectionTitle;
    String username;
    long totalfilesize;
    int countofsections;
    int number;
    boolean isfree;
    float progress;
    long networkSpeed;
    transient DownloadListener listener;
    /**
     * The task's current start: a run stops when it sees another here, a newer start's or null
     * after a pause, restart or removal.
     */
    transient volatile Object run;

    public String getUrl() {
        return url;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public String getFileName() {
        return fileName;
    }

    public int getState() {
        return state;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    public int getSectionId() {
        return sectionId;
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookCover() {
        return bookCover;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public String getUsername() {
        return username;
    }

    public long getTotalfilesize() {
        return totalfilesize;
    }

    public int getCountofsections() {
        return countofsections;
    }

    public int getNumber() {
        return number;
    }

    public boolean getIsfree() {
        return isfree;
    }

    public float getProgress() {
        return progress;
    }

    public long getNetworkSpeed() {
        return networkSpeed;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }
}
