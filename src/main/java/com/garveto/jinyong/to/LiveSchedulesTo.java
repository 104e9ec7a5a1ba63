package com.garveto.jinyong.to;

import java.io.Serializable;

/**
 * A section of the live program with its time slot.
 */
public class LiveSchedulesTo implements Serializable {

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
