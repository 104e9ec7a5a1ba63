/*
 * Serializable detail of one event: its texts, cover, audio file, event time, creator, the
 * account's like flag and its comments. Only has_liked has a setter, so it is the one value that
 * can change after the object is built.
 */
package com.garveto.jinyong.to;

import java.io.Serializable;
import java.util.List;

/**
 * An event with its comments (GET /events/{id}).
 */
public class EventDetailTo implements Serializable {

    private int id;
    private String title;
    private String subtitle;
    private String cover;
    private String audio_file;
    private String detail;
    private String event_time;
    private String creator;
    private boolean has_liked;
    /**
     * Each comment is a CommentsTo, so it carries its own like state and its first replies.
     */
    private List<CommentsTo> comments;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCover() {
        return cover;
    }

    public String getAudio_file() {
        return audio_file;
    }

    public String getDetail() {
        return detail;
    }

    public String getEvent_time() {
        return event_time;
    }

    public String getCreator() {
        return creator;
    }

    public boolean isHas_liked() {
        return has_liked;
    }

    public void setHas_liked(boolean has_liked) {
        this.has_liked = has_liked;
    }

    public List<CommentsTo> getComments() {
        return comments;
    }
}
