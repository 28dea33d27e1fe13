// Stand-in for the OpenIM SDK's YWIMCore: the login state and the listeners registered on the
// connection and the conversations. There is no IM server: receive() is where a message from one
// would arrive, and what arrives stays unread.
package com.alibaba.mobileim;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.IYWMessageLifeCycleListener;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;

import java.util.ArrayList;
import java.util.List;

public class YWIMCore {

    private YWLoginState loginState = YWLoginState.idle;
    private final List<IYWConnectionListener> connectionListeners = new ArrayList<IYWConnectionListener>();
    private final List<IYWConversationUnreadChangeListener> unreadChangeListeners = new ArrayList<IYWConversationUnreadChangeListener>();
    private final List<IYWP2PPushListener> p2pPushListeners = new ArrayList<IYWP2PPushListener>();
    private int unreadCount;

    private final IYWConversationService conversationService = new IYWConversationService() {

        private IYWMessageLifeCycleListener messageLifeCycleListener;

        @Override
        public void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
            unreadChangeListeners.add(listener);
        }

        @Override
        public int getAllUnreadCount() {
            return unreadCount;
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

    /**
     * A message from the IM account userId arrives: on the main thread it goes to the P2P push
     * listeners and raises the total unread count.
     */
    public void receive(final String userId, final YWMessage message) {
        final IYWContact contact = new IYWContact() {
            @Override
            public String getShowName() {
                return userId;
            }

            @Override
            public String getUserId() {
                return userId;
            }

            @Override
            public String getAppKey() {
                return null;
            }
        };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                unreadCount++;
                for (IYWP2PPushListener listener : new ArrayList<IYWP2PPushListener>(p2pPushListeners)) {
                    listener.onPushMessage(contact, message);
                }
                for (IYWConversationUnreadChangeListener listener : new ArrayList<IYWConversationUnreadChangeListener>(unreadChangeListeners)) {
                    listener.onUnreadChange();
                }
            }
        });
    }
}
