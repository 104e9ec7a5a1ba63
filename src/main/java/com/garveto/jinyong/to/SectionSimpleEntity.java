/*
 * Minimal serializable section with its id, its number and its title. The id and the number are
 * separate fields, so one can't stand in for the other.
 */
package com.garveto.jinyong.to;

import java.io.Serializable;

/**
 * A section as lists name it.
 */
public class SectionSimpleEntity implements Serializable {

    private int id;
    private int number;
    private String title;

    public int getId() {
        return id;
    }

    public int getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }
}
