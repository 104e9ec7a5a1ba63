/*
 * Toggles a favorite mark after a request: the view's Boolean tag holds the current state, and
 * either a count text or a star in the first child is updated.
 */
package com.garveto.jinyong.callback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.widget.FavoriteToast;

/**
 * 收藏结果的返回
 */
public class FavoriteRequestCallBack implements HttpHelper.Callback {
	private Context context = null;
	private View view = null;

	public FavoriteRequestCallBack(Context context, View view) {
		super();
		this.context = context;
		this.view = view;
	}

	// 201成功
	@Override
	public void onSuccess(int statusCode, String body) {
		// 用多张小图片作为收藏时的图标，不需要用Promarr变化
		boolean marr = ((Boolean) view.getTag());
		int Promarr = 0;
		// Three cases: status 201 on an unmarked view marks it (+1); a marked view unmarks on any
		// status (-1); otherwise nothing changes and the delta stays 0.
		if (201 == statusCode && !marr) {
			view.setTag(true);
			FavoriteToast.show(context, true);
			Promarr = 1;
		} else if (marr) {
			view.setTag(false);
			FavoriteToast.show(context, false);
			Promarr = -1;
		}

		// 书籍详情点击更新数量
		if (view instanceof TextView) {
			CharSequence faCountcs = ((TextView) view).getText();
			// The text must be a plain integer, e.g. "12" becomes "13" after marking.
			int faCount = Integer.parseInt(faCountcs.toString());
			((TextView) view).setText((faCount + Promarr) + "");
		} else if (view instanceof ViewGroup) {// 图书点击更新
			TextView msg = (TextView) ((ViewGroup) view).getChildAt(0);
			msg.setText(!marr ? "\u2605" : "\u2606");
		}
	}

	@Override
	public void onFailure(int statusCode, String body) {}
}
