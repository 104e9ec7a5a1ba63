/*
 * A screen with no layout of its own that asks for a set of runtime permissions and hands back one
 * verdict. Callers launch it through startActivityForResult with the permissions. onCreate answers
 * at once if all are already held; otherwise the answer comes from the system dialog's result in
 * onRequestPermissionsResult. Either way, answer sets the result and finishes, so the caller's
 * onActivityResult gets it under the caller's own request code.
 */
package com.garveto.jinyong.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * Asks for runtime permissions and answers its caller: RESULT_OK when all are granted, else
 * RESULT_CANCELED.
 */
public class PermissionsActivity extends Activity {

    private static final String EXTRA_PERMISSIONS = "permissions";
    /**
     * Code for the system request. Only one request is made per launch, so the code is not checked
     * when the result returns.
     */
    private static final int REQUEST = 0;

    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (!new PermissionsChecker(this).lacksPermissions(permissions)) {
            answer(true);
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array counts as refused; the system gives one when the request is
        // interrupted. Otherwise every entry must be granted, so one denial among three gives
        // false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        answer(granted);
    }

    private void answer(boolean granted) {
        setResult(granted ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
