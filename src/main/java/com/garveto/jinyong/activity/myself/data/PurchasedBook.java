/*
 * Holds the purchased-books reply as a list of simple book entries.
 */
package com.garveto.jinyong.activity.myself.data;

import com.garveto.jinyong.entity.BookSimpleEntity;

import java.util.List;

/**
 * The books the account bought (GET /account/books).
 */
public class PurchasedBook {

    private List<BookSimpleEntity> purchased_books;

    public List<BookSimpleEntity> getPurchased_books() {
        return purchased_books;
    }
}
