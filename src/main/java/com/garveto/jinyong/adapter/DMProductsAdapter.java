/*
 * Builds a purchase list from one DMProducts object: a header row, the consumable products, a
 * second header row, then the subscription products. setData caches the consumable count in mSize,
 * and getItem and getView both use it to map a list position to a section and an index inside that
 * section. A product row shows its title and detail. An unpurchased row shows a formatted price
 * and opens payment when clicked; a purchased row shows the has_buy text instead.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.dao.DMProducts;
import com.garveto.jinyong.helper.StringHelper;
import com.garveto.jinyong.utils.LogUtil;
import com.garveto.jinyong.utils.RequestActivity;

public class DMProductsAdapter extends BaseAdapter {

    private Context context;
    /**
     * Null until setData runs; getCount then reports zero rows.
     */
    private DMProducts data;
    /**
     * The cached consumable count that the position arithmetic relies on; setData refreshes it
     * whenever data changes.
     */
    private int mSize;
    private int mType;

    public DMProductsAdapter(Context context) {
        this.context = context;
    }

    public void setData(DMProducts data) {
        this.data = data;
        mSize = data.getConsumables().size();
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        if (data == null) {
            return 0;
        } else {
            // The two extra rows are the section headers. With 3 consumables and 2 subscriptions
            // this gives 7: a header at 0, consumables at 1 to 3, a header at 4 and subscriptions
            // at 5 and 6.
            return data.getConsumables().size() + data.getSubscriptions().size() + 2;
        }
    }

    @Override
    public Object getItem(final int position) {
        // Header positions return an empty string rather than a product.
        if (position == 0) {
            return "";
        } else if (position <= mSize) {

            return data.getConsumables().get(position - 1);
        } else if ((position - mSize) == 1) {
            return "";
        } else {
            // Subtracting mSize + 2 skips both headers, so with mSize 3, position 5 maps to
            // subscription 0.
            return data.getSubscriptions().get(position - mSize - 2);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (position == 0) {
            // Header rows are inflated fresh each time and ignore convertView.
            view = View.inflate(context, R.layout.product_top_tag, null);
            TextView title = (TextView) view.findViewById(R.id.tv_tag_title);
            title.setText("购买有声书");
        } else if ((position - mSize) == 1) {
            view = View.inflate(context, R.layout.product_top_tag, null);
            TextView title = (TextView) view.findViewById(R.id.tv_tag_title);
            title.setText("购买会员包");
        } else {
            Holder holder;
            if (convertView == null) {
                view = View.inflate(context, R.layout.dm_product, null);
                holder = new Holder();
                ViewUtils.inject(holder, view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (Holder) view.getTag();
            }
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.view = view.findViewById(R.id.view);
            /**
             * 显示购买状态
             */
            if (position <= mSize) {
                // Inside the consumable branch this holds only for position mSize, the last
                // consumable, whose divider view is shown.
                if ((position - mSize) == 0) {
                    holder.view.setVisibility(View.VISIBLE);
                }
                // position - 1 skips the first header, so position 1 is consumable 0.
                final DMProducts.ConsumablesBean consumablesBean = data.getConsumables().get(position - 1);
                holder.tv_title.setText(consumablesBean.getTitle());
                holder.dm_describe.setText(consumablesBean.getDetail());
                if (consumablesBean.isHas_purchased()) {
                    holder.tv_price.setText(context.getString(R.string.has_buy));
                } else {
                    // formatMoney2 formats the price, and a currency unit is appended to it.
                    holder.tv_price.setText(StringHelper.formatMoney2(consumablesBean.getPrice()) + "元");
                    // The listener is attached only for unpurchased items, and a click passes the
                    // product's id, price and detail to goPayActivity.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogUtil.e("tag", "点击事件");
                            // The consumable price is cast to int for goPayActivity, which drops
                            // any fractional part.
                            RequestActivity.goPayActivity(context, consumablesBean.getId(), (int) consumablesBean.getPrice(), consumablesBean.getDetail());

                        }
                    });
                }
            } else {
                final DMProducts.SubscriptionsBean subscriptionsBean = data.getSubscriptions().get(position - mSize - 2);
                holder.tv_title.setText(subscriptionsBean.getTitle());
                holder.dm_describe.setText(subscriptionsBean.getDetail());

                if (subscriptionsBean.isHas_purchased()) {
                    holder.tv_price.setText(context.getString(R.string.has_buy));
                } else {
                    holder.tv_price.setText(StringHelper.formatMoney2(subscriptionsBean.getPrice()) + "元");
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogUtil.e("tag", "点击事件");
                            RequestActivity.goPayActivity(context, subscriptionsBean.getId(), subscriptionsBean.getPrice(), subscriptionsBean.getDetail());
                        }
                    });
                }
            }
        }
        return view;
    }

    public class Holder {
        @ViewInject(value = R.id.tv_price)
        public TextView tv_price;

        @ViewInject(value = R.id.tv_title)
        public TextView tv_title;

        @ViewInject(value = R.id.dm_describe)
        public TextView dm_describe;

        @ViewInject(value = R.id.view)
        public View view;
    }
}
