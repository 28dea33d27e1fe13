package com.pelnovel.traveller.bean;

/**
 * One deposit of a guide: type "in" or "out", status "apply", "process", "fail" or "success".
 */
public class GuideDepositHis {

    String type;
    String status;
    String failReson;
    long dateAdded;
    Double amount;

    public Double getAmount() {
        return amount;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public String getFailReson() {
        return failReson;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }
}
