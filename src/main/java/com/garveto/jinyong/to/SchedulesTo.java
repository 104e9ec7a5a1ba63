/*
 * One slot of a program: start and end strings and the section played in that slot.
 * LiveSchedulesTo extends this class without adding fields.
 */
package com.garveto.jinyong.to;

import java.io.Serializable;

/**
 * A section on a program's schedule.
 */
public class SchedulesTo implements Serializable {

    private String start;
    private String end;
    private SectionSimpleEntity section;

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public SectionSimpleEntity getSection() {
        return section;
    }
}
