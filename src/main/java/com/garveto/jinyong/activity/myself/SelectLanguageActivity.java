/*
 * Lets the user pick simplified ("zhs") or traditional ("zht") Chinese. The choice lives in
 * language, which is seeded from MyApplication.getLanguage and changed by tapping either row,
 * moving the check mark. Nothing is applied until the title bar's save button stores the choice,
 * posts a message to the shared thread handler and finishes with a result.
 */
package com.garveto.jinyong.activity.myself;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.helper.HttpHelper;

public class SelectLanguageActivity extends BaseActivity {

	/**
	 * Holds "zhs" or "zht" once initialize has run.
	 */
	private String language = null;

    @ViewInject(R.id.language_simplified)
    private TextView language_simplified;
    @ViewInject(R.id.language_traditional)
    private TextView language_traditional;

    @Override
    public void initialize(Bundle savedInstanceState) {
        // Any stored language other than "zhs", including none, is shown as traditional.
        if ("zhs".equals(MyApplication.getLanguage())) {
            language = "zhs";
            TextView textView = language_simplified;
            // The check mark is drawn as the row's right-hand compound drawable.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.language_select, 0);
        } else {
            language = "zht";
            TextView textView = language_traditional;
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.language_select, 0);
        }

    }
    @Override
	public void setTitleBar() {

		setTitleText(getString(R.string.title_select_language),
				R.color.font_0).showBackButton(1)
				.showTextButton(R.string.titlebar_save, getSaveListener());
		setTitleBarBackground(R.color.bar);
	}

	private View.OnClickListener getSaveListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				application.setLanguage(language);

                // HttpHelper.levels() is called at click time, and its return value travels as the
                // obj of a message whose what is 6.
                MyApplication.threadHandler.sendMessage(MyApplication.threadHandler.obtainMessage(6, HttpHelper.levels()));

				Intent data = new Intent();
				// The caller gets action 1 and, under the key "massage", a string resource id
				// rather than the text itself.
				data.putExtra("action", 1);
				data.putExtra("massage", R.string.label_language_success);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		};
	}
    @OnClick({R.id.language_simplified,R.id.language_traditional})
    public void onClick(View view) {
        // Only the in-memory choice and the check marks change here; clearing the other row's
        // drawable keeps exactly one row marked.
        switch (view.getId()) {
            case R.id.language_simplified:
                language = "zhs";
                TextView textView = language_simplified;
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.language_select, 0);
                TextView textView2 = language_traditional;
                textView2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case R.id.language_traditional:
                language = "zht";
                TextView textView3 = language_simplified;
                textView3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView textView4 = language_traditional;
                textView4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.language_select, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_select_language;
    }

}
