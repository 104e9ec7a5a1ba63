/*
 * One program of the day: its id, start and end strings, its book and the sections scheduled
 * inside it. The times are kept as strings, and nothing here parses or orders them.
 */
package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.BookSimpleEntity;
import java.io.Serializable;
import java.util.List;

/**
 * A program of the day.
 */
public class ProgramsTo implements Serializable {

    private int id;
    private String start;
    private String end;
    private BookSimpleEntity book;
    private List<SchedulesTo> schedules;

    public int getId() {
        return id;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public BookSimpleEntity getBook() {
        return book;
    }

    public List<SchedulesTo> getSchedules() {
        return schedules;
    }
}
