/*
 * Shows a GuideCalendarFragment full screen under a styled action bar, whose save button fires the
 * fragment's listener.
 */
package com.pelnovel.traveller.guide.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.guide.ui.fragment.GuideCalendarFragment;
import com.pelnovel.traveller.util.ActionBarHelper;

/**
 * The signed-in guide's calendar: GuideCalendarFragment loads and marks the days, and the action
 * bar's save sends them through the fragment's listener.
 */
public class GuideEditCalendarActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GuideCalendarFragment fragment;
        // On first creation a new fragment is added. After a recreation, the fragment manager has
        // already restored one into android.R.id.content, so that one is looked up instead of
        // adding a second copy.
        if (savedInstanceState == null) {
            fragment = new GuideCalendarFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        } else {
            fragment = (GuideCalendarFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
        // commit() is asynchronous and the listener is read right away, so the fragment's listener
        // field must already be set when the fragment object exists, before any of its views are
        // created.
        ActionBarHelper.setupStyledActionBar(this, "日历", fragment.listener, "保存",
                R.mipmap.ic_arrow_back_white, R.color.bg_blue, R.color.color_white);
    }
}
