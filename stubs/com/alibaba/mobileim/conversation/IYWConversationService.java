// Stand-in for the OpenIM SDK's IYWConversationService: the listeners on the conversations and the
// total unread count.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.IYWP2PPushListener;

public interface IYWConversationService {

    void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener);

    int getAllUnreadCount();

    void addP2PPushListener(IYWP2PPushListener listener);

    void removeP2PPushListener(IYWP2PPushListener listener);

    void setMessageLifeCycleListener(IYWMessageLifeCycleListener listener);
}
