/*
 * Wraps the account's bookmarked books; each one is a BookmarkTo carrying its own bookmarks.
 */
package com.garveto.jinyong.to;

import java.util.List;

/**
 * The bookmarks of the account (GET /account/bookmarks).
 */
public class BookmarksTo {

    private List<BookmarkTo> books;

    public List<BookmarkTo> getBooks() {
        return books;
    }
}
