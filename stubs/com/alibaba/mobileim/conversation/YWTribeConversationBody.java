// Stand-in for the OpenIM SDK's YWTribeConversationBody: the group of a group chat.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

public abstract class YWTribeConversationBody {

    public abstract YWTribe getTribe();
}
