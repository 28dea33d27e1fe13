/*
 * A static assistant-service screen: onCreate sets the action bar title from a string resource and
 * inflates a fixed layout. onResume and onPause report the page start and end, and the session, to
 * the Umeng analytics agent under the same page name.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.umeng.analytics.MobclickAgent;

public class AssistantActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarHelper.setupActionBar(this,getResources().getString(R.string.assistant_service),null,null);
        setContentView(R.layout.assistant_activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AssistantActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AssistantActivity");
        MobclickAgent.onPause(this);
    }
}
