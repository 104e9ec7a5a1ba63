/*
 * Read-only bookmark with an id, offset, last-modified string, comment and a nested
 * SectionSimpleEntity. Because it is Serializable, serializing it also requires the nested section
 * to be Serializable.
 */
package com.garveto.jinyong.entity;

import com.garveto.jinyong.to.SectionSimpleEntity;
import java.io.Serializable;

/**
 * A bookmark in a book.
 */
public class BookmarkEntity implements Serializable {

    private int id;
    private int offset;
    private String last_modified;
    private String comment;
    private SectionSimpleEntity section;

    public int getId() {
        return id;
    }

    public int getOffset() {
        return offset;
    }

    public String getLast_modified() {
        return last_modified;
    }

    public String getComment() {
        return comment;
    }

    public SectionSimpleEntity getSection() {
        return section;
    }
}
