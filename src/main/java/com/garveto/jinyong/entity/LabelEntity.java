/*
 * An id and a name read through getters; Serializable so it can be passed as an extra.
 */
package com.garveto.jinyong.entity;

import java.io.Serializable;

/**
 * A label of a category (a language or a form).
 */
public class LabelEntity implements Serializable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
