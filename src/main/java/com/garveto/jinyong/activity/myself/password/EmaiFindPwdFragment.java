/*
 * Email page of password recovery. The send button validates the address, shows a progress dialog
 * and calls HttpHelper.request2. The callback closes that dialog, then either offers to open
 * ResetPwdForEmaiVerifycodeActivity with the address or shows the server's error. The dialog field
 * is the state the click and the callback share.
 */
package com.garveto.jinyong.activity.myself.password;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseFragment;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.utils.AlertDialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EmaiFindPwdFragment extends BaseFragment {

	@ViewInject(R.id.btn_send)
	private Button button = null;
	
	@ViewInject(R.id.et_email)
	private EditText et_email = null;
	
	private AQuery aQuery = null;
	
	/**
	 * Created anew on each valid send and dismissed in both callback branches; it stays null until
	 * the first valid send.
	 */
	ProgressDialog dialog = null;
	@Override
	public int getResource() {
		return R.layout.fragment_email_find_pwd;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		button.setOnClickListener(getSendListener());
	}
	
	private View.OnClickListener getSendListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = et_email.getText().toString();
				if("".equals(email)){
					DialogHelper.showPrompt(getActivity(), R.string.dialog_email_space, null);
				}else if(!email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")){
					DialogHelper.showPrompt(getActivity(), R.string.dialog_email_err, null);
				}else{
					dialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
					dialog.setTitle(R.string.dialog_title);
					dialog.setMessage(getString(R.string.dialog_sending));
					dialog.show();
					HttpHelper.request2(email, getCallBack());
				}
			}
		};
	}
	
	public HttpHelper.Callback getCallBack(){
		return new HttpHelper.Callback() {
			@Override
			public void onSuccess(int statusCode, String content) {
				dialog.dismiss();
				AlertDialogUtil.showDialog(
						getActivity(), 
						getString(R.string.dialog_title), 
						application.getString(R.string.dialog_confirm_email), 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								Intent intent = new Intent(getActivity(), ResetPwdForEmaiVerifycodeActivity.class);
								// The address is read from the field again when the dialog button
								// is tapped, so it is whatever the field holds then, not the text
								// sent earlier.
								intent.putExtra("email", et_email.getText().toString());
								startActivity(intent);
							}
						}, null
				);
			}

			@Override
			public void onFailure(int statusCode, String content) {
				try {
					// Dismissed before parsing, so the dialog closes even when the body is not
					// JSON and the toast is skipped.
					dialog.dismiss();
					JSONObject error = new JSONObject(content);
					String msg = error.optString("msg");
					Log.e("EmaiFindPwdFragment", "email发送失败" + msg);
					Toast.makeText(getActivity(), application.getString(R.string.Toast_send_email_code_failure) + msg, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
}
