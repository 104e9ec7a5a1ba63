/*
 * Shows a list of membership plans and lets a logged-in user buy one. setDatas swaps in the plan
 * entities and refreshes. getView binds each entity to a recycled row and stores it in that row's
 * exchange button tag, with the adapter itself as the click listener. onClick reads the entity
 * back from the tag, asks for confirmation and sends a purchase request. Its callback reports the
 * result in a toast, syncs the account and, in one player mode, sends a broadcast.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.entity.VipSubscriptionsEntity;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.utils.SpannaleUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VipSubscriptionAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private GoExchangeListener listener;
    public VipSubscriptionAdapter(Context context){
        this.context = context;
    }

    /**
     * Null until setDatas is called; getCount then reports zero rows.
     */
    private List<VipSubscriptionsEntity> datas;//会员方案实体类集合

    /**
     * Replacing the field alone would not redraw; notifyDataSetChanged makes the list call
     * getCount and getView again.
     */
    public void setDatas(List<VipSubscriptionsEntity> datas) {
        this.datas = datas;
        this.notifyDataSetChanged();
    }

    /**
     * @return 返回内容条目个数
     */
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
        return position;
    }

    /**
     * @param position
     *            当前条目位置
     * @param convertView
     *            可复用的View
     * @param parent
     *            所在的父容器
     * @return
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A row is inflated and its holder injected only once; recycled rows reuse the holder kept
        // in their tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_view_level, null);
            holder = new Holder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final VipSubscriptionsEntity subscriptionsBean = datas.get(position) ;
        holder.tv_type.setText(subscriptionsBean.getTitle());
        holder.tv_shuoming.setText(subscriptionsBean.getDescriptor());
        // Every row shares this one listener, so the button tag set below is the only way onClick
        // can tell which plan was pressed.
        holder.tv_go_exchange.setOnClickListener(this);
        holder.tv_go_exchange.setText(context.getString(R.string.label_level_btn) );
        String pri = context.getString(R.string.label_level_pric, subscriptionsBean.getPrice());
        // Plans with a product id show their numeric amount; others show the formatted price,
        // passing the range 0 to 3, size 15 and the main color to SpannaleUtil.
        if(!TextUtils.isEmpty(subscriptionsBean.getProductId())){
            holder.tv_price.setText(subscriptionsBean.getAmount() + "");
        }else{
            holder.tv_price.setText(SpannaleUtil.setTextSize(context, pri, 0,3, 15, context.getResources().getColor(R.color.mainColor)),TextView.BufferType.SPANNABLE);
        }
        // Set on every bind, not only at inflation, because a recycled button would otherwise
        // still carry an earlier row's plan.
        holder.tv_go_exchange.setTag(subscriptionsBean);
        return convertView;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_go_exchange:
                final VipSubscriptionsEntity subscriptionsBean = (VipSubscriptionsEntity)v.getTag();
                String message = context.getString(R.string.label_level_message, subscriptionsBean.getTitle());
                // Nothing happens if checkLogin returns false; otherwise only the positive button
                // of the confirmation starts the purchase.
                if(MyApplication.checkLogin(context)) {
                    DialogHelper.showAsk(context, message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE)
                                HttpHelper.buy2("subscription", subscriptionsBean.getId(), getCallback());
                        }
                    });
                }

                break;
        }
    }
	private HttpHelper.Callback getCallback() {
		HttpHelper.Callback callback = new HttpHelper.Callback() {
			@Override
			public void onSuccess(int statusCode, String body) {
				Toast.makeText(context, R.string.toast_vip_success, Toast.LENGTH_SHORT).show();
				MyApplication.syncAccount();
                // The broadcast is sent only when the player holds a book (id above zero) and its
                // mode field equals 1.
                if(PlayerService.mBookId > 0 && PlayerService.mPlayModle == 1) {
                    //加载vip广播
                    Intent intent = new Intent();
                    intent.setAction("com.garveto.jinyong.LOGIN1");
                    context.sendBroadcast(intent);
                }
			}

			@Override
			public void onFailure(int statusCode, String body) {
				// If the body is not JSON, msg stays null; if it is JSON without a "msg" key,
				// optString gives an empty string.
				String msg = null;
				try {
					JSONObject json = new JSONObject(body);
					msg = json.optString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		};
		return callback;
	}

    public void setListener(GoExchangeListener listener) {
        this.listener = listener;
    }

    public  interface GoExchangeListener {
        void onGoExClick(VipSubscriptionsEntity subscriptionsBean);
    }

    /**
     * Fields are filled by ViewUtils.inject from the ids in their annotations, so each id must
     * exist in item_view_level.
     */
    public class Holder {
        @ViewInject(R.id.tv_type)
        TextView tv_type;
        @ViewInject(R.id.tv_shuoming)
        TextView tv_shuoming;
        @ViewInject(R.id.tv_price)
        TextView tv_price;
        @ViewInject(R.id.tv_go_exchange)
        TextView tv_go_exchange;
    }

}
