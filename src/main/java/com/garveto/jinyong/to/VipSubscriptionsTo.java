/*
 * Wraps the list of VIP plans as VipSubscriptionsEntity; it holds no logic, and a list that is
 * never set is null.
 */
package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.VipSubscriptionsEntity;
import java.util.List;

/**
 * The VIP plans (GET /account/subscriptions).
 */
public class VipSubscriptionsTo {

    private List<VipSubscriptionsEntity> subscriptions;

    public List<VipSubscriptionsEntity> getSubscriptions() {
        return subscriptions;
    }
}
