package com.pelnovel.traveller.pay;

/**
 * A payment channel: pays an order described by the sign that the server made for it.
 */
public interface IPay {

    void pay(String sign, PayCallBack callBack);
}
