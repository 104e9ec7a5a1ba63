/*
 * Wraps the list of RechargeProductEntity; it holds no logic, and a list that is never set is
 * null.
 */
package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.RechargeProductEntity;
import java.util.List;

/**
 * The recharge products (GET /account/recharge/products).
 */
public class RechargeProductsTo {

    private List<RechargeProductEntity> products;

    public List<RechargeProductEntity> getProducts() {
        return products;
    }
}
