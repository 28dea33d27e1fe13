/*
 * Shows a guide's own profile page: the guide id is read from stored preferences, fetched through
 * a GuideLoader, and the returned Guide drives every view. onCreate sets the layout, reads the
 * preview flag from the intent and obtains the IM kit for the logged-in user. loadingData starts
 * the fetch, and its onGuideResult callback stores the guide in guide_ and calls setContent, which
 * binds views, fills texts and icons, loads images and attaches click listeners. onClick then
 * reads guide_ to open image galleries, the calendar, the photography list, the info page, the
 * policy page or the apply screen. The view listeners are attached in setContent, only after
 * guide_ has been set.
 */
package com.pelnovel.traveller.guide.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.guidecallback.GuideLoader;
import com.pelnovel.traveller.ui.activity.ImagesDisplayActivity;
import com.pelnovel.traveller.ui.activity.WebViewActivity;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.ScreenUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

public class GuideContentAcvitity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "GuideContentAcvitity";

    TextView region;
    TextView fullname;
    TextView signature;
    TextView profile;
    TextView footPrice;
    ImageView footPriceImg;
    TextView carPrice;
    ImageView carPriceImg;
    TextView hotelPrice;
    ImageView hotelPriceImg;
    TextView viewPolicy;
    TextView editBasic;
    TextView editCalendar;
    TextView editPhotography;
    ImageView coverImage;
    ImageView portrait;
    TextView footMax;
    TextView carMax;
    ImageView foodImage;
    ImageView homeImage;
    ImageView carImage;
    ImageView spotImage;
    TextView commentCount;

    /**
     * Latest guide delivered by the loader; null until the first onGuideResult, then read by
     * setContent and onClick.
     */
    Guide guide_;

    /**
     * Kept as a field so the anonymous loader callbacks and listeners can reach the activity
     * without a qualified this.
     */
    Activity activity = this;
    /**
     * Loading dialog shown on the first fetch only; dismissed when a result arrives and again in
     * onDestroy if it is still set.
     */
    Dialog dialog;

    /**
     * Boxed preview flag from the intent extra ifpreview, defaulting to false; read in onResume
     * and onPause.
     */
    Boolean ifpreview;

    /**
     * IM kit obtained in onCreate for the stored login user id and app key.
     */
    YWIMKit mIMKit;

    /**
     * Lets onLoadStart show the loading dialog once; later loads, such as pull-to-refresh, show no
     * dialog and rely on the refresh indicator.
     */
    boolean firstTimeLoad = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_content_activity);

        // User id and app key come from the IM auto-login store, so the kit below is bound to the
        // last logged-in account.
        String userId = IMAutoLoginInfoStoreUtil.getLoginUserId();
        String appKey = IMAutoLoginInfoStoreUtil.getAppkey();
        ifpreview= getIntent().getBooleanExtra("ifpreview",false);

        mIMKit = (YWIMKit) YWAPI.getIMKitInstance(userId, appKey);

        // Title and submit text are empty; this activity is passed as the listener argument, which
        // is why onClick also handles the action bar ids.
        ActionBarHelper.setupStyledActionBar(
                activity,
                "", this,
                "",
                R.mipmap.ic_arrow_back_white, R.color.bg_blue,
                R.color.color_white);

    }

    @Override
    void loadingData() {
        // The guide id is the stored user_id preference parsed as a Long; Long.valueOf throws
        // NumberFormatException when the stored value is null or not numeric.
        Long guideId=Long.valueOf(PreferenceUtil.getString(activity, "user_id"));
        GuideLoader guideLoader=new GuideLoader(){
            @Override
            public void onLoadStart() {
                // Only the first start shows the dialog; the flag is cleared so refreshes do not
                // open another one.
                if (firstTimeLoad) {
                    dialog= UiHelper.showLoadingDialog(activity);
                    firstTimeLoad = false;
                }
            }

            @Override
            public void onGuideLoadFailed(Guide guide) {

            }
            @Override
            public void onGuideResult(Guide guide, ResponseResult responseResult) {
                // Stored before setContent, because setContent reads only guide_.
                guide_=guide;
                setContent();

                // refreshLayout is the inherited field set in setSwipeRefreshLayout and may be
                // null; the spinner is stopped only after the views are filled.
                if(refreshLayout!=null){
                    refreshLayout.setRefreshing(false);
                }
                if(dialog!=null){
                    dialog.dismiss();
                }
            }

        };
        // The loader reports back through the callbacks above: onLoadStart first, then a result or
        // a failure.
        guideLoader.fetchGuideById(guideId,activity);
    }

    @Override
    void setSwipeRefreshLayout() {
        // Supplies the inherited refreshLayout field, which onGuideResult later stops refreshing.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
    }

    /**
     * Looks up every view and sizes the cover; it runs from setContent on each result, so the
     * lookups and the hidden bottom bar are reapplied per load.
     */
    private void bindViews(){
        int screenwidth= ScreenUtil.getScreenWidth(activity);
        // The cover is full screen width at a 4:3 ratio, e.g. width 1080 gives height 3*1080/4 =
        // 810; integer division truncates, so 1081 also gives 810.
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(screenwidth,3*screenwidth/4);
        region=(TextView)findViewById(R.id.guide_content_region);
        commentCount=(TextView)findViewById(R.id.guide_content_comment);
        fullname=(TextView)findViewById(R.id.guide_content_name);
        profile=(TextView)findViewById(R.id.guide_content_profile);
        viewPolicy=(TextView)findViewById(R.id.guide_content_policy_view);
        editBasic=(TextView)findViewById(R.id.guide_content_basic_view);
        editCalendar=(TextView)findViewById(R.id.guide_content_calendar);
        editPhotography=(TextView)findViewById(R.id.guide_content_photography);
        signature =(TextView)findViewById(R.id.guide_content_signature);
        footPrice=(TextView)findViewById(R.id.guide_content_foot_price);
        footPriceImg=(ImageView)findViewById(R.id.guide_content_foot_price_img);
        carPrice=(TextView)findViewById(R.id.guide_content_car_price);
        carPriceImg=(ImageView)findViewById(R.id.guide_content_car_price_img);
        hotelPrice=(TextView)findViewById(R.id.guide_content_hotel_price);
        hotelPriceImg=(ImageView)findViewById(R.id.guide_content_hotel_price_img);
        footMax=(TextView)findViewById(R.id.guide_content_foot_max);
        carMax=(TextView)findViewById(R.id.guide_content_car_max);
        foodImage=(ImageView)findViewById(R.id.guide_content_meishi);
        homeImage=(ImageView)findViewById(R.id.guide_content_minsu);
        carImage=(ImageView)findViewById(R.id.guide_content_jiaotong);
        spotImage=(ImageView)findViewById(R.id.guide_content_jingdian);
        portrait=(ImageView)findViewById(R.id.guide_content_portrait);
        coverImage=(ImageView)findViewById(R.id.guide_content_coverImage);

        LinearLayout bottom=(LinearLayout)findViewById(R.id.guide_content_bottom);
        // The bottom bar is always hidden on this screen.
        bottom.setVisibility(View.GONE);

        coverImage.setLayoutParams(layoutParams);

        // The edit labels lose their text but still act as click targets through setListeners.
        editBasic.setText("");
        editCalendar.setText("");
        editPhotography.setText("");

    }

    /**
     * Fills every view from guide_, which must be non-null, as must getUser() and the four image
     * lists read in loadImages.
     */
    private void setContent(){
        bindViews();
        region.setText(guide_.getCity());

            // Rate and count are shown together only when a count exists; the rate itself is not
            // checked.
            if (guide_.getCommentCount() != null) {
                commentCount.setText("" + guide_.getCommentRate() + "" + guide_.getCommentCount() + "");
            } else {
                commentCount.setText("");
            }

            signature.setText(guide_.getSignature());

            fullname.setText(guide_.getUser().getFullName());
            profile.setText(guide_.getProfile());
            // Each service icon is yellow when its price is positive and gray for zero or below;
            // the number itself is shown in both cases.
            if(guide_.getFootPerDay()>0){
                footPriceImg.setImageResource(R.mipmap.foot_price_yellow);
            }else{
                footPriceImg.setImageResource(R.mipmap.foot_price_gray);
            }
            if(guide_.getCarPerDay()>0){
                carPriceImg.setImageResource(R.mipmap.car_price_yellow);
            }else{
                carPriceImg.setImageResource(R.mipmap.car_price_gray);
            }
            if(guide_.getHotelPrice()>0){
                hotelPriceImg.setImageResource(R.mipmap.hotel_price_yellow);
            }else{
                hotelPriceImg.setImageResource(R.mipmap.hotel_price_gray);
            }
            // Prices and maximum counts are converted to text and shown even when zero.
            footPrice.setText(guide_.getFootPerDay()+"");
            carPrice.setText(guide_.getCarPerDay()+"");
            hotelPrice.setText(guide_.getHotelPrice()+"");
            footMax.setText(guide_.getMaxFoot()+"");
            carMax.setText(guide_.getMaxCar()+"");

            // Images and gallery icons are set after all text, then the click listeners last.
            loadImages();

        setListeners();
    }
    /**
     * The four edit and view labels route to onClick, which branches on their view ids.
     */
    private void setListeners() {
            editBasic.setOnClickListener(this);
            viewPolicy.setOnClickListener(this);
            editCalendar.setOnClickListener(this);
            editPhotography.setOnClickListener(this);

    }

    /**
     * Portrait and cover load through ImageLoaderHelper; each gallery icon shows its first or
     * second variant depending on whether its list has entries, and onClick repeats the same size
     * checks before opening a gallery.
     */
    private void loadImages(){

        setTextViewDisplay();
        ImageLoaderHelper.displayImage(guide_.getPelnovelImage(), portrait);
        ImageLoaderHelper.displayImage(guide_.getCoverImage(),coverImage);

        if(guide_.getFoodList().size()>0){
            foodImage.setImageResource(R.mipmap.meishi_1);
        }else{
        foodImage.setImageResource(R.mipmap.meishi_2);
        }
        if(guide_.getHomeList().size()>0) {
            homeImage.setImageResource(R.mipmap.mingshu_1);
        }else{
            homeImage.setImageResource(R.mipmap.mingshu_2);
        }
        if(guide_.getCarList().size()>0) {
            carImage.setImageResource(R.mipmap.jiaotong_1);
        }else{
        carImage.setImageResource(R.mipmap.jiaotong_2);
        }
        if(guide_.getSpotList().size()>0) {
            spotImage.setImageResource(R.mipmap.spot_1);
        }else{
            spotImage.setImageResource(R.mipmap.spot_2);
        }
        foodImage.setOnClickListener(this);
        homeImage.setOnClickListener(this);
        carImage.setOnClickListener(this);
        spotImage.setOnClickListener(this);
    }

    private void setTextViewDisplay(){
        // A new listener is made on each call and starts with expanded true, so the first tap on
        // the profile after any load shows its full text.
        EllipsizeToggleListener listener=new EllipsizeToggleListener();
        profile.setOnClickListener(listener);

    }

    @Override
    public void onBackPressed() {
        // Finishes directly rather than using the default back handling.
        finish();
    }

    @Override
    public void onClick(View view) {

        // Shared bundle used only by the calendar case; the gallery cases build their own.
        Bundle bundle = new Bundle();
        switch (view.getId()){
            // Each gallery case opens ImagesDisplayActivity at position 0 with deletion off and a
            // type tag for its category; an empty list shows a toast instead of opening the
            // viewer.
            case R.id.guide_content_meishi:
                if(guide_.getFoodList().size()>0) {
                    Intent intentMeishi = new Intent(activity, ImagesDisplayActivity.class);
                    Bundle bundleM = new Bundle();
                    bundleM.putSerializable("images", guide_.getFoodList());
                    bundleM.putInt("position", 0);
                    bundleM.putBoolean("allowDel", false);
                    bundleM.putString("type", "guidemeishi");
                    intentMeishi.putExtras(bundleM);
                    startActivity(intentMeishi);
                }else{
                    UiHelper.showShortToast(activity,"");
                }
                break;
            case R.id.guide_content_minsu:
                if(guide_.getHomeList().size()>0) {
                    Intent intentMeishi = new Intent(activity, ImagesDisplayActivity.class);
                    Bundle bundleM = new Bundle();
                    bundleM.putSerializable("images", guide_.getHomeList());
                    bundleM.putBoolean("allowDel", false);
                    bundleM.putInt("position", 0);
                    bundleM.putString("type", "guideminsu");
                    intentMeishi.putExtras(bundleM);
                    startActivity(intentMeishi);
                }else{
                    UiHelper.showShortToast(activity,"");
                }
                break;
            case R.id.guide_content_jiaotong:
                if(guide_.getCarList().size()>0) {
                    Intent intentMeishi = new Intent(activity, ImagesDisplayActivity.class);
                    Bundle bundleM = new Bundle();
                    bundleM.putSerializable("images", guide_.getCarList());
                    bundleM.putBoolean("allowDel", false);
                    bundleM.putInt("position", 0);
                    bundleM.putString("type", "guidejiaotong");
                    intentMeishi.putExtras(bundleM);
                    startActivity(intentMeishi);
                }else{
                    UiHelper.showShortToast(activity,"");
                }
                break;
            case R.id.guide_content_jingdian:
                if(guide_.getSpotList().size()>0) {
                    Intent intentMeishi = new Intent(activity, ImagesDisplayActivity.class);
                    Bundle bundleM = new Bundle();
                    bundleM.putSerializable("images", guide_.getSpotList());
                    bundleM.putBoolean("allowDel", false);
                    bundleM.putInt("position", 0);
                    bundleM.putString("type", "guidejingdian");
                    intentMeishi.putExtras(bundleM);
                    startActivity(intentMeishi);
                }else{
                    UiHelper.showShortToast(activity,"");
                }
                break;
            case R.id.guide_content_calendar:
                //查看日历
                bundle.putSerializable("guide",guide_);
                Intent intentPrice = new Intent(activity, GuideEditCalendarActivity.class);
                intentPrice.putExtras(bundle);
                startActivity(intentPrice);
                break;
            case R.id.guide_content_photography:
                Intent intentPhotography= new Intent(activity, UserPhotographyListActivity.class);
                // Started for a result with request code 100; onActivityResult only passes results
                // to the superclass.
                intentPhotography.putExtra("ifEditable",true);
                activity.startActivityForResult(intentPhotography,100);

                break;
            case R.id.guide_content_basic_view:
                //查看基本信息预览
                Intent intent3=new Intent(activity, GuideInfoActivity.class);
                activity.startActivity(intent3);
                break;
            case R.id.guide_content_policy_view:
                //查看隐私
                setViewPolicy();
                break;
            // Back button id from the action bar closes the screen.
            case R.id.guide_action_back:
                    activity.finish();
                break;
            case R.id.simple_actionbar_submit:
                Intent intentApply=new Intent(activity,GuideApplyInfoActivity.class);
                // The guide id is passed as a string extra under guideId.
                intentApply.putExtra("guideId",guide_.getId().toString());
                startActivity(intentApply);
                break;
        }
    }

    /**
     * Opens the guide web page in the shared WebView screen, its URL being the guide base URL
     * followed by the guide id.
     */
    private void setViewDetail() {
        Intent intent5 = new Intent(activity, WebViewActivity.class);
        intent5.putExtra("url", ApiUrls.webviewGuideUrl+""+guide_.getId());
        intent5.putExtra("title", getResources().getString(R.string.basic_user_info));
        activity.startActivity(intent5);
    }



    /**
     * Opens the refund and privacy policy page in the shared WebView screen; the URL is fixed and
     * needs no guide data.
     */
    private void setViewPolicy() {
        Intent intent5 = new Intent(activity, WebViewActivity.class);
        intent5.putExtra("url", ApiUrls.webviewRefundUrl);
        intent5.putExtra("title", getResources().getString(R.string.refund_privacy_policy));
        activity.startActivity(intent5);
    }

    /**
     * Opens the cost page with the guide id appended as a guideId query parameter.
     */
    private void setCost() {
        Intent intent5 = new Intent(activity, WebViewActivity.class);
        intent5.putExtra("url", ApiUrls.webviewCostUrl+"?guideId="+guide_.getId());
        intent5.putExtra("title", getResources().getString(R.string.activity_content_cost));
        activity.startActivity(intent5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Toggles a TextView between its full text and a four-line ellipsized view.
    private class EllipsizeToggleListener implements View.OnClickListener{

        /**
         * True means the next tap expands: it becomes false and clears the ellipsis and
         * single-line mode; false means the next tap restores four lines ending in an ellipsis.
         */
        Boolean expanded=true;
        @Override
        public void onClick(View v) {
            if(expanded){
                expanded=false;
                ((TextView)v).setEllipsize(null);
                ((TextView)v).setSingleLine(expanded);
            }else{
                expanded=true;
                ((TextView)v).setLines(4);
                ((TextView)v).setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog if one is still set when the activity is destroyed.
        if(dialog!=null){
            dialog.dismiss();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Analytics page tracking: the page started here is ended in onPause, so the two calls
        // must stay paired.
        if(ifpreview){
            MobclickAgent.onPageStart("");
        }else{
            MobclickAgent.onPageStart("");
        }
        // Session tracking follows page tracking, in the same order as in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        if(ifpreview){
            MobclickAgent.onPageEnd("");
        }else{
            MobclickAgent.onPageEnd("");
        }
        MobclickAgent.onPause(this);
    }

}
