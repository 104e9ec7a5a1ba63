/*
 * Read-only: an id, title, cover, recorder and bundle title, with getters and no setters.
 * Serializable, so instances can be passed between screens as extras.
 */
package com.garveto.jinyong.entity;

import java.io.Serializable;

/**
 * A book as lists show it.
 */
public class BookSimpleEntity implements Serializable {

    private int id;
    private String title;
    private String cover;
    private String recorder;
    private String bundle_title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getRecorder() {
        return recorder;
    }

    public String getBundle_title() {
        return bundle_title;
    }
}
