/*
 * Holds the DM product catalogue in two lists, consumables and subscriptions, whose beans carry an
 * id, title, detail, price and purchased flag. Every field is private and exposed only through
 * getters.
 */
package com.garveto.jinyong.dao;

import java.util.List;

/**
 * The DM products (GET /contract/products).
 */
public class DMProducts {

    private List<ConsumablesBean> consumables;
    private List<SubscriptionsBean> subscriptions;

    /**
     * Returned as stored and possibly null; the same holds for getSubscriptions.
     */
    public List<ConsumablesBean> getConsumables() {
        return consumables;
    }

    public List<SubscriptionsBean> getSubscriptions() {
        return subscriptions;
    }

    /**
     * Static, so beans exist without a DMProducts instance.
     */
    public static class ConsumablesBean {
        private int id;
        private String title;
        private String detail;
        /**
         * A double, so fractional prices are kept.
         */
        private double price;
        private boolean has_purchased;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDetail() {
            return detail;
        }

        public double getPrice() {
            return price;
        }

        public boolean isHas_purchased() {
            return has_purchased;
        }
    }

    /** A subscription carries the same fields as a consumable. */
    public static class SubscriptionsBean extends ConsumablesBean {
    }
}
