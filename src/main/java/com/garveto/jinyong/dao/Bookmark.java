/*
 * Public fields only, set directly by whoever reads the row.
 */
package com.garveto.jinyong.dao;

/**
 * DB row of BookmarksTo: one bookmark.
 */
public class Bookmark {
    public int bookmarkId, sectionId, offset, sectionNumber;
    public String sectionTitle, comment, lastModified;
}
