/*
 * Shows the guide profile for the user id stored in preferences, then lets the user send the
 * editable fields back to the server. On create, the activity binds its EditText fields and starts
 * a background GET; the parsed Guide fills the fields on the UI thread. The first three fields get
 * an HTML label carrying a fixed suffix, while the rest get plain values. Tapping the view with id
 * simple_actionbar_submit runs saveGuide, which POSTs the current field text and shows the server
 * message as a toast. Each request shows a loading dialog and dismisses it once the result is
 * handled.
 */
package com.pelnovel.traveller.guide.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed to the action bar helper as the click listener; onClick reacts only to the submit id.
 */
public class GuideInfoActivity extends Activity implements android.view.View.OnClickListener{
    
    /**
     * Outer reference for the anonymous AsyncTasks, where a bare this would mean the task.
     */
    Activity activity = this;
    EditText fullname;
    EditText city;
    EditText gender;
    EditText stayYears;
    EditText job;
    EditText born;
    EditText degree;
    EditText school;
    EditText major;
    EditText language;
    EditText car;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarHelper.setupStyledActionBar(GuideInfoActivity.this,
                getResources().getString(R.string.user_home_info),
                GuideInfoActivity.this, null,
                R.mipmap.ic_arrow_back_white, R.color.bg_blue,
                R.color.color_white);
        setContentView(R.layout.user_home_info);
        // initView must run before setContent, because the load result writes into these fields.
        initView();
        setContent();
    }

    private void initView() {
        fullname = (EditText)findViewById(R.id.user_info_fullname);
        city = (EditText)findViewById(R.id.user_info_city);
        gender = (EditText)findViewById(R.id.user_info_gender);
        stayYears = (EditText)findViewById(R.id.user_info_stayYears);
        job = (EditText)findViewById(R.id.user_info_job);
        born = (EditText)findViewById(R.id.user_info_born);
        degree = (EditText)findViewById(R.id.user_info_degree);
        school = (EditText)findViewById(R.id.user_info_school);
        major = (EditText)findViewById(R.id.user_info_major);
        language = (EditText)findViewById(R.id.user_info_language);
        car = (EditText)findViewById(R.id.user_info_car);
    }

    private void setContent() {
        // Read once, before the task starts, and used in the request path.
        final String userId = PreferenceUtil.getString(GuideInfoActivity.this, "user_id");
        AsyncTask<Void,Integer,ResponseResult> patchTask =
                new AsyncTask<Void, Integer, ResponseResult>() {

                    Dialog progressDialog;
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // The loading dialog is held by the task so the result handler can dismiss
                        // it.
                        progressDialog = UiHelper.showLoadingDialog(activity);
                    }

                    @Override
                    protected ResponseResult doInBackground(Void... params) {
                        ResponseResult result = new ResponseResult();
                        String token = PreferenceUtil.getAccessToken(GuideInfoActivity.this);
                        try {
                            // The request path is guideUrl plus "/" plus the user id, sent with
                            // the stored access token.
                            JSONObject json =  HttpHelper.requestJson(ApiUrls.guideUrl + "/"+userId, "GET", null, token, "UTF-8");
                            Integer status = json.getInt("status");
                            String msg = json.getString("message");
                            result.setStatus(status);
                            result.setMessage(msg);
                            // The guide object is parsed only on status 200; for any other status
                            // the result keeps only status and message, and the UI shows the
                            // message.
                            if(status == 200) {
                                JSONObject jsonObject = json.getJSONObject("guide");
                                result.setResultObject(new Gson().fromJson(jsonObject.toString(),Guide.class));
                            }
                        } catch (JSONException e) {
                            // If status, message or guide is missing or malformed, the partly
                            // filled result is replaced by the helper's JSON error result.
                            result = ResponseResult.jsonError();
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(ResponseResult result) {
                        // Runs on the UI thread, so views can be updated here.
                        showResult(result);
                    }

                    protected void showResult(ResponseResult result) {
                        // super here is the AsyncTask's own onPostExecute, not the activity's.
                        super.onPostExecute(result);
                        if (result.isOK()) {
                            Guide guide = (Guide)result.getResultObject();
                            // Html.fromHtml turns the markup into styled text; the float style is
                            // not applied by it, so the suffix appears right after the name.
                            fullname.setText(Html.fromHtml("<div align=\"left\">" + guide.getUser().getFullName() + "<span style=\"float:right\">(不可编辑)</span></div>"));
                            // A null city shows the fixed fallback text instead of the string
                            // "null".
                            city.setText(Html.fromHtml("<div align=\"left\">" + (guide.getCity()!=null?guide.getCity():"未填写") + "<span style=\"float:right\">(不可编辑)</span></div>"));

                            String genderStr="";
                            // "female" contains "male", so the female test must come first,
                            // otherwise "female" would be labelled 男. A value matching neither
                            // leaves the field empty.
                            if(guide.getGender()!=null&&(guide.getGender().contains("female")||guide.getGender().contains("女"))) {
                                genderStr =  "女";
                            } else if(guide.getGender()!=null&&(guide.getGender().contains("male")||guide.getGender().contains("男"))) {
                                genderStr =  "男";
                            }
                            gender.setText(Html.fromHtml("<div align=\"left\">" + genderStr + "<span style=\"float:right\">(不可编辑)</span></div>"));
                            // A null stay-years value becomes an empty field; otherwise its
                            // toString is shown.
                            stayYears.setText((guide.getStayYears()==null?"":guide.getStayYears().toString()));
                            job.setText(guide.getJob());
                            born.setText(guide.getBorn());
                            degree.setText(guide.getDegree());
                            school.setText(guide.getSchool());
                            major.setText(guide.getMajor());
                            language.setText(guide.getLanguage());
                            car.setText(guide.getCarBrand());
                        } else {
                            UiHelper.showShortToast(activity, result.getMessage());
                        }
                        // Runs after both branches, so the dialog closes on success and on error.
                        progressDialog.dismiss();
                    }

                };
        patchTask.execute();
    }

    /**
     * Sends the eight editable fields plus the stored user id; the HTML-labelled name, city and
     * gender are not part of the request.
     */
    void saveGuide() {
        final HashMap<String,Object> params = new HashMap<>();
        // getText() gives the Editable itself, not a String; the values are captured before the
        // task starts.
        params.put("stayYears",stayYears.getText());
        params.put("job",job.getText());
        params.put("born",born.getText());
        params.put("degree",degree.getText());
        params.put("school",school.getText());
        params.put("major",major.getText());
        params.put("language",language.getText());
        params.put("carBrand",car.getText());
        params.put("userId",PreferenceUtil.getString(GuideInfoActivity.this,"user_id"));
        AsyncTask<Void,Integer,ResponseResult> saveGuideInfoTask =
                new AsyncTask<Void, Integer, ResponseResult>() {
                    Dialog progressDialog;
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressDialog = UiHelper.showLoadingDialog(activity);
                    }

                    @Override
                    protected ResponseResult doInBackground(Void... voids) {
                        ResponseResult result = new ResponseResult();
                        String token = PreferenceUtil.getAccessToken(GuideInfoActivity.this);
                        try {
                            // Only status and message are read back; the response carries no guide
                            // object here.
                            JSONObject json =  HttpHelper.requestJson(ApiUrls.guideInfoUrl, "POST", params, token, "UTF-8");
                            Integer status = json.getInt("status");
                            String msg = json.getString("message");
                            result.setStatus(status);
                            result.setMessage(msg);
                        } catch (JSONException e) {
                            result = ResponseResult.jsonError();
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(ResponseResult result) {
                        showSaveResult(result);
                    }

                    protected void showSaveResult(ResponseResult result) {
                        super.onPostExecute(result);
                        // The server message is shown whether the save succeeded or failed.
                        UiHelper.showShortToast(GuideInfoActivity.this,result.getMessage());
                        progressDialog.dismiss();
                    }
                };
        saveGuideInfoTask.execute();
    }


    @Override
    public void onClick(View v) {
        // Any other id is ignored.
        switch (v.getId()) {

            case R.id.simple_actionbar_submit:
                saveGuide();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so each page visit is timed.
        MobclickAgent.onPageStart("GuideInfoActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GuideInfoActivity");
        MobclickAgent.onPause(this);
    }
}
