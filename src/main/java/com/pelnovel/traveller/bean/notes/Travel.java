/*
 * Holds one trip video or travel note: its ids, media URLs, text fields, and its like, dislike and
 * comment counts. It has getters only, so once loaded a Travel cannot be changed through its own
 * methods. Being Serializable, it can be passed whole in an Intent or Bundle.
 */
package com.pelnovel.traveller.bean.notes;

import java.io.Serializable;

/**
 * A trip video or travel note of the feed.
 */
public class Travel implements Serializable {

    /**
     * There are two separate id fields: the int id defaults to 0 when unset, while the boxed nId
     * may be null and is read through getnId.
     */
    int id;
    Long nId;
    String videoUrl;
    String frontCoverPhotoUrl;
    String type;
    String name;
    String shortDate;
    String fullName;
    String location;
    String description;
    String userIcon;
    String startDate;
    /**
     * The counts are plain ints, so a missing value reads as 0 rather than null.
     */
    int commentsCount;
    int likesCount;
    int shitCount;

    public int getCommentsCount() {
        return commentsCount;
    }

    public String getDescription() {
        return description;
    }

    public String getFrontCoverPhotoUrl() {
        return frontCoverPhotoUrl;
    }

    public String getFullName() {
        return fullName;
    }

    public int getId() {
        return id;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public String getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public int getShitCount() {
        return shitCount;
    }

    public String getShortDate() {
        return shortDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getType() {
        return type;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public Long getnId() {
        return nId;
    }
}
