/*
 * Turns a push message into a screen launch. openPush parses the notification's extra JSON into a
 * Message with Gson, records the message id and raw JSON, and calls openAction. openAction copies
 * the message and its ActionType into fields and, when the Android open type is 2, picks a target
 * activity by the action value. start adds msgId, extraMap and FLAG_ACTIVITY_NEW_TASK only on the
 * push path, so openAction can also be called directly without those extras. Each instance holds
 * one message's state.
 */
package com.pelnovel.traveller.ui.cloudpush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelnovel.traveller.bean.ActionType;
import com.pelnovel.traveller.bean.Message;
import com.pelnovel.traveller.guide.ui.GuideHomeActivity;
import com.pelnovel.traveller.ui.activity.ActivityDetailActivity;
import com.pelnovel.traveller.ui.activity.ActivityListActivity;
import com.pelnovel.traveller.ui.activity.GuideContentAcvitity;
import com.pelnovel.traveller.ui.activity.GuideListActivity;
import com.pelnovel.traveller.ui.activity.MyCouponActivity;
import com.pelnovel.traveller.ui.activity.WebViewActivity;

/**
 * 和推送相关的Action操作
 *
 */
public class PushActionHandler {

    Context context;

    Message message;

    int androidOpenType;

    String androidActivity;

    int actionValue;

    private String title;
    private String url;
    private String coverImage;
    private Long activityId;
    private Long regionId;
    private Long guideId;
    private ActionType actionType;
    /**
     * This value is not changed anywhere in this class, so the web view always receives false.
     */
    private Boolean bottomBtnShow = false;
    private String msgId;
    private String extraMap;

    /**
     * A push's open: extraMap is the JSON of the message, and the screen gets msgId and extraMap.
     * Extras that hold no message open nothing.
     */
    public void openPush(Context context, String extraMap) {
        Message message;
        try {
            // Gson returns null for null or empty input, which the null check below handles.
            message = new Gson().fromJson(extraMap, Message.class);
        } catch (JsonSyntaxException e) {
            // Malformed JSON opens nothing.
            return;
        }
        if (message == null) {
            return;
        }
        // A non-null msgId marks the push path, which start uses to decide whether to add extras
        // and the new-task flag.
        this.msgId = String.valueOf(message.getId());
        this.extraMap = extraMap;
        openAction(context, message);
    }

    /**
     * A push is opened from the receiver's context, outside any task.
     */
    private void start(Intent intent) {
        // Direct callers of openAction leave msgId null and get no new-task flag, so they should
        // pass an activity context. Starting an activity from a non-activity context without
        // FLAG_ACTIVITY_NEW_TASK fails.
        if (msgId != null) {
            intent.putExtra("msgId", msgId);
            intent.putExtra("extraMap", extraMap);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void openAction(Context context, Message message) {
        this.context = context;
        this.message = message;
        // The message must carry an ActionType, because its getters are called on it directly.
        actionType = message.getActionType();
        androidOpenType = actionType.getAndroidOpenType();
        androidActivity = actionType.getAndroidActivity();
        actionValue = actionType.getValue();
        title = message.getTitle();
        url = message.getUrl();
        coverImage = message.getCoverImage();
        activityId = message.getActivityId();
        regionId = message.getRegionId();
        guideId = message.getGuideId();
        // Any other open type opens nothing. Within type 2 the values map as follows: 1 opens a
        // web page, 2 the activity list, 3 a region's guide list, 4 an activity's detail, 5 guide
        // content, 7 coupons and 8 guide home. Value 6 and unknown values do nothing.
        if (androidOpenType == 2) {
            if (actionValue == 1) {
                // If a required field is empty, no screen opens and nothing is reported.
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                    intent.putExtra("bottomBtnShow", bottomBtnShow);
                    start(intent);
                }

            } else if (actionValue == 2) {
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
                    Intent intent = new Intent(context, ActivityListActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("url", url);
                    start(intent);
                }

            } else if (actionValue == 3) {
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(coverImage) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(String.valueOf(regionId))) {
                    Intent intent = new Intent(context, GuideListActivity.class);
                    intent.putExtra("title", title);
                    // The guide list receives the message title under both "title" and "region".
                    intent.putExtra("region", title);
                    intent.putExtra("imageUrl", coverImage);
                    intent.putExtra("url", url);
                    intent.putExtra("id", regionId);
                    start(intent);
                }

            } else if (actionValue == 4) {
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(String.valueOf(activityId))) {
                    Intent intent = new Intent(context, ActivityDetailActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("url", url);
                    intent.putExtra("activityId", activityId);
                    start(intent);
                }
            } else if(actionValue == 5) {
                if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(String.valueOf(guideId))) {
                    Intent intent = new Intent(context, GuideContentAcvitity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("guideId", guideId);
                    start(intent);
                }
            } else if (actionValue == 6) {
                // no action for this type

            } else if (actionValue == 7) {

                start(new Intent(context, MyCouponActivity.class));

            } else if (actionValue == 8) {

                // The guide home screen receives "from" set to true.
                Intent intent = new Intent(context, GuideHomeActivity.class);
                intent.putExtra("from", true);
                start(intent);
            }

        }
    }


}
