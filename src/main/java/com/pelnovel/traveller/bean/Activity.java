/*
 * Holds one activity as read from the server. It is Serializable because Order, which holds it, is
 * Serializable too.
 */
package com.pelnovel.traveller.bean;

import java.io.Serializable;

/**
 * An activity (event) that travellers sign up for.
 */
public class Activity implements Serializable {

    Long id;
    String title;
    String country;
    String city;
    String coverImg;
    String startDate;
    String endDate;
    /**
     * Boxed numbers read null when never set, and unboxing one then throws NullPointerException.
     */
    Integer haveCount;
    Double price;
    Guide guide;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getEndDate() {
        return endDate;
    }

    public Guide getGuide() {
        return guide;
    }

    public Integer getHaveCount() {
        return haveCount;
    }

    public Long getId() {
        return id;
    }

    public Double getPrice() {
        return price;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getTitle() {
        return title;
    }
}
