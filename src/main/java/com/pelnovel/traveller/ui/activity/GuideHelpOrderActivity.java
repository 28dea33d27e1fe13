/*
 * Drives the form fragment from outside: the activity reads and writes its views and fields
 * directly. Because of this, the fragment must be attached and have its view before onStart,
 * onClick, onActivityResult or submit run. regionId links the picker result to submission. submit
 * gathers every form value on the main thread, posts it from a background task and closes the
 * screen on success.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Help me order": hosts the custom trip form PersonalTailorFragment. Its destination is picked
 * through GuideHelpOrderRegionActivity (request 100, returns id and name), and the action bar
 * submit sends the form to guideAssistantOrderUrl.
 */
public class GuideHelpOrderActivity extends FragmentActivity implements View.OnClickListener {
    Activity activity = this;
    PersonalTailorFragment fragment;
    /**
     * Null until the region picker returns OK; submit refuses to send while it is null.
     */
    Long regionId;
    /**
     * Formats departureDate as eight digits, year then month then day.
     */
    SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarHelper.setupActionBar(activity, "私人定制", this, "提交");
        // On recreation the fragment manager restores the earlier fragment, so it is looked up
        // instead of being added a second time.
        if (savedInstanceState == null) {
            fragment = new PersonalTailorFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        } else {
            fragment = (PersonalTailorFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragment's view exists once the activity has started.
        fragment.destinationEdt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_tailor_destination:
                Intent intent = new Intent(activity, GuideHelpOrderRegionActivity.class);
                // Hands the current choice to the picker, with 0 meaning none yet.
                intent.putExtra("id", regionId == null ? 0L : regionId);
                intent.putExtra("region", fragment.destinationEdt.getText().toString());
                startActivityForResult(intent, 100);
                break;
            case R.id.simple_actionbar_submit:
                submit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result makes regionId non-null (0 when the extra is absent), which is the only
        // thing submit checks.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            regionId = data.getLongExtra("id", 0);
            fragment.destinationEdt.setText(data.getStringExtra("name"));
        }
    }

    /**
     * Reads every form value into params on the main thread before the task starts, so the
     * background thread touches only the finished map. Text fields are sent as raw text, even when
     * empty. departureDate is left out when unset.
     */
    void submit() {
        if (regionId == null) {
            UiHelper.showShortToast(activity, "请选择目的地");
            return;
        }
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("regionId", regionId);
        params.put("destination", fragment.destinationEdt.getText().toString());
        params.put("placeOfDeparture", fragment.placeOfDepartureEdt.getText().toString());
        if (fragment.departureDate != null) {
            params.put("departureDate", sf.format(fragment.departureDate));
        }
        params.put("playDays", fragment.playDaysEdt.getText().toString());
        params.put("adultNum", fragment.adultNumEdt.getText().toString());
        params.put("childrenNum", fragment.childrenNumEdt.getText().toString());
        params.put("budget", fragment.budgetEdt.getText().toString());
        params.put("needGuide", fragment.needGuide);
        params.put("needCar", fragment.needCar);
        params.put("needHotel", fragment.needHotel);
        params.put("needRouteDesign", fragment.needRouteDesign);
        params.put("needPlaneTicket", fragment.needPlaneTicket);
        params.put("needVisa", fragment.needVisa);
        params.put("needAdmissionTicket", fragment.needAdmissionTicket);
        params.put("needHaveMeal", fragment.needHaveMeal);
        params.put("otherNeeds", fragment.otherNeddsEdt.getText().toString());
        params.put("name", fragment.nameEdt.getText().toString());
        params.put("phoneNumber", fragment.phonenumEdt.getText().toString());
        params.put("email", fragment.emaolEdt.getText().toString());
        params.put("weixin", fragment.weixinEdt.getText().toString());
        // The loading dialog opens before the request and closes in onPostExecute whatever the
        // outcome. A JSONException becomes ResponseResult.jsonError, whose message is toasted like
        // any other.
        new AsyncTask<Void, Void, ResponseResult>() {
            Dialog loadingDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog = UiHelper.showLoadingDialog(activity);
            }

            @Override
            protected ResponseResult doInBackground(Void... voids) {
                ResponseResult result = new ResponseResult();
                try {
                    String accessToken = PreferenceUtil.getAccessToken(activity);
                    JSONObject o = HttpHelper.requestJson(ApiUrls.guideAssistantOrderUrl, "POST", params, accessToken, "UTF-8");
                    result.setStatus(o.getInt(HttpHelper.STATUS_KEY));
                    result.setMessage(o.getString(HttpHelper.MESSAGE_KEY));
                } catch (JSONException e) {
                    result = ResponseResult.jsonError();
                }
                return result;
            }

            @Override
            protected void onPostExecute(ResponseResult result) {
                super.onPostExecute(result);
                loadingDialog.dismiss();
                UiHelper.showShortToast(activity, result.getMessage());
                // Only a successful order closes the form; on failure the entered values stay for
                // another try.
                if (result.isOK()) {
                    activity.finish();
                }
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the Umeng page and session records; onPause ends them under the same page name.
        MobclickAgent.onPageStart("GuideHelpOrderActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GuideHelpOrderActivity");
        MobclickAgent.onPause(this);
    }
}
