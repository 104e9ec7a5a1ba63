/*
 * Shows a code cut from a scanned link and lets the user redeem it. initialize extracts the code
 * from the "result" extra into the edit field. The button checks the code's length and calls
 * HttpHelper.redeem, and the callbacks show either the new balance or the server's message.
 */
package com.garveto.jinyong.activity.myself;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultScanActivity extends BaseActivity {
	@ViewInject(R.id.btn_go_exchange)
	private Button btn_go_exchange;
	@ViewInject(R.id.et_activity_code)
	private EditText et_activity_code;
	/**
	 * Stays empty when the intent carries no "result" extra; getStringExtra can also leave it
	 * null, which TextUtils.isEmpty treats as empty.
	 */
	String result = "";

	@Override
	public void setTitleBar() {
		setTitleText(getString(R.string.title_scan_result), R.color.font_0)
				.showBackButton(1);
		setTitleBarBackground(R.color.bar);
	}

	@Override
	public void initialize(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null) {
			result = intent.getStringExtra("result");
		}
		if (!TextUtils.isEmpty(result)) {
			// The code is everything after the third '/' of the scanned link
			StringBuffer temp = new StringBuffer();
			int count = 0;
			String src = result;
			for (int i = 0; i < src.length(); i++) {
				String aa = "" + src.charAt(i);
				if (aa.equals("/")) {
					count++;
					// count reaches 3 only once, so a single substring is appended: for "x//y/ABC"
					// the slashes at indexes 1, 2 and 4 give "ABC". With fewer than three slashes
					// the field is set to empty text.
					if (count == 3) {
						String str = src.substring(i + 1);
						temp.append(str);
					}
				}

			}
			et_activity_code.setText(temp);
		}
		btn_go_exchange.setOnClickListener(getSaveListener());

	}

	public View.OnClickListener getSaveListener() {

		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Codes shorter than 16 characters get a prompt, and no request is sent.
				if (et_activity_code.getText().toString().length() < 16) {
					DialogHelper.showPrompt(ResultScanActivity.this,
							R.string.dialog_recharge_code, null);
				} else {
					HttpHelper.redeem(et_activity_code.getText().toString(),
							getRequestCallBack());
				}
			}
		};
	}

	public HttpHelper.Callback getRequestCallBack() {
		return new HttpHelper.Callback() {

			@Override
			public void onSuccess(int statusCode, String content) {
				JSONObject data = null;
				int balance = 0;
				try {
					data = new JSONObject(content);
					data = data.optJSONObject("data");
					// The new balance sits inside the response's "data" object and is formatted
					// into the success prompt.
					balance = data.optInt("balance");

					String msg = getString(R.string.dialog_recharge_code_success, balance);
					DialogHelper.showPrompt(ResultScanActivity.this, msg, null);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, String content) {

				try {
					JSONObject data = null;
					data = new JSONObject(content);
					// The failure text is read from the "msg" field nested in the response's
					// "data" object, not from the top level.
					data = data.optJSONObject("data");
					String msg = data.optString("msg");
					showAlertBlok(msg, 3, null);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};
	}

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_result_scan;
    }
}
