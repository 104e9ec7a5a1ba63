/*
 * Holds only the expiry, as the raw string received; nothing here parses it into a date.
 */
package com.garveto.jinyong.dao;

/**
 * The DM subscription of the account (GET /contract/subscription_status).
 */
public class DmSubscriptionStatus {

    private String expired_at;

    public String getExpired_at() {
        return expired_at;
    }
}
