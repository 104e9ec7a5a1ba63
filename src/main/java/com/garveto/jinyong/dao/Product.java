/*
 * Public fields only; amount and productId are strings, not numbers.
 */
package com.garveto.jinyong.dao;

/**
 * A recharge product read from the server's list.
 */
public class Product {
    public int id;
    public String title, descriptor, amount, productId;
}
