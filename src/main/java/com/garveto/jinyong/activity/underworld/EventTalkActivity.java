/*
 * Screen for writing a comment on an event. The title bar's save button reads the text field; if
 * the text is not blank and the user is logged in, it posts the comment for the eventId intent
 * extra through HttpHelper.eventcomment. On success the screen returns RESULT_OK with result
 * extras and finishes; on failure it shows the server's message in an alert.
 */
package com.garveto.jinyong.activity.underworld;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.helper.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTalkActivity extends BaseActivity {

	@Override
	public void setTitleBar() {
		setTitleText(R.string.title_talk).showBackButton(1)
				.showTextButton(R.string.titlebar_save, saveListener);
	}

	@ViewInject(R.id.comment)
	private EditText comment = null;

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_talk;
	}

	@Override
	public void initialize(Bundle savedInstanceState) {
		
	}
	private View.OnClickListener saveListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String message = comment.getText().toString();

			// Text made only of whitespace counts as empty and triggers the alert; the trim is
			// used only for this check, and the untrimmed text is what gets sent.
			if (!"".equals(message.trim())) {
				// Defaults to 0 when the starting intent carries no eventId.
				int eventId = getIntent().getIntExtra("eventId", 0);

				if (MyApplication.checkLogin(EventTalkActivity.this)) {
					HttpHelper.eventcomment(eventId, message,
							getRequestCallBack());
				}
			} else {
				showAlertBlok(R.string.dialog_message_talk_space,
						1, null);
			}
		}
	};
	public HttpHelper.Callback getRequestCallBack() {
		return new HttpHelper.Callback() {

			@Override
			public void onSuccess(int code, String message) {
				Intent data = new Intent();
				// Extras are keyed "action" and "massage"; the second carries the resource id of
				// the success string, not its text.
				data.putExtra("action", 1);
				data.putExtra("massage", R.string.dialog_submit_success);
				setResult(Activity.RESULT_OK, data);

				finish();
			}

			@Override
			public void onFailure(int errorCode, String message) {
				// A failure body that is not JSON, or holds no data object, is only printed, and no
				// alert is shown.
				try {
					JSONObject json = new JSONObject(message);
					String msg = json.getJSONObject("data").optString("msg");

					showAlertBlok(msg, 3, null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
}
