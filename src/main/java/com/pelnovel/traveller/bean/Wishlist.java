/*
 * Read-only data for one guide on a traveller's wishlist, exposed only through getters;
 * commentRate is a boxed Double and may be null.
 */
package com.pelnovel.traveller.bean;

/**
 * A guide on a traveller's wishlist.
 */
public class Wishlist {

    Long guideId;
    String name;
    String region;
    String portait;
    Double commentRate;

    public Double getCommentRate() {
        return commentRate;
    }

    public Long getGuideId() {
        return guideId;
    }

    public String getName() {
        return name;
    }

    public String getPortait() {
        return portait;
    }

    public String getRegion() {
        return region;
    }
}
