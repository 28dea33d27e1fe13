/*
 * Shows the user's message box as two swipeable tabs, news feed and system notifications, both fed
 * from one list downloaded from the server. On startup the intent extras are checked: if a msgId
 * extra arrives while the user is not logged in, this screen closes and opens the login screen
 * instead. Otherwise initView binds the widgets, picks the yellow-on-white or blue title theme
 * from isTraveller, and starts the first download. getMessageList refills the shared messagesList
 * on a background thread, then attaches the pager adapter, whose page fragments receive that list,
 * and updates the unread-notification dot. The tab highlight and the position field are kept in
 * step by both the page-change listener and the tab clicks, and pull-to-refresh and every resume
 * after the first reload the list.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Message;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.ui.activity.refresh.PullRefreshLayout;
import com.pelnovel.traveller.ui.fragment.MyMessageListFragment;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息箱页面
 */
public class MyMessageActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Kept as fields so the anonymous AsyncTask and listeners can reach the activity for dialogs,
     * toasts and preference reads.
     */
    Context context = this;
    Activity activity = this;

    ImageView back_img;
    TextView titleTxt;
    /**
     * Only the length of this array is read: two entries give the pager exactly two pages.
     */
    private static final String[] TITLE = {"", ""};
    LinearLayout back_layout;
    ViewPager viewPager;
    FragmentPagerAdapter pagerAdapter;
    private RelativeLayout news_feed_layout, system_notification_layout;
    private View news_feed_line, system_notification_line;
    private TextView news_feed_txt, system_notification_txt;
    private ImageView news_red_img, notification_red_img;
    private View title_line;
    private RelativeLayout title_rl;

    //用于下拉刷新
    PullRefreshLayout swipeLayout;

    /**
     * Points at whichever page fragment the adapter last created or reattached; each getItem or
     * instantiateItem call overwrites it.
     */
    MyMessageListFragment fragment;

    /**
     * Shared by the background download, which clears and refills it, the adapter, which hands it
     * to each new page fragment, and the unread counting in showResult.
     */
    ArrayList<Message> messagesList = new ArrayList<Message>();

    //生命周期判断是否第一次进入
    boolean isFirstTime = true;

    //当前消息类型： 0为message 1为notification
    int position = 0;

    //未读消息数量
    int noReadNewsCount;
    /**
     * Both counts are reset to zero and recounted from messagesList after every download, whether
     * or not it succeeded.
     */
    int noReadNotificationCount;

    //区分 旅行示 与 旅行者图腾颜色
    Boolean isTraveller = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; called afterwards it throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.message_main_activity);
        context = this;

        getExtras();

    }

    private boolean isSigned() {
        return PreferenceUtil.isLoggedInStatus(context);
    }

    /**
     * With no extras, or extras without msgId, or a logged-in user, the views are built; a msgId
     * while isSigned() is false closes this screen and opens login with this screen's name in the
     * className extra. isTraveller is only read when extras exist, so it stays true otherwise.
     */
    private void getExtras() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            if (bundle.getString("msgId") == null || isSigned()) {
                isTraveller = bundle.getBoolean("isTraveller", true);
                initView();
            } else {
                // 打开消息需要先登录
                finish();
                // finish() only schedules the close, so the login screen is still started from
                // here.
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("className", "MyMessageActivity");
                startActivity(intent);
            }
        } else {
            initView();
        }
    }

    /**
     * Must run before getMessageList or any click handling, since every view field stays null
     * until it is looked up here.
     */
    private void initView() {

        title_rl = (RelativeLayout) findViewById(R.id.message_main_title_rl);
        titleTxt = (TextView) findViewById(R.id.coupons_main_action_title);
        back_img = (ImageView) findViewById(R.id.message_main_action_image);
        title_line = findViewById(R.id.message_main_title_line);
        back_layout = (LinearLayout) findViewById(R.id.message_main_action_back);
        viewPager = (ViewPager) findViewById(R.id.my_message_viewpager);
        news_feed_layout = (RelativeLayout) findViewById(R.id.my_message_news_feed_layout);
        system_notification_layout = (RelativeLayout) findViewById(R.id.my_message_system_notification_layout);
        news_feed_txt = (TextView) findViewById(R.id.my_message_news_feed_txt);
        system_notification_txt = (TextView) findViewById(R.id.my_message_system_notification_txt);
        news_feed_line = findViewById(R.id.my_message_news_feed_line);
        system_notification_line = findViewById(R.id.my_message_system_notification_line);
        news_red_img = (ImageView) findViewById(R.id.my_message_news_feed_red_img);
        notification_red_img = (ImageView) findViewById(R.id.my_message_system_notification_red_img);
        swipeLayout = (PullRefreshLayout) findViewById(R.id.my_message_swipe_container);

        //为Viewpager加入适配器
        pagerAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());

        //初始化控件颜色
        system_notification_txt.setTextColor(getResources().getColor(R.color.gray_pressed));
        news_feed_line.setVisibility(View.VISIBLE);
        system_notification_line.setVisibility(View.INVISIBLE);
        if (isTraveller) {
            title_rl.setBackgroundColor(getResources().getColor(R.color.white));
            titleTxt.setTextColor(getResources().getColor(R.color.text_yellow));
            news_feed_txt.setTextColor(getResources().getColor(R.color.text_yellow));
            news_feed_line.setBackgroundColor(getResources().getColor(R.color.text_yellow));
            back_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_arrow_back));
            title_line.setVisibility(View.VISIBLE);
        } else {
            title_rl.setBackgroundColor(getResources().getColor(R.color.bg_blue));
            titleTxt.setTextColor(getResources().getColor(R.color.white));
            news_feed_txt.setTextColor(getResources().getColor(R.color.text_blue));
            news_feed_line.setBackgroundColor(getResources().getColor(R.color.text_blue));
            back_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_arrow_back_white));
            title_line.setVisibility(View.GONE);
        }
        position = 0;

        // Swiping applies the same styling and position update as the tab clicks; unlike the
        // notification tab click, swiping to page 1 leaves the red dot as it is.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {

                if (i == 0) {
                    system_notification_txt.setTextColor(getResources().getColor(R.color.gray_pressed));
                    news_feed_line.setVisibility(View.VISIBLE);
                    system_notification_line.setVisibility(View.INVISIBLE);
                    if (isTraveller) {
                        news_feed_txt.setTextColor(getResources().getColor(R.color.text_yellow));
                        news_feed_line.setBackgroundColor(getResources().getColor(R.color.text_yellow));
                    } else {
                        news_feed_txt.setTextColor(getResources().getColor(R.color.text_blue));
                        news_feed_line.setBackgroundColor(getResources().getColor(R.color.text_blue));
                    }

                    position = 0;
                } else if (i == 1) {
                    news_feed_txt.setTextColor(getResources().getColor(R.color.gray_pressed));
                    system_notification_line.setVisibility(View.VISIBLE);
                    news_feed_line.setVisibility(View.INVISIBLE);
                    if (isTraveller) {
                        system_notification_txt.setTextColor(getResources().getColor(R.color.text_yellow));
                        system_notification_line.setBackgroundColor(getResources().getColor(R.color.text_yellow));
                    } else {
                        system_notification_txt.setTextColor(getResources().getColor(R.color.text_blue));
                        system_notification_line.setBackgroundColor(getResources().getColor(R.color.text_blue));
                    }

                    position = 1;
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        news_feed_layout.setOnClickListener(this);
        system_notification_layout.setOnClickListener(this);
        back_layout.setOnClickListener(this);

        //开始下载消息列表
        getMessageList(true);
        setRefreshListener();

    }

    /**
     * Back closes the screen; each tab click switches the pager page, restyles both tabs and
     * records the tab in position, and the notification tab click also hides the red dot.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.message_main_action_back:
                finish();
                break;
            case R.id.my_message_news_feed_layout:
                viewPager.setCurrentItem(0);
                system_notification_txt.setTextColor(getResources().getColor(R.color.gray_pressed));
                news_feed_line.setVisibility(View.VISIBLE);
                system_notification_line.setVisibility(View.INVISIBLE);
                if (isTraveller) {
                    news_feed_txt.setTextColor(getResources().getColor(R.color.text_yellow));
                    news_feed_line.setBackgroundColor(getResources().getColor(R.color.text_yellow));
                } else {
                    news_feed_txt.setTextColor(getResources().getColor(R.color.text_blue));
                    news_feed_line.setBackgroundColor(getResources().getColor(R.color.text_blue));
                }
                position = 0;
                break;
            case R.id.my_message_system_notification_layout:
                viewPager.setCurrentItem(1);

                news_feed_txt.setTextColor(getResources().getColor(R.color.gray_pressed));
                system_notification_line.setVisibility(View.VISIBLE);
                news_feed_line.setVisibility(View.INVISIBLE);
                if (isTraveller) {
                    system_notification_txt.setTextColor(getResources().getColor(R.color.text_yellow));
                    system_notification_line.setBackgroundColor(getResources().getColor(R.color.text_yellow));
                } else {
                    system_notification_txt.setTextColor(getResources().getColor(R.color.text_blue));
                    system_notification_line.setBackgroundColor(getResources().getColor(R.color.text_blue));
                }

                notification_red_img.setVisibility(View.GONE);
                position = 1;
                break;
        }
    }

    /**
     * showLoading chooses the progress indicator: true shows a modal dialog, false shows the
     * pull-to-refresh spinner. The same flag is checked again in showResult to hide whichever one
     * was shown.
     */
    private void getMessageList(final boolean showLoading) {

        new AsyncTask<Void, Integer, ResponseResult>() {

            Dialog loadingDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (showLoading) {
                    loadingDialog = UiHelper.showLoadingDialog(activity);
                } else {
                    swipeLayout.setRefreshing(true);
                }
            }

            @Override
            protected ResponseResult doInBackground(Void... params) {
                String token = PreferenceUtil.getAccessToken(activity);

                ResponseResult responseResult = new ResponseResult();
                String url = ApiUrls.userMessageUrl;
                try {
                    // Cleared before the request, so a non-200 status leaves the list empty and a
                    // JSON error partway through the array leaves only the messages parsed so far.
                    messagesList.clear();
                    JSONObject result = HttpHelper.requestJson(url, "GET", null, token,"UTF-8");

                    // getInt and getString throw JSONException when a key is missing, which lands
                    // in the catch below and becomes unknownError.
                    int status = result.getInt("status");
                    String message = result.getString("message");

                    // Messages are only parsed for status 200, but status and message are copied
                    // either way so showResult decides through isOK.
                    if (status == 200) {
                        JSONArray objects = result.getJSONArray("messages");
                        for (int i = 0, c = objects.length(); i < c; i++) {
                            JSONObject object = (JSONObject) objects.get(i);
                            Gson gson = new Gson();
                            Message msg = gson.fromJson(object.toString(), Message.class);
                            messagesList.add(msg);
                        }
                    }

                    responseResult.setStatus(status);
                    responseResult.setMessage(message);
                } catch (JSONException e) {
                    responseResult = ResponseResult.unknownError();
                }
                return responseResult;
            }

            @Override
            protected void onPostExecute(ResponseResult responseResult) {
                showResult(responseResult);
            }

            // Called from onPostExecute, so it runs on the UI thread and may touch views.
            protected void showResult(ResponseResult responseResult) {
                super.onPostExecute(responseResult);
                if (showLoading) {
                    // loadingDialog was only created when showLoading is true, and this branch
                    // follows the same flag.
                    loadingDialog.dismiss();
                } else {
                    swipeLayout.setRefreshing(false);
                }
                if (responseResult.isOK()) {
                    if (pagerAdapter == null) {
                        pagerAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
                    }
                    // FragmentPagerAdapter reuses a page fragment already added under its tag
                    // instead of calling getItem again; instantiateItem still runs and updates its
                    // position.
                    viewPager.setAdapter(pagerAdapter);
                    pagerAdapter.notifyDataSetChanged();
                    // Returns the pager to the tab stored in position, so a reload keeps the tab
                    // the user was on.
                    viewPager.setCurrentItem(position);
                } else {
                    // On failure the server's message is shown, and the unread counting below
                    // still runs on whatever the list holds.
                    UiHelper.showShortToast(activity, responseResult.getMessage());
                }
                noReadNewsCount = 0;
                noReadNotificationCount = 0;
                for (int i = 0; i < messagesList.size(); i++) {
                    Message tempMessage = messagesList.get(i);
                    // Only unread messages count: type value 0 adds to news, type value 1 to
                    // notifications, and any other type is ignored. For example, types 0 unread, 1
                    // unread and 1 read give one news and one notification, so the dot is shown.
                    if (tempMessage.getMessageType().getValue() == 0 && !tempMessage.getReaded()) {
                        noReadNewsCount++;
                    } else if (tempMessage.getMessageType().getValue() == 1 && !tempMessage.getReaded()) {
                        noReadNotificationCount++;
                    }

                }
                if (noReadNotificationCount > 0) {
                    notification_red_img.setVisibility(View.VISIBLE);
                } else {
                    notification_red_img.setVisibility(View.GONE);
                }
            }

        }.execute();

    }

    /**
     * A pull gesture reloads the list with showLoading false, so only the swipe spinner is shown,
     * not the dialog.
     */
    void setRefreshListener() {

        swipeLayout.setRefreshStyle(0);
        swipeLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMessageList(false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //新数据统计
        MobclickAgent.onResume(this);
        // The first resume follows onCreate, which already started a download, so it is skipped;
        // each later resume reloads with the dialog.
        if (isFirstTime) {
            isFirstTime = false;
        } else {
            getMessageList(true);
        }
    }

    /**
     * 页面结束的统计,不能遗漏,需调用 onPause
     */
    @Override
    public void onPause() {
        super.onPause();
        //友盟页面切换统计
        MobclickAgent.onPause(this);
    }


    /**
     * Builds two pages, since getCount returns TITLE.length, each a MyMessageListFragment fed the
     * shared message list and swipe layout.
     */
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Runs for both newly created and reattached fragments, so the page index is handed
            // over here rather than in getItem.
            fragment = (MyMessageListFragment) super.instantiateItem(container, position);
            fragment.setPosition(position);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // The news flag comes from the activity's position field at the moment of creation,
            // not from this method's position argument.
            fragment = new MyMessageListFragment();

            if (MyMessageActivity.this.position == 0) {
                fragment.setIfNews(true);
            } else if (MyMessageActivity.this.position == 1) {
                fragment.setIfNews(false);
            }
            // Each page gets the activity's single swipe layout.
            fragment.setRefreshLayout(swipeLayout);
            Bundle args = new Bundle();
            // The whole shared list is passed under the key message.
            args.putSerializable("message", messagesList);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return TITLE.length;
        }

    }
}
