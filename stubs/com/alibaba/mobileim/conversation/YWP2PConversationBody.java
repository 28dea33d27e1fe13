// Stand-in for the OpenIM SDK's YWP2PConversationBody: the other party of a one-to-one chat.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.IYWContact;

public abstract class YWP2PConversationBody {

    public abstract IYWContact getContact();
}
