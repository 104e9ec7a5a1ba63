/*
 * Starts the app's shared state once per process. onCreate opens the database, gives HttpHelper
 * the device id, reads the two settings, runs the analytics setup when privacy was granted, and
 * starts one worker thread whose handler passes queued list requests to store. store and
 * syncAccount write the server's replies through DBHelper, then call notifyChanged, which posts to
 * the main thread so every observer of observable is told there. The static getters read the
 * account from DBHelper on each call, so login state is whatever the database holds. setLanguage
 * and setOnlinePlay keep the static fields and the settings file in step.
 */
package com.garveto.jinyong;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.dao.Account;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.DeviceHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.NetworkHelper;
import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.PrivacyGrantConfig;

import java.util.Observable;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app: opens the database, keeps the settings, the account and the worker that stores the
 * older list requests (levels, purchased books, favourites). Observers hear of every change.
 */
public class MyApplication extends Application {

    /** Whether playing or downloading on mobile data asks first. */
    public static boolean isOnlinePlay;
    /** Runs the request in msg.obj; what 6 levels, 7 purchased books, 8 book and 9 event favourites. */
    public static Handler threadHandler;

    /**
     * Set first in onCreate, so getInstance and syncAccount's call to notifyChanged find it from
     * then on.
     */
    private static MyApplication instance;
    private static String language;

    public final AppObservable observable = new AppObservable();
    public NetworkHelper networkHelper;
    private SharedPreferences settings;

    public static class AppObservable extends Observable {
        public void changed() {
            // setChanged is needed because Observable.notifyObservers tells no one unless the
            // changed flag is set; notifyObservers then clears the flag again.
            setChanged();
            notifyObservers();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so code reached from the steps below can already call
        // getInstance.
        instance = this;
        // Opened first, since getAccount, store and syncAccount all read or write through
        // DBHelper.
        DBHelper.create(this);
        // FileHelper's key comes from the device id, so it is set before any screen can load it.
        HttpHelper.setDeviceUUID(new DeviceHelper(this).getDeviceUUID(this));
        networkHelper = NetworkHelper.getInstance(this);
        settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The default "zhs" applies until setLanguage stores another value.
        language = settings.getString("language", "zhs");
        isOnlinePlay = settings.getBoolean("isOnlinePlay", false);
        if (SPUtils.getInstance(this).getBoolean("PrivacyGrant", false)) {
            new PrivacyGrantConfig().UMinit(this, FlavorUtil.isDM() ? FlavorUtil.getChannelName() : "");
        }
        // One looper thread: requests sent to threadHandler run one at a time, in the order they
        // were sent, and off the main thread so the network calls do not block it.
        HandlerThread worker = new HandlerThread("threadHandler");
        worker.start();
        threadHandler = new Handler(worker.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj must be an HttpRequestBase; any other object throws ClassCastException
                // here.
                store(msg.what, (HttpRequestBase) msg.obj);
            }
        };
    }

    private void store(int what, HttpRequestBase request) {
        try {
            // A blocking call, which is acceptable because store only runs on the worker thread.
            HttpResponse response = new DefaultHttpClient().execute(request);
            // The body is read before the status check, so the response is consumed even when it
            // is then dropped.
            String body = EntityUtils.toString(response.getEntity());
            // Any status of 300 or more leaves the database as it was and notifies no observer;
            // for example, a 401 returns here.
            if (response.getStatusLine().getStatusCode() >= 300) return;
            // Every handled reply must be a JSON array; an object or unreadable text throws and
            // lands in the catch.
            JSONArray list = new JSONArray(body);
            switch (what) {
                case 6: DBHelper.saveLevel(list); break;
                case 7: DBHelper.savePurchased(list); break;
                // Each favourite entry carries its book or event inside it, so those items are
                // also saved on their own.
                case 8:
                    DBHelper.saveBookFavorites(list);
                    DBHelper.saveBook(items(list, "book"));
                    break;
                case 9:
                    DBHelper.saveEventFavorites(list);
                    DBHelper.saveEvent(items(list, "event"));
                    break;
                // An unknown what saves nothing and skips the notification.
                default: return;
            }
            // Reached only after a save has succeeded.
            notifyChanged();
        } catch (Exception e) {
            // Failures are only logged: the sender is not told and observers hear nothing.
            e.printStackTrace();
        }
    }

    /** The books or events of a favourites list, which the lists join with; an entry without one has none. */
    private static JSONArray items(JSONArray list, String key) {
        // Keeps the list's order; three entries where the second lacks the key give a two-item
        // array.
        JSONArray items = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i).optJSONObject(key);
            if (item != null) items.put(item);
        }
        return items;
    }

    private void notifyChanged() {
        // Posting to the main looper makes observers run on the UI thread, whichever thread saved
        // the data.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                observable.changed();
            }
        });
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Account getAccount() {
        return DBHelper.getAccount();
    }

    /** The account's token, null when logged out. */
    public static String getToken() {
        Account account = getAccount();
        return account == null ? null : account.token;
    }

    public static boolean checkLogin(Context context) {
        // context is not used; the answer depends only on whether the stored account has a token.
        return getToken() != null;
    }

    /** As checkLogin; logged out, a screen of the app offers the login screen. */
    public static boolean checkLogin2(Context context) {
        boolean login = checkLogin(context);
        // Other contexts, such as a service or the application, get only the false result.
        if (!login && context instanceof BaseActivity) {
            ((BaseActivity) context).showLoginAlert();
        }
        return login;
    }

    /** Refreshes the stored account from GET /account/sync and tells the observers. */
    public static void syncAccount() {
        // Logged out, there is nothing to sync, so no thread is started.
        if (getToken() == null) return;
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpResponse response = new DefaultHttpClient().execute(HttpHelper.sync());
                    String body = EntityUtils.toString(response.getEntity());
                    if (response.getStatusLine().getStatusCode() >= 300) return;
                    // The reply's object is handed to updateAccount whole; a status of 300 or more
                    // has already returned before this point.
                    DBHelper.updateAccount(new JSONObject(body));
                    instance.notifyChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /** "zhs" or "zht"; null until one is chosen. */
    public static String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        MyApplication.language = language;
        // commit writes before returning, so the choice is on disk as soon as this call ends.
        settings.edit().putString("language", language).commit();
    }

    public void setOnlinePlay(boolean onlinePlay) {
        isOnlinePlay = onlinePlay;
        settings.edit().putBoolean("isOnlinePlay", onlinePlay).commit();
    }
}
