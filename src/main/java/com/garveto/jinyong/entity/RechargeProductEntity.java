/*
 * A recharge product with a numeric price and an optional display amount. Only amount has a
 * setter, so the shown price can be replaced after loading while everything else stays as
 * received.
 */
package com.garveto.jinyong.entity;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A recharge product.
 */
public class RechargeProductEntity implements Serializable {

    private int id;
    private double price;
    private String descriptor;
    /**
     * Maps the JSON key product_id onto the camel-case field.
     */
    @SerializedName("product_id")
    private String productId;
    /**
     * While null, RechargeCenterAdaper shows the numeric price instead.
     */
    private String amount;

    public int getId() {
        return id;
    }

    public double getPrice() {
        return price;
    }

    public String getDescriptor() {
        return descriptor;
    }

    public String getProductId() {
        return productId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
