/*
 * Builds the discovery screen from a single discovery request: banners, today's live programs,
 * editor topics and events, each in its own view with a header. The success callback reads the
 * same response body three ways: Gson parses it into DiscoveryTo for today's schedule and events,
 * and hand-written JSON parsers build the banner and topic lists. Each section is hidden when its
 * data is null, and today's programs are shown only after the network time has been fetched to
 * filter out ended programs. The live grid and onItemClick share the filtered list in
 * shownPrograms. Pull-to-refresh repeats the same request.
 */
package com.garveto.jinyong.activity.discovery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseFragment;
import com.garveto.jinyong.activity.listenlibrary.BookDetailsActivity;
import com.garveto.jinyong.activity.myself.FeaturesActivity;
import com.garveto.jinyong.activity.underworld.UnderwordActivity;
import com.garveto.jinyong.activity.underworld.UnderwordDetails2Activity;
import com.garveto.jinyong.adapter.DiscoveryGridViewEventAdapter;
import com.garveto.jinyong.adapter.DiscoveryGridViewTodayLiveAdapter;
import com.garveto.jinyong.adapter.DiscoveryGridViewTopicAdapter;
import com.garveto.jinyong.callback.GetNetTimeCallBack;
import com.garveto.jinyong.entity.EventEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.TimeHelper;
import com.garveto.jinyong.to.BannersTo;
import com.garveto.jinyong.to.DiscoveryTo;
import com.garveto.jinyong.to.ProgramsTo;
import com.garveto.jinyong.to.TodayTo;
import com.garveto.jinyong.to.TopicTo;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.utils.NotShakeUtils;
import com.garveto.jinyong.widget.GridViewNoScroll;
import com.garveto.jinyong.widget.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现
 */

