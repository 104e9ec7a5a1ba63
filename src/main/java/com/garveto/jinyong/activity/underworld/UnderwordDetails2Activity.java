/*
 * Shows one event's detail page: a header with cover, texts and an audio play button above an
 * expandable list of comments and their replies, plus a like toggle and a comment box. On create
 * it binds and starts PlayerService, then asks HttpHelper for the event details, while each
 * onResume separately fetches the first comment page. Both responses write into the one comments
 * list that the adapter wraps, so whichever non-empty response arrives last sets its contents.
 * Pull-up paging appends further pages, and posting a comment reloads the list. The play button
 * drives the bound service through IPlayerService, and the like icon flips only after the server
 * confirms the change.
 */
package com.garveto.jinyong.activity.underworld;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IPlayerService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.listenlibrary.BookCommentActivity2;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.EventPlayerHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.NetworkHelper;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.to.CommentsTo;
import com.garveto.jinyong.to.EventDetailTo;
import com.garveto.jinyong.utils.CommentSoftUtils;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class UnderwordDetails2Activity extends BaseActivity {

	@ViewInject(R.id.underword_details_listview)
	private PullToRefreshExpandableListView underword_details_listview = null;
	// 声明适配器
	private EventCommentAdapter3 adapter;
	/**
	 * Shared by the adapter and every callback; it is changed in place and never reassigned,
	 * because the adapter holds this same instance.
	 */
	private List<CommentsTo> comments;
	private int flesh;
	/**
	 * True while a pull-up page is loading, which tells getEventCommentCallback to append instead
	 * of replacing; onResume and pull-down set it back to false.
	 */
	boolean flag;
	String TAG = this.getClass().getSimpleName();
	private View headView1;
	private ImageView mIv_play;
	@ViewInject(R.id.tv_zan)
	private TextView tv_zan = null;
	/**
	 * Set by the details response and read by the like click handler and both like callbacks; it
	 * is null until that response has been parsed.
	 */
	private EventDetailTo eventDetailTo = null;
	@ViewInject(R.id.ll_comment)
	private LinearLayout ll_comment = null;
	@ViewInject(R.id.et_comment)
	private EditText event_details_et_comment = null;
	 @ViewInject(R.id.tv_comment)
	 private TextView tv_comment;
	@ViewInject(R.id.btn_commit)
	private TextView btn_commit = null;
	private EventPlayerHelper playerHelper = null;

	@Override
	public void setTitleBar() {
		setTitleText(getString(R.string.title_underword_details),R.color.font_0).showBackButton(1);
		setTitleBarBackground(R.color.bar);
	}

	private int eventId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The service field stays null until onServiceConnected runs, so play and onDestroy depend
		// on this binding having completed.
		bindServices();
		getData();
	}
	
	private IPlayerService service;

	/**
	 * Fills or clears the service field as the binding to PlayerService comes and goes.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder arg1) {
			Log.e(TAG, "服务连接成功=====");
			service = IPlayerService.Stub.asInterface(arg1);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			Log.e(TAG, "取消服务连接=====");
			service = null;
		}
	};

	private void bindServices() {
		Log.e(TAG, "绑定服务");
		Intent service = new Intent(this, PlayerService.class);
		bindService(service, conn, Context.BIND_AUTO_CREATE);
		// startService alongside bindService makes PlayerService a started service, so it is not
		// torn down when this activity unbinds in onDestroy.
		startService(service);
	}

	public void getData() {
		
		// -1 is what initialize keeps when the intent carries no eventId extra and no bundle is
		// given; no request is made then.
		if (eventId != -1) {
			HttpHelper.event(eventId+"", getRequestCallBack());
		}
		
	}
	 @Override 
	 protected void onResume() {  
		super.onResume(); 
		// Resets to replace mode so the fresh first page overwrites the list instead of being
		// appended to it.
		flag =false;
		HttpHelper.getEventComment(eventId,
				getEventCommentCallback());
		// Pulling stays disabled until a non-empty comment page arrives and
		// getEventCommentCallback switches to Mode.BOTH, so with zero comments the list cannot be
		// pulled at all.
		underword_details_listview.setMode(PullToRefreshBase.Mode.DISABLED);
		 
	  }  
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pauses playback only when the header button is in its selected state, which play
		// toggles.
		if(mIv_play.isSelected()){
			try {
				service.pause();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// The null check plus nulling conn keeps unbindService from running more than once.
		if (conn != null) {
			unbindService(conn);
			conn = null;
		}
	}
	@Override
	public void initialize(Bundle bundle) {
		// The intent extra wins; the saved bundle is read only when the extra is absent, and
		// getInt yields 0 if the bundle has no eventId key either.
		eventId = getIntent().getIntExtra("eventId", -1);
		Log.e("==========", ""+eventId);
		if (eventId == -1) {
			if (bundle != null) {
				eventId = bundle.getInt("eventId");
			}
		}
		// 事件监听
		btn_commit.setOnClickListener(getOnClickListner());

		// The header is inflated here but attached to the list only after the details arrive;
		// mIv_play is looked up now so onDestroy can read its selected state.
		headView1 = LayoutInflater.from(UnderwordDetails2Activity.this).inflate(
				R.layout.event_detials_header1, null);
		 mIv_play = (ImageView) headView1.findViewById(R.id.iv_play);

		tv_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommentSoftUtils.showCommentView(UnderwordDetails2Activity.this,ll_comment,event_details_et_comment);
			}
		});

		// 评论集合
		comments = new ArrayList<CommentsTo>();

		/*
		 * 滑动时监听
		 */
		underword_details_listview.getRefreshableView().setOnScrollListener(
				new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView arg0,
							int scrollState) {
						// Every scroll state change hides the comment box, including the change
						// back to idle.
						CommentSoftUtils.hideCommentView(UnderwordDetails2Activity.this,ll_comment,null);
					}
					@Override
					public void onScroll(AbsListView arg0, int arg1,
							int arg2, int arg3) {
					}
				});
		/*
		 * 单击关于某条评论
		 */
		underword_details_listview.getRefreshableView().setOnGroupClickListener(new MyOnGroupClickListener());
		/*
		 * 单击某一条评论的回复
		 */
		underword_details_listview.getRefreshableView().setOnChildClickListener(new MyOnChildClickListener());
	}
	

    private class MyOnGroupClickListener implements ExpandableListView.OnGroupClickListener{
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // groupPosition indexes comments directly, since the adapter is built over this same
            // list.
            int commentId = comments.get(groupPosition).getId();
            String nickName = comments.get(groupPosition).getAccount().getNickname();
            // -1 fills the replayId slot that MyOnChildClickListener fills with a real reply id.
            startActivity(commentId, -1,nickName);
            // Returning true consumes the click, so ExpandableListView does not collapse the group
            // and it stays expanded as the callbacks left it.
            return true;
        }
    }

    private class MyOnChildClickListener implements ExpandableListView.OnChildClickListener{
        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition, long id) {
            int commentId = comments.get(groupPosition).getId();
            // For a reply, both the parent comment id and the reply id are sent, together with the
            // reply author's nickname.
            int replayId = comments.get(groupPosition).getReplies().get(childPosition).getId();
            String nickName = comments.get(groupPosition).getReplies().get(childPosition).getAccount().getNickname();
            startActivity(commentId,replayId,nickName);
            return true;
        }
    }

	/**
	 * 监听
	 */
	private View.OnClickListener getOnClickListner() {

		// One listener serves both btn_commit and tv_zan, which are told apart by view id.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.btn_commit:
					String commentContent = event_details_et_comment.getText()
							.toString();
					reportEventComment(commentContent);
					break;
				case R.id.tv_zan:
					if("".equals(eventDetailTo)){
						return;
					}
					// has_liked picks the request: a liked event sends the delete, otherwise the
					// add; nothing is sent unless checkLogin2 passes.
					boolean has_liked = eventDetailTo.isHas_liked();
					 if (MyApplication.checkLogin2(UnderwordDetails2Activity.this)) {
						 if(has_liked){
							 HttpHelper.delEventlike2(eventDetailTo.getId(), getdelEventCallBack());
						 }else{
							 HttpHelper.addEventlike2(eventDetailTo.getId(), getaddEventCallBack());
						 }
					 }
					break;
				}
			}

		};
	}
	private HttpHelper.Callback getaddEventCallBack(){
		return new HttpHelper.Callback() {
			@Override
			public void onSuccess(int statusCode, String returnString) {
				// The local flag and icon change only on success; onFailure leaves both, so the
				// icon keeps matching the last confirmed server state.
				eventDetailTo.setHas_liked(true);
				tv_zan.setBackgroundResource(R.drawable.ic_y_zan_c);
			}
			
			@Override
			public void onFailure(int statusCode, String returnString) {
				
			}
		};
	}
	
	private HttpHelper.Callback getdelEventCallBack(){
		return new HttpHelper.Callback() {
			@Override
			public void onSuccess(int statusCode, String returnString) {
				eventDetailTo.setHas_liked(false);
				tv_zan.setBackgroundResource(R.drawable.ic_y_zan);
			}
			
			@Override
			public void onFailure(int statusCode, String returnString) {
				
			}
		};
	}
	private void reportEventComment(String string) {

		// Only the exact empty string is rejected; any other text is sent as typed.
		if ("".equals(string)) {
			Toast.makeText(UnderwordDetails2Activity.this,
					R.string.dialog_message_talk_space, Toast.LENGTH_SHORT)
					.show();
			return;
		} else {
			if (MyApplication.checkLogin2(UnderwordDetails2Activity.this)) {
				try {
					// The box is hidden before the request is sent, and hidden again when it
					// succeeds.
					CommentSoftUtils.hideCommentView(UnderwordDetails2Activity.this, ll_comment, event_details_et_comment);
					HttpHelper.addEventComment(eventId, string,
							getReportRequestCallBack());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private HttpHelper.Callback getReportRequestCallBack() {
		return new HttpHelper.Callback() {
			@Override
			public void onSuccess(int statusCode, String returnString) {
				Log.e("TAG", "report === comment === onSuccess == "
						+ returnString);
				CommentSoftUtils.hideCommentView(UnderwordDetails2Activity.this, ll_comment, event_details_et_comment);
				Toast.makeText(UnderwordDetails2Activity.this,
						R.string.label_comment_success, Toast.LENGTH_SHORT)
						.show();
				// After a successful post, the list is reloaded from the first page through
				// getEventCommentCallback2, which always replaces the list and re-expands every
				// group.
				HttpHelper.getEventComment(eventId, getEventCommentCallback2());
				
			}

			@Override
			public void onFailure(int statusCode, String returnString) {
				Log.e("TAG", "statusCode == " + statusCode);
				Log.e("TAG", "report === comment === onFailure == "
						+ returnString);
			}
		};
	}
	private HttpHelper.Callback getEventCommentCallback2() {
		return new HttpHelper.Callback() {
			@Override
			public void onSuccess(int statusCode, String returnString) {
				Log.e("log", ""+returnString);
				List<CommentsTo> newComments = new ArrayList<CommentsTo>(); 
				EventDetailTo eventDetailTo = new GsonUtil().parseJson(
						returnString, EventDetailTo.class);
				newComments = eventDetailTo.getComments();

				// Clears and refills in place rather than assigning a new list, since the adapter
				// wraps this instance.
				comments.clear();
				comments.addAll(newComments);

				// 关键步骤
				for (int i = 0; i < comments.size(); i++) {
					underword_details_listview
							.getRefreshableView().expandGroup(i);
				}

				adapter.notifyDataSetChanged();
				underword_details_listview.onRefreshComplete();
			}
			@Override
			public void onFailure(int statusCode, String returnString) {
				underword_details_listview.onRefreshComplete();
			}
		};
	}
	
	private HttpHelper.Callback getEventCommentCallback() {
		return new HttpHelper.Callback() {
			@Override
			public void onSuccess(int statusCode, String returnString) {
				List<CommentsTo> newComments;
				EventDetailTo eventDetailTo = new GsonUtil().parseJson(
						returnString, EventDetailTo.class);
				newComments = eventDetailTo.getComments();

				// An empty page leaves the list as it was, so an empty first page does not clear
				// comments already shown.
				if (newComments.size() != 0) {
					// With 20 comments loaded, a pull-up page of 10 is appended to give 30, while
					// a refetch from onResume replaces the 20 with whatever the first page holds.
					if (!flag) {
						comments.clear();
						comments.addAll(newComments);
					} else {
						comments.addAll(newComments);
					}
					// 关键步骤: before the details have come there is no adapter yet; they expand
					// the groups when they set it
					for (int i = 0; adapter != null && i < comments.size(); i++) {
						underword_details_listview
								.getRefreshableView().expandGroup(i);
					}
					// Pulling in both directions is enabled as soon as any comments exist.
					underword_details_listview.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					// The no-more-comments toast appears only for a pull-up; an empty first page
					// stays silent.
					if(flag)
				    Toast.makeText(UnderwordDetails2Activity.this, "没有更多评论", Toast.LENGTH_SHORT).show();
				}
				if (adapter != null)
					adapter.notifyDataSetChanged();
				underword_details_listview.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, String returnString) {
				underword_details_listview.onRefreshComplete();
			}
		};
	}

	private HttpHelper.Callback getRequestCallBack() {
		return new HttpHelper.Callback() {
			@Override
			public void onSuccess(int statusCode, String returnString) {
				try {
					eventDetailTo = new GsonUtil().parseJson(returnString,
							EventDetailTo.class);
					// The details response carries its own comments, which replace the list only
					// when there is at least one.
					if (eventDetailTo.getComments().size() > 0)
						{
						// The adapter below wraps this same list, so later clear and addAll calls
						// only need notifyDataSetChanged. The first page may have come already.
						comments.clear();
						comments.addAll(eventDetailTo.getComments());
					}
					// Each details response builds a fresh adapter over the shared list and
					// installs it on the inner ExpandableListView.
					adapter = new EventCommentAdapter3(UnderwordDetails2Activity.this,
							comments,event_details_et_comment);
					underword_details_listview
							.getRefreshableView().setAdapter(adapter);
					adapter.notifyDataSetChanged();
					// The paging listener is attached only from here, so pull-up paging needs the
					// details to have loaded.
					setRefleshOnListener();

					initHeadView1(
							headView1,
							eventDetailTo.getCover(),
							eventDetailTo.getAudio_file(),
							eventDetailTo.getDetail(),
							eventDetailTo.getTitle(),
							eventDetailTo.getSubtitle(),
							eventDetailTo.getEvent_time(),
							eventDetailTo.getCreator()
							);

					// The header is added after setAdapter and after initHeadView1 has filled it.
					underword_details_listview
							.getRefreshableView().addHeaderView(headView1);
					// 　去掉默认组列表指示器
					underword_details_listview
							.getRefreshableView().setGroupIndicator(null);

					// 关键步骤
					for (int i = 0; i < comments.size(); i++) {
						underword_details_listview
								.getRefreshableView().expandGroup(i);
					}
			
				// The initial like icon follows has_liked from the details.
				if(eventDetailTo.isHas_liked()){
					tv_zan.setBackgroundResource(R.drawable.ic_y_zan_c);
				}else{
					tv_zan.setBackgroundResource(R.drawable.ic_y_zan);
				}
				// tv_zan gets its listener only now, so taps before the details arrive do nothing
				// and eventDetailTo has been set when the handler runs.
				tv_zan.setOnClickListener(getOnClickListner());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String returnString) {
			}
		};
	}

	/**
	 * 获取评论刷新监听
	 */
	private void setRefleshOnListener() {
		underword_details_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						// 下拉刷新
						flesh = 0;
						// Pull-down does not refetch anything; it resets to replace mode and ends
						// the refresh animation after 500 ms.
						flag =false;
						underword_details_listview.postDelayed(new Runnable() {
							@Override
							public void run() {
								underword_details_listview.onRefreshComplete();
							}
						}, 500);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						// 上拉加载
						flag = true;
						flesh = 1;
						// The created_at of the last comment is the cursor for the next page; with
						// 20 comments it reads comments.get(19). An empty list has no cursor, so
						// the refresh ends at once.
						if (comments.size() > 0)
							HttpHelper.getEventCommentByT(eventId,
									comments.get(comments.size() - 1)
											.getCreated_at(),
									getEventCommentCallback());
						else
							underword_details_listview.onRefreshComplete();
						// 加载完后调用onRefreshComplete()方法
					}
				});
	}

	/**
	 * 根据回复id启动回复界面
	 */
	private void startActivity(int commentId,int replayId,String nickName){
        // Opens BookCommentActivity2 with the comment id, reply id and nickname as extras.
        Intent intent = new Intent(UnderwordDetails2Activity.this, BookCommentActivity2.class);
//        通过intent对象传递putExtra参数
        intent.putExtra("commentId",commentId);//这就是上面所说的参数传递
        intent.putExtra("replayId",replayId);//这就是上面所说的参数传递
        intent.putExtra("nickName",nickName);//这就是上面所说的参数传递
        startActivity(intent);
    }
	/**
	 * 根据url播放音频
	 * 
	 * @param view
	 */
	public void play(View view,String url) {
		try {
			// The view's selected state is the only record of whether this screen thinks audio is
			// playing, and it is flipped only after the service call returns without a
			// RemoteException.
			if (view.isSelected()) {
				service.pause();
				view.setSelected(false);
			} else {
				// 同一个url则继续播放
				if(url.equals(PlayerService.eventUrl)){
					service.replay();
				} else {
					service.playEvent(url);
				}
				view.setSelected(true);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	// 初始化Header1
	private void initHeadView1(View headView1,String cover,String audioFileUrl,String detail,String title,String subTitle,String eventTime,String creator) {
		
		// Fills the header views by id and binds the play button to this event's audio url.
		ImageView coverImage = (ImageView) headView1.findViewById(R.id.event_cover_image);
		TextView tv_title = (TextView) headView1.findViewById(R.id.tv_title);
		TextView tv_sub_title = (TextView) headView1.findViewById(R.id.tv_sub_title);
		TextView tv_time_and_creator = (TextView) headView1.findViewById(R.id.tv_time_and_creator);
		tv_title.setText(title);
		tv_sub_title.setText(subTitle);
		tv_time_and_creator.setText(eventTime+" "+creator);
		ImageLoaderUtils.display(this, coverImage, cover);
		
		TextView eventdetail = (TextView) headView1.findViewById(R.id.tv_detail);
		eventdetail.setText(detail);
		
		mIv_play.setOnClickListener(getIvPlayLisener(audioFileUrl));

	}
	private View.OnClickListener getIvPlayLisener(final String autofileurl){
		return new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// On a mobile connection with MyApplication.isOnlinePlay set, playback waits for
				// the user to confirm; on any other network status it starts straight away.
				if(NetworkHelper.getInstance(UnderwordDetails2Activity.this).getStatus() == NetworkHelper.MOBILE && MyApplication.isOnlinePlay){
					DialogHelper.showAsk(UnderwordDetails2Activity.this, R.string.label_online_play, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int i) {
							// Only the positive button plays; any other choice leaves the button
							// unselected.
							if(i==DialogInterface.BUTTON_POSITIVE){
								play(v,autofileurl);
							}
						}
					});
					
				}else{
					play(v,autofileurl);
	            }
			}
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_underword_details2;
	}
}
