/*
 * Serializable bundle summary with its id, title, cover and labels.
 */
package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.LabelEntity;
import java.io.Serializable;
import java.util.List;

/**
 * A bundle in a collection; labels[0] is its language, labels[1] its form.
 */
public class BundlesTo implements Serializable {

    private int id;
    private String title;
    private String cover;
    private List<LabelEntity> labels;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    /**
     * Positions carry meaning, so a list with fewer than two labels has no form entry, and
     * indexing past its end throws.
     */
    public List<LabelEntity> getLabels() {
        return labels;
    }
}
