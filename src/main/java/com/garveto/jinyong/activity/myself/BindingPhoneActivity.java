/*
 * Shows the phone number bound to the current account and opens SetNewPhoneNumberActivity to bind
 * or change it. The view is refreshed in onResume, so a number changed on that screen appears on
 * return.
 */
package com.garveto.jinyong.activity.myself;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.myself.password.SetNewPhoneNumberActivity;

/**
 * 绑定手机号
 */
public class BindingPhoneActivity extends BaseActivity {
    @ViewInject(R.id.tv_phone_number) // 当前绑定手机号码
    private TextView tv_phone_number;
    @ViewInject(R.id.btn_replace_phone_number) // 重新绑定手机号按钮
    private Button btn_replace_phone_number;

    @Override
    protected void onResume() {
        super.onResume();
        initializeView();
    }

    /**
     * 初始化视图
     */
    public void initializeView() {
        // Both null and the literal string "null" count as no bound number. In that case the label
        // shows the not-bound text and the button offers binding instead of changing.
        if ("null".equals(MyApplication.getAccount().phone) || MyApplication.getAccount().phone == null) {
            tv_phone_number.setText(R.string.tv_no_bangding);
            btn_replace_phone_number.setText(R.string.tv_click_bingding);

        } else {
            String phoneString = (getString(R.string.current_phone_number) + MyApplication.getAccount().phone);
            Log.e("=s","s=" + phoneString);
            tv_phone_number.setText(phoneString);
            btn_replace_phone_number.setText(R.string.title_update_phone);
        }
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.binding_phone), R.color.font_0)
                .showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    /**
     * The "way" extra tells the next screen which case applies: 1 when a real number exists, and 0
     * when the phone is null or "null". This is the same test as in initializeView, so the button
     * text and the extra always agree.
     */
    @OnClick(R.id.btn_replace_phone_number)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_replace_phone_number:// 点击重新绑定手机号码，跳转修改手机号码界面
                Intent replacePhoneIntent = new Intent(this, SetNewPhoneNumberActivity.class);
                String phone = MyApplication.getAccount().phone;
                if (phone != null && !phone.equals("null")){
                    replacePhoneIntent.putExtra("way",1);
                } else {
                    replacePhoneIntent.putExtra("way",0);
                }
                startActivity(replacePhoneIntent);
                break;
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_binding_phone;
    }
}
