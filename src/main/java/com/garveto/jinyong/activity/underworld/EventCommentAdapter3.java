/*
 * Adapter for an expandable list in which each comment is a group and up to five of its replies
 * are children. getGroupView fills the avatar, nickname, content cut to three lines, relative
 * time, like count and reply count, and stores the comment's id and like state on the like view
 * for the shared click listener. getChildView shows the reply author, the optional person replied
 * to and the reply text, and it puts a "more" link on the last shown reply when a comment has more
 * than five replies. MyOnClickListener adds or removes a like through HttpHelper, or opens
 * BookCommentActivity2 for the comment id read back from the tapped view.
 */
package com.garveto.jinyong.activity.underworld;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.listenlibrary.BookCommentActivity2;
import com.garveto.jinyong.callback.GoodRequestCallBack2;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.to.CommentsTo;
import com.garveto.jinyong.to.ReplyTo;
import com.garveto.jinyong.utils.ImageLoaderUtils;
import com.garveto.jinyong.utils.TimeUtil;
import com.garveto.jinyong.utils.ZanChooseUtils;

import java.util.List;

public class EventCommentAdapter3 extends BaseExpandableListAdapter{
	
	/**
	 * The list passed to the constructor is kept by reference, so the rows shown come from the
	 * caller's list.
	 */
	private List<CommentsTo> mData;
	private ViewHolder holder;
	private Context context;
	private EditText book_details_et_comment;
	private boolean isFirst = true;
	private Boolean hasLiked = false;
	
