// Stand-in for a one-to-one chat of the OpenIM SDK (a YWConversation of type P2P, its id the other
// party's user id): the other party, the last message from them and how many are unread.
package standin.im;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;

public class P2PConversation extends YWConversation {

    private final IYWContact contact;
    private YWMessage lastMessage;
    private int unreadCount;

    public P2PConversation(final String userId, final String showName) {
        contact = new IYWContact() {
            @Override
            public String getShowName() {
                return showName;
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
    }

    @Override
    public YWConversationType getConversationType() {
        return YWConversationType.P2P;
    }

    @Override
    public Object getConversationBody() {
        return new YWP2PConversationBody() {
            @Override
            public IYWContact getContact() {
                return contact;
            }
        };
    }

    @Override
    public String getConversationId() {
        return contact.getUserId();
    }

    public IYWContact getContact() {
        return contact;
    }

    public YWMessage getLastMessage() {
        return lastMessage;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /** A message from the other party arrives, unread. */
    public void receive(YWMessage message) {
        lastMessage = message;
        unreadCount++;
    }

    /** Marks the chat read; answers how many messages were unread. */
    public int read() {
        int read = unreadCount;
        unreadCount = 0;
        return read;
    }
}
