/*
 * Holds one message to the user. Besides its title, summary and cover, it carries the same target
 * fields as Action (actionType with url or ids), so a message can open whatever a banner can.
 */
package com.pelnovel.traveller.bean;

import java.io.Serializable;

/**
 * A message to the user; messageType value 0 is news, 1 a notification.
 */
public class Message implements Serializable {

    Long id;
    MessageType messageType;
    /**
     * Boxed, so besides true or false it can be null when never set.
     */
    Boolean readed;
    String messageTitle;
    String messageSummary;
    String coverImage;
    long dateAdded;
    String title;
    String url;
    Long activityId;
    Long regionId;
    Long guideId;
    ActionType actionType;

    public ActionType getActionType() {
        return actionType;
    }

    public Long getActivityId() {
        return activityId;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public Long getGuideId() {
        return guideId;
    }

    public Long getId() {
        return id;
    }

    public String getMessageSummary() {
        return messageSummary;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public Boolean getReaded() {
        return readed;
    }

    public Long getRegionId() {
        return regionId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Serializable so that a Message, which holds one, can be serialized whole.
     */
    public static class MessageType implements Serializable {
        int value;

        public int getValue() {
            return value;
        }
    }
}
