/*
 * Holds one order as read from the server, with its guide or activity, user, coupon, counts and
 * prices. Service days come as ";"-joined strings, and getCalendarList splits them into lists.
 * OrderStatus carries both the numeric state and the text to show. The nested Activity, Coupons
 * and OrderStatus are Serializable too.
 */
package com.pelnovel.traveller.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An order of a guide's services or of an activity. Dates of service days are "yyyyMMdd" joined by
 * ";"; hotelStart, hotelEnd and orderTime are epoch milliseconds.
 */
public class Order implements Serializable {

    Long id;
    String orderNumber;
    OrderStatus orderStatus;
    String orderType;
    Activity guideActivity;
    Guide guide;
    User user;
    String productName;
    Double totalAmount;
    String startDate;
    Boolean paid;
    Boolean finish;
    String guidePortrait;
    int footDays;
    int carDays;
    String footDates;
    String carDates;
    Long hotelStart;
    Long hotelEnd;
    Double hotelPrice;
    int personCount;
    int insurancedCount;
    String remark;
    long orderTime;
    Coupons userCoupon;
    String location;
    HashMap<String, String> travellers;

    public String getCarDates() {
        return carDates;
    }

    public int getCarDays() {
        return carDays;
    }

    public Boolean getFinish() {
        return finish;
    }

    public String getFootDates() {
        return footDates;
    }

    public int getFootDays() {
        return footDays;
    }

    public Guide getGuide() {
        return guide;
    }

    public Activity getGuideActivity() {
        return guideActivity;
    }

    public String getGuidePortrait() {
        return guidePortrait;
    }

    public Long getHotelEnd() {
        return hotelEnd;
    }

    public Double getHotelPrice() {
        return hotelPrice;
    }

    public Long getHotelStart() {
        return hotelStart;
    }

    public Long getId() {
        return id;
    }

    public int getInsurancedCount() {
        return insurancedCount;
    }

    public String getLocation() {
        return location;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public OrderStatus getOrderStatus() {
        return orderStatus;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public String getOrderType() {
        return orderType;
    }

    public Boolean getPaid() {
        return paid;
    }

    public int getPersonCount() {
        return personCount;
    }

    public String getProductName() {
        return productName;
    }

    public String getRemark() {
        return remark;
    }

    public String getStartDate() {
        return startDate;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public HashMap<String, String> getTravellers() {
        return travellers;
    }

    public User getUser() {
        return user;
    }

    public Coupons getUserCoupon() {
        return userCoupon;
    }

    /**
     * Splits dates joined by ";", dropping blank entries; null gives null.
     */
    public ArrayList<String> getCalendarList(String dates) {
        // Null input stays null, so callers can tell "no dates" apart from an empty list.
        if (dates == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<String>();
        // Example: "a;;b; " splits into "a", "", "b", " ", and only "a" and "b" are kept.
        for (String date : dates.split(";")) {
            if (!date.trim().equals("")) {
                // The entry is added untrimmed, so " a" keeps its space.
                list.add(date);
            }
        }
        return list;
    }

    /**
     * State of an order: value 0 unpaid, 1-2 paid or in progress, 3 to comment, 4-7 closed.
     */
    public static class OrderStatus implements Serializable {
        int value;
        String text;

        public int getValue() {
            return value;
        }

        public String getText() {
            return text;
        }
    }
}
