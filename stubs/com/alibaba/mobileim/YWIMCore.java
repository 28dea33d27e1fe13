// Stand-in for the OpenIM SDK's YWIMCore: the login state, the listeners registered on the
// connection and the conversations, and the one-to-one chats. There is no IM server: receive() is
// where a message from one would arrive, and what arrives stays unread until the chat screen opens
// that chat (open()).
package com.alibaba.mobileim;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.IYWMessageLifeCycleListener;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;

import java.util.ArrayList;
import java.util.List;

import standin.im.P2PConversation;

public class YWIMCore {

    private YWLoginState loginState = YWLoginState.idle;
    private final List<IYWConnectionListener> connectionListeners = new ArrayList<IYWConnectionListener>();
    private final List<IYWConversationUnreadChangeListener> unreadChangeListeners = new ArrayList<IYWConversationUnreadChangeListener>();
    private final List<IYWP2PPushListener> p2pPushListeners = new ArrayList<IYWP2PPushListener>();
    private final List<P2PConversation> conversations = new ArrayList<P2PConversation>();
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

    public void receive(String userId, YWMessage message) {
        receive(userId, userId, message);
    }

    /**
     * A message from the IM account userId, whose profile shows showName, arrives: on the main
     * thread it becomes the last, unread message of the chat with userId (the newest chat, created at
     * the first message), goes to the P2P push listeners and raises the total unread count.
     */
    public void receive(final String userId, final String showName, final YWMessage message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                P2PConversation conversation = find(userId);
                if (conversation == null) {
                    conversation = new P2PConversation(userId, showName);
                }
                conversations.remove(conversation);
                conversations.add(0, conversation);
                conversation.receive(message);
                unreadCount++;
                for (IYWP2PPushListener listener : new ArrayList<IYWP2PPushListener>(p2pPushListeners)) {
                    listener.onPushMessage(conversation.getContact(), message);
                }
                unreadChanged();
            }
        });
    }

    /**
     * The chat screen opens the chat with userId: its messages are read, so the total unread count
     * drops and the unread listeners hear of it. Answers the chat, a new unlisted one if no message
     * came from userId.
     */
    public P2PConversation open(String userId) {
        P2PConversation conversation = find(userId);
        if (conversation == null) {
            return new P2PConversation(userId, userId);
        }
        int read = conversation.read();
        if (read > 0) {
            unreadCount -= read;
            unreadChanged();
        }
        return conversation;
    }

    /** The chats a message arrived in, newest first. */
    public List<P2PConversation> getConversations() {
        return conversations;
    }

    /** The stand-in conversation list stops hearing of unread changes when it stops. */
    public void removeTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
        unreadChangeListeners.remove(listener);
    }

    private P2PConversation find(String userId) {
        for (P2PConversation conversation : conversations) {
            if (conversation.getConversationId().equals(userId)) {
                return conversation;
            }
        }
        return null;
    }

    private void unreadChanged() {
        for (IYWConversationUnreadChangeListener listener : new ArrayList<IYWConversationUnreadChangeListener>(unreadChangeListeners)) {
            listener.onUnreadChange();
        }
    }
}
