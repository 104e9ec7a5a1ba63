/*
 * One of the account's replies, with the replies under it. reply_to leads to the root comment
 * being answered, which carries that comment's id, text and author. All nested types must stay
 * serializable.
 */
package com.garveto.jinyong.to;

import java.io.Serializable;
import java.util.List;

/**
 * A reply of the account to a comment.
 */
public class MyReplyCommentsTo implements Serializable {

    private int id;
    private String content;
    private String created_at;
    private ReplyToBean reply_to;
    /**
     * The fully qualified name means the top-level ReplyTo class, not the nested ReplyToBean
     * below.
     */
    private List<com.garveto.jinyong.to.ReplyTo> replies;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public ReplyToBean getReply_to() {
        return reply_to;
    }

    public List<com.garveto.jinyong.to.ReplyTo> getReplies() {
        return replies;
    }

    public static class ReplyToBean implements Serializable {
        private RootComment root_comment;

        public RootComment getRoot_comment() {
            return root_comment;
        }
    }

    /**
     * Uses CommentsTo.Account for the author, so this author has the same type as a comment's
     * author rather than ReplyTo.Account.
     */
    public static class RootComment implements Serializable {
        private int id;
        private String content;
        private CommentsTo.Account account;

        public int getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public CommentsTo.Account getAccount() {
            return account;
        }
    }
}
