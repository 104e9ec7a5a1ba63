/*
 * One purchase: the product bought, an int amount and the transaction time as a string. It is
 * serializable, so TransactionLogProductTo must be serializable too.
 */
package com.garveto.jinyong.to;

import java.io.Serializable;

/**
 * A purchase of the account.
 */
public class TransactionLogTo implements Serializable {

    private TransactionLogProductTo product;
    private int amount;
    private String transaction_time;

    public TransactionLogProductTo getProduct() {
        return product;
    }

    public int getAmount() {
        return amount;
    }

    public String getTransaction_time() {
        return transaction_time;
    }
}
