/*
 * Holds one coupon of a user. It is Serializable so it can be kept inside an Order.
 */
package com.pelnovel.traveller.bean;

import java.io.Serializable;

/**
 * A coupon held by a user. Dates are epoch milliseconds; startValue is the least amount it applies to.
 */
public class Coupons implements Serializable {

    Long id;
    String name;
    String description;
    Double value;
    Double startValue;
    /**
     * These primitive longs read 0 when never set, unlike the boxed fields, which read null.
     */
    long activeDate;
    long deadLine;
    Boolean active;
    Boolean used;
    Boolean aboard;

    public Boolean getAboard() {
        return aboard;
    }

    public Boolean getActive() {
        return active;
    }

    public long getActiveDate() {
        return activeDate;
    }

    public long getDeadLine() {
        return deadLine;
    }

    public String getDescription() {
        return description;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Double getStartValue() {
        return startValue;
    }

    public Boolean getUsed() {
        return used;
    }

    public Double getValue() {
        return value;
    }
}
