// Stand-in for the OpenIM SDK's YWMessage: a chat message's sub type (0 is text) and content.
package com.alibaba.mobileim.conversation;

public class YWMessage {

    private final int subType;
    private String content;

    YWMessage(int subType, String content) {
        this.subType = subType;
        this.content = content;
    }

    public int getSubType() {
        return subType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
