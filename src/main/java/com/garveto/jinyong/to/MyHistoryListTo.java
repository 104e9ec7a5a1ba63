/*
 * Wraps the history entries, each one a HistoryTo; a list that is never set is null.
 */
package com.garveto.jinyong.to;

import java.util.List;

/**
 * The listening history (GET /account/history).
 */
public class MyHistoryListTo {

    private List<HistoryTo> histories;

    public List<HistoryTo> getHistories() {
        return histories;
    }
}
