/*
 * Shows the list of events returned by HttpHelper.events and refetches it on every resume.
 * initPulltoReflesh first enables pull-from-start with a listener that refetches the list, but
 * initialize then sets the mode to DISABLED, so pulling is turned off while the listener stays
 * attached. Each response replaces events and the adapter's list, and tapping a row opens
 * UnderwordDetails2Activity with that event's id and title.
 */
package com.garveto.jinyong.activity.underworld;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.adapter.DiscoveryGridViewEventAdapter;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.to.EventListTo;
import com.garveto.jinyong.utils.GsonUtil;

public class UnderwordActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.ptrlv_events)
	private PullToRefreshListView ptrlv_events;
	private DiscoveryGridViewEventAdapter adapter;
	/**
	 * Holds the last parsed response; onItemClick reads from it, so a tap always maps to the same
	 * list the adapter was given.
	 */
	private EventListTo events;

	@Override
	public void setTitleBar() {
		setTitleText("江湖", R.color.font_0).showBackButton(1);
		setTitleBarBackground(R.color.bar);
	}

	@Override
	protected void initialize(Bundle bundle) {
		super.initialize(bundle);
		initPulltoReflesh();
		// This must come after initPulltoReflesh, since it overrides the PULL_FROM_START mode set
		// there.
		this.ptrlv_events.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new DiscoveryGridViewEventAdapter(this);
		this.ptrlv_events.setAdapter(adapter);
		ptrlv_events.getRefreshableView().setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		HttpHelper.events(getRequestCallBack());

	}

	private HttpHelper.Callback getRequestCallBack() {
		return new HttpHelper.Callback() {

			@Override
			public void onSuccess(int code, String message) {
				Log.e("event", message);
				events = new GsonUtil()
						.parseJson(message, EventListTo.class);
				// The adapter receives the new list and is then told to redraw; onRefreshComplete
				// ends any refresh indicator still showing.
				adapter.setEvents(events.getEvents());
				adapter.notifyDataSetChanged();
				ptrlv_events.onRefreshComplete();
			}

			@Override
			public void onFailure(int errorCode, String message) {

			}
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The refreshable ListView counts a header row before the events, so position 1 is the
		// first event and is shifted back to index 0.
		intent.putExtra("eventId", events.getEvents().get(position-1).getId());
		intent.putExtra("title", events.getEvents().get(position-1).getTitle());
		intent.setClass(this, UnderwordDetails2Activity.class);
		startActivity(intent);
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_underword;
	}

	private void initPulltoReflesh() {

		// Focusable in touch mode lets the list take focus when it is touched.
		this.ptrlv_events.setFocusableInTouchMode(true);
		this.ptrlv_events.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		this.ptrlv_events
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						HttpHelper.events(getRequestCallBack());
					}
				});
	}
}
