/*
 * Runs the guide-side home screen: the guide's name, an orders tab and a calendar tab, and buttons
 * to the wallet, comments, profile preview, messages, settings and back to the traveller side.
 * onCreate stores this activity in the static instance field. It then calls getExtras, which
 * either sends the user to login or builds the views and fills in the name, either from the passed
 * guide or from a GuideLoader fetch. The tabs are fragments tagged "tab0" and "tab1", added on
 * first selection and then hidden and shown. calendarSave forwards clicks to the calendar
 * fragment's listener.
 */
package com.pelnovel.traveller.guide.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.guide.ui.fragment.GuideCalendarFragment;
import com.pelnovel.traveller.guide.ui.fragment.GuideOrderFragment;
import com.pelnovel.traveller.guidecallback.GuideLoader;
import com.pelnovel.traveller.ui.activity.LoginActivity;
import com.pelnovel.traveller.ui.activity.MyMessageActivity;
import com.pelnovel.traveller.ui.activity.UserSettingActivity;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * The guide home: the guide's orders and calendar as tabs, and the guide's own screens. SplashScreen
 * finishes the open instance when the app goes back to the traveller side.
 */
public class GuideHomeActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * This static reference is set on every onCreate and never cleared here, so it holds the most
     * recently created instance until the next one replaces it.
     */
    public static GuideHomeActivity instance;

    Activity activity = this;
    /**
     * The two tabs; each is added on its first selection and then shown or hidden.
     */
    Fragment[] fragments = {new GuideOrderFragment(), new GuideCalendarFragment()};
    TextView[] tabs;
    /**
     * -1 means no tab is shown yet, so the first selectTab call has nothing to hide.
     */
    int currentTab = -1;
    /**
     * Shown with the calendar tab: sends the days picked there.
     */
    TextView calendarSave;
    TextView guideName;
    Guide guide;
    /**
     * Set by LoginActivity and a push, which send no guide: the guide is then loaded here.
     */
    boolean from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_home_activity);
        // This is set before getExtras, so even an instance that finishes at once to go to login
        // is left in instance.
        instance = this;
        getExtras();
    }

    /**
     * A launch with "from" while logged out goes to login, which comes back here afterwards.
     */
    private void getExtras() {
        Bundle bundle = getIntent().getExtras();
        // getExtras() returns null when the intent carries no extras, and this line would then
        // throw, so every launcher must pass at least one extra.
        guide = (Guide) bundle.getSerializable("guide");
        from = bundle.getBoolean("from", false);
        if (from && !PreferenceUtil.isLoggedInStatus(activity)) {
            // finish() only schedules the close, so login still starts. The return skips initView,
            // which leaves the views in this instance unbound.
            finish();
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("className", "GuideHomeActivity");
            startActivity(intent);
            return;
        }
        initView();
        // Only when no guide was passed in is it fetched; until the fetch returns, the name view
        // stays as laid out.
        if (guide == null) {
            loadGuide();
        } else {
            guideName.setText(guide.getFullName());
        }
    }

    private void initView() {
        guideName = (TextView) findViewById(R.id.guide_home_name);
        findViewById(R.id.guide_home_wallet).setOnClickListener(this);
        findViewById(R.id.guide_home_comments).setOnClickListener(this);
        findViewById(R.id.guide_home_preview).setOnClickListener(this);
        findViewById(R.id.guide_home_messages).setOnClickListener(this);
        findViewById(R.id.guide_home_setting).setOnClickListener(this);
        findViewById(R.id.guide_home_traveller).setOnClickListener(this);
        tabs = new TextView[]{(TextView) findViewById(R.id.guide_home_tab_order),
                (TextView) findViewById(R.id.guide_home_tab_calendar)};
        tabs[0].setOnClickListener(this);
        tabs[1].setOnClickListener(this);
        // After a recreation, the fragment manager brings back the tab fragments under their tags.
        // They replace the fresh ones in the array so that hide and show act on the attached
        // fragments, and the one left visible becomes currentTab.
        for (int i = 0; i < fragments.length; i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (restored != null) {
                fragments[i] = restored;
                if (!restored.isHidden()) {
                    currentTab = i;
                }
            }
        }
        calendarSave = (TextView) findViewById(R.id.guide_home_calendar_save);
        // The listener is bound after the restore swap, so it comes from the calendar fragment
        // that is actually attached.
        calendarSave.setOnClickListener(((GuideCalendarFragment) fragments[1]).listener);
        // The screen always opens on the orders tab, even after a recreation that had the calendar
        // visible; that restored calendar is hidden here.
        selectTab(0);
    }

    /**
     * For example, the first switch from 0 to 1 hides tab 0, adds fragments[1] under "tab1",
     * commits, marks tab 1 selected and shows the save button.
     */
    void selectTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            ft.hide(fragments[currentTab]);
            tabs[currentTab].setSelected(false);
        }
        if (fragments[index].isAdded()) {
            ft.show(fragments[index]);
        } else {
            // The tag "tab" + index is what initView looks for after a recreation.
            ft.add(R.id.guide_home_tab_content, fragments[index], "tab" + index);
        }
        // commitNow applies the change before returning, so isAdded() is already accurate on the
        // next call and a fragment is never added twice.
        ft.commitNow();
        tabs[index].setSelected(true);
        // The save button belongs to the calendar tab alone and is hidden for orders.
        calendarSave.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        currentTab = index;
    }

    private void loadGuide() {
        new GuideLoader() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onGuideResult(Guide result, ResponseResult responseResult) {
                // Stores the fetched guide for later use and shows its full name; the failure
                // callback leaves the name untouched.
                guide = result;
                guideName.setText(guide.getFullName());
            }

            @Override
            public void onGuideLoadFailed(Guide result) {
            }
        }.fetchCurrentGuide(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_home_tab_order:
                selectTab(0);
                break;
            case R.id.guide_home_tab_calendar:
                selectTab(1);
                break;
            case R.id.guide_home_wallet:
                startActivity(new Intent(activity, UserWalletMainActivity.class));
                break;
            case R.id.guide_home_comments:
                startActivity(new Intent(activity, GuideCommentListActivity.class));
                break;
            case R.id.guide_home_preview:
                Intent preview = new Intent(activity, GuideContentAcvitity.class);
                // GuideContentAcvitity is opened with "ifpreview" set to true.
                preview.putExtra("ifpreview", true);
                startActivity(preview);
                break;
            case R.id.guide_home_messages:
                Intent messages = new Intent(activity, MyMessageActivity.class);
                // The messages screen is opened with isTraveller false, since this is the guide
                // side.
                messages.putExtra("isTraveller", false);
                startActivity(messages);
                break;
            case R.id.guide_home_setting:
                Intent setting = new Intent(activity, UserSettingActivity.class);
                // The settings screen is opened with "guide" set to true.
                setting.putExtra("guide", true);
                startActivity(setting);
                break;
            case R.id.guide_home_traveller:
                // SplashScreen without "guides" opens MainActivity and finishes this instance.
                startActivity(new Intent(activity, SplashScreen.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng's onResume here and onPause below must be called in pairs on every activity for
        // its session counts.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
