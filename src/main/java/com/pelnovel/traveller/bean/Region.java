/*
 * Holds one region: its names in text and english, image, flag, color, guide count and level.
 * setImageUrl is its only setter, so only the image address can be replaced after loading.
 */
package com.pelnovel.traveller.bean;

import java.io.Serializable;

/**
 * A country, city or other region, as the server's JSON holds it.
 */
public class Region implements Serializable {

    Long id;
    String text;
    String english;
    String imageUrl;
    /**
     * ints read 0 when never set, while the boxed aboard reads null.
     */
    int guideCount;
    String color;
    String concatName;
    String flagImg;
    int regionLevel;
    Boolean aboard;

    public Boolean getAboard() {
        return aboard;
    }

    public String getColor() {
        return color;
    }

    public String getConcatName() {
        return concatName;
    }

    public String getEnglish() {
        return english;
    }

    public String getFlagImg() {
        return flagImg;
    }

    public int getGuideCount() {
        return guideCount;
    }

    public Long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getRegionLevel() {
        return regionLevel;
    }

    public String getText() {
        return text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
