/*
 * Collects a title for a new photography album, posts it with the stored user id, and on success
 * hands the album the server created back to the caller. submit checks the title, then runs a
 * background task in three steps: onPreExecute opens the loading dialog kept in the dialog field,
 * the background step sends the request and parses the reply, and the result step finishes the
 * screen only on success. The ifEditable flag is read from the launching intent and returned
 * unchanged.
 */
package com.pelnovel.traveller.guide.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.GuidePhotography;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPhotographyAddActivity extends Activity implements View.OnClickListener {

    Activity activity;
    /**
     * Kept in a field so that onDestroy can dismiss it if the screen goes away while a request is
     * running.
     */
    Dialog dialog;
    String access_token;
    boolean ifEditable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.activity = this;
        ActionBarHelper.setupStyledActionBar(this, getResources().getString(R.string.add_photography), this, "", R.mipmap.ic_arrow_back_white, R.color.bg_blue, R.color.color_white);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_photography_add);
        ifEditable = getIntent().getBooleanExtra("ifEditable",false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.simple_actionbar_submit:
            submit();
            break;

        }
    }

    private void submit() {
        final Map<String, Object> params = new HashMap<String, Object>();
        EditText title = (EditText) findViewById(R.id.user_photography_add_name);
        // An empty title only shows a toast, and nothing is sent.
        if (title.length()<=0){
            UiHelper.showShortToast(this,"");

        }else {
            String userId = PreferenceUtil.getString(this, "user_id");
            params.put("userId",userId);
            params.put("title", title.getText());
            AsyncTask asyncTask = new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] objects) {
                    return submitPhotography((Void[]) objects);
                }

                @Override
                protected void onPostExecute(Object o) {
                    handleResult((ResponseResult) o);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog = UiHelper.showLoadingDialog(activity);
                }

                // On success it returns the album and the flag to the caller with RESULT_OK and
                // finishes. On failure the screen stays open for another try, and only the dialog
                // is closed.
                protected void handleResult(ResponseResult result) {
                    super.onPostExecute(result);
                    if(result.isOK()) {
                        Intent intent = new Intent();
                        intent.setClass(UserPhotographyAddActivity.this, UserPhotographyListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("photography", (GuidePhotography)result.getResultObject());
                        bundle.putSerializable("ifEditable", ifEditable);
                        intent.putExtras(bundle);
                        setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                    dialog.dismiss();
                }

                // Runs off the main thread. The album is parsed only when status is 200, so other
                // statuses leave the result without an object. A JSONException, including one from
                // a reply with no photography object, becomes parseFailed.
                protected ResponseResult submitPhotography(Void... voids) {
                    ResponseResult responseResult = new ResponseResult();
                    access_token = PreferenceUtil.getAccessToken(activity);
                    try {
                        String encodeUTF = "UTF-8";
                        JSONObject jsonObject = HttpHelper.requestJson(ApiUrls.guidePhotographyUrl, "POST", params, access_token, encodeUTF);
                        Integer status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        responseResult.setStatus(status);
                        responseResult.setMessage(message);
                        if (status == 200){
                            JSONObject jphotography = jsonObject.getJSONObject("photography");
                            // Gson maps the album's JSON fields onto GuidePhotography by field
                            // name.
                            GuidePhotography photography = new Gson().fromJson(jphotography.toString(),GuidePhotography.class);
                            responseResult.setResultObject(photography);

                        }
                    } catch (JSONException e) {
                        responseResult = ResponseResult.parseFailed();
                    }

                    return responseResult;
                }

            };
            asyncTask.execute(new Void[0]);
        }


    }

    @Override
    protected void onDestroy() {
        // dialog is still null if no submit has started.
        super.onDestroy();
        if (dialog != null)
            dialog.dismiss();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Page name for the analytics library, paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("UserPhotographyAddActivity");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserPhotographyAddActivity");
        MobclickAgent.onPause(this);
    }
}
