/*
 * Lets a guide edit a short title (at most 20 characters) and a self-introduction profile (at most
 * 200) and send them to the server, starting from the Guide passed in the launching intent. Text
 * watchers keep a remaining-character counter for each field and strip an overflowing character.
 * The action-bar submit goes straight to submit() for unverified guides, and through a confirm
 * dialog first for verified ones. submit() POSTs the trimmed text through a GuideLoader and, on a
 * result, writes it back into the same Guide. Every exit path goes through setBackAction, which
 * returns that Guide to the caller.
 */
package com.pelnovel.traveller.guide.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

public class GuideApplySelfActivity extends Activity implements View.OnClickListener{
    /**
     * Kept so the anonymous watchers, loader and dialog can reach the activity without qualifying
     * this.
     */
    private Activity activity = this;
    TextView countTv;
    TextView countTitleTv;
    TextView submitTxt;
    EditText titleEt;
    EditText profileEt;
    LinearLayout selfAlert;
    Guide guide;
    /**
     * Read once in onCreate; onClick uses it to decide whether submit needs confirmation.
     */
    Boolean guideVerified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_apply_self);
        ActionBarHelper.setupStyledActionBar(activity, "", this, "", R.mipmap.ic_arrow_back_white, R.color.bg_blue, R.color.color_white);
        // The intent must carry a Guide with a user under "guide", because the next line
        // dereferences both.
        guide = (Guide)getIntent().getSerializableExtra("guide");
        guideVerified = guide.getUser().getGuideVerified();
        setContent();
    }

    private void setContent() {
        submitTxt = (TextView) findViewById(R.id.simple_actionbar_submit);
        titleEt = (EditText) findViewById(R.id.guide_apply_title);
        profileEt = (EditText) findViewById(R.id.guide_apply_profile);
        titleEt.setText(guide.getSignature());
        profileEt.setText(guide.getProfile());

        countTv = (TextView) findViewById(R.id.guide_apply_self_count);
        countTitleTv = (TextView) findViewById(R.id.guide_apply_self_title_count);
        // Counters show the remaining room. For example, a 15-character signature shows 5, and a
        // 50-character profile shows 150.
        int profileCount = 200 - profileEt.length();
        int titleCount = 20 - titleEt.length();
        countTv.setText("" + profileCount + "");
        countTitleTv.setText("" + titleCount + "");

        selfAlert = (LinearLayout) findViewById(R.id.apply_self_alert);
        LinearLayout actionBack = (LinearLayout) findViewById(R.id.action_back);
        actionBack.setOnClickListener(this);
        selfAlert.setOnClickListener(this);
        titleEt.addTextChangedListener(new TextWatcher() {
            int selectionStart;
            int selectionEnd;
            CharSequence lastText = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The test is <=0, so the warning also fires at exactly 20 characters, not only
                // above.
                int maxTitleCount = 20 - s.length();
                if(maxTitleCount<=0){
                    UiHelper.showShortToast(activity, "超过限定字符");
                }
                // Remembered so afterTextChanged can tell whether the new text ran past the limit.
                lastText = s;
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing a 21st character with the caret at the end gives count -1, so
                // the counter stays as it was. The branch then deletes range 20..21, the character
                // just typed, and rewrites the field.
                int count = 20 - s.length();
                if(count>=0){
                    countTitleTv.setText(""+count+"");
                }else{
                    selectionStart = titleEt.getSelectionStart();
                    selectionEnd = titleEt.getSelectionEnd();
                    if (lastText.length() > 20) {
                        s.delete(selectionStart - 1, selectionEnd);
                        // setText runs this watcher again with 20 characters, and that pass sets
                        // the counter to 0.
                        titleEt.setText(s);
                        titleEt.setSelection(20);//设置光标在最后
                    }
                }
            }
        });
        // Same scheme as the title watcher with a limit of 200, but the warning fires only once
        // the length is above 200.
        profileEt.addTextChangedListener(new TextWatcher() {
            int selectionStart;
            int selectionEnd;
            CharSequence lastText;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int maxCount = 200 - s.length();
                if(maxCount<0){
                    UiHelper.showShortToast(activity, "超过限定字符");
                }
                lastText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                int count = 200 - s.length();
                if(count>=0){
                    countTv.setText(""+count+"");
                }else{
                    selectionStart = profileEt.getSelectionStart();
                    selectionEnd = profileEt.getSelectionEnd();
                    if (lastText.length() > 200) {
                        s.delete(selectionStart - 1, selectionEnd);
                        profileEt.setText(s);
                        profileEt.setSelection(200);//设置光标在最后
                    }
                }
            }
        });
    }
    /**
     * Hands the current guide back under "data" with RESULT_OK and closes. Because back, the
     * action-bar arrow and a successful submit all use it, the caller always gets RESULT_OK,
     * edited or not.
     */
    void setBackAction(){
        Intent data = activity.getIntent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", guide);
        data.putExtras(bundle);
        activity.setResult(activity.RESULT_OK, data);
        activity.finish();
    }
    /**
     * Both fields must be non-blank after trimming before anything is sent. A blank field only
     * shows a toast and leaves the screen open.
     */
    void submit(){
        HashMap<String, Object> input = new HashMap<String, Object>();
        if(titleEt.getText().toString().trim().length()<=0){
            UiHelper.showShortToast(activity, "");
        }else{
            if(profileEt.getText().toString().trim().length()<=0){
                UiHelper.showShortToast(activity, "请输入自我介绍");
            }else{
                input.put("title", titleEt.getText().toString().trim());
                input.put("profile", profileEt.getText().toString().trim());

                new GuideLoader() {
                    // The loading dialog appears when the loader object is built, just before
                    // requestGuide runs, and both callbacks dismiss it.
                    Dialog dialog = UiHelper.showLoadingDialog(activity);

                    @Override
                    public void onLoadStart() {

                    }

                    @Override
                    public void onGuideLoadFailed(Guide data) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onGuideResult(Guide data, ResponseResult result) {
                        // This reads the guide's current user state, not the guideVerified copy.
                        // For a verified guide it stores "verified" as "false" in preferences.
                        if (guide.getUser().getGuideVerified()) {
                            PreferenceUtil.saveString(activity, "verified", "false");
                        }
                        // The local guide takes the trimmed values so that setBackAction returns
                        // them to the caller.
                        guide.setSignature(titleEt.getText().toString().trim());
                        guide.setProfile(profileEt.getText().toString().trim());
                        UiHelper.showShortToast(activity, result.getMessage());
                        dialog.dismiss();
                        // The screen closes after any server result, whatever its message says.
                        setBackAction();
                    }
                }.requestGuide(ApiUrls.guideApplySelfUrl, "POST", input, activity);
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.apply_self_alert:
                // Shows a sample self-introduction in a dialog as guidance for the profile field.
                ConfirmDialog.showSimpleDialog(activity, R.mipmap.apply_self_remind, "自我介绍示例", "2010年大学毕业就来到上海，并一直从事着自己喜欢的平面设计方面的工作。在上海这个城市有来自全国各地的怀着梦想的有志青年。几年来我结交了很多朋友。有一起出去户外旅游认识的，有一起打保龄球、羽毛球锻炼认识的。有工作中认识的。大家都很珍惜这份难得的友谊，我们会经常在一起聚一聚。中国有句老话叫“朋友多了路好走”我信。");
                break;
            case R.id.action_back:
                setBackAction();
                break;
            case R.id.simple_actionbar_submit:
                // Verified guides must confirm before their data is resent; unverified guides
                // submit at once.
                if(guideVerified){
                    new ConfirmDialog() {
                        @Override
                        public void onConfirm() {
                            submit();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }.showConfirmDialog(activity, submitTxt, "", "您所填写的内容非常重要。星途需对您的资料进行二次审核。审核通过后方能正常使用星途向导业务。是否确定？?");
                }else{
                    submit();
                }
                break;
        }

    }

    @Override
    public void onBackPressed() {
        setBackAction();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page start/end and resume/pause analytics calls are paired across onResume and
        // onPause.
        MobclickAgent.onPageStart("向导－资料修改－自我介绍");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("向导－资料修改－自我介绍"); //统计页面
        MobclickAgent.onPause(this);
    }

}
