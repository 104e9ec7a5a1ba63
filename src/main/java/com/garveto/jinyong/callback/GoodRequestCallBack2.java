/*
 * Handles the reply to a like or unlike request for a counter TextView whose tag holds a Boolean
 * liked flag. On success, it changes the count, the flag and the icon only when the status code
 * fits the current state, then always plays the animation and rewrites the text. On failure, it
 * shows the server's message as a toast.
 */
package com.garveto.jinyong.callback;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.garveto.jinyong.R;
import com.garveto.jinyong.dao.FailureRequest;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.utils.GsonUtil;

public class GoodRequestCallBack2 implements HttpHelper.Callback {
    private View view = null;
    private Context context;
    private int groupPosition;

    public GoodRequestCallBack2(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void onSuccess(int statusCode, String result) {
        // The view must be a TextView whose text is a plain integer, and its tag must be a
        // non-null Boolean; otherwise these reads throw.
        int count = Integer.valueOf(((TextView) view).getText().toString());
        Boolean hasGood = (Boolean) view.getTag();
        // A 201 counts only when the item is not yet liked, and a 204 only when it is. For
        // example, text "5" with tag false and status 201 gives "6" and tag true. Any other
        // pairing leaves the count and icon unchanged.
        if (statusCode == 201 && (!hasGood)) {
            count++;
            //把点赞状态，保存到标志中
            view.setTag(true);
            Drawable nav_up = context.getResources().getDrawable(R.drawable.ic_favor_ora);
            // setCompoundDrawables uses the drawable's bounds, so the drawable is sized to its
            // minimum width and height first.
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            ((TextView) view).setCompoundDrawables(nav_up, null, null, null);
        } else if (statusCode == 204 && hasGood) {
            count--;
            //把点赞状态，保存到标志中
            view.setTag(false);
            Drawable nav_up = context.getResources().getDrawable(R.drawable.ic_favor_gray);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            ((TextView) view).setCompoundDrawables(nav_up, null, null, null);
        }
        Log.e("TAG", "view.getTag() == " + view.getTag());
        Animation shake = AnimationUtils.loadAnimation(context, R.anim.zan);
        view.startAnimation(shake);
        ((TextView) view).setText(String.valueOf(count));
    }

    @Override
    public void onFailure(int statusCode, String result) {
        // Expects the result to parse as a FailureRequest, because GsonUtil passes parse errors
        // through.
        FailureRequest failureRequest = new GsonUtil().parseJson(result, FailureRequest.class);
        Toast.makeText(context, failureRequest.getMsg(), Toast.LENGTH_SHORT).show();
    }
}
