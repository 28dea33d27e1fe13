/*
 * Shows one guide's profile page and sends the user on to that guide's photos, calendar, comments,
 * chat, booking or refund policy. getExtras takes guideId either from a push payload (a JSON
 * "extraMap" plus a "msgId") or from plain intent extras. loadingData then fetches the Guide
 * through GuideLoader. Each result replaces the shared guide_ field, and setContent rebinds the
 * views, fills in the texts and icons, and registers the click listeners. Listeners are only
 * attached inside setContent, so taps only start working once a result has arrived. Every
 * navigation handler forwards data read from guide_.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;
import com.google.gson.Gson;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Action;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.guidecallback.GuideLoader;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.ScreenUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

public class GuideContentAcvitity extends BaseActivity implements View.OnClickListener {

    /**
     * Both activity and mContext alias this, and the two are used interchangeably as the Context
     * for intents, dialogs and toasts.
     */
    Activity activity = this;
    Long guideId;
    Context mContext = this;
    YWIMKit mIMKit;
    /**
     * Only the first load shows the blocking dialog. Later loads, such as swipe refreshes, show
     * none.
     */
    boolean firstTimeLoad = true;
    Dialog dialog;
    /**
     * Starts as an empty Guide and is replaced by each successful load. The views are only filled
     * from it after that replacement.
     */
    Guide guide_ = new Guide();

    TextView region;
    TextView commentCount;
    TextView photography;
    TextView calendar;
    TextView signature;
    TextView profile;

    TextView footPrice;
    TextView carPrice;
    TextView hotelPrice;

    TextView footMax;
    TextView carMax;

    ImageView footPriceImg;
    ImageView carPriceImg;
    ImageView hotelPriceImg;

    ImageView portrait;
    ImageView foodImage;
    ImageView homeImage;
    ImageView carImage;
    ImageView spotImage;
    ImageView coverImage;

    LinearLayout goTalk;
    LinearLayout goOrder;

    /**
     * Set on both branches of getExtras, so it is non-null by the time bindViews unboxes it.
     */
    Boolean ifJump;

    TextView fullname;

    TextView viewBasic;
    TextView viewPolicy;

    TextView profileMore;
    TextView profileLess;



    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_content_activity);
        // The IM kit is built from the stored auto-login user id and app key. setTalk later uses
        // it to build the chat intent.
        mIMKit = YWAPI.getIMKitInstance(IMAutoLoginInfoStoreUtil.getLoginUserId(), IMAutoLoginInfoStoreUtil.getAppkey());
        getExtras();
        ActionBarHelper.setupActionBar(activity,"",null,null);

    }

    /**
     * Two sources are supported. With both "msgId" and "extraMap" present, extraMap is parsed as
     * an Action JSON that supplies guideId and title. Otherwise guideId and ifJump are read as
     * plain extras.
     */
    private void getExtras() {
        Bundle bundle = getIntent().getExtras();
        String extraMap = bundle.getString("extraMap");
        if(bundle.getString("msgId")!=null && extraMap!=null){
            Action action = new Gson().fromJson(extraMap, Action.class);
            guideId = action.getGuideId();
            title = action.getTitle();
            // Screens opened from a push payload never start the home-image bounce.
            ifJump = false;
        }
        else {
            // A missing "guideId" extra yields 0L, and that value is still passed to the loader.
            guideId = getIntent().getLongExtra("guideId",0L);
            ifJump = getIntent().getBooleanExtra("ifJump",false);
        }

    }

    @Override
    void loadingData() {
        // The loader reports through these callbacks. Only onGuideResult touches the views.
        new GuideLoader() {
            @Override
            public void onLoadStart() {
                // Flipping the flag here means a second onLoadStart, for example from a refresh,
                // does not stack another dialog on top.
                if(firstTimeLoad){
                    dialog = UiHelper.showLoadingDialog(activity);
                    firstTimeLoad=false;
                }

            }
            @Override
            public void onGuideResult(Guide guide, ResponseResult responseResult) {
                // setContent must run after this assignment, because every setter and click
                // handler reads guide_.
                guide_ = guide;
                setContent();
                // refreshLayout is the inherited field that setSwipeRefreshLayout assigns. The
                // null check covers a layout without that container.
                if(refreshLayout!=null){
                    refreshLayout.setRefreshing(false);
                }
                if(dialog!=null){
                    dialog.dismiss();
                }
            }

            @Override
            public void onGuideLoadFailed(Guide guide) {
            }



        }.fetchGuideByQuery(guideId,activity);
    }

    @Override
    void setSwipeRefreshLayout() {
        // Supplies the BaseActivity hook with this layout's SwipeRefreshLayout, which
        // onGuideResult later stops.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
    }

    /**
     * Runs on every result because setContent calls it, so the views are looked up again and the
     * cover size is reapplied each time.
     */
    private void bindViews(){
        int width = ScreenUtil.getScreenWidth(activity);
        // The cover spans the full screen width at a 4:3 ratio. For example, width 1080 gives a
        // height of 1080*3/4 = 810 in integer math.
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(width,width*3/4);

        region = (TextView)findViewById(R.id.guide_content_region);
        commentCount = (TextView)findViewById(R.id.guide_content_comment);
        fullname = (TextView)findViewById(R.id.guide_content_name);
        profile = (TextView)findViewById(R.id.guide_content_profile);
        profileMore = (TextView)findViewById(R.id.guide_content_profile_more);
        profileLess = (TextView)findViewById(R.id.guide_content_profile_less);
        viewPolicy = (TextView)findViewById(R.id.guide_content_policy_view);
        viewBasic = (TextView)findViewById(R.id.guide_content_basic_view);

        photography = (TextView)findViewById(R.id.guide_content_photography);
        calendar = (TextView)findViewById(R.id.guide_content_calendar);
        signature = (TextView)findViewById(R.id.guide_content_signature);
        footPrice = (TextView)findViewById(R.id.guide_content_foot_price);
        carPrice = (TextView)findViewById(R.id.guide_content_car_price);
        hotelPrice = (TextView)findViewById(R.id.guide_content_hotel_price);
        footMax = (TextView)findViewById(R.id.guide_content_foot_max);
        carMax = (TextView)findViewById(R.id.guide_content_car_max);
        footPriceImg = (ImageView)findViewById(R.id.guide_content_foot_price_img);
        carPriceImg = (ImageView)findViewById(R.id.guide_content_car_price_img);
        hotelPriceImg = (ImageView)findViewById(R.id.guide_content_hotel_price_img);

        foodImage = (ImageView)findViewById(R.id.guide_content_meishi);
        homeImage = (ImageView)findViewById(R.id.guide_content_minsu);
        carImage = (ImageView)findViewById(R.id.guide_content_jiaotong);
        spotImage = (ImageView)findViewById(R.id.guide_content_jingdian);
        portrait = (ImageView)findViewById(R.id.guide_content_portrait);
        coverImage = (ImageView)findViewById(R.id.guide_content_coverImage);

        goTalk = (LinearLayout)findViewById(R.id.go_talk);
        goOrder = (LinearLayout)findViewById(R.id.go_order);

        coverImage.setLayoutParams(parms);

        // Because bindViews runs on every result, setJump restarts the bounce after each load
        // whenever ifJump is true.
        if (ifJump) {
            setJump();

        }
    }

    private void setJump() {
        // endless up-and-down bounce of the home image
        AnimationSet animationSet = new AnimationSet(true);
        // The Y delta of -0.2 relative to self lifts the image by 20% of its own height over 750
        // ms. A repeat count of -1 (INFINITE) with REVERSE brings it back down and keeps it going.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -0.2f);
        translateAnimation.setDuration(750);
        translateAnimation.setRepeatCount(-1);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        animationSet.addAnimation(translateAnimation);
        homeImage.startAnimation(animationSet);



    }

    /**
     * Fills every view from guide_ and then wires the listeners. It assumes guide_.getUser() and
     * the four image lists are non-null.
     */
    private void setContent() {
        bindViews();

        region.setText(guide_.getCity());

        // The text is the comment rate followed directly by the count. A null count clears the
        // text instead.
        if(guide_.getCommentCount()!=null){
            commentCount.setText(guide_.getCommentRate()+""+guide_.getCommentCount()+"");
        }else {
            commentCount.setText("");
        }
        signature.setText(guide_.getSignature());
        fullname.setText(guide_.getUser().getFullName());
        profile.setText(guide_.getProfile());

        // Each price icon is yellow only for a strictly positive price. Zero, and for the hotel
        // price also null, gives the gray icon.
        if(guide_.getFootPerDay()>0.0){
            footPriceImg.setImageResource(R.mipmap.foot_price_yellow);
        }else {
            footPriceImg.setImageResource(R.mipmap.foot_price_gray);
        }

        if(guide_.getCarPerDay()>0.0){
            carPriceImg.setImageResource(R.mipmap.car_price_yellow);
        }else{
            carPriceImg.setImageResource(R.mipmap.car_price_gray);

        }

        if(guide_.getHotelPrice()!=null  &&guide_.getHotelPrice()>0.0){
            hotelPriceImg.setImageResource(R.mipmap.hotel_price_yellow);
        }else{
            hotelPriceImg.setImageResource(R.mipmap.hotel_price_gray);

        }




        footPrice.setText(""+guide_.getFootPerDay());
        carPrice.setText(""+guide_.getCarPerDay());
        // A null hotel price is shown as 0.0, matching the gray icon chosen above.
        hotelPrice.setText(""+(guide_.getHotelPrice()!=null?guide_.getHotelPrice():0.0));

        footMax.setText(guide_.getMaxFoot()+"");
        carMax.setText(guide_.getMaxCar()+"");

        loadImages();
        setListeners();

        // Ellipsis can only be measured once the TextView has a Layout, so the check runs on each
        // global layout pass rather than right after setText. The "more" control is shown only
        // while the profile is truncated.
        profile.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        // check the ellipize of the text view
                        if(isEllipsize(profile))
                            profileMore.setVisibility(View.VISIBLE);
                        else
                            profileMore.setVisibility(View.GONE);
                    }
                });


    }

    /**
     * Looks only at the last laid-out line: the text counts as truncated when that line has
     * ellipsized characters. Before layout, getLayout() is null and the result is false. For
     * example, with 4 lines and the end cut off, getEllipsisCount(3) > 0 gives true.
     */
    boolean isEllipsize(TextView v)
    {
        boolean isEllisized = false;
        Layout layout = v.getLayout();
        if(layout!=null){
            int lines = layout.getLineCount();
            if(lines>0)
                if(layout.getEllipsisCount(lines - 1) > 0)
                    isEllisized = true;
        }
        return isEllisized;
    }

    /**
     * All of these share this activity's onClick, which dispatches on the view id.
     */
    private void setListeners() {
        viewBasic.setOnClickListener(this);
        viewPolicy.setOnClickListener(this);
        calendar.setOnClickListener(this);
        photography.setOnClickListener(this);
        goTalk.setOnClickListener(this);
        commentCount.setOnClickListener(this);
        goOrder.setOnClickListener(this);
        foodImage.setOnClickListener(this);
        homeImage.setOnClickListener(this);
        carImage.setOnClickListener(this);
        spotImage.setOnClickListener(this);
        profileMore.setOnClickListener(this);
        profileLess.setOnClickListener(this);

    }

    /**
     * Each category icon uses its "_1" image when the matching list has entries and its "_2" image
     * when it is empty. onClick checks the same lists before opening the image viewer.
     */
    private void loadImages() {

        // Installs the profile tap toggle before the images are set.
        setTextViewDisplay();

        ImageLoaderHelper.displayImage(guide_.getPelnovelImage(), portrait);
        ImageLoaderHelper.displayImage(guide_.getCoverImage(),coverImage);


        if(guide_.getFoodList().size()>0){
            foodImage.setImageResource(R.mipmap.meishi_1);
        }else{
            foodImage.setImageResource(R.mipmap.meishi_2);
        }



        if(guide_.getHomeList().size()>0){
            homeImage.setImageResource(R.mipmap.mingshu_1);
        }else{
            homeImage.setImageResource(R.mipmap.mingshu_2);
        }

        if(guide_.getCarList().size()>0){
            carImage.setImageResource(R.mipmap.jiaotong_1);
        }else{
            carImage.setImageResource(R.mipmap.jiaotong_2);
        }

        if(guide_.getSpotList().size()>0){
            spotImage.setImageResource(R.mipmap.spot_1);
        }else{
            spotImage.setImageResource(R.mipmap.spot_2);
        }
    }

    /**
     * A fresh listener is created on every setContent call, so the toggle state starts again from
     * its initial value after each load.
     */
    private void setTextViewDisplay() {
        ProfileToggleListener mProfileToggleListener = new ProfileToggleListener();
        profile.setOnClickListener(mProfileToggleListener);
    }

    /**
     * The first tap removes the ellipsis and the single-line limit to show the full profile. The
     * next tap restores a 4-line limit with an end ellipsis, and so on alternately.
     */
    private class ProfileToggleListener implements View.OnClickListener
    {
        Boolean expanded = true;

        @Override
        public void onClick(View view)
        {
            if(expanded){
                expanded = false;
                ((TextView)view).setEllipsize(null);
                ((TextView)view).setSingleLine(expanded);
            }else {
                expanded = true;
                ((TextView)view).setLines(4);
                ((TextView)view).setEllipsize(TextUtils.TruncateAt.END);
            }

        }

    }


    /**
     * Just closes this screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The four image cases share one pattern. A non-empty list opens ImagesDisplayActivity with
     * the list under "images", deletion turned off and a "type" key. An empty list shows a short
     * toast instead.
     */
    @Override
    public void onClick(View v) {

        // A single Bundle is created per tap and used by whichever case runs.
        Bundle bundle = new Bundle();

        switch (v.getId()){
            case R.id.guide_content_jingdian:


                if(guide_.getSpotList().size()>0){
                    Intent intent = new Intent(activity,ImagesDisplayActivity.class);
                    // The cast needs the list's runtime class to implement Serializable, or a
                    // ClassCastException is thrown here.
                    bundle.putSerializable("images", (Serializable)guide_.getSpotList());
                    bundle.putBoolean("allowDel",false);
                    bundle.putString("type","jingdian");
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }else {
                    UiHelper.showShortToast(activity, "向导暂无提供图片");
                }

                break;

            case R.id.guide_content_jiaotong:


                if(guide_.getCarList().size()>0){
                    Intent intent = new Intent(activity,ImagesDisplayActivity.class);
                    bundle.putSerializable("images", (Serializable)guide_.getCarList());
                    bundle.putBoolean("allowDel",false);
                    bundle.putString("type","jiaotong");
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }else {
                    UiHelper.showShortToast(activity, "向导暂无提供图片");
                }

                break;

            case R.id.guide_content_minsu:


                if(guide_.getHomeList().size()>0){
                    Intent intent = new Intent(activity,ImagesDisplayActivity.class);
                    bundle.putSerializable("images", (Serializable)guide_.getHomeList());
                    bundle.putBoolean("allowDel",false);
                    bundle.putString("type","minsu");
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }else {
                    UiHelper.showShortToast(activity, "向导暂无提供图片");
                }

                break;

            case R.id.guide_content_meishi:

                if(guide_.getFoodList().size()>0){
                    Intent intent = new Intent(activity,ImagesDisplayActivity.class);
                    bundle.putSerializable("images", (Serializable)guide_.getFoodList());
                    bundle.putBoolean("allowDel",false);
                    bundle.putString("type","meishi");
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }else {
                    UiHelper.showShortToast(activity, "向导暂无提供图片");
                }

                break;

            case R.id.guide_content_calendar:
                Intent intent = new Intent(activity, GuideCalendarActivity.class);
                bundle.putSerializable("guide",guide_);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                break;

            case R.id.guide_content_photography:
                Intent photographyIntent = new Intent(activity,GuideContentPhotographyListActivity.class);
                // GuideContentPhotographyListActivity reads these two extras. It requests nothing
                // when userId is 0.
                photographyIntent.putExtra("userId",guide_.getUser().getId());
                photographyIntent.putExtra("ifEditable",false);
                activity.startActivity(photographyIntent);
                break;

            case R.id.guide_content_basic_view:
                Intent guideDetailIntent = new Intent(activity, GuideDetailActivity.class);
                bundle.putSerializable("guide",guide_);
                guideDetailIntent.putExtras(bundle);
                activity.startActivity(guideDetailIntent);
                break;

            case R.id.guide_content_policy_view:
                setViewPolicy();
                break;

            case R.id.guide_action_back:
                activity.finish();
                break;

            case R.id.guide_content_comment:
                setComment();
                break;

            case R.id.go_talk:
                setTalk();
                break;

            // Shows the full profile text and swaps the more/less controls.
            case R.id.guide_content_profile_more:
                profile.setEllipsize(null);
                profile.setSingleLine(false);
                profileLess.setVisibility(View.VISIBLE);
                profileMore.setVisibility(View.GONE);
                break;

            case R.id.guide_content_profile_less:
                // valueOf("END") resolves to TruncateAt.END. Together with 4 lines, this restores
                // the collapsed profile.
                profile.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                profile.setLines(4);
                profileLess.setVisibility(View.GONE);
                profileMore.setVisibility(View.VISIBLE);
                break;

            case R.id.go_order:
                setOrder();
                break;


            default:
                break;
        }
    }

    /**
     * Opens the comment list and passes the whole Guide.
     */
    private void setComment() {
        Intent intent = new Intent(activity, GuideCommentListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("guide",guide_);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * A logged-in user is taken to the IM chat with the guide's username as the peer id. Otherwise
     * the login screen opens with an empty bundle.
     */
    private void setTalk() {
        if (PreferenceUtil.isLoggedIn(mContext)){
            String userId = guide_.getUser().getUsername();
            Intent chatIntent = mIMKit.getChattingActivityIntent(userId,"");
            startActivity(chatIntent);
        }else {
            Bundle bundle = new Bundle();
            Intent intentLogin = new Intent(mContext, LoginActivity.class);
            intentLogin.putExtras(bundle);
            startActivity(intentLogin);
        }
    }

    /**
     * A logged-in user starts the booking flow with the full Guide. Otherwise the login screen
     * opens with "from" set to "login".
     */
    private void setOrder() {
        if (PreferenceUtil.isLoggedIn(mContext)){
            Intent orderIntent = new Intent(mContext,GuideOrderStepWarnActivity.class);
            Bundle bundleOrder = new Bundle();
            bundleOrder.putSerializable("guide",guide_);
            orderIntent.putExtras(bundleOrder);
            mContext.startActivity(orderIntent);
        }else {
            Bundle bundle = new Bundle();
            bundle.putString("from","login");
            Intent intentLogin = new Intent(mContext, LoginActivity.class);
            intentLogin.putExtras(bundle);
            mContext.startActivity(intentLogin);
        }



    }

    /**
     * Opens the in-app web view on the refund policy URL, titled from a string resource.
     */
    private void setViewPolicy() {
        Intent intent = new Intent(activity,WebViewActivity.class);
        intent.putExtra("url",ApiUrls.webviewRefundUrl);
        intent.putExtra("title",getResources().getString(R.string.refund_privacy_policy));
        activity.startActivity(intent);
    }

    /**
     * Only delegates to the superclass. This screen handles no results itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The MobclickAgent page start and resume calls here are paired with the page end and pause
     * calls in onPause.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("");
        MobclickAgent.onResume(this);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("");
        MobclickAgent.onPause(this);
    }

}
