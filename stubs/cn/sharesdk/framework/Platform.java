/*
 * Stand-in for ShareSDK's Platform (a share and sign-in service, not rebuilt): no platform app or
 * account is reachable here, so sharing and signing in answer as cancelled.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;
    public static final int ACTION_AUTHORIZING = 1;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * Always false here, whereas ShareSDK's Platform is true once an account has been authorized
     * and its token is still valid.
     */
    public boolean isAuthValid() {
        return false;
    }

    /**
     * Does nothing here; ShareSDK's version clears the stored authorization.
     */
    public void removeAccount(boolean removeCookie) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        if (listener != null) listener.onCancel(this, ACTION_AUTHORIZING);
    }

    public void share(ShareParams params) {
        if (listener != null) listener.onCancel(this, ACTION_SHARE);
    }

    /** The signed-in account's values; none here, so each is "", as for a platform with no account. */
    public static class PlatformDb {
        private final HashMap<String, String> values = new HashMap<>();

        public String get(String key) {
            return values.containsKey(key) ? values.get(key) : "";
        }
    }

    public static class ShareParams {
        private final HashMap<String, Object> values = new HashMap<>();

        public void setTitle(String v) { values.put("title", v); }
        public void setTitleUrl(String v) { values.put("titleUrl", v); }
        public void setText(String v) { values.put("text", v); }
        public void setImageUrl(String v) { values.put("imageUrl", v); }
        public void setUrl(String v) { values.put("url", v); }
        public void setMusicUrl(String v) { values.put("musicUrl", v); }
        public void setSite(String v) { values.put("site", v); }
        public void setSiteUrl(String v) { values.put("siteUrl", v); }
        public void setAddress(String v) { values.put("address", v); }
        public void setShareType(int v) { values.put("shareType", v); }
    }
}
