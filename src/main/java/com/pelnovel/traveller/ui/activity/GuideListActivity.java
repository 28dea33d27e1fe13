/*
 * Loads one region's guides on a background task and shows them through GuideListAdapter. On
 * success the guides JSON array is parsed with Gson into the guides list, behind a placeholder
 * entry that carries the region picture. A new adapter is then set. On failure the server message
 * is toasted. The loading dialog is kept in a field so onDestroy can close it.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.adapter.GuideListAdapter;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.bean.Region;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One region's guides. The extras are id (the region), region (its name), imageUrl (its picture),
 * and from a banner or push also title and url; a given url is requested in place of guidesUrl,
 * with the region's id as well.
 */
public class GuideListActivity extends Activity {
    Activity activity = this;
    ListView guideListView;
    GuideListAdapter mAdapter;
    List<Guide> guides = new ArrayList<Guide>();
    long regionId;
    String region;
    String imageUrl;
    String title;
    String url;
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras returns null when the intent has no extras, so the caller must supply them; a
        // missing id reads as 0.
        Bundle extras = getIntent().getExtras();
        regionId = extras.getLong("id");
        region = extras.getString("region");
        imageUrl = extras.getString("imageUrl");
        title = extras.getString("title");
        url = extras.getString("url");
        // A title from a banner or push takes precedence over the region name.
        ActionBarHelper.setupActionBar(activity, title != null ? title : region, null, null);
        setContentView(R.layout.guide_list_activity);
        guideListView = (ListView) findViewById(R.id.guide_list_view);
        setContent();
    }

    private void setContent() {
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", regionId);
        new AsyncTask<Void, Void, ResponseResult>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = UiHelper.showLoadingDialog(activity);
            }

            @Override
            protected ResponseResult doInBackground(Void... voids) {
                ResponseResult result = new ResponseResult();
                String token = PreferenceUtil.getAccessToken(activity);
                try {
                    // Only a JSONException is caught here, and it is turned into jsonError.
                    JSONObject json = HttpHelper.requestJson(url != null ? url : ApiUrls.guidesUrl, "GET", params, token, "UTF-8");
                    int status = json.getInt("status");
                    String message = json.getString("message");
                    result.setStatus(status);
                    result.setMessage(message);
                    // The guides array is attached only for status 200; any other status leaves
                    // the result object unset.
                    if (status == 200) {
                        result.setResultObject(json.getJSONArray("guides"));
                    }
                } catch (JSONException e) {
                    result = ResponseResult.jsonError();
                }
                return result;
            }

            @Override
            protected void onPostExecute(ResponseResult result) {
                super.onPostExecute(result);
                if (result.isOK()) {
                    // GuideListAdapter draws position 0 as the region header from that entry's
                    // location, so the region's picture goes first, then the guides.
                    Guide header = new Guide();
                    Region location = new Region();
                    location.setImageUrl(imageUrl);
                    header.setLocation(location);
                    // Clearing first keeps a repeated load from stacking a second header and
                    // duplicate guides.
                    guides.clear();
                    guides.add(header);
                    JSONArray array = (JSONArray) result.getResultObject();
                    Gson gson = new Gson();
                    try {
                        // A non-object entry throws and ends the loop, but the guides parsed
                        // before it are kept and still shown.
                        for (int i = 0; i < array.length(); i++) {
                            guides.add(gson.fromJson(array.getJSONObject(i).toString(), Guide.class));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A fresh adapter is built on each success rather than notifying an old one.
                    mAdapter = new GuideListAdapter(activity, guides, region);
                    guideListView.setAdapter(mAdapter);
                } else {
                    UiHelper.showShortToast(activity, result.getMessage());
                }
                dialog.dismiss();
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The task may still be running when the activity goes away; dismissing here keeps the
        // dialog from outliving its window.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the Umeng page and session records; onPause ends them under the same page name.
        MobclickAgent.onPageStart("GuideListActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GuideListActivity");
        MobclickAgent.onPause(this);
    }
}
