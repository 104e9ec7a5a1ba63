/*
 * Checks MyApplication's account and preference state against the stub backend. The first test
 * clears the stored account, then signs up and logs in through HttpHelper and stores the login
 * reply with DBHelper. It then changes the nickname on the server, calls syncAccount and watches
 * app.observable for the notice that the sync is done. The second test sets language and online
 * play through the app, clears the static flag and runs onCreate again to see both restored. reply
 * is shared between the callback and the waits, so it is cleared before each request.
 */
package com.garveto.jinyong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.HttpHelper;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MyApplicationTest extends AppTest {

    private String reply;

    @Test
    public void loginStoresTheAccountAndSyncRefreshesIt() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        DBHelper.clearAccount();
        // Both checks start from a cleared account, so the later true and username can only come
        // from the saveAccoun call below.
        assertFalse(MyApplication.checkLogin(app));
        assertNull(MyApplication.getToken());

        // No callback is passed, so this reply is never read; the test waits only on the login
        // that follows.
        HttpHelper.emailSignup("guojing", "郭靖", "guojing@example.com", "secret1", null);
        HttpHelper.login("guojing", "secret1", callback());
        until(() -> reply != null);
        // A failed login leaves reply as "failed …", which is not JSON, so the JSONObject
        // constructor throws and the test stops here.
        DBHelper.saveAccoun(new JSONObject(reply));
        assertTrue(MyApplication.checkLogin(app));
        assertEquals("guojing", MyApplication.getAccount().username);

        // A one-element array lets the anonymous Observer set a flag that the lambda below can
        // read, since captured locals must be effectively final.
        final boolean[] told = {false};
        app.observable.addObserver(new Observer() {
            public void update(Observable o, Object arg) {
                told[0] = true;
            }
        });
        // Without this the next wait would pass at once on the login reply still held in reply.
        reply = null;
        HttpHelper.account_update2("靖哥哥", "guojing@example.com", callback());
        until(() -> reply != null);
        // account_update2 only changes the server copy; this call refreshes the local account, and
        // its end is signalled through the observer flag, not through reply.
        MyApplication.syncAccount();
        until(() -> told[0]);
        assertEquals("靖哥哥", MyApplication.getAccount().nickname);
    }

    /**
     * Both branches set reply, so a wait on reply != null ends on failure too; the failure then
     * shows up in the assertions that follow.
     */
    private HttpHelper.Callback callback() {
        return new HttpHelper.Callback() {
            public void onSuccess(int statusCode, String result) {
                reply = result;
            }

            public void onFailure(int statusCode, String result) {
                reply = "failed " + result;
            }
        };
    }

    @Test
    public void languageAndOnlinePlayAreKept() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The query of the request built by HttpHelper.sync() carries the current language,
        // checked before setLanguage is called.
        assertEquals("a fresh install asks in simplified", "lang=zhs", HttpHelper.sync().getURI().getQuery());
        app.setLanguage("zht");
        app.setOnlinePlay(true);
        // Clearing the static field first shows that the true seen after onCreate is restored from
        // what setOnlinePlay stored, not left over from the setter.
        MyApplication.isOnlinePlay = false;
        app.onCreate();
        assertEquals("zht", MyApplication.getLanguage());
        assertTrue(MyApplication.isOnlinePlay);
    }
}
