/*
 * Lists subscription levels as adapter rows and lets a logged-in user buy one. setDatas swaps the
 * list and refreshes, and getView binds the title, description, styled price and a buy button for
 * each row, storing that row's bean in the button's tag. The adapter is itself the button
 * listener: onClick reads the bean back from the tag, asks for confirmation, and on the positive
 * button calls HttpHelper.buy2 with the callback from getCallback. That callback reports the
 * outcome by toast and, on success, may broadcast to the player.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.myself.Subscriptions;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.util.SpannaleUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LevelAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Stays null until setDatas is called; getCount treats null as empty, but getItem and getView
     * expect the list to be set.
     */
    private List<Subscriptions.SubscriptionsBean> datas;

    private Context context;

    public LevelAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<Subscriptions.SubscriptionsBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the beans
        // themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        // Rows are recycled: only a fresh view is inflated and has its Holder fields injected from
        // the @ViewInject ids, while a reused view brings its Holder back from its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_view_level, null);
            holder = new Holder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Subscriptions.SubscriptionsBean subscriptionsBean = datas.get(position);
        holder.tv_type.setText(subscriptionsBean.getTitle());
        holder.tv_shuoming.setText(subscriptionsBean.getDescriptor());
        // One listener serves every row, and the rows are told apart only by the tag set below,
        // which is rewritten on every bind so a recycled button points at its current bean.
        holder.tv_go_exchange.setOnClickListener(this);
        holder.tv_go_exchange.setText(context.getString(R.string.label_level_btn));
        String tv = context.getString(R.string.label_level_pric, subscriptionsBean.getPrice());
        // Passes the range 0 to 3, size 15 and the main colour to SpannaleUtil.setTextSize for the
        // formatted price string.
        SpannableString spannableString = SpannaleUtil.setTextSize(context, tv, 0, 3, 15, context.getResources().getColor(R.color.mainColor));
        holder.tv_price.setText(spannableString, TextView.BufferType.SPANNABLE);
        holder.tv_go_exchange.setTag(subscriptionsBean);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        final Subscriptions.SubscriptionsBean subscriptionsBean = (Subscriptions.SubscriptionsBean) v.getTag();
        String message = context.getString(R.string.label_level_message, subscriptionsBean.getTitle());
        // The confirmation dialog opens only when checkLogin returns true; otherwise the click
        // does nothing more here.
        if (MyApplication.checkLogin(context)) {
            DialogHelper.showAsk(context, message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button buys, with the type "subscription" and the bean's
                    // id.
                    if (which == DialogInterface.BUTTON_POSITIVE)
                        HttpHelper.buy2("subscription", subscriptionsBean.getId(), getCallback());
                }
            });
        }
    }

    private HttpHelper.Callback getCallback() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                Toast.makeText(context, R.string.toast_vip_success, Toast.LENGTH_SHORT).show();
                MyApplication.syncAccount();

                // Reads PlayerService's static playback state at the moment the purchase succeeds.
                int mBookId = PlayerService.mBookId;
                int mPlayModle = PlayerService.mPlayModle;

                //当前有书籍且播放模式为1时，发送广播通知播放端
                if (mBookId > 0 && mPlayModle == 1) {

                    Intent intent2 = new Intent();
                    // The intent carries no extras; only receivers registered for this action
                    // string react.
                    intent2.setAction("com.garveto.jinyong.LOGIN1");
                    context.sendBroadcast(intent2);
                }
            }

            @Override
            public void onFailure(int statusCode, String tips) {
                // message stays null if tips is not valid JSON, and optString yields an empty
                // string if the object has no "msg" key.
                String message = null;
                try {
                    JSONObject jsonObject = new JSONObject(tips);
                    message = jsonObject.optString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Kept as the row view's tag so that recycled rows skip injection.
     */
    public class Holder {
        @ViewInject(R.id.tv_type)
        TextView tv_type;
        @ViewInject(R.id.tv_price)
        TextView tv_price;
        @ViewInject(R.id.tv_shuoming)
        TextView tv_shuoming;
        @ViewInject(R.id.tv_go_exchange)
        TextView tv_go_exchange;
    }

}
