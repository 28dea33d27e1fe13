package com.pelnovel.traveller.pay;

/**
 * Outcome of a payment: code 1 paid, 6 cancelled by the user, 7 order error, 2 any other failure.
 */
public class PayResult {

    public static final int SUCCESS = 1;
    public static final int FAILED = 2;
    public static final int CANCELED = 6;
    public static final int ORDER_ERROR = 7;

    private final int code;

    public PayResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
