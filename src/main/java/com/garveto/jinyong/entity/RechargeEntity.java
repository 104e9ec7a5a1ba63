/*
 * Read-only channel, time and amount; the time stays a string and the amount is an int.
 */
package com.garveto.jinyong.entity;

import java.io.Serializable;

/**
 * A recharge of the account.
 */
public class RechargeEntity implements Serializable {

    private String channel;
    private String recharge_time;
    private int amount;

    public String getChannel() {
        return channel;
    }

    public String getRecharge_time() {
        return recharge_time;
    }

    public int getAmount() {
        return amount;
    }
}
