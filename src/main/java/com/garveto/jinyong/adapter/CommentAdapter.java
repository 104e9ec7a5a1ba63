/*
 * Binds a comment's replies, in list order, to rows of view_underword_details_talk_details2. Rows
 * are recycled through a Holder whose TextViews xUtils fills from their @ViewInject ids. Each bind
 * shows the replier's nickname, the addressee if there is one, the content, and the time since
 * posting from TimeUtil.getTimeGap.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.garveto.jinyong.R;
import com.garveto.jinyong.to.ReplyTo;
import com.garveto.jinyong.utils.TimeUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * The replies to a comment: who replied, to whom, what and when.
 */
public class CommentAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference and used without a null check, since getCount calls size() on it; the
     * caller must pass a list, even an empty one.
     */
    private final List<ReplyTo> replies;

    public CommentAdapter(Context context, List<ReplyTo> replies, EditText et_comment) {
        this.context = context;
        this.replies = replies;
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public ReplyTo getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Only the first bind of a row inflates it and injects the holder; the holder is stored as
        // the tag so later binds reuse the found views.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_underword_details_talk_details2, null);
            holder = new Holder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ReplyTo reply = getItem(position);
        // Every reply needs a non-null account, because its nickname is read without a check.
        holder.replay_tv_id1.setText(reply.getAccount().getNickname());
        // A non-null reply_to_whom shows both replay_tv and replay_tv_id2; otherwise both are
        // GONE.
        boolean replyTo = reply.getReply_to_whom() != null;
        holder.replay_tv.setVisibility(replyTo ? View.VISIBLE : View.GONE);
        holder.replay_tv_id2.setVisibility(replyTo ? View.VISIBLE : View.GONE);
        // Set only in the visible case; a recycled row may keep an older addressee's text, but
        // that view stays hidden.
        if (replyTo) holder.replay_tv_id2.setText(reply.getReply_to_whom().getNickname());
        holder.replay_tv_content.setText(reply.getContent());
        holder.replay_tv_more.setText(TimeUtil.getTimeGap(reply.getCreated_at()));
        return convertView;
    }

    /**
     * xUtils binds each field by the id in its annotation, so the annotation, not the field name,
     * decides which view it holds.
     */
    class Holder {
        @ViewInject(R.id.replay_tv_id1)
        TextView replay_tv_id1;
        @ViewInject(R.id.replay_tv)
        TextView replay_tv;
        @ViewInject(R.id.replay_tv_id2)
        TextView replay_tv_id2;
        @ViewInject(R.id.replay_tv_content)
        TextView replay_tv_content;
        @ViewInject(R.id.replay_tv_more)
        TextView replay_tv_more;
    }
}
