/*
 * Handles the reply to a like or unlike request like the Boolean-tag callback does, but here the
 * counter view's tag is a Map from group position to a liked flag. The callback reads and updates
 * only the entry for the groupPosition given to its constructor, so one view tag can track several
 * groups. On failure, it shows the server's message as a toast.
 */
package com.garveto.jinyong.other;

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

import java.util.HashMap;
import java.util.Map;

public class GoodRequestCallBack implements HttpHelper.Callback {
    private View view = null;
    private Context context;
    private int groupPosition;
    /**
     * Created empty in the constructor, whereas onSuccess works on the map taken from the view's
     * tag.
     */
    private final Map<Integer, Boolean> mMap;

    public GoodRequestCallBack(Context context, View view, int groupPosition) {
        this.context = context;
        this.view = view;
        this.groupPosition = groupPosition;
        mMap = new HashMap<>();
    }

    @Override
    public void onSuccess(int statusCode, String result) {
        int count = Integer.valueOf(((TextView) view).getText().toString());
        // Unchecked cast: the tag must be a Map<Integer, Boolean> with an entry for groupPosition.
        // A missing entry gives null, and unboxing that null throws.
        Map<Integer, Boolean> map = (Map<Integer, Boolean>) view.getTag();
        Boolean hasGood = map.get(groupPosition);
        // Example: a map of {2=false}, groupPosition 2, text "3" and status 201 gives "4" and
        // {2=true}. A later 204 turns it back into "3" and {2=false}.
        if (statusCode == 201 && (!hasGood)) {
            count++;
            //把点赞状态，保存到标志中
            map.put(groupPosition, true);
            // The same map instance is set back, so entries for other groups are kept.
            view.setTag(map);
            Drawable nav_up = context.getResources().getDrawable(R.drawable.ic_favor_ora);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            ((TextView) view).setCompoundDrawables(nav_up, null, null, null);
        } else if (statusCode == 204 && hasGood) {
            count--;
            //把点赞状态，保存到标志中
            map.put(groupPosition, false);
            view.setTag(map);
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
        // A result that does not parse into a FailureRequest throws here instead of showing a
        // toast.
        FailureRequest failureRequest = new GsonUtil().parseJson(result, FailureRequest.class);
        Toast.makeText(context, failureRequest.getMsg(), Toast.LENGTH_SHORT).show();
    }
}
