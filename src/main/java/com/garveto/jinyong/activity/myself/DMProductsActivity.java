/*
 * Loads the product list and hands the parsed DMProducts to the adapter, replacing what it showed
 * before. load runs on every onResume and again whenever a DianMingPaySuccessEvent arrives,
 * delivered on the main thread, so a payment made elsewhere refreshes the list. The activity
 * registers with EventBus in initialize and unregisters in onDestroy, so it hears payments for its
 * whole life, even while in the background.
 */
package com.garveto.jinyong.activity.myself;

import android.os.Bundle;
import android.widget.ListView;

import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.adapter.DMProductsAdapter;
import com.garveto.jinyong.dao.DMProducts;
import com.garveto.jinyong.eventBusEvent.DianMingPaySuccessEvent;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.utils.GsonUtil;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * The DM products (GET /contract/products); a product opens PayWayActivity. Reloads when shown
 * and after a DM payment.
 */
public class DMProductsActivity extends BaseActivity {

    @ViewInject(R.id.dm_products_listview)
    private ListView dm_products_listview;
    private DMProductsAdapter adapter;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_dm_products;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.lable_vip_center), R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        // Built before registering, so an event that arrives early finds an adapter to fill.
        adapter = new DMProductsAdapter(this);
        dm_products_listview.setAdapter(adapter);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPaid(DianMingPaySuccessEvent event) {
        load();
    }

    private void load() {
        HttpHelper.DMProducts(new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                // Each success replaces the adapter's data; a failure keeps the old list and shows
                // the alert.
                adapter.setData(new GsonUtil().parseJson(result, DMProducts.class));
            }

            @Override
            public void onFailure(int statusCode, String result) {
                showFailed2LoadAlertBlok();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps EventBus from holding and calling this finished activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
