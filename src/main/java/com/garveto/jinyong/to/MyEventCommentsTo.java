/*
 * One of the account's comments on an event, with the replies to it; reply_to leads to the event
 * as an EventEntity. Because the class is serializable, EventEntity and ReplyTo must be
 * serializable as well.
 */
package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.EventEntity;
import java.io.Serializable;
import java.util.List;

/**
 * A comment of the account on an event.
 */
public class MyEventCommentsTo implements Serializable {

    private int id;
    private String content;
    private String created_at;
    private ReplyToBean reply_to;
    /**
     * The fully qualified name means the top-level ReplyTo class, not the nested ReplyToBean of
     * this file.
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
        private EventEntity event;

        public EventEntity getEvent() {
            return event;
        }
    }
}
