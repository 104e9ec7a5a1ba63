/*
 * Shows the user's purchase history or recharge history in one list, picked by a two-button radio
 * group. Each tab change, when MyApplication.checkLogin passes, requests that history from
 * HttpHelper and swaps the list's adapter; the matching callback fills its own list and hands it
 * to that adapter. Pull-to-refresh is turned off, so records load again only when the tab changes.
 */
package com.garveto.jinyong.activity.myself.data;

import android.os.Bundle;
import android.util.Log;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.myself.RechargeAdapter;
import com.garveto.jinyong.adapter.TradingRecordAdapter;
import com.garveto.jinyong.entity.RechargeEntity;
import com.garveto.jinyong.to.TransactionLogTo;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单交易记录
 */
public class TradingRecordActivity extends BaseActivity {

    @ViewInject(R.id.record_listview)
    private PullToRefreshListView record_listview;
    @ViewInject(R.id.record_menu)
    private RadioGroup record_menu;

    /**
     * Holds every purchase type (book, package, subscription, section).
     */
    private List<TransactionLogTo> list;
    /**
     * Replaced, not refilled, by each successful recharge reply.
     */
    private List<RechargeEntity> rechargeList;
    private TradingRecordAdapter purchasesAdapter;
    private RechargeAdapter rechargeAdapter;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_trading_record;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_trading_record), R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @Override
    public void initialize(Bundle savedInstanceState) {

        purchasesAdapter = new TradingRecordAdapter(this);
        rechargeAdapter = new RechargeAdapter(this);

        record_menu.check(R.id.btn_purchase_records);
        list = new ArrayList<>();
        rechargeList = new ArrayList<>();

        record_listview.setMode(PullToRefreshBase.Mode.DISABLED);
    }


    @OnRadioGroupCheckedChange(R.id.record_menu)
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Without a login nothing is requested and the adapter is not switched, so the list keeps
        // what it showed before.
        if (MyApplication.checkLogin(TradingRecordActivity.this)) {
            switch (checkedId) {
                case R.id.btn_purchase_records:
                    // The request goes out before the adapter swap; its callback fills
                    // purchasesAdapter whichever tab is selected when the reply arrives.
                    HttpHelper.getAccountPurchases(getPurcaseCallBack());
                    record_listview.setAdapter(purchasesAdapter);
                    break;
                case R.id.btn_recharge_records:
                    HttpHelper.getAccountRecharges(getRechargesCallBack());
                    record_listview.setAdapter(rechargeAdapter);
                    break;
                default:
                    break;
            }
        }
    }

    private HttpHelper.Callback getRechargesCallBack() {

        return new HttpHelper.Callback() {

            @Override
            public void onSuccess(int statusCode, String result) {
                // The old list is emptied, then the field is pointed at the list parsed from the
                // Recharges object, which becomes the adapter's data.
                rechargeList.clear();
                GsonUtil gsonUtil = new GsonUtil();
                Recharges re = gsonUtil.parseJson(result, Recharges.class);
                rechargeList = re.getRecharges();
                rechargeAdapter.setData(rechargeList);

            }

            // A failed request leaves the list and adapter as they were.
            @Override
            public void onFailure(int statusCode, String result) {

            }
        };
    }

    private HttpHelper.Callback getPurcaseCallBack() {
        return new HttpHelper.Callback() {

            @Override
            public void onSuccess(int statusCode, String result) {
                JSONArray js;
                JSONObject jsonObject;
                TransactionLogTo book;
                TransactionLogTo pack;
                TransactionLogTo section;
                TransactionLogTo subscription;
                try {
                    jsonObject = new JSONObject(result);
                    js = jsonObject.optJSONArray("purchases");
                    // Cleared only after the body parses as JSON, so a body that is not JSON keeps
                    // the previous records, which are still handed to the adapter below.
                    list.clear();
                    for (int i = 0; i < js.length(); i++) {
                        JSONObject product = (JSONObject) js.get(i);
                        // Every branch parses the whole item into the same TransactionLogTo and
                        // appends it, so order follows the server array and the checks only choose
                        // the log tag. A product with a "book" object is tagged book, then
                        // "package" and "subscription" are tried, and an item with none of these
                        // is tagged section.
                        if (product.optJSONObject("product").optJSONObject("book") != null) {
                            Log.e("book", product.toString());
                            book = new GsonUtil().parseJson(product.toString(), TransactionLogTo.class);
                            list.add(book);
                        } else if (product.optJSONObject("product").optJSONObject("package") != null) {
                            Log.e("package", product.toString());
                            pack = new GsonUtil().parseJson(product.toString(), TransactionLogTo.class);
                            list.add(pack);
                        } else if (product.optJSONObject("product").optJSONObject("subscription") != null) {
                            Log.e("package", product.toString());
                            subscription = new GsonUtil().parseJson(product.toString(), TransactionLogTo.class);
                            list.add(subscription);
                        } else {
                            Log.e("section", product.toString());
                            section = new GsonUtil().parseJson(product.toString(), TransactionLogTo.class);
                            list.add(section);
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a JSONException, passing whatever items were added before the
                // error.
                purchasesAdapter.setData(list);
            }

            @Override
            public void onFailure(int statusCode, String result) {

            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
