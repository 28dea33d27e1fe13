/*
 * Receives push callbacks from the Alibaba push SDK's MessageReceiver. Notifications, messages and
 * removals are only logged under REC_TAG. When a notification is opened, its extra string goes to
 * a new PushActionHandler, which parses it and opens the matching screen.
 */
package com.pelnovel.traveller.ui.cloudpush;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

public class CloudPushMessageReceiver extends MessageReceiver {
    // 消息接收部分的LOG_TAG
    public static final String REC_TAG = "receiver";

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // Missing extras are only logged, and the notification is still logged below.
        if (extraMap == null) {
            Log.d(REC_TAG, "@收到通知" + " && " + "自定义消息为空");
        }
        Log.d(REC_TAG, "收到一条推送通知" + " ： " + title);
    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        // Any exception while reading the message, including a null message, is logged instead of
        // propagating into the receiver.
        try {
            Log.d(REC_TAG, "收到一条推送消息" + " ： " + cPushMessage.getTitle());
        } catch (Exception e) {
            Log.d(REC_TAG, e.toString());
        }
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.d(REC_TAG, "onNotificationOpened" + " ： " + " : " + title + " : " + summary + " : " + extraMap);
        // A fresh handler is created for each opened notification because the handler keeps that
        // message's state in fields.
        new PushActionHandler().openPush(context, extraMap);
    }

    @Override
    public void onNotificationRemoved(Context context, String messageId) {

        Log.d(REC_TAG, "onNotificationRemoved" + " ： " + messageId);
    }

}
