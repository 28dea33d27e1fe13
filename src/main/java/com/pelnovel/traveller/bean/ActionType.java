package com.pelnovel.traveller.bean;

import java.io.Serializable;

/**
 * What an action opens: value 1 web page, 2 activity list, 3 guide list, 4 activity, 5 guide, 6 nothing,
 * 7 coupons, 8 guide home.
 */
public class ActionType implements Serializable {

    int value;
    int androidOpenType;
    String androidActivity;

    public String getAndroidActivity() {
        return androidActivity;
    }

    public int getAndroidOpenType() {
        return androidOpenType;
    }

    public int getValue() {
        return value;
    }
}
