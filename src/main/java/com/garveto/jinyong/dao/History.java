/*
 * Public fields only; progress is the only float among them.
 */
package com.garveto.jinyong.dao;

/**
 * DB row of History: where a book was left.
 */
public class History {
    public int bookId, sectionId, sectionNumber, offset;
    public String volumeTitle, coverImage, lastModified;
    public float progress;
}
