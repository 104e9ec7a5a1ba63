/*
 * Collects a feedback message and a contact detail and submits them to the server. The title bar's
 * submit button runs the checks and the HttpHelper.feedback2 request. The request's callback then
 * either thanks the user and closes the screen, or shows the server's error message.
 */
package com.garveto.jinyong.activity.myself;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.dao.FailureRequest;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.utils.GsonUtil;

public class FeedbackActivity extends BaseActivity {
    @ViewInject(R.id.feedback_edit)
    private EditText feedback_edit;
	@ViewInject(R.id.contact_edit)
    private EditText contact_edit;
	
	@Override
	public void setTitleBar() {
		setTitleText(getString(R.string.title_feedback), R.color.font_0)
		.showBackButton(1)
		.showTextButton(R.string.titlebar_submit,getSubmitListener());
		
		setTitleBarBackground(R.color.bar);
	}

	private View.OnClickListener getSubmitListener() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a session token nothing is checked or sent, and the user gets a login
				// prompt instead.
				if(MyApplication.getToken()!=null){
					String feedback=feedback_edit.getText().toString();
					String contact=contact_edit.getText().toString();
					// Only an exactly empty string is rejected, so input made only of spaces
					// passes. Feedback is checked before contact, so only the first empty field is
					// reported.
					if("".equals(feedback)){
						Toast.makeText(FeedbackActivity.this, R.string.dialog_feedback_space,Toast.LENGTH_SHORT).show();
						return ;
					}
					if("".equals(contact)){
						Toast.makeText(FeedbackActivity.this, R.string.dialog_contact,Toast.LENGTH_SHORT).show();
						return ;
					} 
					HttpHelper.feedback2(feedback, contact, getRequestCallBack());
				}else{
					
					showLoginAlert();
				}
				
			}
		};
	}
	public HttpHelper.Callback getRequestCallBack() {
		return new HttpHelper.Callback() {
			
			@Override
			public void onSuccess(int statusCode, String result) {
				Toast.makeText(FeedbackActivity.this, R.string.feedback, Toast.LENGTH_SHORT).show();
				finish();
				
			}
			@Override
			public void onFailure(int statusCode, String result) {
				// The failure body is expected to be JSON with a msg field, which becomes the
				// toast text.
				FailureRequest	failureRequest=new GsonUtil().parseJson(result, FailureRequest.class);
				Toast.makeText(FeedbackActivity.this, failureRequest.getMsg(), Toast.LENGTH_SHORT).show();
				
			}
		};
	}
	@Override
	public int getContentLayoutId() {
		
		return R.layout.activity_feedback;
	}

}
