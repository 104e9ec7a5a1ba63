/*
 * Serializable comment with its author, its counts and its first replies. Only the like flag and
 * the like count have setters, so those are the two values that can change after the object is
 * built; everything else is read-only.
 */
package com.garveto.jinyong.to;

import java.io.Serializable;
import java.util.List;

/**
 * A comment on a book or an event, with its first replies.
 */
public class CommentsTo implements Serializable {

    private int id;
    private String content;
    private String created_at;
    private boolean has_liked;
    private int count_of_likes;
    /**
     * Stored separately from replies, so it is not taken from the size of that list.
     */
    private int count_of_replies;
    private Account account;
    private List<ReplyTo> replies;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public boolean isHas_liked() {
        return has_liked;
    }

    /**
     * Changing has_liked doesn't adjust count_of_likes; callers must update both together to keep
     * them consistent.
     */
    public void setHas_liked(boolean has_liked) {
        this.has_liked = has_liked;
    }

    public int getCount_of_likes() {
        return count_of_likes;
    }

    public void setCount_of_likes(int count_of_likes) {
        this.count_of_likes = count_of_likes;
    }

    public int getCount_of_replies() {
        return count_of_replies;
    }

    public Account getAccount() {
        return account;
    }

    public List<ReplyTo> getReplies() {
        return replies;
    }

    /**
     * Author of the comment. It has the same fields as ReplyTo.Account but is a separate type, so
     * the two can't be swapped.
     */
    public static class Account implements Serializable {
        private int id;
        private String nickname;
        private String head;

        public int getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHead() {
            return head;
        }
    }
}