	public EventCommentAdapter3(Context context,List<CommentsTo> datas,EditText et_comment){
		this.context=context;
		this.mData=datas;
		this.book_details_et_comment=et_comment;
	}
	@Override
	public int getGroupCount() {
		
		// Both branches return the list size, so an empty list gives zero groups.
		if (mData.size()==0) {
			return 0;
		}else{
			return mData.size();
		} 
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Caps the children at five: a comment with 8 replies shows children 0 to 4 only.
		int count = mData.get(groupPosition).getReplies().size();
		if(count>5){
			return 5;
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mData.get(groupPosition).getReplies().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every id is 0, and hasStableIds below is false, so the list does not use these ids to
		// track rows.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		 
		// Rows are recycled: a new holder is injected only for a newly inflated view, and after
		// that it is read back from the view's tag.
		holder = null;
		if (convertView == null) {
			convertView = View.inflate(context,R.layout.view_underword_details_talk2, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.comment_tv_content.setEllipsize(TextUtils.TruncateAt.END);
		holder.comment_tv_content.setMaxLines(3);
		
		final CommentsTo comment = mData.get(groupPosition);

		ImageLoaderUtils.touIcon(context, holder.comment_iv_icon, comment.getAccount().getHead());
		holder.comment_tv_user_id.setText(comment.getAccount().getNickname());
		holder.comment_tv_content.setText(comment.getContent());
		holder.comment_tv_time.setText(TimeUtil.getTimeGap(comment.getCreated_at()));
	
		// The comment id goes in the content description and the like flag in the tag, because
		// MyOnClickListener reads both back from the clicked view; rebinding them on every call
		// keeps a recycled row pointing at its current comment.
		holder.comment_tv_zan.setContentDescription(String.valueOf(comment.getId()));
		holder.comment_tv_zan.setTag(comment.isHas_liked());
		// The like view's look has to be set on both branches, because a recycled row may still
		// show the state of another comment.
		if(comment.isHas_liked()){
			ZanChooseUtils.hasZan(context, holder.comment_tv_zan);
		}else{
			ZanChooseUtils.noZan(context, holder.comment_tv_zan);
		}
		holder.comment_tv_zan.setText(comment.getCount_of_likes()+"");
		
		holder.comment_tv_content_of_replay.setText(comment.getCount_of_replies() + "");
		holder.comment_tv_content_of_replay.setTag(comment);
		holder.comment_tv_zan.setOnClickListener(new MyOnClickListener());
		return convertView;
	}
 
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder2 holder2 = null;
		if(convertView == null) {
			convertView = View.inflate(context, R.layout.view_underword_details_talk_details2, null);
			holder2 = new ViewHolder2();
			ViewUtils.inject(holder2, convertView);
			convertView.setTag(holder2);
		} else {
			holder2 = (ViewHolder2) convertView.getTag();
		}
		
		// childPosition is below five because of the cap in getChildrenCount, so this index is
		// always inside the reply list.
		final ReplyTo replyTo = mData.get(groupPosition).getReplies().get(childPosition);
		
		
		holder2.replay_tv_id1.setText(replyTo.getAccount().getNickname());
		if (replyTo.getReply_to_whom() != null) {
			holder2.replay_tv.setVisibility(View.VISIBLE);
			holder2.replay_tv_id2.setText(replyTo.getReply_to_whom().getNickname());
		}else{
			// Hidden explicitly, because a recycled row may have shown a target for a different
			// reply.
			holder2.replay_tv.setVisibility(View.GONE);
		}
		holder2.replay_tv_content.setText(replyTo.getContent());
		
		//回复超过5条时在最后一条显示“更多”
		if(isLastChild && mData.get(groupPosition).getReplies().size()>5){
			// With 8 replies, isLastChild is true on child 4, so that row carries the comment id
			// and shows the link; with exactly five replies no link appears.
			holder2.replay_tv_more.setContentDescription(String.valueOf(mData.get(groupPosition).getId()));
			holder2.replay_tv_more.setVisibility(View.VISIBLE);
			holder2.replay_tv_more.setOnClickListener(new MyOnClickListener());
		} else {
			// Hidden explicitly so that a recycled last row does not keep an old link.
			holder2.replay_tv_more.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	private class ViewHolder {
		
		@ViewInject(R.id.comment_iv_icon)
		public ImageView comment_iv_icon = null;
		@ViewInject(R.id.comment_tv_user_id)
		public TextView comment_tv_user_id = null;
		@ViewInject(R.id.comment_tv_content)
		public TextView comment_tv_content = null;
		@ViewInject(R.id.comment_tv_time)
		public TextView comment_tv_time = null;
		@ViewInject(R.id.comment_tv_zan)
		public TextView comment_tv_zan = null;
		@ViewInject(R.id.comment_tv_content_of_replay)
		public TextView comment_tv_content_of_replay = null;
	}
	private class ViewHolder2 {
		
		@ViewInject(R.id.replay_tv_id1)
		public TextView replay_tv_id1 = null;
		@ViewInject(R.id.replay_tv)
		public TextView replay_tv = null;
		@ViewInject(R.id.replay_tv_id2)
		public TextView replay_tv_id2 = null;
		@ViewInject(R.id.replay_tv_content)
		public TextView replay_tv_content = null;
		@ViewInject(R.id.replay_tv_more)
		public TextView replay_tv_more = null;
	} 
	
	/**
	 * 评论列表中的点击事件
	 */
	private class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Both row types use this one listener and are told apart by the clicked view's id.
			switch (v.getId()) {
			case R.id.comment_tv_zan:
				// The tag holds the like flag stored in getGroupView, so it chooses between
				// removing and adding a like; GoodRequestCallBack2 receives the clicked view.
				final boolean hasLiked = (Boolean) v.getTag();
				String commentId = v.getContentDescription().toString();
				if(MyApplication.checkLogin(context)){
					if(hasLiked){
						HttpHelper.delCommentlike(commentId, new GoodRequestCallBack2(context, v));
					}else{
						HttpHelper.addCommentlike(commentId, new GoodRequestCallBack2(context, v));
					}
				}
				break;
			case R.id.replay_tv_more:
				Intent intent = new Intent(context, BookCommentActivity2.class);
				// The content description holds the numeric comment id stored in getChildView, so
				// it is parsed back to an int for the extra.
				intent.putExtra("commentId", Integer.parseInt(v.getContentDescription().toString()));
				context.startActivity(intent);
				break;
			default:
				break;
			} 
		}
		
	}
}
