/*
 * Holds only an id and a title, read through getters; Serializable so it can be passed as an
 * Intent extra.
 */
package com.garveto.jinyong.entity;

import java.io.Serializable;

/**
 * A package of books as a purchase names it.
 */
public class BookPackageEntity implements Serializable {

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
