/*
 * Takes the scan text from an input field and opens ResultScanActivity with it. It then closes, so
 * Back skips this screen.
 */
package com.garveto.jinyong.activity.discovery;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.myself.ResultScanActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * The QR scanner. The camera is a device and is not here: the scanned text is typed in, and it
 * goes to ResultScanActivity as "result".
 */
public class QRcodeActivity extends BaseActivity {

    @ViewInject(R.id.et_qrcode)
    private EditText et_qrcode;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_qrcode;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_scan_result), R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @OnClick(R.id.btn_confirm)
    public void onConfirm(View v) {
        Intent intent = new Intent(this, ResultScanActivity.class);
        // The text is trimmed but not checked, so an empty field sends an empty result.
        intent.putExtra("result", et_qrcode.getText().toString().trim());
        startActivity(intent);
        // Finishing right after the start keeps this screen off the back stack.
        finish();
    }
}
