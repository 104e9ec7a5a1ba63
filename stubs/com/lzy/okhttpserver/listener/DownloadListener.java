/* Stand-in for lzy okhttpserver (not served): a download task's listener, called on the main thread. */
package com.lzy.okhttpserver.listener;

import com.lzy.okhttpserver.download.DownloadInfo;

public abstract class DownloadListener {

    private Object userTag;

    public abstract void onProgress(DownloadInfo downloadInfo);

    public abstract void onFinish(DownloadInfo downloadInfo);

    public abstract void onError(DownloadInfo downloadInfo, String errorMsg, Exception e);

    public Object getUserTag() {
        return userTag;
    }

    public void setUserTag(Object userTag) {
        this.userTag = userTag;
    }
}
