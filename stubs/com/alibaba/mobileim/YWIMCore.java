// Stand-in for the OpenIM SDK's YWIMCore: the login state and the listeners registered on the
// connection and the conversations. No message ever arrives, so there is nothing unread.
package com.alibaba.mobileim;

import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.IYWMessageLifeCycleListener;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;

import java.util.ArrayList;
import java.util.List;

public class YWIMCore {

    private YWLoginState loginState = YWLoginState.idle;
    private final List<IYWConnectionListener> connectionListeners = new ArrayList<IYWConnectionListener>();

    private final IYWConversationService conversationService = new IYWConversationService() {

        private final List<IYWConversationUnreadChangeListener> unreadChangeListeners = new ArrayList<IYWConversationUnreadChangeListener>();
        private final List<IYWP2PPushListener> p2pPushListeners = new ArrayList<IYWP2PPushListener>();
        private IYWMessageLifeCycleListener messageLifeCycleListener;

        @Override
        public void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
            unreadChangeListeners.add(listener);
        }

        @Override
        public int getAllUnreadCount() {
            return 0;
        }

        @Override
        public void addP2PPushListener(IYWP2PPushListener listener) {
            p2pPushListeners.add(listener);
        }

        @Override
        public void removeP2PPushListener(IYWP2PPushListener listener) {
            p2pPushListeners.remove(listener);
        }

        @Override
        public void setMessageLifeCycleListener(IYWMessageLifeCycleListener listener) {
            messageLifeCycleListener = listener;
        }
    };

    public YWLoginState getLoginState() {
        return loginState;
    }

    void setLoginState(YWLoginState loginState) {
        this.loginState = loginState;
    }

    public void addConnectionListener(IYWConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(IYWConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public IYWConversationService getConversationService() {
        return conversationService;
    }
}
