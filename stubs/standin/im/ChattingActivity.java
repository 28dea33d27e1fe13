// Stand-in for the OpenIM SDK's chat screen: the screen a chat Intent from YWIMKit opens. There is
// no IM server, so it only names the other party.
package standin.im;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChattingActivity extends Activity {

    public static final String EXTRA_USER_ID = "userId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Chat with " + getIntent().getStringExtra(EXTRA_USER_ID));
        setContentView(text);
    }
}
