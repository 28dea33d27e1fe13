/*
 * Edits a guide's basic profile: full name, WeChat ID, gender and city. The Guide arrives in the
 * launching intent, fills the form, and is posted to the basic-profile endpoint on submit. Guides
 * already verified must confirm first, because a change sends them back for review. On success the
 * in-memory Guide is updated from the form and handed back as the activity result. Back navigation
 * hands it back the same way, edited or not.
 */
package com.pelnovel.traveller.guide.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.guidecallback.GuideLoader;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.ConfirmDialog;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 填写更新 用户资料  基本资料
 */
public class GuideApplyBasicActivity extends Activity implements View.OnClickListener {
    /**
     * Keeps a reference to this activity for use inside the anonymous listeners and loaders below.
     */
    private Activity activity = this;

    private EditText fullNameEt;
    EditText wechatEt;
    EditText genderEt;
    EditText cityEt;

    /**
     * Holds the server value "male" or "female". It stays null if the stored gender is
     * unrecognised and no choice is made, and it is posted as is.
     */
    String gender;
    Guide guide;
    /**
     * Read once in onCreate, so the confirm-before-submit rule follows the status the guide had
     * when the screen opened.
     */
    Boolean guideVerified;
    TextView submitTxt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_apply_basic);
        ActionBarHelper.setupStyledActionBar(activity,
                "填写用户资料", this,
                "完成",
                R.mipmap.ic_arrow_back_white,
                R.color.bg_blue,
                R.color.color_white);

        Intent intent = getIntent();
        // Requires a "guide" extra whose user is set; both are dereferenced straight away.
        guide = (Guide) intent.getSerializableExtra("guide");
        guideVerified = guide.getUser().getGuideVerified();
        setContent();
    }

    private void setContent() {
        fullNameEt = (EditText) findViewById(R.id.guide_apply_basic_fullname);
        cityEt = (EditText) findViewById(R.id.guide_apply_basic_city);
        genderEt = (EditText) findViewById(R.id.guide_apply_basic_gender_input);
        wechatEt = (EditText) findViewById(R.id.guide_apply_basic_wechat);
        submitTxt = (TextView) findViewById(R.id.simple_actionbar_submit);

        fullNameEt.setText(guide.getUser().getFullName());
        wechatEt.setText(guide.getWeixin());
        cityEt.setText(guide.getCity());

        genderEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenderDialog();

            }
        });
        // "female" is checked before "male" because "female" contains "male"; swapping them would
        // label every female guide male. A null or unrecognised value leaves gender null and the
        // field empty.
        if (guide.getGender() != null && (guide.getGender().contains("female") || guide.getGender().contains("女"))) {
            genderEt.setText("女");
            gender = "female";
        } else if (guide.getGender() != null && (guide.getGender().contains("male") || guide.getGender().contains("男"))) {
            genderEt.setText("男");
            gender = "male";
        }
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.action_back);
        backLayout.setOnClickListener(this);
    }

    void showGenderDialog() {

        int flag;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择性别");
        final String[] singleChoiceItems = new String[]{"男", "女"};
        // Preselection reads guide.getGender(), not the gender field. A choice made earlier on
        // this screen is therefore not shown until a successful submit writes "女" or "男" into
        // guide. Female maps to index 1 and male to 0. Anything else gives 2, which matches
        // neither of the two items.
        if (guide.getGender() != null && (guide.getGender().contains("female") || guide.getGender().contains("女"))) {
            flag = 1;
        } else if (guide.getGender() != null && (guide.getGender().contains("male") || guide.getGender().contains("男"))) {
            flag = 0;
        } else {
            flag = 2;
        }

        builder.setSingleChoiceItems(singleChoiceItems, flag, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index selects from singleChoiceItems: 0 shows "男" and sets "male", 1 shows
                // "女" and sets "female".
                genderEt.setText(singleChoiceItems[which]);
                if (which == 0) {
                    gender = "male";
                } else if (which == 1) {
                    gender = "female";
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    void submit() {
        HashMap<String, Object> map = new HashMap<>();
        // Only the first empty field is reported. Lengths are checked on trimmed text, so
        // whitespace-only input counts as empty.
        if (fullNameEt.getText().toString().trim().length() <= 0) {
            UiHelper.showShortToast(activity, "请输入真实姓名");

        } else if (cityEt.getText().toString().trim().length() <= 0) {
            UiHelper.showShortToast(activity, "请输入输入所在城市");

        } else if (wechatEt.getText().toString().trim().length() <= 0) {
            UiHelper.showShortToast(activity, "请输入微信号");
        } else {
            // Text values are sent trimmed. The gender value may be null if the user never picked
            // one.
            map.put("fullName", fullNameEt.getText().toString().trim());
            map.put("weixin", wechatEt.getText().toString().trim());
            map.put("gender", gender);
            map.put("city", cityEt.getText().toString().trim());
            new GuideLoader() {
                // Created as a field initializer, so the loading dialog appears when the loader is
                // constructed, before requestGuide sends anything. Both callbacks dismiss it.
                Dialog dialog =  UiHelper.showLoadingDialog(activity);
                @Override
                public void onLoadStart() {

                }

                @Override
                public void onGuideResult(Guide guide, ResponseResult responseResult) {
                    // The outer class is named explicitly because the callback parameter guide
                    // shadows the field. A previously verified guide has "verified" saved as
                    // "false" after the change.
                    if (GuideApplyBasicActivity.this.guide.getUser().getGuideVerified()) {
                        PreferenceUtil.saveString(activity, "verified", "false");
                    }
                    // The local Guide is updated from the form, not from the response. Gender is
                    // stored as the displayed text, such as "女", which the contains checks above
                    // still recognise.
                    GuideApplyBasicActivity.this.guide.getUser().setFullName(fullNameEt.getText().toString().trim());
                    GuideApplyBasicActivity.this.guide.setWeixin(wechatEt.getText().toString().trim());
                    GuideApplyBasicActivity.this.guide.setGender(genderEt.getText().toString().trim());
                    GuideApplyBasicActivity.this.guide.setCity(cityEt.getText().toString().trim());
                    UiHelper.showShortToast(activity, responseResult.getMessage());
                    dialog.dismiss();

                    // A successful submit closes the screen at once and returns the updated guide.
                    setBackAction();
                }

                @Override
                public void onGuideLoadFailed(Guide guide) {
                    // On failure only the dialog closes, so the form stays open with its input for
                    // another attempt.
                    dialog.dismiss();
                }
            }.requestGuide(ApiUrls.guideApplyBasicUrl, "POST", map, activity);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                setBackAction();
                break;
            case R.id.simple_actionbar_submit:
                // Verified guides go through the confirm dialog, and only onConfirm submits.
                // Cancel leaves everything unchanged.
                if (guideVerified) {
                    new ConfirmDialog() {
                        @Override
                        public void onConfirm() {
                            submit();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }.showConfirmDialog(activity, submitTxt, "确认", "您所填写的内容非常重要。老虎游需对您的资料进行二次审核。审核通过后方能正常使用老虎游向导业务。是否确定？?");

                } else {
                    submit();
                }
                break;
        }
    }

    void setBackAction() {
        // The launching intent is reused as the result carrier. Because back arrow, system back
        // and successful submit all end here, the caller always gets RESULT_OK with the guide
        // under "data".
        Intent intent = activity.getIntent();

        Bundle bundle = new Bundle();
        bundle.putSerializable("data", guide);
        intent.putExtras(bundle);
        activity.setResult(activity.RESULT_OK, intent);

        activity.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name given to onPageStart here must match the one given to onPageEnd in onPause
        // so the analytics agent pairs them.
        MobclickAgent.onPageStart("向导－资料修改－基本资料");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("向导－资料修改－基本资料");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // super is not called; setBackAction sets the result and finishes the activity itself.
        setBackAction();
    }
}
