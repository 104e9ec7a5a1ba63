/*
 * Shows today's listening page: a banner, a date and two grids of programs. The same "today"
 * request runs on every resume and on each pull-to-refresh. Its reply is parsed twice with Gson,
 * into TodayHeader for the banner and date and into DiscoveryTo for the program list. After a
 * network time lookup, the programs are split into those that have ended and those that have not,
 * each list feeds its own grid, and a grid with nothing to show is hidden along with its header.
 * Taps read the lists the last split left behind: the ended header opens ForeShowActivity only
 * once every program has ended, and a not-ended program opens the live player only while it is
 * airing.
 */
package com.garveto.jinyong.activity.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.adapter.DiscoveryGridViewTodayAdapter;
import com.garveto.jinyong.adapter.DiscoveryGridViewTodayLiveAdapter;
import com.garveto.jinyong.callback.GetNetTimeCallBack;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.TimeHelper;
import com.garveto.jinyong.to.DiscoveryTo;
import com.garveto.jinyong.to.ProgramsTo;
import com.garveto.jinyong.to.TodayTo;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.widget.GridViewNoScroll;
import com.garveto.jinyong.widget.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 值得听
 */
public class WorthListeningActivity extends BaseActivity {

    @ViewInject(R.id.banner)
    private Banner banner;
    @ViewInject(R.id.pull_to_refresh)
    private PullToRefreshScrollView pullToRefreshScrollView;
    @ViewInject(R.id.tv_date)
    private TextView tv_date;
    @ViewInject(R.id.ll_worth_listen)
    private LinearLayout ll_worth_listen;
    @ViewInject(R.id.ll_worth_listen_end)
    private LinearLayout ll_worth_listen_end;
    @ViewInject(R.id.dg)
    private GridViewNoScroll dg;
    @ViewInject(R.id.dg2)
    private GridViewNoScroll dg2;
    @ViewInject(R.id.tv_more)
    private TextView tv_more;
    /**
     * Rebuilt only when the reply has headers; otherwise the arrays from the previous reply stay
     * in place.
     */
    private String[] bannersurl;
    private String[] bannerTitle;
    private TodayTo today;
    /**
     * Null when the reply has no "today" object; the ended header's click compares against its
     * size.
     */
    private List<ProgramsTo> programsBeens;
    private DiscoveryGridViewTodayLiveAdapter adapter;

