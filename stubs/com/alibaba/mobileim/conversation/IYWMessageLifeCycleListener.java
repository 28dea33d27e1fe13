// Stand-in for the OpenIM SDK's IYWMessageLifeCycleListener: sees each message before it is sent
// (and may replace it, or return null to drop it) and after.
package com.alibaba.mobileim.conversation;

public interface IYWMessageLifeCycleListener {

    YWMessage onMessageLifeBeforeSend(YWConversation conversation, YWMessage message);

    void onMessageLifeFinishSend(YWMessage message, YWMessageType.SendState sendState);
}
