/*
 * Shows a user's photography albums. The user id from the starting intent drives one background
 * GET, whose JSON array becomes GuidePhotography beans handed to a list adapter. onCreate sets the
 * action bar and layout, looks up the list and empty-state views, then starts the load. The
 * AsyncTask fills the shared guidePhotographies list off the main thread, and onPostExecute reads
 * it afterwards on the main thread. An empty result shows a message in place of the list, and a
 * missing user id loads nothing.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.GuidePhotography;
import com.pelnovel.traveller.ui.adapter.UserPhotographyListAdapter;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.Constants;
import com.pelnovel.traveller.util.HttpUtil;
import com.pelnovel.traveller.util.SharedPreferencesHelper;
import com.pelnovel.traveller.util.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPhotographyListActivity extends Activity {

    UserPhotographyListAdapter userStorylistLIstAdapter;
    /**
     * Only doInBackground fills this list, and onPostExecute reads it. AsyncTask runs the two in
     * that order, so the read sees every added item.
     */
    List<GuidePhotography> guidePhotographies = new ArrayList<GuidePhotography>();
    TextView noData;
    ListView storyListView;
    String access_token;
    /**
     * Kept so the anonymous AsyncTask can pass this activity as the Context for the dialog, the
     * preferences and the adapter.
     */
    Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarHelper.setActionbar(this, getResources().getString(R.string.user_home_photography), null, null);
        setContentView(R.layout.user_home_photography_list);
        activity = this;
        // initView must run before setContent, because onPostExecute writes to the list and noData
        // views that initView looks up.
        initView();
        setContent();
    }
    private void initView(){
        storyListView = (ListView) findViewById(R.id.user_home_story_list);
        noData = (TextView) findViewById(R.id.user_home_story_no_data);
    }

    //设置数据
    private void setContent(){
        // A missing extra yields 0, which the check below treats as no user. No request is made,
        // and both views stay as the layout defines them.
        Long userId = getIntent().getLongExtra("userId", 0);

        if(userId != 0){
            final Map<String, Object>  params = new HashMap<>();
            params.put("userId", userId);
            params.put("fromTraveler", true);
            AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean> (){
                Dialog dialog;
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog = ToastHelper.showLoadingDialog(activity);
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    if(aBoolean){
                        // A successful response with an empty array lands in the else branch, so
                        // photographies [] gives the sorry message. A failed request skips both
                        // branches and leaves the views untouched.
                        if(guidePhotographies.size() > 0){
                            userStorylistLIstAdapter = new UserPhotographyListAdapter(activity, guidePhotographies);
                            storyListView.setAdapter(userStorylistLIstAdapter);
                            noData.setVisibility(View.GONE);
                        } else {
                            noData.setText("对不起，您暂无相册");
                            noData.setVisibility(View.VISIBLE);
                        }

                    }
                    // Dismissed on every outcome, success or failure.
                    dialog.dismiss();

                }
                @Override
                protected Boolean doInBackground(Void... voids) {
                    Boolean result = false;
                    access_token = SharedPreferencesHelper.getAccessToken(activity);
                    try {
                        JSONObject jsonObject = HttpUtil.request(Constants.GUIDE_PHOTOGRAPHY, "GET", params, access_token, "UTF-8");
                        String status = jsonObject.getString("status");
                        // Any status other than "200" leaves result false, so onPostExecute only
                        // closes the dialog.
                        if(status != null && status.equals("200")){
                            JSONArray jsonArray = jsonObject.getJSONArray("photographies");
                            int l = jsonArray.length();
                            for(int i = 0; i < l; i++){
                                JSONObject jo = (JSONObject) jsonArray.get(i);
                                Gson gson = new Gson();
                                GuidePhotography  guidePhotography = gson.fromJson(jo.toString(), GuidePhotography.class);
                                guidePhotographies.add(guidePhotography);
                            }
                            result = true;
                        }
                    } catch (JSONException e) {
                        result = false;
                        e.printStackTrace();
                    }
                    return result;
                }
            }; asyncTask.execute();

        }
    }
}
