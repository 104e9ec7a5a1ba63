/*
 * Plain data holder for a book's cover, title and bookmark count, with a getter and a setter for
 * each field. Nothing is validated: the strings stay null and the count stays 0 until they are
 * set. toString prints all three fields and quotes the two strings.
 */
package com.garveto.jinyong.dao;

public class BookmarkCatalogues {
    private String bookcover;
    private String bookTitle;
    private int bookmarkCounts;

    @Override
    public String toString() {
        return "BookmarkCatalogues{" +
                "bookcover='" + bookcover + '\'' +
                ", bookTitle='" + bookTitle + '\'' +
                ", bookmarkCounts=" + bookmarkCounts +
                '}';
    }

    public void setBookmarkCounts(int bookmarkCounts) {
        this.bookmarkCounts = bookmarkCounts;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public void setBookcover(String bookcover) {
        this.bookcover = bookcover;
    }

    public String getBookcover() {
        return bookcover;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public int getBookmarkCounts() {
        return bookmarkCounts;
    }
}
