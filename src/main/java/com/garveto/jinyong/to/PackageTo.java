/*
 * Serializable sale package: its title, the price pair, the purchase flag and the books it
 * includes as BookSimpleEntity.
 */
package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.BookSimpleEntity;
import java.io.Serializable;
import java.util.List;

/**
 * A package of a book's sections for sale.
 */
public class PackageTo implements Serializable {

    private int id;
    private String title;
    /**
     * price and full_price are stored as given; nothing here computes a discount or checks which
     * one is larger.
     */
    private int price;
    private int full_price;
    private boolean has_purchased;
    private List<BookSimpleEntity> books;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getPrice() {
        return price;
    }

    public int getFull_price() {
        return full_price;
    }

    public boolean isHas_purchased() {
        return has_purchased;
    }

    public List<BookSimpleEntity> getBooks() {
        return books;
    }
}
