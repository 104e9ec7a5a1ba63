/*
 * Serializable on-air program: start and end strings, its book and the schedule of sections within
 * it. Unlike ProgramsTo, it has no id and types its schedules as LiveSchedulesTo.
 */
package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.BookSimpleEntity;
import java.io.Serializable;
import java.util.List;

/**
 * The program on air (GET /today/current_program).
 */
public class LiveTo implements Serializable {

    private String start;
    private String end;
    private BookSimpleEntity book;
    private List<LiveSchedulesTo> schedules;

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public BookSimpleEntity getBook() {
        return book;
    }

    public List<LiveSchedulesTo> getSchedules() {
        return schedules;
    }
}
