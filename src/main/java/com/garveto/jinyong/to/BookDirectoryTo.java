/*
 * Holds the store page's category headers and its collections of bundles; a list that is never set
 * stays null.
 */
package com.garveto.jinyong.to;

import java.util.List;

/**
 * The book store (GET /bookstore).
 */
public class BookDirectoryTo {

    private List<CategoriesTo> categories;
    private List<CollectionsTo> collections;

    public List<CategoriesTo> getCategories() {
        return categories;
    }

    public List<CollectionsTo> getCollections() {
        return collections;
    }
}
