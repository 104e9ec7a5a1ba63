/*
 * Tests WelcomeActivity in two ways. The first runs full setup and idles the main looper,
 * expecting the signature check to stop at its dialog with no next activity started. The second
 * only creates the activity and calls WelcomeRunable's private showPrivacyGrantDialog by
 * reflection to reach the consent step that the check otherwise blocks. It then taps OK and checks
 * the stored consent, the cleared first-run flag and the start of MainActivity.
 */
package com.garveto.jinyong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.garveto.jinyong.R;
import com.garveto.jinyong.helper.SPUtils;

import com.garveto.jinyong.AppTest;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {

    @Test
    public void theLauncherRefusesACopyWithoutTheAppsSignature() {
        WelcomeActivity launcher = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Idling runs the launcher's posted tasks, where the check and its dialog happen.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("请到官方网站下载正版！", ((TextView) dialog.findViewById(R.id.tv_tips)).getText().toString());
        // No started activity and no finish mean the launcher stays at the dialog.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertFalse(launcher.isFinishing());
    }

    /** Behind the signature check (which no copy here passes), as the first run goes on. */
    @Test
    public void theFirstRunAsksForPrivacyConsentThenOpensMain() throws Exception {
        // create() stops after onCreate, so the later lifecycle steps that setup() would run do
        // not run here.
        WelcomeActivity launcher = Robolectric.buildActivity(WelcomeActivity.class).create().get();
        // getDeclaredMethod finds the private method, and setAccessible is needed before invoke
        // can call it.
        Method privacy = WelcomeRunable.class.getDeclaredMethod("showPrivacyGrantDialog");
        privacy.setAccessible(true);
        privacy.invoke(new WelcomeRunable(launcher));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("服务协议和隐私政策", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // performClick calls the OK listener directly, with no layout or touch needed.
        dialog.findViewById(R.id.tv_ok).performClick();

        assertTrue(SPUtils.getInstance(launcher).getBoolean("PrivacyGrant", false));
        assertFalse(launcher.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isFirst", true));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The launcher finishes itself after starting MainActivity, so back does not return to it.
        assertTrue(launcher.isFinishing());
    }
}
