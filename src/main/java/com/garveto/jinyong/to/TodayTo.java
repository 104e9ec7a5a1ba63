/*
 * A date string with its list of programs. It is serializable, so ProgramsTo and everything nested
 * in it must be serializable too.
 */
package com.garveto.jinyong.to;

import java.io.Serializable;
import java.util.List;

/**
 * Today's programs (also the reply of GET /today/schedule).
 */
public class TodayTo implements Serializable {

    private String date;
    private List<ProgramsTo> programs;

    public String getDate() {
        return date;
    }

    public List<ProgramsTo> getPrograms() {
        return programs;
    }
}
