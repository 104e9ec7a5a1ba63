/*
 * Lists recharge products in item_recharge_product rows. SuperAdapter supplies the data list,
 * count and items; this class adds only the row binding, recycling rows through a Holder filled by
 * xUtils injection.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garveto.jinyong.R;
import com.garveto.jinyong.entity.RechargeProductEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * The recharge products: what each gives and its price (the store's price where Google Play
 * gave one).
 */
public class RechargeCenterAdaper extends SuperAdapter<RechargeProductEntity> {

    /**
     * Starts with no list, so SuperAdapter reports zero rows until setDatas is called.
     */
    public RechargeCenterAdaper(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_recharge_product, null);
            holder = new Holder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        RechargeProductEntity product = getItem(position);
        holder.tv_descriptor.setText(product.getDescriptor());
        // A non-null amount string takes precedence over the numeric price. Otherwise the price
        // follows the ￥ sign in Java's default double format: a price of 6.0 shows as ￥6.0.
        holder.tv_price.setText(product.getAmount() != null ? product.getAmount() : "￥" + product.getPrice());
        return convertView;
    }

    class Holder {
        @ViewInject(R.id.tv_descriptor)
        TextView tv_descriptor;
        @ViewInject(R.id.tv_price)
        TextView tv_price;
    }
}
