/*
 * Public fields only; one shape serves both books and events.
 */
package com.garveto.jinyong.dao;

/**
 * DB row of a favourite book or event joined with its Book or Event.
 */
public class Favorite {
    public int id;
    public String title, image, recorder, descriptor, createdAt;
}
