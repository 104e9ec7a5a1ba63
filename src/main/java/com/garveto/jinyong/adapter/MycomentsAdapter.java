/*
 * Feeds an expandable list where each group is one of the user's comments and its children are the
 * replies to it. Groups live in a List<Object> holding MyBookCommentsTo or MyEventCommentsTo, and
 * anything else is treated as MyReplyCommentsTo. Every method tests the element with instanceof in
 * that order before casting. Group rows show the comment text and what it was attached to, while
 * child rows show who replied to whom. The posting time and divider are drawn once per group: on
 * the group row when it has no replies, otherwise on its last child row.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.to.MyBookCommentsTo;
import com.garveto.jinyong.to.MyEventCommentsTo;
import com.garveto.jinyong.to.MyReplyCommentsTo;
import com.garveto.jinyong.to.ReplyTo;
import com.garveto.jinyong.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我评论的Adaptet
 * 
 */
public class MycomentsAdapter extends BaseExpandableListAdapter {

    /**
     * The context is used only to inflate the row layouts.
     */
    private Context          context;

    /**
     * Replaced as a whole by setData and the constructor; the adapter reads this list but never
     * modifies it.
     */
    private List<Object>     list       = new ArrayList<Object>();

    /**
     * The group-row holder is kept as a field and reassigned on every getGroupView call, while
     * child rows use a local holder instead.
     */
    private ViewHolder       holder;

    /**
     * Swaps in the caller's list reference rather than copying it, then asks the list view to
     * rebind every row.
     */
    public void setData(List<Object> data) {
        list = data;
        notifyDataSetChanged();
    }

    /**
     * A null list passed here makes getGroupCount throw on the first layout pass.
     */
    public MycomentsAdapter(Context contecxt, List<Object> list) {
        this.context = contecxt;
        this.list = list;
    }

