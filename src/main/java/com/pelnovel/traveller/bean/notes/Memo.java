/*
 * Serializable value holding a time, its unit, and a price as separate currency and amount
 * strings.
 */
package com.pelnovel.traveller.bean.notes;

import java.io.Serializable;

public class Memo implements Serializable{
    private String time;
    private String timeunit;
    private String pricecurrency;
    private String priceamount;
}
