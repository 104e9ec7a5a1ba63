/*
 * Read-only illustration record. Besides the url that BookImageAdapter loads, it carries a
 * sectionId, an offset, a title and a descriptor, all through getters only.
 */
package com.garveto.jinyong.entity;

import java.io.Serializable;

/**
 * An illustration of a book.
 */
public class ImageEntity implements Serializable {

    private int id;
    private int sectionId;
    private int offset;
    private String title;
    private String descriptor;
    private String url;

    public int getId() {
        return id;
    }

    public int getSectionId() {
        return sectionId;
    }

    public int getOffset() {
        return offset;
    }

    public String getTitle() {
        return title;
    }

    public String getDescriptor() {
        return descriptor;
    }

    public String getUrl() {
        return url;
    }
}