    @Override
    public int getGroupCount() {
        // An empty list returns 0, just as size() would.
        if (list.size() == 0) {
            return 0;
        }
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of the group's reply list, so a group with 2 replies expands
        // to 2 child rows. Each branch also logs that count under the tag "TAG" at error level.
        if (list.get(groupPosition) instanceof MyBookCommentsTo) {
            MyBookCommentsTo my_comments = (MyBookCommentsTo) list.get(groupPosition);
            if (my_comments.getReplies().size() == 0)
                return 0;
            Log.e("TAG", "" + my_comments.getReplies().size());
            return (my_comments.getReplies().size());
        } else if (list.get(groupPosition) instanceof MyEventCommentsTo) {
            MyEventCommentsTo my_comments = (MyEventCommentsTo) list.get(groupPosition);
            if (my_comments.getReplies().size() == 0)
                return 0;
            Log.e("TAG", "" + my_comments.getReplies().size());
            return (my_comments.getReplies().size());
        } else {
            // Elements that are neither book nor event comments are cast to MyReplyCommentsTo, and
            // any other type throws ClassCastException here.
            MyReplyCommentsTo my_comments = (MyReplyCommentsTo) list.get(groupPosition);
            if (my_comments.getReplies().size() == 0)
                return 0;
            Log.e("TAG", "" + my_comments.getReplies().size());
            return (my_comments.getReplies().size());
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (list.get(groupPosition) instanceof MyBookCommentsTo) {
            MyBookCommentsTo my_comments = (MyBookCommentsTo) list.get(groupPosition);

            Log.e("TAG", "" + my_comments.getReplies().size());
            return (my_comments.getReplies());
        } else if (list.get(groupPosition) instanceof MyEventCommentsTo) {
            MyEventCommentsTo my_comments = (MyEventCommentsTo) list.get(groupPosition);
            Log.e("TAG", "" + my_comments.getReplies().size());
            return (my_comments.getReplies());
        } else {
            MyReplyCommentsTo my_comments = (MyReplyCommentsTo) list.get(groupPosition);
            Log.e("TAG", "" + my_comments.getReplies().size());
            return (my_comments.getReplies());
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds returns false, so the list view does not match
        // rows across data changes by id.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Clears the shared field first, so a holder left over from an earlier call is never used
        // before the tag is read.
        holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_group_my_comments, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (list.get(groupPosition) instanceof MyBookCommentsTo) {
            MyBookCommentsTo my_comments = (MyBookCommentsTo) list.get(groupPosition);
            // Book and event groups hide the nickname view, because only reply groups show whose
            // comment was answered.
            holder.comment_reply_to_nickname.setVisibility(View.GONE);
            // The bundle title is set only when present; otherwise the recycled row keeps its
            // previous text in this view.
            if (my_comments.getReply_to().getBook().getBundle_title() != null)
                holder.comment_book.setText(my_comments.getReply_to().getBook().getBundle_title());
            holder.comment_tv_content.setText(my_comments.getContent());
            holder.comment_tv_time.setText(TimeUtil.getTimeGap(my_comments.getCreated_at()));
            // With no replies, the group row carries the time and divider. With replies they move
            // to the last child (see getChildView), so a comment with 3 replies shows its time
            // under child 2.
            if (my_comments.getReplies().size() == 0) {
                holder.divider.setVisibility(View.VISIBLE);
                holder.comment_tv_time.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
                holder.comment_tv_time.setVisibility(View.GONE);
            }
            return convertView;
        } else if (list.get(groupPosition) instanceof MyEventCommentsTo) {
            MyEventCommentsTo my_comments = (MyEventCommentsTo) list.get(groupPosition);
            holder.comment_reply_to_nickname.setVisibility(View.GONE);
            // Event comments show the event subtitle in the same view that book comments use for
            // the bundle title.
            if (my_comments.getReply_to().getEvent().getSubtitle() != null)
                holder.comment_book.setText(my_comments.getReply_to().getEvent().getSubtitle());
            holder.comment_tv_content.setText(my_comments.getContent());
            holder.comment_tv_time.setText(TimeUtil.getTimeGap(my_comments.getCreated_at()));
            if (my_comments.getReplies().size() == 0) {
                holder.divider.setVisibility(View.VISIBLE);
                holder.comment_tv_time.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
                holder.comment_tv_time.setVisibility(View.GONE);
            }
            return convertView;

        } else {
            MyReplyCommentsTo my_comments = (MyReplyCommentsTo) list.get(groupPosition);

            // Reply groups show the root comment's author in the nickname view, and ":" plus the
            // root text in the title view. For example, an author "A" with content "hi" shows "A"
            // and ":hi". When there is no root comment, neither view is touched.
            if (my_comments.getReply_to().getRoot_comment() != null) {
                holder.comment_reply_to_nickname.setVisibility(View.VISIBLE);
                // An author whose nickname equals the signed-in account's nickname is shown with
                // the "my" string resource instead.
                if ((my_comments.getReply_to().getRoot_comment().getAccount().getNickname()).equals(MyApplication.getAccount().nickname)) {
                    holder.comment_reply_to_nickname.setText(R.string.my);
                } else {
                    holder.comment_reply_to_nickname.setText(my_comments.getReply_to().getRoot_comment().getAccount().getNickname());
                }

                holder.comment_book.setText(":" + my_comments.getReply_to().getRoot_comment().getContent());
            }

            // The comment text and relative time are set for reply groups the same way as for the
            // other two types.
            holder.comment_tv_content.setText(my_comments.getContent()); // 评论内容
            holder.comment_tv_time.setText(TimeUtil.getTimeGap(my_comments.getCreated_at()));
            if (my_comments.getReplies().size() == 0) {
                holder.divider.setVisibility(View.VISIBLE);
                holder.comment_tv_time.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
                holder.comment_tv_time.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows use their own layout and holder type, separate from the group rows.
        ViewHolder2 viewholder2;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_my_comment_childview, null);
            viewholder2 = new ViewHolder2();
            ViewUtils.inject(viewholder2, convertView);
            convertView.setTag(viewholder2);
        } else {
            viewholder2 = (ViewHolder2) convertView.getTag();
        }
        if (list.get(groupPosition) instanceof MyBookCommentsTo) {
            MyBookCommentsTo my_comments = (MyBookCommentsTo) list.get(groupPosition);
            // childPosition indexes the group's reply list directly. It stays in range because
            // getChildrenCount reported that same list's size.
            ReplyTo my_reply_comments = my_comments.getReplies().get(childPosition);
            // The replier's nickname is compared with the signed-in account's nickname by string
            // equality, and a match is shown as "我".
            if (my_reply_comments.getAccount().getNickname().equals(MyApplication.getAccount().nickname)) {
                viewholder2.replay_tv_id1.setText("我");
            } else {
                viewholder2.replay_tv_id1.setText(my_reply_comments.getAccount().getNickname());
            }
            // When the reply names a target, both replay_tv and the target nickname are shown;
            // otherwise both are hidden.
            if (my_reply_comments.getReply_to_whom() != null) {
                viewholder2.replay_tv.setVisibility(View.VISIBLE);
                viewholder2.replay_tv_id2.setVisibility(View.VISIBLE);
                if (my_reply_comments.getReply_to_whom().getNickname().equals(MyApplication.getAccount().nickname)) {
                    viewholder2.replay_tv_id2.setText("我");
                } else {
                    viewholder2.replay_tv_id2.setText(my_reply_comments.getReply_to_whom().getNickname());
                }
            } else {
                viewholder2.replay_tv_id2.setVisibility(View.GONE);
                viewholder2.replay_tv.setVisibility(View.GONE);
            }
            viewholder2.replay_tv_content.setText(my_reply_comments.getContent()); // 设置回复的内容
            // Only the last child shows the divider and a time, and that time is the group
            // comment's creation time, not the reply's. With 3 replies, childPosition 2 equals
            // size() - 1 and takes this branch.
            if (childPosition == my_comments.getReplies().size() - 1) {
                viewholder2.divider.setVisibility(View.VISIBLE);
                viewholder2.tv_comment_time.setText(TimeUtil.getTimeGap(my_comments.getCreated_at()));
                viewholder2.tv_comment_time.setVisibility(View.VISIBLE);
            } else {
                viewholder2.divider.setVisibility(View.GONE);
                viewholder2.tv_comment_time.setVisibility(View.GONE);
            }
            return convertView;
        } else if (list.get(groupPosition) instanceof MyEventCommentsTo) {
            MyEventCommentsTo my_comments = (MyEventCommentsTo) list.get(groupPosition);
            // Event groups resolve the reply, names and last-child time exactly as book groups do.
            ReplyTo my_reply_comments = my_comments.getReplies().get(childPosition);
            if (my_reply_comments.getAccount().getNickname().equals(MyApplication.getAccount().nickname)) {
                viewholder2.replay_tv_id1.setText("我");
            } else {
                viewholder2.replay_tv_id1.setText(my_reply_comments.getAccount().getNickname());
            }
            if (my_reply_comments.getReply_to_whom() != null) {
                viewholder2.replay_tv.setVisibility(View.VISIBLE);
                viewholder2.replay_tv_id2.setVisibility(View.VISIBLE);
                if (my_reply_comments.getReply_to_whom().getNickname().equals(MyApplication.getAccount().nickname)) {
                    viewholder2.replay_tv_id2.setText("我");
                } else {
                    viewholder2.replay_tv_id2.setText(my_reply_comments.getReply_to_whom().getNickname());
                }
            } else {
                viewholder2.replay_tv_id2.setVisibility(View.GONE);
                viewholder2.replay_tv.setVisibility(View.GONE);
            }
            viewholder2.replay_tv_content.setText(my_reply_comments.getContent()); // 设置回复的内容
            if (childPosition == my_comments.getReplies().size() - 1) {
                viewholder2.divider.setVisibility(View.VISIBLE);
                viewholder2.tv_comment_time.setText(TimeUtil.getTimeGap(my_comments.getCreated_at()));
                viewholder2.tv_comment_time.setVisibility(View.VISIBLE);
            } else {
                viewholder2.divider.setVisibility(View.GONE);
                viewholder2.tv_comment_time.setVisibility(View.GONE);
            }
            return convertView;
        } else {
            MyReplyCommentsTo my_comments = (MyReplyCommentsTo) list.get(groupPosition);
            // Reply groups resolve the reply and the replier's name as the other types do.
            ReplyTo my_reply_comments = my_comments.getReplies().get(childPosition);
            if (my_reply_comments.getAccount().getNickname().equals(MyApplication.getAccount().nickname)) {
                viewholder2.replay_tv_id1.setText("我");
            } else {
                viewholder2.replay_tv_id1.setText(my_reply_comments.getAccount().getNickname());
            }
            if (my_reply_comments.getReply_to_whom() != null) {
                viewholder2.replay_tv.setVisibility(View.VISIBLE);
                viewholder2.replay_tv_id2.setVisibility(View.VISIBLE);
                if (my_reply_comments.getReply_to_whom().getNickname().equals(MyApplication.getAccount().nickname)) {
                    viewholder2.replay_tv_id2.setText("我");
                } else {
                    viewholder2.replay_tv_id2.setText(my_reply_comments.getReply_to_whom().getNickname());
                }
            } else {
                viewholder2.replay_tv_id2.setVisibility(View.GONE);
                viewholder2.replay_tv.setVisibility(View.GONE);
            }
            // In reply groups, replay_tv is hidden after the branch above, so only the target
            // nickname can appear beside the replier.
            viewholder2.replay_tv.setVisibility(View.GONE);

            if (childPosition == my_comments.getReplies().size() - 1) {
                // The time view is hidden here and made visible again below, so the last child
                // ends up showing the time.
                viewholder2.tv_comment_time.setVisibility(View.GONE);
                viewholder2.divider.setVisibility(View.VISIBLE);
                viewholder2.tv_comment_time.setText(TimeUtil.getTimeGap(my_comments.getCreated_at()));
                viewholder2.tv_comment_time.setVisibility(View.VISIBLE);
            } else {
                viewholder2.divider.setVisibility(View.GONE);
                viewholder2.tv_comment_time.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * 最外层视图
     * 
     * 
     */
    private class ViewHolder {
        /**
         * Filled by ViewUtils.inject from the annotated ids when a group row is inflated.
         */
        @ViewInject(R.id.comment_tv_content)
        public TextView comment_tv_content           = null;
        @ViewInject(R.id.divider)
        public View     divider              = null;
        @ViewInject(R.id.comment_tv_time)
        public TextView comment_tv_time                     = null;
        @ViewInject(R.id.comment_book)
        public TextView comment_book = null;
        @ViewInject(R.id.comment_reply_to_nickname)
        public TextView comment_reply_to_nickname = null;

    }

    /**
     * 回复视图
     * 
     * 
     */
    private class ViewHolder2 {

        /**
         * Child-row views filled by ViewUtils.inject. replay_tv is always shown or hidden together
         * with replay_tv_id2, except in reply groups, where it is always hidden.
         */
        @ViewInject(R.id.replay_tv_id1)
        public TextView replay_tv_id1         = null;
        @ViewInject(R.id.replay_tv)
        public TextView replay_tv             = null;
        @ViewInject(R.id.replay_tv_id2)
        public TextView replay_tv_id2             = null;
        @ViewInject(R.id.replay_tv_content)
        public TextView replay_tv_content     = null;
        @ViewInject(R.id.tv_comment_time)
        public TextView tv_comment_time = null;

        @ViewInject(R.id.replay_tv_more)
        public TextView replay_tv_more        = null;

        @ViewInject(R.id.divider)
        public View     divider           = null;
    }
}
