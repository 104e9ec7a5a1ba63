/*
 * Lets a user redeem a recharge code. The button's listener rejects input shorter than 16
 * characters with a prompt; otherwise it sends the code to the server through HttpHelper.redeem2.
 * On success, the returned account JSON is saved, the balance is toasted and the screen closes; on
 * failure, the server's msg field is toasted.
 */
package com.garveto.jinyong.activity.myself;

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
    @ViewInject(R.id.recharge_code)
    private EditText recharge_code;
    @ViewInject(R.id.btn_go_exchange)
    private Button btn_go_exchange;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_recharge_code;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_recharge_code), R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    public View.OnClickListener getSaveListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String rechargeCode = recharge_code.getText().toString();
                // Length is the only check here; for example, a 15-character code gets the prompt,
                // while one of 16 or more is sent exactly as typed, untrimmed.
                if (rechargeCode.length() < 16) {
                    DialogHelper.showPrompt(RechargeCodeActivity.this, R.string.dialog_recharge_code, null);
                } else {
                    String code = recharge_code.getText().toString();
                    HttpHelper.redeem2(code, getRequestCallBack());
                }
            }
        };
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // Wires the exchange button; nothing else on this screen starts a request.
        btn_go_exchange.setOnClickListener(getSaveListener());
    }

    public HttpHelper.Callback getRequestCallBack() {
        return new HttpHelper.Callback() {

            @Override
            public void onSuccess(int statusCode, String result) {
                try {
                    // The whole response is saved through DBHelper before balance is read, so the
                    // stored account is updated even if the message step fails. balance is read as
                    // a string and parsed to an int for the formatted message; for example, "120"
                    // becomes 120.
                    JSONObject data = new JSONObject(result);
                    DBHelper.saveAccoun(data);
                    int balance = Integer.valueOf(data.optString("balance"));
                    String msg = getString(R.string.dialog_recharge_code_success, balance);
                    Toast.makeText(RechargeCodeActivity.this, msg, Toast.LENGTH_SHORT).show();
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String result) {
                try {
                    // The failure body is read as JSON with a msg field. A non-JSON body is only
                    // printed, and a missing msg toasts empty text.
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
