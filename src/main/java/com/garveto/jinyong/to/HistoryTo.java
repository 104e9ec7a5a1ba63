/*
 * Plain serializable bean that pairs a book summary with one of its sections, an integer offset, a
 * fractional progress value and a last-modified string. Every field is read and written only
 * through its getter and setter, with no checks and only Java's defaults (null, 0, 0.0) until set.
 */
package com.garveto.jinyong.to;

import com.garveto.jinyong.dao.BaseDao;
import com.garveto.jinyong.entity.BookSimpleEntity;

import java.io.Serializable;

public class HistoryTo extends BaseDao implements Serializable {
    private BookSimpleEntity book;

    private SectionSimpleEntity section;

    private int offset;

    private double progress;

    /**
     * Stored as the raw string it was given; nothing here parses or formats it.
     */
    private String last_modified;

    public BookSimpleEntity getBook() {
        return book;
    }

    public void setBook(BookSimpleEntity book) {
        this.book = book;
    }

    public SectionSimpleEntity getSection() {
        return section;
    }

    public void setSection(SectionSimpleEntity section) {
        this.section = section;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public String getLast_modified() {
        return last_modified;
    }

    public void setLast_modified(String last_modified) {
        this.last_modified = last_modified;
    }
}
