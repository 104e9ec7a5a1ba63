/*
 * Shared groundwork for the app's Robolectric tests. It holds the stub server and has helpers that
 * drive the app's own HttpHelper requests and wait for them. Others set up the player service and
 * its media, simulate taps and pulls, and fake a network. Before each test it resets the static
 * state the app keeps between screens. After each test it pauses the open screens and waits for
 * background requests to finish, so one test's work does not spill into the next. until is the
 * common wait: it idles the main looper until a condition holds or ten seconds pass.
 */
package com.garveto.jinyong;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.stubserver.StubServer;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Base of the app's tests: the stub backend runs once per JVM (AppRunner) and the app points at
 * it before any of its classes read the setting.
 */
@RunWith(AppRunner.class)
public abstract class AppTest {

    /**
     * The single server AppRunner started, shared by every test.
     */
    protected static final StubServer server = StubServer.get();

    /**
     * Counts sign-ups in this JVM, so each login makes a different user name.
     */
    private static int accounts;

    /** Signs a new account up through the app's own call and stores it as its login does. */
    protected static void login() throws Exception {
        // The counter and the last five digits of the nano time are joined; count 3 and 41227 give
        // "reader341227".
        String name = "reader" + (++accounts) + System.nanoTime() % 100000;
        // The reply's JSON body is handed to DBHelper as it is. A failed sign-up throws from call
        // before anything is stored.
        DBHelper.saveAccoun(new JSONObject(call(cb -> HttpHelper.emailSignup(name, "读者", name + "@example.com", "secret1", cb))));
    }

    /** Sends one of HttpHelper's prepared requests, as the app's worker does, and answers the body. */
    protected static String send(org.apache.http.client.methods.HttpRequestBase request) throws Exception {
        // Runs on the calling thread and blocks until the reply body has been read; it bypasses
        // HttpHelper's callbacks.
        return org.apache.http.util.EntityUtils.toString(new org.apache.http.impl.client.DefaultHttpClient().execute(request).getEntity());
    }

    /** Runs one of HttpHelper's requests and answers its reply body (failures throw). */
    protected static String call(Consumer<HttpHelper.Callback> request) throws Exception {
        // A one-element array, because the anonymous callback can only change a final local
        // through its contents.
        final String[] reply = new String[1];
        request.accept(new HttpHelper.Callback() {
            public void onSuccess(int statusCode, String result) {
                reply[0] = result;
            }

            public void onFailure(int statusCode, String result) {
                // The prefix marks a failure, so the check after the wait can tell it from a
                // successful body.
                reply[0] = "failed: " + result;
            }
        });
        // Waits while idling the main looper, so a callback posted there gets delivered. It fails
        // after 10 seconds without a reply.
        until(() -> reply[0] != null);
        // Both outcomes end the wait. Only here does a failure become a test error, carrying the
        // reply's text.
        if (reply[0].startsWith("failed: ")) throw new AssertionError(reply[0]);
        return reply[0];
    }

