/*
 * Notification settings for incoming IM messages. Notifications are not muted, sound is on with a
 * sound resource id of 0, vibration is off, and the launcher icon is used. Each hook returns a
 * constant, so the conversation and message passed in are not consulted.
 */
package com.pelnovel.traveller.ui.chat;

import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.pelnovel.traveller.R;

public class ChatNotification extends IMNotification {

    protected ChatNotification() {
        super(null);
    }

    /**
     * 需要新消息通知时请返回false
     */
    @Override
    public boolean needQuiet(YWConversation conversation, YWMessage message) {
        return false;
    }

    /**
     * 根据自己的需求定制自己的通知
     */
    @Override
    public int getNotificationSoundResId() {
        return 0;
    }

    @Override
    public int getNotificationIconResID() {
        return R.mipmap.ic_launcher;
    }

    @Override
    public boolean needVibrator(YWConversation conversation, YWMessage message) {
        return false;
    }

    @Override
    public boolean needSound(YWConversation conversation, YWMessage message) {
        return true;
    }

}
