// Stand-in for the OpenIM SDK's YWMessageChannel: builds messages.
package com.alibaba.mobileim.conversation;

public class YWMessageChannel {

    public static YWMessage createTextMessage(String text) {
        return new YWMessage(0, text);
    }
}
