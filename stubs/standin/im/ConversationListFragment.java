// Stand-in for the OpenIM SDK's conversation list, the Fragment YWIMKit.getConversationFragment
// gives: one row per chat a message arrived in, newest first, with the other party's name, the
// last message and the unread count (blank when none); a tap on a row opens the chat screen with
// that party, which marks the chat read. While started it is filled again at each unread change.
package standin.im;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;

public class ConversationListFragment extends Fragment implements IYWConversationUnreadChangeListener {

    private LinearLayout list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new LinearLayout(getContext());
        list.setId(android.R.id.list);
        list.setOrientation(LinearLayout.VERTICAL);
        return list;
    }

    @Override
    public void onStart() {
        super.onStart();
        imCore().getConversationService().addTotalUnreadChangeListener(this);
        onUnreadChange();
    }

    @Override
    public void onStop() {
        super.onStop();
        imCore().removeTotalUnreadChangeListener(this);
    }

    @Override
    public void onUnreadChange() {
        list.removeAllViews();
        for (final P2PConversation conversation : imCore().getConversations()) {
            int unread = conversation.getUnreadCount();
            LinearLayout row = new LinearLayout(getContext());
            row.setTag(conversation.getConversationId());
            row.addView(cell(android.R.id.text1, conversation.getContact().getShowName()));
            row.addView(cell(android.R.id.text2, conversation.getLastMessage().getContent()));
            row.addView(cell(android.R.id.summary, unread == 0 ? "" : String.valueOf(unread)));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(YWAPI.getIMKitInstance().getChattingActivityIntent(conversation.getConversationId(), null));
                }
            });
            list.addView(row);
        }
    }

    private TextView cell(int id, String text) {
        TextView cell = new TextView(getContext());
        cell.setId(id);
        cell.setText(text);
        cell.setPadding(16, 16, 16, 16);
        return cell;
    }

    private static YWIMCore imCore() {
        return YWAPI.getIMKitInstance().getIMCore();
    }
}
