/*
 * Holds the reply of GET /today as a list of banner entries and a date. There are no setters, so
 * the fields hold only what a parser writes into them, and null where the reply lacks a value.
 */
package com.garveto.jinyong.activity.discovery;

import java.util.List;

/**
 * The banners and the date of the day's programs (GET /today).
 */
public class TodayHeader {

    private List<HeadersBean> headers;
    private Today today;

    public List<HeadersBean> getHeaders() {
        return headers;
    }

    public Today getToday() {
        return today;
    }

    public static class HeadersBean {
        private String cover;
        private String title;

        public String getCover() {
            return cover;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class Today {
        private String date;

        public String getDate() {
            return date;
        }
    }
}
