/* Stand-in for Google Play in-app billing's Inventory (a billing service, not rebuilt). */
package com.garveto.jinyong.util;

public class Inventory {

    public static class SkuDetails {
        private final String price;

        public SkuDetails(String price) {
            this.price = price;
        }

        public String getPrice() {
            return price;
        }
    }

    /**
     * Always null here; the Play helper returns the queried SKU's details.
     */
    public SkuDetails getSkuDetails(String sku) {
        return null;
    }
}
