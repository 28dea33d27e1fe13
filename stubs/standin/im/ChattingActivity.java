// Stand-in for the OpenIM SDK's chat screen: the screen a chat Intent from YWIMKit opens. There is
// no IM server, so it only names the other party; a tap on that name is a tap on their head.
package standin.im;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;

public class ChattingActivity extends Activity {

    public static final String EXTRA_USER_ID = "userId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String userId = getIntent().getStringExtra(EXTRA_USER_ID);
        TextView text = new TextView(this);
        text.setText("Chat with " + userId);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YWAPI.getIMKitInstance().onContactHeadClick(ChattingActivity.this, userId);
            }
        });
        setContentView(text);
    }
}
