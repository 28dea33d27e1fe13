/*
 * Help menu for an activity, with an order entry that leads to the submit form and a call entry
 * that opens a phone popup. The activity bean is read from the Intent once in onCreate and
 * forwarded unchanged to ActivityHelpSubmitActivity. Page views are tracked in pairs in onResume
 * and onPause.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

public class ActivityHelpActivity extends Activity implements View.OnClickListener {

    private Activity activity = this;
    private CallPhonePopupWindow callPhonePopupWindow;
    private com.pelnovel.traveller.bean.Activity activity_;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is configured before setContentView, with an empty title and no extra
        // views.
        ActionBarHelper.setupActionBar(this, "", null, null);
        setContentView(R.layout.activity_help_activity);
        RelativeLayout orderRL = (RelativeLayout) findViewById(R.id.guide_help_order);
        RelativeLayout callRL = (RelativeLayout) findViewById(R.id.guide_help_call);
        // May be null when the caller passed no "activity" extra; it is forwarded as is.
        activity_ = (com.pelnovel.traveller.bean.Activity) getIntent().getSerializableExtra("activity");

        orderRL.setOnClickListener(this);
        callRL.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.guide_help_order:
                // Users who are not logged in go to LoginActivity instead of the form.
                if (PreferenceUtil.isLoggedIn(activity)) {
                    Intent intent = new Intent(activity,
                            ActivityHelpSubmitActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("activity", activity_);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                } else {
                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                    startActivity(loginIntent);
                    break;
                }
            case R.id.guide_help_call:
                // A new popup is built on each tap and stored in the field, replacing any earlier
                // one. It is anchored at the bottom centre of the call row.
                callPhonePopupWindow = new CallPhonePopupWindow(
                        ActivityHelpActivity.this, null);
                callPhonePopupWindow.showAtLocation(
                        (View) findViewById(R.id.guide_help_call), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                        0);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ActivityHelpActivity"); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ActivityHelpActivity"); // 保证 onPageEnd 在onPause 之前调用
        MobclickAgent.onPause(this);
    }
}
