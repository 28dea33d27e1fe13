// Stand-in for the OpenIM SDK's YWMessageType. Only the SendState type is named by the app; this
// stand-in sends no messages, so it has no states.
package com.alibaba.mobileim.conversation;

public class YWMessageType {

    public enum SendState {
    }
}