    /**
     * Each split assigns these as new lists; the item click indexes shownPrograms.
     */
    List<ProgramsTo> endPs;
    List<ProgramsTo> shownPrograms;
    /**
     * Kept for the activity's lifetime and refilled in place, so adapter2 keeps pointing at the
     * same list between refreshes.
     */
    List<ProgramsTo> pend = new ArrayList<>();
    List<ProgramsTo> pshow = new ArrayList<>();
    private DiscoveryGridViewTodayAdapter adapter2;

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.lable_worth_listen), R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_worth_listening;
    }

    @Override
    protected void initialize(Bundle save) {
        super.initialize(save);
        banner.setBannerStyle(5);
        initPulltoReflesh();
        adapter = new DiscoveryGridViewTodayLiveAdapter(this, 1, application);
        adapter2 = new DiscoveryGridViewTodayAdapter(this);
        banner.setDelayTime(3000);
        dg.setAdapter(adapter);
        dg2.setAdapter(adapter2);
        // Both headers share one listener that branches on the clicked view's id.
        ll_worth_listen_end.setOnClickListener(getOnClickListner());
        ll_worth_listen.setOnClickListener(getOnClickListner());
        dg.setOnItemClickListener(getOnItemClickListner());
    }

    private View.OnClickListener getOnClickListner() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                switch (v.getId()) {
                    case R.id.ll_worth_listen:
                        intent.setClass(WorthListeningActivity.this, ForeShowActivity.class);
                        break;
                    case R.id.ll_worth_listen_end:
                        // With 5 programs all ended, 5 == 5 and ForeShowActivity opens; with 3 of
                        // 5 ended, the tap does nothing.
                        if (pend.size() == programsBeens.size()) {
                            intent.setClass(WorthListeningActivity.this, ForeShowActivity.class);
                        } else {
                            // Returning here keeps the Intent, which still has no target class,
                            // from being started.
                            return;
                        }
                        break;
                }
                startActivity(intent);
            }
        };
    }

    private AdapterView.OnItemClickListener getOnItemClickListner() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Network time decides the check, so the device clock does not. position indexes
                // shownPrograms, the same list instance handed to dg's adapter as "show". Only a
                // program with start < now < end opens the live player; taps on other rows do
                // nothing.
                TimeHelper.getNetTime(new GetNetTimeCallBack() {
                    @Override
                    public void setTime(long tim) {
                        Intent intent = new Intent();
                        long start = TimeHelper.timeToMillis(shownPrograms.get(position).getStart());
                        long end = TimeHelper.timeToMillis(shownPrograms.get(position).getEnd());
                        if ((start < tim) && (end > tim)) {
                            intent.setClass(WorthListeningActivity.this, PlayerActivity5.class);
                            intent.putExtra("action","live");
                            // CLEAR_TOP reuses an existing PlayerActivity5 in the task and closes
                            // any activities above it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                });
            }
        };
    }

    private void initPulltoReflesh() {
        pullToRefreshScrollView.setFocusableInTouchMode(true);
        // Only pulling down from the top triggers a refresh.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The indicator closes after 2000 ms even if the reply has not arrived; a
                // successful reply closes it sooner.
                pullToRefreshScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshScrollView.onRefreshComplete();
                    }
                }, 2000);
                HttpHelper.today(getTodayCallBack());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        HttpHelper.today(getTodayCallBack());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private HttpHelper.Callback getTodayCallBack() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                // The same response string is parsed into two types: TodayHeader supplies the
                // banner and date text, and DiscoveryTo supplies the programs.
                TodayHeader todayHeader = new GsonUtil().parseJson(responseString, TodayHeader.class);
                DiscoveryTo discoveryTo = new GsonUtil().parseJson(responseString, DiscoveryTo.class);
                today = discoveryTo.getToday();
                List<TodayHeader.HeadersBean> headers = todayHeader.getHeaders();

                if (today != null) {
                    // The code checks DiscoveryTo's today but reads the date from TodayHeader's
                    // today; it drops the date's first five characters and appends TimeHelper's
                    // week text.
                    tv_date.setText(String.format("(%s %s)", todayHeader.getToday().getDate().substring(5), TimeHelper.getWeek(todayHeader.getToday().getDate())));
                }
                banner.setContext(getApplicationContext());
                if (headers != null) {
                    // Both arrays are sized to the header count so that cover i and title i
                    // describe the same header.
                    bannersurl = new String[headers.size()];
                    bannerTitle = new String[headers.size()];
                    for (int i = 0; i < headers.size(); i++) {
                        bannersurl[i] = headers.get(i).getCover();
                        bannerTitle[i] = headers.get(i).getTitle();
                    }
                }
                // The banner is only updated when there is at least one entry; an empty header
                // list leaves it unchanged.
                if (bannerTitle != null && bannersurl != null
                        && bannerTitle.length > 0 && bannersurl.length > 0) {
                    banner.setBannerTitle(bannerTitle);
                    banner.setImages(bannersurl);
                }
                programsBeens = today != null ? today.getPrograms() : null;
                if (today != null) {
                    // The split uses network time rather than the device clock.
                    TimeHelper.getNetTime(new GetNetTimeCallBack() {
                        @Override
                        public void setTime(long tim) {
                            // Ended means end < now and not ended means end > now, so a program
                            // ending exactly at tim lands in neither list.
                            List<ProgramsTo> end = showEndProgramms(programsBeens, tim);
                            List<ProgramsTo> show = showProgramms(programsBeens, tim);
                            // Clearing first keeps repeated refreshes from piling up copies.
                            pend.clear();
                            pshow.clear();
                            if (end.size() > 0) {
                                pend.addAll(end);
                                dg2.setVisibility(View.VISIBLE);
                                ll_worth_listen_end.setVisibility(View.VISIBLE);
                                // Every program in pend ended before tim, so tim > end_time holds
                                // here and "more" shows exactly when all programs have ended.
                                long end_time = TimeHelper.timeToMillis(pend.get(pend.size() - 1).getEnd());
                                if (tim > end_time
                                        && pend.size() == programsBeens.size()) {
                                    tv_more.setVisibility(View.VISIBLE);
                                } else {
                                    tv_more.setVisibility(View.INVISIBLE);
                                }
                                adapter2.setToday(pend);

                            } else {
                                dg2.setVisibility(View.GONE);
                                ll_worth_listen_end.setVisibility(View.GONE);
                            }
                            if (show.size() > 0) {
                                pshow.addAll(show);
                                dg.setVisibility(View.VISIBLE);
                                ll_worth_listen.setVisibility(View.VISIBLE);
                                // The list passed here is the same instance as shownPrograms,
                                // which item clicks index by position.
                                adapter.setToday(show, tim);
                            } else {
                                dg.setVisibility(View.GONE);
                                ll_worth_listen.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    // With no "today" data, both grids and their headers are hidden.
                    dg.setVisibility(View.GONE);
                    ll_worth_listen.setVisibility(View.GONE);

                    dg2.setVisibility(View.GONE);
                    ll_worth_listen_end.setVisibility(View.GONE);
                }

                pullToRefreshScrollView.onRefreshComplete();

            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                // If the body is not JSON, onRefreshComplete is skipped here, and only the delayed
                // runnable from a pull closes the indicator.
                org.json.JSONObject jsonObject2 = null;
                try {
                    jsonObject2 = new org.json.JSONObject(responseString);
                    String str[] = new String[1];
                    str[0] = jsonObject2.optString("msg");
                    Toast.makeText(WorthListeningActivity.this, str[0].toString(), Toast.LENGTH_SHORT).show();
                    pullToRefreshScrollView.onRefreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * 尚未结束的节目
     */
    private List<ProgramsTo> showProgramms(List<ProgramsTo> programsBeens, long curentTime) {
        // A fresh list on each call replaces the one the item click reads; the clear that follows
        // acts on an empty list.
        shownPrograms = new ArrayList<>();
        shownPrograms.clear();
        for (int i = 0; i < programsBeens.size(); i++) {
            long endTime = TimeHelper.timeToMillis(programsBeens.get(i).getEnd());
            // For example, with tim at 10:00, a program ending at 11:00 is kept and one ending at
            // 9:00 is not.
            if (endTime > curentTime) {
                shownPrograms.add(programsBeens.get(i));
            }
        }
        return shownPrograms;
    }

    /**
     * 已经播放的节目
     */
    private List<ProgramsTo> showEndProgramms(List<ProgramsTo> programsBeens, long curentTime) {
        endPs = new ArrayList<>();
        endPs.clear();
        for (int i = 0; i < programsBeens.size(); i++) {
            long endTime = TimeHelper.timeToMillis(programsBeens.get(i).getEnd());
            // Keeps only programs whose end time is already past; a program still running or not
            // yet started stays out.
            if (endTime < curentTime) {
                endPs.add(programsBeens.get(i));
            }
        }
        return endPs;
    }
}
