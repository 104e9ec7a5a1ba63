/*
 * A mutable section record with a getter and setter for every field, so it can be filled either by
 * Gson or field by field from a database row. Because it is Serializable, a whole section can be
 * handed between screens.
 */
package com.garveto.jinyong.entity;

import java.io.Serializable;

/**
 * One section (chapter) of a book: from GET /books/{id} through Gson, or a DB row.
 */
public class SectionEntity implements Serializable {

    private int id;
    private int bookId;
    private int number;
    private int length;
    private int price;
    private int file_size;
    private String title;
    private String descriptor;
    private boolean is_free;
    private boolean has_purchased;

    public int getId() {
        return id;
    }

    /**
     * Setters do no checks; any value is stored as given.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getFile_size() {
        return file_size;
    }

    public void setFile_size(int file_size) {
        this.file_size = file_size;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(String descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * isIs_free and is_free both return the same field, so either may be called.
     */
    public boolean isIs_free() {
        return is_free;
    }

    public boolean is_free() {
        return is_free;
    }

    public void setIs_free(boolean is_free) {
        this.is_free = is_free;
    }

    public boolean isHas_purchased() {
        return has_purchased;
    }

    public void setHas_purchased(boolean has_purchased) {
        this.has_purchased = has_purchased;
    }
}
