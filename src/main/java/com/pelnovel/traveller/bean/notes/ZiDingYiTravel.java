/*
 * Mutable bean for one travel day entry: id, day number, trip date string, description, image URL
 * and entry name. Each field has a plain getter and setter with no checks, so null strings and any
 * day value are kept as given.
 */
package com.pelnovel.traveller.bean.notes;

public class ZiDingYiTravel {
    private int id;
    private int day;
    private String tripdate;
    private String description;
    private String imgUrl;
    private String entryName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getTripdate() {
        return tripdate;
    }

    public void setTripdate(String tripdate) {
        this.tripdate = tripdate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getEntryName() {
        return entryName;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }
}
