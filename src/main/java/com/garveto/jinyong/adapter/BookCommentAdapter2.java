/*
 * Reuses the event comment adapter and exposes its comment list through holder, so
 * BookDetailsActivity can append fetched comments straight into the list the adapter draws.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garveto.jinyong.activity.underworld.EventCommentAdapter3;
import com.garveto.jinyong.to.CommentsTo;

import java.util.List;

/**
 * A book's comments with their first replies, drawn as an event's are; holder gives the page
 * the shown comments, so it can append the next ones.
 */
public class BookCommentAdapter2 extends EventCommentAdapter3 {

    public final ViewHolder holder;

    public static class ViewHolder {
        public final List<CommentsTo> comments;

        /**
         * Package-private, so only code in this package can build a holder.
         */
        ViewHolder(List<CommentsTo> comments) {
            this.comments = comments;
        }
    }

    public BookCommentAdapter2(Context context, List<CommentsTo> comments, LinearLayout ll_comment, EditText et_comment) {
        super(context, comments, et_comment);
        // holder wraps the very list passed to super, not a copy, so both see the same additions.
        holder = new ViewHolder(comments);
    }
}
