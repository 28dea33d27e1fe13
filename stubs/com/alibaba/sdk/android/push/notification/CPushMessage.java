// Stand-in for the Alibaba cloud push SDK's CPushMessage: a pushed message as MessageReceiver
// hands it to onMessage.
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {

    private final String title;

    public CPushMessage(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
