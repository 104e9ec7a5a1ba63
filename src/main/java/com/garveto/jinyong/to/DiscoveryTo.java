/*
 * Holds today's programs and the event list of the discovery page; no banner or topic fields exist
 * here.
 */
package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.EventEntity;
import java.util.List;

/**
 * The discovery page (GET /discover); banners and topics are read by hand.
 */
public class DiscoveryTo {

    private TodayTo today;
    private List<EventEntity> events;

    public TodayTo getToday() {
        return today;
    }

    public List<EventEntity> getEvents() {
        return events;
    }
}
