/*
 * One of the account's comments on a book, with the replies to it; reply_to names the book through
 * a nested bean. Everything here is serializable, so BookSimpleEntity and ReplyTo must be
 * serializable too.
 */
package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.BookSimpleEntity;
import java.io.Serializable;
import java.util.List;

/**
 * A comment of the account on a book.
 */
public class MyBookCommentsTo implements Serializable {

    private int id;
    private String content;
    private String created_at;
    private ReplyToBean reply_to;
    /**
     * The fully qualified name points to the top-level ReplyTo class, which is unrelated to the
     * ReplyToBean nested here.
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
        private BookSimpleEntity book;

        public BookSimpleEntity getBook() {
            return book;
        }
    }
}
