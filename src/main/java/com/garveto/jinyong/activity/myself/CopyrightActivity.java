package com.garveto.jinyong.activity.myself;

import android.os.Bundle;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.helper.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版权界面
 */
public class CopyrightActivity extends BaseActivity {
    @ViewInject(R.id.copyright_header)
    private TextView copyright_header;
    @ViewInject(R.id.copyright_content)
    private TextView copyright_content;
    @ViewInject(R.id.copyright_footer)
    private TextView copyright_footer;

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_copyright), R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @Override protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        HttpHelper.terms(getRequestCallBack());
    }

    public HttpHelper.Callback getRequestCallBack(){
        return new HttpHelper.Callback(){

            // optString gives an empty string for a missing key, so a partial response blanks that
            // view instead of throwing; unparsable content is only logged. onFailure does nothing,
            // so after a failed request the views keep their layout text.
            @Override public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    copyright_header.setText(jsonObject.optString("header"));
                    copyright_content.setText(jsonObject.optString("content"));
                    copyright_footer.setText(jsonObject.optString("footer"));
                }catch (JSONException je){
                    je.printStackTrace();
                }
            }

            @Override public void onFailure(int statusCode, String content) {

            }
        };
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_copyright;
    }
}
