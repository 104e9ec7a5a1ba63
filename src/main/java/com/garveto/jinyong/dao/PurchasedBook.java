/*
 * Public fields only; purchasedTime is a string, as stored.
 */
package com.garveto.jinyong.dao;

/**
 * DB row of Purchased joined with its Book.
 */
public class PurchasedBook {
    public int bookId;
    public String purchasedTime, volumeTitle, recorder, coverImage;
}
