/*
 * Read-only: the fields have getters but no setters or constructor, so they can only be filled
 * from outside by reflection.
 */
package com.garveto.jinyong.dao;

import com.garveto.jinyong.entity.BookSimpleEntity;
import java.util.List;

/**
 * A bundle of books (GET /bundles/{id}).
 */
public class Bundle {

    private int id;
    private String title;
    private String cover;
    private List<BookSimpleEntity> books;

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
     * Returns the stored list itself, so a caller's changes alter this bundle.
     */
    public List<BookSimpleEntity> getBooks() {
        return books;
    }
}
