/*
 * Carries the data of a home banner or push action. actionType picks the target, and the url or
 * the id fields give what that target opens.
 */
package com.pelnovel.traveller.bean;

/**
 * A banner of the home screen, or the action of a push message.
 */
public class Action {

    String title;
    String url;
    String coverImage;
    Long activityId;
    Long regionId;
    Long guideId;
    /**
     * Boxed, so it reads null when never set.
     */
    Boolean bottomBtnShow;
    ActionType actionType;

    public ActionType getActionType() {
        return actionType;
    }

    public Long getActivityId() {
        return activityId;
    }

    public Boolean getBottomBtnShow() {
        return bottomBtnShow;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public Long getGuideId() {
        return guideId;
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
}
