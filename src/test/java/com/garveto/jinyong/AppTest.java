package com.garveto.jinyong;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garveto.stubserver.StubServer;

import java.util.concurrent.Callable;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: the stub backend runs once per JVM and the app points at it before
 * any of its classes read the setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final StubServer server;

    static {
        try {
            server = StubServer.start();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Runs the main looper until the condition holds (the app's requests run on other threads). */
    protected static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
