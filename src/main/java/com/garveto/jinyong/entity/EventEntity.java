/*
 * Read-only id, title, subtitle and thumbnail with getters only; Serializable so it can be passed
 * as an extra.
 */
package com.garveto.jinyong.entity;

import java.io.Serializable;

/**
 * An event as lists show it.
 */
public class EventEntity implements Serializable {

    private int id;
    private String title;
    private String subtitle;
    private String thumbnail;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
