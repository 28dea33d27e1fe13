// Stand-in for the OpenIM SDK's chat screen: the screen a chat Intent from YWIMKit opens. There is
// no IM server, so it holds no messages; opening it marks the chat with the other party read. It
// hosts the chat in a support Fragment, whose title bar is the view that the class bound to
// CHATTING_FRAGMENT_UI_POINTCUT gives for a P2P chat with that party (the plain title "Chat with"
// the party when nothing is bound or it gives none); under it is the party's head (their name),
// whose tap goes to the app's contact-head callback.
package standin.im;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;

public class ChattingActivity extends FragmentActivity {

    public static final String EXTRA_USER_ID = "userId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChattingFragment()).commit();
        }
    }

    public static class ChattingFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final String userId = getActivity().getIntent().getStringExtra(EXTRA_USER_ID);
            P2PConversation conversation = YWAPI.getIMKitInstance().getIMCore().open(userId);
            IMChattingPageUI custom = (IMChattingPageUI) AdviceBinder.newAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT);
            View title = custom == null ? null : custom.getCustomTitleView(this, getActivity(), inflater, conversation);
            if (title == null) {
                TextView plain = new TextView(getActivity());
                plain.setText("Chat with " + userId);
                title = plain;
            }
            TextView head = new TextView(getActivity());
            head.setId(android.R.id.icon);
            head.setText(conversation.getContact().getShowName());
            head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YWAPI.getIMKitInstance().onContactHeadClick(getActivity(), userId);
                }
            });
            LinearLayout page = new LinearLayout(getActivity());
            page.setOrientation(LinearLayout.VERTICAL);
            page.addView(title);
            page.addView(head);
            return page;
        }
    }
}
