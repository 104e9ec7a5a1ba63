/*
 * Fragment page for recovering a password by email. The send button checks the typed address,
 * shows a progress dialog and requests a code with HttpHelper.request2. On success the progress
 * dialog closes and a confirm dialog offers to open ResetPwdForEmaiVerifycodeActivity with the
 * address. On failure the server's msg is shown in a toast. The progress dialog is kept in a field
 * so either callback branch can dismiss it.
 */
package com.garveto.jinyong.activity.myself;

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
import com.garveto.jinyong.activity.myself.password.ResetPwdForEmaiVerifycodeActivity;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.util.AlertDialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *邮箱找回密码
 */
public class EmaiFindPwdFragment extends BaseFragment{
    @ViewInject(R.id.et_email)
    private EditText et_email;
    @ViewInject(R.id.btn_send)
    private Button button;

    private AQuery aQuery = null;
    /**
     * Created on each send that passes validation and dismissed by either callback branch.
     */
    ProgressDialog dialog = null;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The send listener is attached in onActivityCreated, once the fragment's view and its
        // injected fields exist.
        button.setOnClickListener(getSendListener());
    }

    @Override
    public int getResource() {
        return R.layout.fragment_email_find_pwd;
    }

    private View.OnClickListener getSendListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String email = et_email.getText().toString();
                if ("".equals(email)){
                    DialogHelper.showPrompt(getActivity(),R.string.dialog_email_space,null);
                }else if (!email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
                    DialogHelper.showPrompt(getActivity(), R.string.dialog_email_err,null);
                } else {
                    dialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    dialog.setTitle(R.string.dialog_title);
                    dialog.setMessage(getString(R.string.dialog_sending));
                    dialog.show();
                    HttpHelper.request2(email,getCallBack());
                }
            }
        };
    }

    public HttpHelper.Callback getCallBack() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {//成功收到验证码
                dialog.dismiss();
                AlertDialogUtil.showDialog(getActivity(),getString(R.string.dialog_title),application.getString(R.string.dialog_confirm_email), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The reset screen opens only from the confirm dialog's listener and
                        // carries the address in the "email" extra.
                        Intent intent = new Intent(getActivity(), ResetPwdForEmaiVerifycodeActivity.class);
                        intent.putExtra("email",et_email.getText().toString());
                        startActivity(intent);
                    }
                }, null);

            }

            @Override
            public void onFailure(int statusCode, String result) {
                try{
                    // Dismissing before parsing closes the progress dialog even when the reply is
                    // not JSON.
                    dialog.dismiss();
                    JSONObject jsonObject = new JSONObject(result);
                    String msg = jsonObject.optString("msg");
                    Log.e("EmaiFindPwdFragment","email发送失败"+msg);
                    Toast.makeText(getActivity(), application.getString(R.string.Toast_send_email_code_failure
                    )+msg , Toast.LENGTH_SHORT).show();
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        };
    }
}
