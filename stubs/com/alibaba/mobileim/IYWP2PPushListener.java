// Stand-in for the OpenIM SDK's IYWP2PPushListener: told of each one-to-one message received.
package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWMessage;

public interface IYWP2PPushListener {

    void onPushMessage(IYWContact contact, YWMessage message);
}
