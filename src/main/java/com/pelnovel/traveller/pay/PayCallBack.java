package com.pelnovel.traveller.pay;

/**
 * Receives the outcome of a payment.
 */
public interface PayCallBack {

    void onResult(PayResult result);
}
