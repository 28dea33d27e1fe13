// Stand-in for the OpenIM SDK's YWConversation: a chat, its type, body and id.
package com.alibaba.mobileim.conversation;

public abstract class YWConversation {

    public abstract YWConversationType getConversationType();

    public abstract Object getConversationBody();

    public abstract String getConversationId();
}
