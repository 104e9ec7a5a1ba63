/*
 * Shows the program schedule for tomorrow or the day after, chosen with a two-button radio group.
 * Checking a button fetches the network time, derives the target day from it and requests that
 * day's programs with a callback bound to the same time. Both callback factories share
 * programsBeens and one adapter: each clears the list and refills it, so only the current tab's
 * programs are shown. Initialize checks the tomorrow button, and the first load depends on that
 * check reaching onCheckedChanged.
 */
package com.garveto.jinyong.activity.discovery;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.adapter.DiscoveryGridViewTodayLiveAdapter;
import com.garveto.jinyong.callback.GetNetTimeCallBack;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.TimeHelper;
import com.garveto.jinyong.to.ProgramsTo;
import com.garveto.jinyong.to.TodayTo;
import com.garveto.jinyong.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预览明日预告
 */
public class ForeShowActivity extends BaseActivity {
    @ViewInject(R.id.date_menu)
    private RadioGroup date_menu;
    @ViewInject(R.id.ptrfl_foreshow)
    private PullToRefreshListView ptrfl_foreshow;

    @ViewInject(R.id.rb_tomorrow)
    private RadioButton rb_tomorrow;
    @ViewInject(R.id.rb_houtian)
    private RadioButton rb_houtian;

    /**
     * One adapter serves both tabs; it is built with 1 as its second argument, and the list is not
     * pull-refreshable.
     */
    private DiscoveryGridViewTodayLiveAdapter adapter;
    private TodayTo today;
    private TodayTo today2;
    private List<ProgramsTo> programsBeens;

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_foreshow),R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        programsBeens=new ArrayList<>();
        date_menu.check(R.id.rb_tomorrow);
        ptrfl_foreshow.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter=new DiscoveryGridViewTodayLiveAdapter(this,1,application);
        ptrfl_foreshow.setAdapter(adapter);
    }

    @OnRadioGroupCheckedChange(R.id.date_menu)
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_tomorrow:// 明天
                // The day is computed from network time rather than the device clock, and that
                // same time is passed on to the adapter.
                TimeHelper.getNetTime(new GetNetTimeCallBack() {
                    @Override
                    public void setTime(long millis) {
                        HttpHelper.foreshowToday(TimeHelper.getTomorrow(millis), getForeshowTCallBack(millis));
                    }
                });
                break;
            case R.id.rb_houtian:// 后天
                TimeHelper.getNetTime(new GetNetTimeCallBack() {
                    @Override
                    public void setTime(long millis) {
                        HttpHelper.foreshowToday(TimeHelper.getHoutian(millis), getForeshowHCallBack(millis));
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The callback keeps currentMillis so the adapter is given the time at which the request was
     * made.
     */
    private HttpHelper.Callback getForeshowTCallBack(final long currentMillis) {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                // The list is cleared before filling, so switching tabs replaces the programs
                // instead of appending to them. A reply for the tab left behind is dropped.
                if (!rb_tomorrow.isChecked()) return;
                programsBeens.clear();
                today = new GsonUtil().parseJson(response,TodayTo.class);
                programsBeens.addAll(today.getPrograms());
                adapter.setToday(programsBeens,currentMillis);
            }
            @Override
            public void onFailure(int statusCode, String response) {
                // A failure for a tab that is no longer checked is ignored, like a late success.
                if (!rb_tomorrow.isChecked()) return;
                // Status stays null when the error body is not JSON or has no msg.
                String status = null;
                try {
                    JSONObject object=new JSONObject(response);
                    status = object.optString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The list is cleared so the previous day's programs vanish instead of showing
                // under the new tab.
                programsBeens.clear();
                adapter.notifyDataSetChanged();
                Toast.makeText(ForeShowActivity.this, status, Toast.LENGTH_SHORT).show();
            }
        };
    }

    private HttpHelper.Callback getForeshowHCallBack(final long currentMillis) {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                // Same flow as the tomorrow callback, but the reply is kept in today2 and is
                // dropped once the day-after tab is no longer checked.
                if (!rb_houtian.isChecked()) return;
                programsBeens.clear();
                today2=new GsonUtil().parseJson(response,TodayTo.class);
                programsBeens.addAll(today2.getPrograms());
                adapter.setToday(programsBeens,currentMillis);
            }

            @Override
            public void onFailure(int statusCode, String response) {
                if (!rb_houtian.isChecked()) return;
                String status = null;
                try {
                    JSONObject object=new JSONObject(response);
                    status = object.optString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The shared list is emptied and the adapter told, so a failed load leaves an
                // empty list with the message shown as a toast.
                programsBeens.clear();
                adapter.notifyDataSetChanged();
                Toast.makeText(ForeShowActivity.this, status, Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_foreshow;
    }
}
