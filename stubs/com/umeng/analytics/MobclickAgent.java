/* Stand-in for UMeng analytics (an analytics service, not rebuilt): page calls are accepted and dropped. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public enum PageMode { LEGACY_AUTO }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
