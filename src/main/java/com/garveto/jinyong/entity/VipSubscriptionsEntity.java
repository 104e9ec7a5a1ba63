/*
 * A VIP plan with an int price and an optional display amount; only amount can be changed after
 * loading.
 */
package com.garveto.jinyong.entity;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A VIP plan.
 */
public class VipSubscriptionsEntity implements Serializable {

    private int id;
    private String title;
    private String descriptor;
    /**
     * Maps the JSON key product_id onto productId.
     */
    @SerializedName("product_id")
    private String productId;
    /**
     * An int here, whereas RechargeProductEntity keeps a double price.
     */
    private int price;
    /**
     * Null unless the data supplies it or setAmount sets it.
     */
    private String amount;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescriptor() {
        return descriptor;
    }

    public String getProductId() {
        return productId;
    }

    public int getPrice() {
        return price;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
