/*
 * Shows nothing itself; posting defers WelcomeRunable until onCreate has returned and the activity
 * is set up.
 */
package com.garveto.jinyong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * The launcher: runs WelcomeRunable, which decides where the app goes and finishes this screen.
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Handler().post(new WelcomeRunable(this));
    }
}
