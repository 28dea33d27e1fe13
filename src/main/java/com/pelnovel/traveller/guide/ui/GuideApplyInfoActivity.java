/*
 * Shows a guide's application checklist. Five sections (cover image, basic info,
 * self-introduction, price and pictures) each get a done or not-done icon, and together they drive
 * a five-segment progress bar and a remaining-steps label. Up to four stars count which of the
 * food, home, car and spot lists are non-empty. loadingData fetches the current guide into guide_,
 * setContent toggles the submit row and cover, and checkItems recomputes every indicator from
 * guide_. Each row click launches an editor with a request code, and onActivityResult folds its
 * result into guide_ before re-running checkItems; the submit label only becomes clickable when
 * all five sections are complete.
 */
package com.pelnovel.traveller.guide.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.guide.ui.photo.PickOrTakeImageActivity;
import com.pelnovel.traveller.guidecallback.GuideLoader;
import com.pelnovel.traveller.guidecallback.PhotoUploader;
import com.pelnovel.traveller.ui.activity.MainActivity;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.CommonUtil;
import com.pelnovel.traveller.util.ConfirmDialog;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.pelnovel.traveller.util.ScreenUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;

public class GuideApplyInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "GuideApplyInfoActivity";

    /**
     * Alias of this used as the Context inside anonymous loaders and listeners, where a bare this
     * would refer to the inner object instead of the activity.
     */
    Activity activity = this;

    /**
     * Current guide record: null until the first load returns, and replaced wholesale by the
     * editors' results. checkItems dereferences it and its user without checks, so both must be
     * set before it runs.
     */
    Guide guide_;

    LinearLayout optionsBtn;

    LinearLayout applyBasic;
    LinearLayout applyPrice;
    LinearLayout applySelf;
    LinearLayout applyPic;
    LinearLayout submitll;
    LinearLayout applyProgress;

    ImageView star1, star2, star3, star4;

    Dialog dialog;

    ImageView addCover, addCoverCheck;
    ImageView basicCheck, selfCheck, priceCheck, picUploadCheck;

    /**
     * Verification flag copied from the loaded guide's user on every successful load.
     */
    Boolean guideVerified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarHelper.setupStyledActionBar(activity, "", this,
                "", R.mipmap.ic_arrow_back_white, R.color.bg_blue, R.color.color_white);
        setContentView(R.layout.guide_apply_info);
        initView();
    }

    private void initView() {
        RelativeLayout addLayout = (RelativeLayout) findViewById(R.id.apply_cover_ll);
        // The cover area is a 4:3 box spanning the screen width. For example, 1080 px wide gives
        // 1080*3/4 = 810 px high, and integer division truncates, so 1081 also gives 810.
        int screenWidth = ScreenUtil.getScreenWidth(activity);
        addLayout.setLayoutParams(new LinearLayout.LayoutParams
                (screenWidth, screenWidth * 3 / 4));
        addCover = (ImageView) findViewById(R.id.apply_add_cover);
        // The image gets the same size, but as RelativeLayout params because its parent is the
        // RelativeLayout above. The container takes LinearLayout params to match its own parent.
        addCover.setLayoutParams(new RelativeLayout.LayoutParams
                (screenWidth, screenWidth * 3 / 4));
        addCoverCheck = (ImageView) findViewById(R.id.apply_add_cover_check);
        optionsBtn = (LinearLayout) findViewById(R.id.apply_option_selector);
        applyBasic = (LinearLayout) findViewById(R.id.apply_basic);
        applyPrice = (LinearLayout) findViewById(R.id.apply_price);
        applySelf = (LinearLayout) findViewById(R.id.apply_self);
        applyPic = (LinearLayout) findViewById(R.id.apply_pic);

        basicCheck = (ImageView) findViewById(R.id.apply_basic_check);
        selfCheck = (ImageView) findViewById(R.id.apply_self_check);
        priceCheck = (ImageView) findViewById(R.id.apply_price_check);
        picUploadCheck = (ImageView) findViewById(R.id.apply_pic_check);

        submitll = (LinearLayout) findViewById(R.id.guide_apply_submit_ll);
        applyProgress = (LinearLayout) findViewById(R.id.guide_apply_progress);

        star1 = (ImageView) findViewById(R.id.apply_info_start1);
        star2 = (ImageView) findViewById(R.id.apply_info_start2);
        star3 = (ImageView) findViewById(R.id.apply_info_start3);
        star4 = (ImageView) findViewById(R.id.apply_info_start4);

        ImageView back = (ImageView) findViewById(R.id.action_back_image);

        // All the rows, the cover, the stars and the back image share this activity's onClick,
        // which dispatches on the view id.
        optionsBtn.setOnClickListener(this);
        applyBasic.setOnClickListener(this);
        applyPrice.setOnClickListener(this);
        applySelf.setOnClickListener(this);
        applyPic.setOnClickListener(this);
        addCover.setOnClickListener(this);
        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    void loadingData() {
        new GuideLoader() {
            @Override
            public void onLoadStart() {
                if (firstTimeLoad) {
                    dialog = UiHelper.showLoadingDialog(activity);
                    firstTimeLoad = false;
                }
            }

            @Override
            public void onGuideResult(Guide result, ResponseResult responseResult) {
                // Each result replaces guide_ and redraws the whole screen. The refresh spinner
                // and the dialog are each stopped only if present, since a given load may have
                // neither.
                guide_ = result;
                guideVerified = guide_.getUser().getGuideVerified();
                setContent();
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onGuideLoadFailed(Guide userInfo) {
                dialog.dismiss();
            }
        }.fetchCurrentGuide(activity);
    }

    /**
     * Hides the submit row once the server reports the guide detail as already submitted and shows
     * it otherwise. It then shows the cover image when one exists and recomputes all indicators.
     */
    private void setContent() {
        if (guide_ != null && guide_.getUser() != null &&
                guide_.getUser().getGuideDetailSubmitted()) {
            submitll.setVisibility(View.GONE);
        } else {
            submitll.setVisibility(View.VISIBLE);
        }
        if (!CommonUtil.isEmpty(guide_.getCoverImage())) {
            ImageLoaderHelper.displayImage(guide_.getCoverImage(), addCover);
        }
        checkItems();
    }

    /**
     * Counts completed sections while setting each one's own check icon. It then maps the count
     * 0–5 onto the progress segments and label, and separately maps the non-empty option lists
     * onto 0–4 stars.
     */
    void checkItems() {
        int completeItems = 0;
        if (!CommonUtil.isEmpty(guide_.getCoverImage())) {
            completeItems++;
            addCoverCheck.setImageResource(R.mipmap.apply_complete);
        } else {
            addCoverCheck.setImageResource(R.mipmap.apply_not);
        }

        // Basic info counts only when all four are present: the user's full name, a non-null
        // gender, the weixin field and a city.
        if (!CommonUtil.isEmpty(guide_.getUser().getFullName()) &&
                guide_.getGender() != null &&
                !CommonUtil.isEmpty(guide_.getWeixin()) &&
                !CommonUtil.isEmpty(guide_.getCity())) {
            completeItems++;
            basicCheck.setImageResource(R.mipmap.apply_complete);
        } else {
            basicCheck.setImageResource(R.mipmap.apply_not);
        }

        if (!CommonUtil.isEmpty(guide_.getSignature()) &&
                !CommonUtil.isEmpty(guide_.getProfile())) {
            completeItems++;
            selfCheck.setImageResource(R.mipmap.apply_complete);
        } else {
            selfCheck.setImageResource(R.mipmap.apply_not);
        }

        // Price counts if either daily rate is positive. For example, foot 0 and car 300 passes,
        // while both at 0 fails.
        if (guide_.getFootPerDay() > 0 || guide_.getCarPerDay() > 0) {
            completeItems++;
            priceCheck.setImageResource(R.mipmap.apply_complete);
        } else {
            priceCheck.setImageResource(R.mipmap.apply_not);
        }

        // Pictures count only when both the pelnovel image and the iUrl value are non-empty.
        if (!CommonUtil.isEmpty(guide_.getPelnovelImage())
                && !CommonUtil.isEmpty(guide_.getiUrl())) {
            completeItems++;
            picUploadCheck.setImageResource(R.mipmap.apply_complete);
        } else {
            picUploadCheck.setImageResource(R.mipmap.apply_not);
        }

        // The progress segments and the submit label are looked up on every call rather than held
        // in fields.
        View one = findViewById(R.id.guide_apply_check_one);
        View two = findViewById(R.id.guide_apply_check_two);
        View three = findViewById(R.id.guide_apply_check_three);
        View four = findViewById(R.id.guide_apply_check_four);
        View five = findViewById(R.id.guide_apply_check_five);
        TextView submit = (TextView) findViewById(R.id.guide_apply_submit);
        // Each branch below colours the first completeItems segments as done and the rest as not
        // done. It also sets the label to 5 − completeItems remaining steps; for example, 3
        // complete gives three done segments and a label of 2 steps.
        String progressText = "还有5步即可发布";
        if (completeItems == 0) {
            one.setBackgroundResource(R.color.apply_progress_not_done);
            two.setBackgroundResource(R.color.apply_progress_not_done);
            three.setBackgroundResource(R.color.apply_progress_not_done);
            four.setBackgroundResource(R.color.apply_progress_not_done);
            five.setBackgroundResource(R.color.apply_progress_not_done);
            progressText = "还有5步即可发布";
            // Every incomplete branch clears the submit listener. Because checkItems reruns after
            // each edit, a listener attached at five completes would otherwise survive an edit
            // that drops the count.
            submit.setOnClickListener(null);
        } else if (completeItems == 1) {
            one.setBackgroundResource(R.color.apply_progress_done);
            two.setBackgroundResource(R.color.apply_progress_not_done);
            three.setBackgroundResource(R.color.apply_progress_not_done);
            four.setBackgroundResource(R.color.apply_progress_not_done);
            five.setBackgroundResource(R.color.apply_progress_not_done);
            progressText = "还有4步即可发布";
            submit.setOnClickListener(null);
        } else if (completeItems == 2) {
            one.setBackgroundResource(R.color.apply_progress_done);
            two.setBackgroundResource(R.color.apply_progress_done);
            three.setBackgroundResource(R.color.apply_progress_not_done);
            four.setBackgroundResource(R.color.apply_progress_not_done);
            five.setBackgroundResource(R.color.apply_progress_not_done);
            progressText = "还有3步即可发布";
            submit.setOnClickListener(null);
        } else if (completeItems == 3) {
            one.setBackgroundResource(R.color.apply_progress_done);
            two.setBackgroundResource(R.color.apply_progress_done);
            three.setBackgroundResource(R.color.apply_progress_done);
            four.setBackgroundResource(R.color.apply_progress_not_done);
            five.setBackgroundResource(R.color.apply_progress_not_done);
            progressText = "还有2步即可发布";
            submit.setOnClickListener(null);
        } else if (completeItems == 4) {
            one.setBackgroundResource(R.color.apply_progress_done);
            two.setBackgroundResource(R.color.apply_progress_done);
            three.setBackgroundResource(R.color.apply_progress_done);
            four.setBackgroundResource(R.color.apply_progress_done);
            five.setBackgroundResource(R.color.apply_progress_not_done);
            progressText = "还有1步即可发布";
            submit.setOnClickListener(null);
        } else if (completeItems == 5) {
            one.setBackgroundResource(R.color.apply_progress_done);
            two.setBackgroundResource(R.color.apply_progress_done);
            three.setBackgroundResource(R.color.apply_progress_done);
            four.setBackgroundResource(R.color.apply_progress_done);
            five.setBackgroundResource(R.color.apply_progress_done);
            // At five completes the label is emptied and the submit row takes the done colour.
            progressText = "";
            submitll.setBackgroundResource(R.color.apply_progress_done);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new GuideLoader() {
                        // The dialog is a field initialiser, so it is already showing once the
                        // loader object is constructed, before requestGuide runs; that is why
                        // onLoadStart has nothing to do.
                        final Dialog dialog = UiHelper.showLoadingDialog(activity);

                        @Override
                        public void onLoadStart() {
                        }

                        @Override
                        public void onGuideResult(Guide result, ResponseResult responseResult) {
                            dialog.dismiss();
                            // The branch tests the activity's guide_ as loaded before submitting,
                            // not the returned result. An already-submitted guide gets a short
                            // toast, and any other gets the confirmation dialog.
                            if (guide_ != null && guide_.getUser() != null &&
                                    guide_.getUser().getGuideDetailSubmitted()) {
                                UiHelper.showShortToast(activity, "资料发布成功");
                            } else {
                            ConfirmDialog.showSimpleDialogWithListener(activity, R.mipmap.apply_self_remind, "",
                                    "客官，我们已接受到你的资料，请耐心等待审核哦。请确保您的资料是真实有效的资料，以便我们客服联系你确认。",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Confirming hands guide_ to GuideHomeActivity under
                                            // the key guide, then finishes this screen so that
                                            // back does not return to the checklist.
                                            Intent intent = new Intent(activity, GuideHomeActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("guide", guide_);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                            activity.finish();
                                        }
                                    });
                            }
                        }

                        @Override
                        public void onGuideLoadFailed(Guide userInfo) {
                            dialog.dismiss();
                        }
                    }.requestGuide(ApiUrls.guideApplyInitUrl, "POST", null, activity);
                }
            });
        }
        // Each non-empty option list adds one star, so signNum runs from 0 to 4; for example,
        // filled food and car lists light two stars. The lists are read with size() directly, so
        // they must be non-null.
        int signNum = 0;
        if (guide_.getFoodList().size() > 0) {
            signNum += 1;
        }
        if (guide_.getHomeList().size() > 0) {
            signNum += 1;
        }
        if (guide_.getCarList().size() > 0) {
            signNum += 1;
        }
        if (guide_.getSpotList().size() > 0) {
            signNum += 1;
        }
        if (signNum == 1) {
            star1.setImageResource(R.mipmap.star);
            star2.setImageResource(R.mipmap.star_not);
            star3.setImageResource(R.mipmap.star_not);
            star4.setImageResource(R.mipmap.star_not);
        } else if (signNum == 2) {
            star1.setImageResource(R.mipmap.star);
            star2.setImageResource(R.mipmap.star);
            star3.setImageResource(R.mipmap.star_not);
            star4.setImageResource(R.mipmap.star_not);
        } else if (signNum == 3) {
            star1.setImageResource(R.mipmap.star);
            star2.setImageResource(R.mipmap.star);
            star3.setImageResource(R.mipmap.star);
            star4.setImageResource(R.mipmap.star_not);
        } else if (signNum == 4) {
            star1.setImageResource(R.mipmap.star);
            star2.setImageResource(R.mipmap.star);
            star3.setImageResource(R.mipmap.star);
            star4.setImageResource(R.mipmap.star);
        } else {
            star1.setImageResource(R.mipmap.star_not);
            star2.setImageResource(R.mipmap.star_not);
            star3.setImageResource(R.mipmap.star_not);
            star4.setImageResource(R.mipmap.star_not);
        }
        // The label is applied once, after both counts, so the empty text chosen at five completes
        // clears it.
        submit.setText(progressText);
    }

    @Override
    void setSwipeRefreshLayout() {

    }

    @Override
    public void onClick(View v) {
        // The bundle carrying guide_ under the key guide is built on every click but is attached
        // only for the basic, self and picture editors.
        Bundle b = new Bundle();
        b.putSerializable("guide", guide_);
        switch (v.getId()) {
            // Request codes tie each launch to its onActivityResult branch. They are 100 for the
            // cover picker (extra_nums limits it to one image), 102 basic, 103 self, 104 pictures,
            // 105 price and 106 options.
            case R.id.apply_add_cover:
                Intent intent = new Intent(activity, PickOrTakeImageActivity.class);
                intent.putExtra("extra_nums", 1);
                startActivityForResult(intent, 100);
                break;
            case R.id.apply_basic:
                intent = new Intent(activity, GuideApplyBasicActivity.class);
                intent.putExtras(b);
                startActivityForResult(intent, 102);
                break;
            case R.id.apply_self:
                intent = new Intent(activity, GuideApplySelfActivity.class);
                intent.putExtras(b);
                startActivityForResult(intent, 103);
                break;
            case R.id.apply_price:
                intent = new Intent(activity, GuidePriceActivity.class);
                // The price editor gets no guide bundle, only the autoClose flag.
                intent.putExtra("autoClose", true);
                startActivityForResult(intent, 105);
                break;
            case R.id.apply_pic:
                intent = new Intent(activity, GuideApplyPicActivity.class);
                intent.putExtras(b);
                startActivityForResult(intent, 104);
                break;
            case R.id.apply_option_selector:
                intent = new Intent(activity, GuideApplyOptionsActivity.class);
                startActivityForResult(intent, 106);
                break;
            case R.id.action_back_image:
                alertQuit();
                break;
            case R.id.simple_actionbar_submit:
                // Opens the guide content screen with ifpreview set.
                Intent i = new Intent(activity, GuideContentAcvitity.class);
                i.putExtra("ifpreview", true);
                startActivity(i);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the chosen paths as an ArrayList under data, and only a
                    // non-empty selection is uploaded.
                    ArrayList<String> result = (ArrayList<String>) data.getSerializableExtra("data");
                    if (result.size() > 0) {
                        // The upload is asynchronous, so the cover, guide_ and indicators are
                        // updated again from this callback. This happens only when the reply
                        // carries a non-empty coverImage; a null reply leaves them unchanged, and
                        // a missing key is caught as a JSONException and printed.
                        PhotoUploader uploader = new PhotoUploader(activity) {
                            @Override
                            public void onUploadFinished() {
                                try {
                                    if (getResult() == null) {
                                        return;
                                    }
                                    String url = getResult().getString("coverImage");
                                    if (!CommonUtil.isEmpty(url)) {
                                        ImageLoaderHelper.displayImage(url, addCover);
                                        addCoverCheck.setImageResource(R.mipmap.apply_complete);
                                        guide_.setCoverImage(url);
                                        checkItems();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        uploader.uploadFiles(result, ApiUrls.guideCoverImageUrl);
                    }
                }
                break;
            // The basic, self, picture and price editors each return the whole updated Guide under
            // data, and it replaces guide_.
            case 102:
                if (resultCode == Activity.RESULT_OK) {
                    guide_ = (Guide) data.getSerializableExtra("data");
                }
                break;
            case 103:
                if (resultCode == Activity.RESULT_OK) {
                    guide_ = (Guide) data.getSerializableExtra("data");
                }
                break;
            case 104:
                if (resultCode == Activity.RESULT_OK) {
                    guide_ = (Guide) data.getSerializableExtra("data");
                }
                break;
            case 105:
                if (resultCode == Activity.RESULT_OK) {
                    guide_ = (Guide) data.getSerializableExtra("data");
                }
                break;
            case 106:
                // The options screen returns no guide, so the guide is reloaded with the loading
                // dialog re-enabled. Until that load's setContent runs, the checks here and after
                // the switch still see the previous guide_.
                firstTimeLoad = true;
                loadingData();
                checkItems();
                break;
        }
        checkItems();
    }

    /**
     * Leaving the checklist opens MainActivity when no guide is loaded or its detail is not yet
     * submitted; otherwise it only finishes this screen. The null test comes first, so getUser is
     * never called on a null guide.
     */
    void alertQuit(){
        if(guide_ == null || !guide_.getUser().getGuideDetailSubmitted()){
            startActivity(new Intent(activity, MainActivity.class));
        }
        activity.finish();
    }

    /**
     * Page start and session resume calls to the analytics agent are paired with the matching end
     * and pause calls in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("");
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        alertQuit();
        return true;
    }
}
