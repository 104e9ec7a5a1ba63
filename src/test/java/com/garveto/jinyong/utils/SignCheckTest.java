package com.garveto.jinyong.utils;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignCheckTest {

    @Test
    public void aCopyWithoutTheAppsCertificateIsRefused() {
        SignCheck check = new SignCheck(RuntimeEnvironment.getApplication(),
                "A6:01:8E:34:3E:D5:AC:7B:D9:32:D8:36:46:41:65:EF:12:CE:C5:93");
        assertFalse(check.check());
    }
}
