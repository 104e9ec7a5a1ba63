/*
 * Redeems a recharge code. A tap on the exchange button sends the typed code to redeem2 only if it
 * has at least 16 characters. On success, the returned account JSON is saved through DBHelper, a
 * toast shows the new balance and the screen closes; on failure, the server's "msg" text is shown
 * in a toast.
 */
package com.garveto.jinyong.activity.myself.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeCodeActivity extends BaseActivity {

	@ViewInject(R.id.btn_go_exchange)
	private Button btn_go_exchange;
	@ViewInject(R.id.recharge_code)
	private EditText recharge_code;

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_recharge_code;
	}

	@Override
	public void setTitleBar() {
		this.setTitleText(this.getString(R.string.title_recharge_code), R.color.font_0).showBackButton(1);
		this.setTitleBarBackground(R.color.bar);
	}

	public View.OnClickListener getSaveListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Codes shorter than 16 characters get a prompt and no request; longer codes are
				// sent as typed, with no upper limit.
				if (recharge_code.getText().toString().length() < 16) {
					DialogHelper.showPrompt(RechargeCodeActivity.this, R.string.dialog_recharge_code, null);
				} else {
					HttpHelper.redeem2(recharge_code.getText().toString(), getRequestCallBack());
				}
			}
		};
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		btn_go_exchange.setOnClickListener(getSaveListener());
	}

	public HttpHelper.Callback getRequestCallBack() {
		return new HttpHelper.Callback() {
			@Override
			public void onSuccess(int code, String result) {
				try {
					JSONObject obj = new JSONObject(result);
					// The account is saved before the toast and finish, so the stored data is
					// already updated by the time the screen closes.
					DBHelper.saveAccoun(obj);
					// The balance is read as text and turned into an integer, which fills the
					// success message string.
					Integer balance = Integer.valueOf(obj.optString("balance"));
					String message = getString(R.string.dialog_recharge_code_success, balance);
					Toast.makeText(RechargeCodeActivity.this, message, Toast.LENGTH_SHORT).show();
					finish();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int code, String result) {
				try {
					// The failure body is parsed as JSON for its "msg" field; if it is not JSON,
					// only the stack trace is printed and the user sees nothing.
					JSONObject obj = new JSONObject(result);
					String msg = obj.optString("msg");
					Toast.makeText(RechargeCodeActivity.this, msg, Toast.LENGTH_SHORT).show();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

}
