package com.pelnovel.traveller.bean;

import java.io.Serializable;

/**
 * A guide's account for deposits, with the balances. add is the app's own flag: true while the
 * account is still to be created.
 */
public class GuideDepositAccount implements Serializable {

    public static final String ALIPAY = "alipay";
    public static final String WEIPAY = "weipay";

    Long id;
    String account;
    String realName;
    String type;
    Double balance;
    Double guaranteeBalance;
    boolean add = true;

    public String getAccount() {
        return account;
    }

    public Double getBalance() {
        return balance;
    }

    public Double getGuaranteeBalance() {
        return guaranteeBalance;
    }

    public Long getId() {
        return id;
    }

    public String getRealName() {
        return realName;
    }

    public String getType() {
        return type;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }
}
