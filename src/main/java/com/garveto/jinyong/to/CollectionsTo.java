/*
 * A store collection of bundles with both getters and setters, so it can be filled by a parser or
 * built in code. It is serializable, so BundlesTo must be serializable too.
 */
package com.garveto.jinyong.to;

import java.io.Serializable;
import java.util.List;

/**
 * A collection of bundles in the book store.
 */
public class CollectionsTo implements Serializable {

    private int id;
    private String cover;
    private String title;
    private List<BundlesTo> bundles;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show in this object.
     */
    public List<BundlesTo> getBundles() {
        return bundles;
    }

    public void setBundles(List<BundlesTo> bundles) {
        this.bundles = bundles;
    }
}