public class DiscoveryFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    @ViewInject(R.id.banner)
    private Banner banner;
    @ViewInject(R.id.dg)
    private GridViewNoScroll livedg;
    @ViewInject(R.id.dg2)
    private GridViewNoScroll topicdg;
    @ViewInject(R.id.dg3)
    private GridViewNoScroll underworddg;
    @ViewInject(R.id.ll_editor_picks)
    private LinearLayout ll_editor_picks;
    @ViewInject(R.id.ll_worth_listen)
    private LinearLayout ll_worth_listen;
    @ViewInject(R.id.ll_events)
    private LinearLayout ll_events;
    @ViewInject(R.id.tv_zb)
    private TextView tv_zb;
    @ViewInject(R.id.v_editor)
    private View v_editor;
    @ViewInject(R.id.v_events)
    private View v_events;

    private DiscoveryGridViewTodayLiveAdapter liveAdapter;
    private DiscoveryGridViewTopicAdapter topicAdapter;
    private DiscoveryGridViewEventAdapter eventAdapter;
    private TodayTo today;
    private List<EventEntity> events;
    private List<ProgramsTo> programsBeens;
    @ViewInject(R.id.pull_to_refresh)
    private PullToRefreshScrollView pullToRefreshScrollView;

    /**
     * Filtered list from getShowProgramms; both liveAdapter and onItemClick use it, so grid
     * position n is shownPrograms.get(n).
     */
    List<ProgramsTo> shownPrograms;
    private List<Object> topics;
    List<BannersTo> banners;
    /**
     * Cover URLs in the same order as banners, so image i of the slider belongs to banners.get(i).
     */
    private String[] bannersurl;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // "isFirst" defaults to true, so the features screen opens when the flag has never been
        // written and the build is not the DM flavor.
        SharedPreferences preferences = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        boolean isFirst = preferences.getBoolean("isFirst", true);
        if(isFirst&&!FlavorUtil.isDM()){
            // The flag is written with a synchronous commit before the screen starts, so the
            // features screen is launched at most once per stored preferences.
            preferences.edit().putBoolean("isFirst", false).commit();
            Intent intent = new Intent(getActivity(), FeaturesActivity.class);
            // The extra carries the string resource id as an int, not the text.
            intent.putExtra("title",R.string.label_welcome_btn);
            startActivity(intent);
        }
        initialize();
    }

    private void initialize() {
        initBanner();
        // The success callback uses liveAdapter, topicAdapter and eventAdapter, which initGridView
        // creates further down, so the reply has to be handled after initialize has finished.
        getDiscoverData();
        initPulltoReflesh();
        initGridView();
        inititle();
        // This empty list stands until a successful reply replaces topics with the parsed list.
        topics = new ArrayList<>();
        livedg.setOnItemClickListener(this);
        underworddg.setOnItemClickListener(this);
    }

    private void inititle() {
        ll_editor_picks.setOnClickListener(this);
        ll_events.setOnClickListener(this);
        ll_worth_listen.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getDiscoverData() {
        HttpHelper.getDiscovery(new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                // Gson supplies today and events; banners and topics come from getBanersData and
                // getTopics on the same body.
                DiscoveryTo discoveryTo = new GsonUtil().parseJson(response.toString(),
                        DiscoveryTo.class);
                banners = getBanersData(response.toString());
                topics = getTopics(response.toString());
                // One URL per parsed banner, so the slider count matches banners.size(); an empty
                // banner list gives an empty array.
                bannersurl = new String[banners.size()];
                for (int i = 0; i < bannersurl.length; i++) {
                    bannersurl[i] = banners.get(i).getCover();
                }
                today = discoveryTo.getToday();
                events = discoveryTo.getEvents();
                // A missing today hides the live grid, its header and its divider. Otherwise they
                // become visible only once the network time arrives and the programs have been
                // filtered against it.
                if(today==null){
                    livedg.setVisibility(View.GONE);
                    ll_worth_listen.setVisibility(View.GONE);
                    v_editor.setVisibility(View.GONE);
                }else {
                    TimeHelper.getNetTime(new GetNetTimeCallBack() {
                        @Override
                        public void setTime(long millis) {
                            livedg.setVisibility(View.VISIBLE);
                            ll_worth_listen.setVisibility(View.VISIBLE);
                            v_editor.setVisibility(View.VISIBLE);
                            programsBeens = today.getPrograms();
                            // The filtered list is also kept in shownPrograms. onItemClick indexes it
                            // by grid position, so the adapter and shownPrograms must always hold the
                            // same list.
                            liveAdapter.setToday(getShowProgramms(programsBeens,millis), millis);
                        }
                    });
                }
                if(topics==null){
                    topicdg.setVisibility(View.GONE);
                    ll_editor_picks.setVisibility(View.GONE);
                }else {
                    topicdg.setVisibility(View.VISIBLE);
                    ll_editor_picks.setVisibility(View.GONE);
                    topicAdapter.setEditorsPicksBean(topics);
                }
                // The events grid, its header and its divider are shown or hidden together. The
                // list given to eventAdapter is the same one onItemClick indexes for dg3.
                if(events==null){
                    v_events.setVisibility(View.GONE);
                    underworddg.setVisibility(View.GONE);
                    ll_events.setVisibility(View.GONE);
                }else {
                    v_events.setVisibility(View.VISIBLE);
                    underworddg.setVisibility(View.VISIBLE);
                    ll_events.setVisibility(View.VISIBLE);
                    eventAdapter.setEvents(events);
                }
                // The banner images are set after the sections, and the refresh indicator is
                // closed last.
                initBanner(bannersurl);
                pullToRefreshScrollView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, String response) {
                // On failure every section is hidden and the banner keeps whatever images it last
                // had.
                livedg.setVisibility(View.GONE);
                topicdg.setVisibility(View.GONE);
                underworddg.setVisibility(View.GONE);
                ll_editor_picks.setVisibility(View.GONE);
                ll_events.setVisibility(View.GONE);
                ll_worth_listen.setVisibility(View.GONE);
                v_editor.setVisibility(View.GONE);
                v_events.setVisibility(View.GONE);
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * 解析topics
     */
    private List<Object> getTopics(String body) {
        // Returns the topics parsed so far. A JSONException from any required key stops the whole
        // loop, and the topic being parsed is dropped because it is only added after its contents
        // loop ends.
        List<Object> list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(body);
                JSONArray jsonArray1 =object.getJSONArray("topics");
                for (int n = 0 ; n < jsonArray1.length(); n++) {
                    List<TopicTo.TopicContentsBean> topic_contents = new ArrayList<>();
                    // Each topic must have id, title, subtitle and a topic_contents array; getInt,
                    // getString and getJSONArray throw when one is absent.
                    JSONObject jsonObject1 = (JSONObject) jsonArray1.get(n);
                    TopicTo bean = new TopicTo();
                    int id = jsonObject1.getInt("id");
                    bean.setId(id);
                    bean.setTitle(jsonObject1.getString("title"));
                    bean.setSubtitle(jsonObject1.getString("subtitle"));
                    JSONArray jsonArray = jsonObject1.getJSONArray("topic_contents");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        TopicTo.TopicContentsBean topicContentsBean = new TopicTo.TopicContentsBean();
                        JSONObject jsonObject2 = (JSONObject) jsonArray.get(i);
                        topicContentsBean.setContent(jsonObject2.optString("content"));
                        topicContentsBean.setId(jsonObject2.optInt("id"));
                        // A content entry needs a product object. A book is preferred; if there is
                        // none, a bundle object is required and its absence throws.
                        JSONObject object1 = jsonObject2.getJSONObject("product");
                        TopicTo.TopicContentsBean.ProductBean productBean = new TopicTo.TopicContentsBean.ProductBean();
                        if (object1.optJSONObject("book")!=null){
                            TopicTo.TopicContentsBean.ProductBean.BookBean book = new TopicTo.TopicContentsBean.ProductBean.BookBean();
                            book.setId(object1.optJSONObject("book").optInt("id"));
                            book.setCover(object1.optJSONObject("book").optString("cover"));
                            book.setTitle(object1.optJSONObject("book").optString("title"));
                            productBean.setBookOrBundle(book);
                            topicContentsBean.setProduct(productBean);
                            topic_contents.add(topicContentsBean);
                        }else {
                            TopicTo.TopicContentsBean.ProductBean.Bundle bundle = new TopicTo.TopicContentsBean.ProductBean.Bundle();
                            bundle.setId(object1.getJSONObject("bundle").optInt("id"));
                            bundle.setCover(object1.optJSONObject("bundle").optString("cover"));
                            bundle.setTitle(object1.optJSONObject("bundle").optString("title"));
                            productBean.setBookOrBundle(bundle);
                            topicContentsBean.setProduct(productBean);
                            topic_contents.add(topicContentsBean);
                        }
                        // Set again on every iteration with the same list. A topic whose
                        // topic_contents array is empty never reaches this call.
                        bean.setTopic_contents(topic_contents);
                    }
                    list.add(bean);
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Keeps programs whose end time is after currentMillis. Example: at 20:00, programs ending at
     * 19:00 and 21:00 yield only the 21:00 one; if both had ended by 20:00, the fallback returns
     * both.
     */
    private List<ProgramsTo> getShowProgramms(List<ProgramsTo> programsBeens, long curentMillis) {
        // The result is stored in a field because onItemClick looks up the tapped program in
        // shownPrograms.
        shownPrograms = new ArrayList<>();
        shownPrograms.clear();
        for (int n = 0; n < programsBeens.size(); n++) {
            long endMillis = TimeHelper.timeToMillis(programsBeens.get(n).getEnd());
            // A program that ends exactly at currentMillis counts as ended.
            if (endMillis > curentMillis) {
                shownPrograms.add(programsBeens.get(n));
            }
        }
        // 没有未结束的节目时显示全部
        if (shownPrograms.size() == 0) shownPrograms.addAll(programsBeens);
        return shownPrograms;
    }

    /**
     * 解析banners
     */
    private List<BannersTo> getBanersData(String body) {
        // Returns banners parsed so far. A JSONException stops the loop, so banners after the
        // failing entry are lost.
        List<BannersTo> list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(body);
                JSONArray jsonArray = object.getJSONArray("banners");
                for (int i = 0; i < jsonArray.length(); i++) {
                    BannersTo banner = new BannersTo();
                    BannersTo.ProductBean productBean = new BannersTo.ProductBean();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    JSONObject pro = jsonObject.optJSONObject("product");
                    // id, title and cover are required on every banner; the product is optional.
                    banner.setId(jsonObject.getInt("id"));
                    banner.setTitle(jsonObject.getString("title"));
                    banner.setCover(jsonObject.getString("cover"));
                    // The product type is chosen in a fixed order: book, then event, then bundle.
                    // When neither book nor event is present, the bundle object is required.
                    if (pro != null) {
                        JSONObject object1 = pro.optJSONObject("book");
                        if (object1 != null) {
                            BannersTo.ProductBean.BookBean book = new BannersTo.ProductBean.BookBean();
                            book.setId(object1.getInt("id"));
                            productBean.setBookOrEvent(book);
                            banner.setProduct(productBean);
                            list.add(banner);
                        } else {
                            //判断是否是活动
                            JSONObject object2 = pro.optJSONObject("event");
                            if (object2 != null) {
                                object1 = pro.getJSONObject("event");
                                BannersTo.ProductBean.EventBean bean = new BannersTo.ProductBean.EventBean();
                                bean.setId(object1.getInt("id"));
                                productBean.setBookOrEvent(bean);
                                banner.setProduct(productBean);
                                list.add(banner);
                            } else {
                                object1 = pro.getJSONObject("bundle");
                                BannersTo.ProductBean.Bundle bn = new BannersTo.ProductBean.Bundle();
                                bn.setId(object1.getInt("id"));
                                productBean.setBookOrEvent(bn);
                                banner.setProduct(productBean);
                                list.add(banner);
                            }
                        }

                    } else {
                        // A banner without a product is still listed so its image appears, but
                        // OnBannerClick opens nothing for it.
                        list.add(banner);
                    }
                }
        } catch (JSONException e) {
            // The exception is only printed, so the caller gets a partial or empty list rather
            // than an error.
            e.printStackTrace();
        }
        return list;
    }

    private void initGridView() {
        // Built with 0 as the second argument; ForeShowActivity builds the same adapter with 1.
        liveAdapter = new DiscoveryGridViewTodayLiveAdapter(getActivity(), 0, application);
        livedg.setAdapter(liveAdapter);

        topicAdapter = new DiscoveryGridViewTopicAdapter(getActivity());
        topicdg.setAdapter(topicAdapter);

        eventAdapter=new DiscoveryGridViewEventAdapter(getActivity());
        underworddg.setAdapter(eventAdapter);
    }

    private void initPulltoReflesh() {
        pullToRefreshScrollView.setFocusableInTouchMode(true);
        // Only pulling down from the top starts a refresh.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The indicator is closed after 2000 ms even if the request has not answered. Both
                // callbacks of getDiscoverData close it as well.
                pullToRefreshScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshScrollView.onRefreshComplete();
                    }
                }, 2000);
                // A refresh repeats the full request and rebuilds every section from the new
                // reply.
                getDiscoverData();
            }
        });
    }

    private void initBanner(String[] images) {
        banner.setImages(images);
    }

    private void initBanner() {
        // The slider advances every 5000 ms.
        banner.setDelayTime(5 * 1000);
        banner.setBannerStyle(1);
        banner.setIndicatorGravity(6);
        banner.setOnBannerClickListener(new Banner.OnBannerClickListener() {
            @Override
            public void OnBannerClick(View view, int position) {
                Intent intent = new Intent();
                // Banners stays null until the first successful reply, so taps before then do
                // nothing. The product type decides the target: event details, bundle or book
                // details, each passed the banner title.
                if (banners != null) {
                    // 轮播位置从1开始
                    if (banners.get(position - 1).getProduct() != null) {
                        if (banners.get(position - 1).getProduct().getBookOrEvent() instanceof BannersTo.ProductBean.EventBean) {
                            intent.putExtra("eventId", banners.get(position - 1).getProduct().getBookOrEvent().getId());
                            intent.putExtra("title", banners.get(position - 1).getTitle());
                            intent.setClass(getActivity(), UnderwordDetails2Activity.class);
                            startActivity(intent);
                        } else if (banners.get(position - 1).getProduct().getBookOrEvent() instanceof BannersTo.ProductBean.Bundle) {
                            intent.putExtra("bundleId", banners.get(position - 1).getProduct().getBookOrEvent().getId());
                            intent.putExtra("title", banners.get(position - 1).getTitle());
                            intent.setClass(getActivity(), BundleActivity.class);
                            startActivity(intent);
                        } else if (banners.get(position - 1).getProduct().getBookOrEvent() instanceof BannersTo.ProductBean.BookBean) {
                            intent.putExtra("bookId", banners.get(position - 1).getProduct().getBookOrEvent().getId());
                            intent.putExtra("title", banners.get(position - 1).getTitle());
                            intent.setClass(getActivity(), BookDetailsActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }


    @Override
    public int getResource() {
        return R.layout.fragment_discovery2;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Redraws the live grid from data the adapter already holds; no request is sent.
        liveAdapter.notifyDataSetChanged();
        tv_zb.setText(R.string.lable_worth_listen);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        switch (parent.getId()) {
            case R.id.dg:
                // Taps that NotShakeUtils rejects as too fast are ignored.
                if(!NotShakeUtils.isNotFastClick()){
                }else {
                    // The tap is resolved against fresh network time, not the time used when the
                    // list was filtered.
                    TimeHelper.getNetTime(new GetNetTimeCallBack() {
                        @Override
                        public void setTime(long millis) {
                            // position indexes shownPrograms, the filtered list given to liveAdapter,
                            // not the full programsBeens.
                            long statrTime = TimeHelper.timeToMillis(shownPrograms.get(position).getStart());
                            long endTime = TimeHelper.timeToMillis(shownPrograms.get(position).getEnd());
                            // Both bounds are strict. A program is live only while start < now <
                            // end; a program not yet started, or one from the show-all fallback,
                            // opens the worth-listening screen.
                            if (statrTime < millis && endTime > millis) {
                                intent.setClass(getActivity(), PlayerActivity5.class);
                                intent.putExtra("action","live");
                                // CLEAR_TOP brings an existing player instance to the top instead
                                // of stacking another.
                                intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                getActivity().startActivity(intent);
                            } else {
                                intent.setClass(getActivity(), WorthListeningActivity.class);
                                getActivity().startActivity(intent);
                            }
                        }
                    });
                }
                break;
            case R.id.dg3:
                // Position indexes events, the list handed to eventAdapter.
                intent.putExtra("eventId", events.get(position).getId());
                intent.putExtra("title", events.get(position).getTitle());
                intent.setClass(getActivity(), UnderwordDetails2Activity.class);
                getActivity().startActivity(intent);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_events://活动
                intent.setClass(getActivity(), UnderwordActivity.class);
                break;
            case R.id.ll_worth_listen://值得听
                intent.setClass(getActivity(), WorthListeningActivity.class);
                break;
        }
        getActivity().startActivity(intent);
    }
}