    /**
     * PlayerService as the device runs it for the players that bind to it, and the audio it may
     * play registered with Robolectric's media player (the device's audio) at the given length.
     */
    protected static PlayerService playerService(String url, int millis) {
        media(url, millis);
        // setupService builds the service and runs its onCreate.
        PlayerService service = Robolectric.setupService(PlayerService.class);
        // Registers the service's binder, so any bindService for PlayerService connects to this
        // instance, the way the system would connect a bound client.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayerService.class),
                service.onBind(new Intent()));
        return service;
    }

    /** Audio the device can play, of the given length. */
    protected static void media(String url, int millis) {
        // Without registered info, Robolectric's media player can't prepare the URL. The 0 is the
        // preparation delay in milliseconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /**
     * Activities that are resumed and not yet paused, kept up to date by the callbacks registered
     * before each test.
     */
    private final java.util.List<android.app.Activity> onScreen = new java.util.ArrayList<>();

    /** Each test is a new process on Wi-Fi: no player state is left from an earlier one. */
    @org.junit.Before
    public void newProcessOnWifi() throws Exception {
        // Robolectric gives each test a fresh application, so the callbacks are registered again
        // for every test.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(android.app.Activity activity) {
                onScreen.add(activity);
            }

            public void onActivityPaused(android.app.Activity activity) {
                onScreen.remove(activity);
            }

            public void onActivityCreated(android.app.Activity activity, android.os.Bundle state) {
            }

            public void onActivityStarted(android.app.Activity activity) {
            }

            public void onActivityStopped(android.app.Activity activity) {
            }

            public void onActivitySaveInstanceState(android.app.Activity activity, android.os.Bundle state) {
            }

            public void onActivityDestroyed(android.app.Activity activity) {
            }
        });
        // Wi-Fi unless a test switches it, so code that checks the network type sees Wi-Fi by
        // default.
        network(android.net.ConnectivityManager.TYPE_WIFI, "WIFI");
        // The player's statics outlive a test in the same JVM, so they go back to not playing,
        // mode 0 and no book (-1).
        PlayerService.isPlay = false;
        PlayerService.mPlayModle = 0;
        PlayerService.mBookId = -1;
        // Nulling SPUtils' static mSp keeps anything held from the previous test's application
        // from being reused.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.garveto.jinyong.helper.SPUtils.class, "mSp", null);
        // The download manager's static instance is dropped, so nothing from an earlier test is
        // reused.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.lzy.okhttpserver.download.DownloadManager.class, "instance", null);
        // no player service of an earlier process still listens to the notification's taps
        org.robolectric.util.ReflectionHelpers.setStaticField(de.greenrobot.event.EventBus.class, "defaultInstance", null);
    }

    /**
     * The process ends with the test: the screens it left open are paused, so none of their timers
     * runs into the next, and its requests in flight finish here.
     */
    @org.junit.After
    public void endTheProcess() throws Exception {
        // Iterates over a copy, because pausing removes each activity from onScreen through the
        // callback.
        for (android.app.Activity activity : new java.util.ArrayList<>(onScreen)) new android.app.Instrumentation().callActivityOnPause(activity);
        // The pool that AsyncTask runs its work on; its active count shows the requests still
        // running.
        java.util.concurrent.ThreadPoolExecutor requests = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // the app's requests run one after another: the last in line has run once this one has
        boolean[] drained = {false};
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> drained[0] = true);
        // Both parts are needed: the marker shows the serial queue is empty, and an active count
        // of 0 shows the last queued task has also finished on the pool.
        until(() -> drained[0] && requests.getActiveCount() == 0);
    }

    /** The two-way pull listener a screen gave its pull-to-refresh view, as the library holds it. */
    protected static <T extends android.view.View> com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<T> pullListener(
            com.handmark.pulltorefresh.library.PullToRefreshBase<T> view) {
        // Read by field name from the library's private state, so a test can call a screen's
        // listener directly without a gesture.
        return org.robolectric.util.ReflectionHelpers.getField(view, "mOnRefreshListener2");
    }

    /** A finger pulling the view down from its top. */
    protected static void pullDown(android.view.View view) {
        // Down, moves and up all share one time, so the gesture has no elapsed time.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 50, 0));
        // Thirteen moves of 50 px, from y 100 to 700, pull 650 px down from the press at y 50.
        for (int y = 100; y <= 700; y += 50) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 100, 700, 0));
    }

    /** Picks an option on the player's sleep-timer screen, as a tap there does. */
    protected static void sleepTimer(android.app.Activity player, int option) {
        // The tap starts TimerActivity from the player; the intent is taken from the player's
        // started activities.
        click(player.findViewById(R.id.tv_play_time));
        Intent intent = shadowOf(player).getNextStartedActivity();
        // The timer screen is built from that same intent, as the system would start it.
        android.app.Activity timer = Robolectric.buildActivity(com.garveto.jinyong.activity.listenlibrary.TimerActivity.class, intent).setup().get();
        ((android.widget.RadioGroup) timer.findViewById(R.id.timer_group)).check(option);
        // Delivers the timer's result to the player as onActivityResult would, using the intent
        // the player sent so the request codes match.
        shadowOf(player).receiveResult(intent, shadowOf(timer).getResultCode(), shadowOf(timer).getResultIntent());
    }

    /** The device's active network, of the type and name the system reports. */
    protected static void network(int type, String name) throws Exception {
        // A connected network of the given type, with subtype 0 and marked available.
        android.net.NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, type, 0, true, android.net.NetworkInfo.State.CONNECTED);
        // newInstance takes no type name, so the name is set by reflection; code reading
        // getTypeName then sees, for example, "WIFI".
        org.robolectric.util.ReflectionHelpers.setField(info, "mTypeName", name);
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // This becomes what getActiveNetworkInfo returns for the rest of the test, or until the
        // next call.
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    /** The next started activity of the screen (any others started before it are passed over). */
    protected static Intent started(Class<?> screen) {
        // Each call consumes started intents up to and including the match, so intents for other
        // screens before it are lost to later calls.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Intents without a component, such as implicit ones, never match.
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) return next;
        }
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    /** A tap, and what it posts to the main thread. */
    protected static void click(android.view.View view) {
        view.performClick();
        // performClick runs the listener, and idling the main looper then runs anything it posted,
        // so the test sees the effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the app's requests run on other threads). */
    protected static void until(Callable<Boolean> condition) throws Exception {
        // Ten seconds of wall time at most; a condition that never holds fails after about a
        // thousand polls of 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Runs main-thread work queued so far, such as callbacks posted by the app's worker
            // threads.
            shadowOf(Looper.getMainLooper()).idle();
            // The pause gives the other threads time to make progress between checks.
            Thread.sleep(10);
        }
    }
}
