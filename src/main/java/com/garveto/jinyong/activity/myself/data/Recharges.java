/*
 * Holds the recharges reply as a list of recharge entries.
 */
package com.garveto.jinyong.activity.myself.data;

import com.garveto.jinyong.entity.RechargeEntity;

import java.util.List;

/**
 * The recharges of the account (GET /account/recharges).
 */
public class Recharges {

    private List<RechargeEntity> recharges;

    public List<RechargeEntity> getRecharges() {
        return recharges;
    }
}
