/*
 * Holds one comment under a trip video: its author, date, text and the name it answers, plus its
 * like and dislike counts and the signed-in user's own marks. Only the counts and the two marks
 * have setters, so code that toggles a like or dislike updates those in place while the rest stays
 * as read.
 */
package com.pelnovel.traveller.bean;

import java.io.Serializable;

/**
 * A comment under a trip video; good and shit count its likes and dislikes, goodComment and
 * shitComment tell whether the signed-in user gave one.
 */
public class SocialComment implements Serializable {

    Long id;
    Long noteId;
    Long userId;
    String fullName;
    String userIcon;
    String shortDate;
    String content;
    String targetFullName;
    int good;
    int shit;
    /**
     * These are Boolean, not boolean, so they may be null, and unboxing a null in a condition
     * throws NullPointerException.
     */
    Boolean goodComment;
    Boolean shitComment;

    public String getContent() {
        return content;
    }

    public String getFullName() {
        return fullName;
    }

    public int getGood() {
        return good;
    }

    public Boolean getGoodComment() {
        return goodComment;
    }

    public Long getId() {
        return id;
    }

    public Long getNoteId() {
        return noteId;
    }

    public int getShit() {
        return shit;
    }

    public Boolean getShitComment() {
        return shitComment;
    }

    public String getShortDate() {
        return shortDate;
    }

    public String getTargetFullName() {
        return targetFullName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public Long getUserId() {
        return userId;
    }

    /**
     * Counts and marks are set independently of each other, so keeping good in step with
     * goodComment (and shit with shitComment) is up to the caller.
     */
    public void setGood(int good) {
        this.good = good;
    }

    public void setGoodComment(Boolean goodComment) {
        this.goodComment = goodComment;
    }

    public void setShit(int shit) {
        this.shit = shit;
    }

    public void setShitComment(Boolean shitComment) {
        this.shitComment = shitComment;
    }
}
