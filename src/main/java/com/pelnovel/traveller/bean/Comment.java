/*
 * Holds one comment on a guide, with the guide's and the traveller's names and portraits.
 */
package com.pelnovel.traveller.bean;

/**
 * A traveller's comment on a guide; total is the 1-5 rating, commentTime epoch milliseconds.
 */
public class Comment {

    String comment;
    /**
     * Boxed, so it may be null. total is an int and reads 0 when never set.
     */
    Long commentTime;
    Long guideId;
    String guidePortrait;
    String guideName;
    String travellerPortrait;
    String nickName;
    int total;

    public String getComment() {
        return comment;
    }

    public Long getCommentTime() {
        return commentTime;
    }

    public Long getGuideId() {
        return guideId;
    }

    public String getGuideName() {
        return guideName;
    }

    public String getGuidePortrait() {
        return guidePortrait;
    }

    public String getNickName() {
        return nickName;
    }

    public int getTotal() {
        return total;
    }

    public String getTravellerPortrait() {
        return travellerPortrait;
    }
}
