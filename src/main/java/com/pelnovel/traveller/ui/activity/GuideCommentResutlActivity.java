/*
 * A thank-you screen shown after a guide comment. onCreate inflates the layout, keeps the Guide
 * from the intent extra, and then replaces the action bar with a custom title view. The back area
 * of that view opens GuideContentAcvitity with the guide's id under "guideId".
 */
package com.pelnovel.traveller.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Guide;
import com.umeng.analytics.MobclickAgent;

public class GuideCommentResutlActivity extends Activity{

    Activity activity;
    Guide guide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.guide_comment_result);
        activity = this;
        guide = (Guide)getIntent().getSerializableExtra("guide");
        setActionbar();
    }

    private void setActionbar(){
        ActionBar actionBar = getActionBar();
        actionBar.show();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // setDisplayOptions with only DISPLAY_SHOW_CUSTOM replaces every option flag. It clears
        // the home-as-up flag set just above and hides the default title, so the custom view
        // supplies both the back area and the title.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.simple_actionbar_custom_title);
        LinearLayout backView = (LinearLayout)actionBar.getCustomView().findViewById(R.id.action_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, GuideContentAcvitity.class);
                Bundle bundle = new Bundle();
                // Sent as a long extra. guide comes from the "guide" extra read in onCreate before
                // this listener can run.
                bundle.putLong("guideId", guide.getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Looked up through the activity's findViewById after the custom view has been set.
        TextView title = (TextView)findViewById(R.id.abc_title);
        title.setText("感谢评价");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("GuideCommentResutlActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GuideCommentResutlActivity");
        MobclickAgent.onPause(this);
    }
}
