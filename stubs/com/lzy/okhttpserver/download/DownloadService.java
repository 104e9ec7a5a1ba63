/* Stand-in for lzy okhttpserver (not served): hands out the download manager. */
package com.lzy.okhttpserver.download;

import android.content.Context;

public class DownloadService {

    public static DownloadManager getDownloadManager(Context context) {
        return DownloadManager.getInstance(context);
    }
}
