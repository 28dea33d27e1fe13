/*
 * Holds a payment the server opened: its id, the amount to pay and the product name. Its setters
 * let the app fill one in itself.
 */
package com.pelnovel.traveller.bean;

/**
 * A payment the server opened for an order.
 */
public class Payment {

    Long id;
    Double amount;
    String productName;

    public Double getAmount() {
        return amount;
    }

    public Long getId() {
        return id;
    }

    public String getProductName() {
        return productName;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
