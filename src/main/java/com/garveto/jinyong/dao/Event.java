/*
 * Public mutable fields with no logic; Serializable, so a whole Event can travel as an Intent
 * extra.
 */
package com.garveto.jinyong.dao;

import java.io.Serializable;

/**
 * DB row of Event.
 */
public class Event implements Serializable {
    public int eventId, countOfLikes, countOfComments, countOfFavorites, audioLength, audioSize;
    public String eventPriority, detail, title, subtitle, createdAt, cover, creator, audioFile, eventTime;
    public boolean isFavorite, hasLiked;
}
