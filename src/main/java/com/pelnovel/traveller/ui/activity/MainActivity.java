package com.pelnovel.traveller.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelnovel.traveller.Media.EditResult;
import com.pelnovel.traveller.Media.VideoRequest;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.guide.ui.SplashScreen;
import com.pelnovel.traveller.ui.fragment.HomeActivityFragment;
import com.pelnovel.traveller.ui.fragment.HomeConversationFragment;
import com.pelnovel.traveller.ui.fragment.HomeRegionFragment;
import com.pelnovel.traveller.ui.fragment.TripShootFragment;
import com.pelnovel.traveller.ui.fragment.UserHomeFragment;
import com.pelnovel.traveller.ui.fragment.UserServiceFragment;
import com.pelnovel.traveller.util.AppUpdater;
import com.pelnovel.traveller.util.CommonUtil;
import com.pelnovel.traveller.util.MainActivityBroadcastReceive;
import com.umeng.analytics.MobclickAgent;

/**
 * The traveller home: six traveller tabs on a bottom bar, and a top bar to my messages and the guide side.
 * It takes the main broadcast, the unread count and the video recorder's result.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    public static final String TAG = "MainActivity";

    /**
     * The tabs in bar order; each is added on its first selection and then shown or hidden.
     */
    Fragment[] fragments = {new HomeRegionFragment(), new TripShootFragment(), new HomeActivityFragment(),
            new HomeConversationFragment(), new UserServiceFragment(), new UserHomeFragment()};
    TextView[] tabs;
    int currentTab = -1;
    TextView unreadBadge;
    MainActivityBroadcastReceive mainReceiver;
    BroadcastReceiver unreadReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_activity);
        initView();
        registerReceivers();
        new AppUpdater(this).checkForUpdate(0);
    }

    private void initView() {
        tabs = new TextView[]{(TextView) findViewById(R.id.main_tab_home),
                (TextView) findViewById(R.id.main_tab_trip_shoot),
                (TextView) findViewById(R.id.main_tab_activity),
                (TextView) findViewById(R.id.main_tab_conversation),
                (TextView) findViewById(R.id.main_tab_service),
                (TextView) findViewById(R.id.main_tab_me)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        for (int i = 0; i < fragments.length; i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (restored != null) {
                fragments[i] = restored;
                if (!restored.isHidden()) {
                    currentTab = i;
                }
            }
        }
        // The unread count sits beside the chat tab; a tap on it, or on "My messages", opens my messages.
        unreadBadge = (TextView) findViewById(R.id.main_tab_badge);
        unreadBadge.setOnClickListener(this);
        findViewById(R.id.main_messages).setOnClickListener(this);
        findViewById(R.id.main_guide_side).setOnClickListener(this);
        selectTab(0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_tab_badge || v.getId() == R.id.main_messages) {
            startActivity(new Intent(this, MyMessageActivity.class));
            return;
        }
        if (v.getId() == R.id.main_guide_side) {
            // SplashScreen with "guides" opens the guide home, the guide application or the login.
            startActivity(new Intent(this, SplashScreen.class).putExtra("guides", true));
            return;
        }
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                selectTab(i);
            }
        }
    }

    void selectTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            ft.hide(fragments[currentTab]);
            tabs[currentTab].setSelected(false);
        }
        if (fragments[index].isAdded()) {
            ft.show(fragments[index]);
        } else {
            ft.add(R.id.main_tab_content, fragments[index], "tab" + index);
        }
        ft.commitNow();
        tabs[index].setSelected(true);
        currentTab = index;
    }

    private void registerReceivers() {
        mainReceiver = new MainActivityBroadcastReceive() {
            @Override
            protected void handleReceive(Context context, Intent intent) {
                int type = intent.getIntExtra("type", -1);
                switch (type) {
                    case 0:
                        // Login, logout or a profile change: the "me" tab is attached again so that
                        // its onResume reads the user anew.
                        Fragment userHome = fragments[5];
                        if (userHome.isAdded()) {
                            getSupportFragmentManager().beginTransaction().detach(userHome)
                                    .commitNowAllowingStateLoss();
                            getSupportFragmentManager().beginTransaction().attach(userHome)
                                    .commitNowAllowingStateLoss();
                        }
                        break;
                    case 4:
                        selectTab(1);
                        break;
                    default:
                        // 1 chat login, 2 push registered, 3 chat logout
                        Log.d(TAG, "main broadcast type " + type);
                        break;
                }
            }
        };
        CommonUtil.registerAppReceiver(this, mainReceiver, new IntentFilter("BROADCAST_MAIN_RECEIVER"));

        unreadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int number = intent.getIntExtra("number", 0);
                unreadBadge.setText(String.valueOf(number));
                unreadBadge.setVisibility(number > 0 ? View.VISIBLE : View.GONE);
            }
        };
        CommonUtil.registerAppReceiver(this, unreadReceiver, new IntentFilter("com.pelnovel.sms.broadcast.number"));
    }

    /**
     * The video recorder is started on this activity (TripShootFragment), so its result arrives here
     * and goes on to the upload screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VideoRequest.requestCode && resultCode == RESULT_OK) {
            EditResult result = new EditResult(data);
            Intent intent = new Intent(this, UploadVideoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("videoFile", result.getPath());
            bundle.putStringArray("thum", result.getThumbnails());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mainReceiver);
        unregisterReceiver(unreadReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
