/*
 * Lets the signed-in user change their nickname. The title bar's save button validates the field
 * and sends the new nickname with the account email through HttpHelper.account_update2. On success
 * the returned account is stored and the activity finishes with the nickname as its result. The
 * nick field links validation to the success callback, which reads the value that checkRegister
 * stored.
 */
package com.garveto.jinyong.activity.myself;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplaceNicknameActivity extends BaseActivity {

	@ViewInject(R.id.et_nickname)
	private EditText et_nickname;

	/**
	 * Trimmed nickname as last validated by checkRegister; the success callback returns it to the
	 * caller.
	 */
	private String nick;

	@Override
	public void setTitleBar() {

		setTitleText(getString(R.string.title_replace_nickname), R.color.font_0)
				.showBackButton(1)
				.showTextButton(R.string.titlebar_save, getReplaceListener());
		setTitleBarBackground(R.color.bar);
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
	}

	public View.OnClickListener getReplaceListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkRegister()) {
					// The field's text is trimmed again here and matches nick, because
					// checkRegister has just written the trimmed value back into the field.
					HttpHelper.account_update2( et_nickname.getText()
							.toString().trim(),
							MyApplication.getAccount().email,
							getRequestCallBack());
				}
			}
		};
	}

	/**
	 * Trims the input and writes it back to the field, so " Bob " shows as "Bob". An empty or
	 * all-space entry shows a toast and returns false, which blocks the request.
	 */
	public boolean checkRegister() {
		int msgRes = -1;
		nick = et_nickname.getText().toString().trim();
		et_nickname.setText(nick);
		if ("".equals(nick))
			msgRes = R.string.dialog_register_nick_space;

		if (msgRes != -1) {
			Toast.makeText(this, R.string.resume_load_nickname,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	public HttpHelper.Callback getRequestCallBack() {
		return new HttpHelper.Callback() {

			@Override
			public void onSuccess(int statusCode, String content) {
				JSONObject data = null;
				try {
					data = new JSONObject(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Stores the account JSON returned by the server before the activity closes.
				DBHelper.saveAccoun(data);

				Toast.makeText(ReplaceNicknameActivity.this,
						R.string.toast_reset_nickname_success,
						Toast.LENGTH_SHORT).show();

				// The caller receives RESULT_OK with the new nickname under the "nickname" extra.
				Intent data2 = new Intent();
				data2.putExtra("nickname", nick);
				setResult(Activity.RESULT_OK, data2);
				finish();

			}

			@Override
			public void onFailure(int statusCode, String content) {
				try {
					JSONObject object = new JSONObject(content);
					// The server's "msg" text is appended to the failure toast; a body that is not
					// JSON only prints the stack trace and shows no toast.
					String des = object.optString("msg");
					Toast.makeText(ReplaceNicknameActivity.this,
							getString(R.string.toast_reset_nickname_failure)
									+ des, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};
	}

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_replace_nickname;
    }
}
