/*
 * Shows a list of one user's photography entries. onCreate finds the views and calls setContent,
 * which reads the "userId" and "ifEditable" extras. When userId is nonzero, setContent runs an
 * AsyncTask: it shows a dialog, performs a GET with userId and fromTraveler, parses the JSON into
 * guidePhotographies off the UI thread, and then builds the list in onPostExecute. Only a "200"
 * status with at least one entry fills the list. A "200" with none shows the no-data view. Any
 * other outcome just closes the dialog. Pull-to-refresh only clears the indicator and does not
 * fetch again.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.adapter.UserPhotographyListAdapter;
import com.pelnovel.traveller.bean.GuidePhotography;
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

public class GuideContentPhotographyListActivity extends Activity{

    ListView storyListView;

    UserPhotographyListAdapter userStorylistLIstAdapter;
    /**
     * Filled on the background thread and read only in onPostExecute, which runs after
     * doInBackground has returned.
     */
    List<GuidePhotography> guidePhotographies = new ArrayList<GuidePhotography>();
    TextView noData;
    Activity activity;

    String access_token;
    /**
     * Passed to the adapter, which receives it as a constructor argument.
     */
    Boolean ifEditable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarHelper.setupActionBar(this, getResources().getString(R.string.user_home_photography), null, null);
        setContentView(R.layout.user_home_photography_list);
        activity= this;
        initView();
        setContent();
    }

    private void initView(){
        storyListView = (ListView)findViewById(R.id.user_home_story_list);

        noData= (TextView)findViewById(R.id.user_home_story_no_data);

        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)findViewById(R.id.photography_swipe_container);

        // The refresh callback stops the spinner straight away and loads nothing new.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(refreshLayout!=null){
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void setContent() {

        // A missing "userId" extra gives 0, and in that case no request is made and the list stays
        // empty.
        Long  userId = getIntent().getLongExtra("userId",0l);
        ifEditable = getIntent().getBooleanExtra("ifEditable",false);

        if(userId!=0l){
            // Request parameters are built once here and captured by the task below.
            final Map<String,Object> params = new HashMap();
            params.put("userId",userId);
            params.put("fromTraveler",true);


            new AsyncTask<Void, Void, Boolean>() {

                Dialog progressDialog;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Shown before the request starts. showResult dismisses it on both the success
                    // and failure paths.
                    progressDialog = UiHelper.showLoadingDialog(activity);

                }

                @Override
                protected Boolean doInBackground(Void... voids) {
                    return fetchPhotographies(voids);
                }

                protected Boolean fetchPhotographies(Void... voids) {

                    // The access token is read fresh on each run and sent with the request.
                    access_token = PreferenceUtil.getAccessToken(activity);

                    boolean result = false;
                    try {
                        // A JSONException anywhere in the parsing leaves result false. Entries
                        // already added stay in the list but are not shown. For example, if
                        // element 3 fails, elements 0–2 remain in guidePhotographies, yet
                        // showResult skips the list.
                        JSONObject resultObject = HttpHelper.requestJson(ApiUrls.guidePhotographyUrl, "GET", params, access_token, "UTF-8");

                        String status = resultObject.getString("status");
                        // The status is compared as the string "200". Any other value leaves
                        // result false.
                        if (status!=null && status.equals("200")){
                            JSONArray photographies = resultObject.getJSONArray("photographies");
                            int photographySize = photographies.length();
                            for(int i = 0;i<photographySize;i++){
                                JSONObject photographyJson = (JSONObject) photographies.get(i);
                                // Each array element is turned back into a string and mapped by
                                // Gson onto GuidePhotography.
                                GuidePhotography guidePhotography_ = new Gson().fromJson(photographyJson.toString(),GuidePhotography.class);
                                guidePhotographies.add(guidePhotography_);
                            }
                            result = true;

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return result;
                }

                // This matches AsyncTask's onPostExecute(Boolean) signature, so it runs on the UI
                // thread without an @Override annotation.
                protected void onPostExecute(Boolean result){
                    showResult(result);
                }

                protected void showResult(Boolean result){
                    super.onPostExecute(result);
                    if (result) {
                        // A successful response with zero entries shows the no-data view instead
                        // of an adapter.
                        if(guidePhotographies.size()>0){
                            userStorylistLIstAdapter = new UserPhotographyListAdapter(activity,guidePhotographies,ifEditable,false);
                            storyListView.setAdapter(userStorylistLIstAdapter);
                            noData.setVisibility(View.GONE);
                        }else{
                            // The no-data view is given empty text before it is made visible.
                            noData.setText("");
                            noData.setVisibility(View.VISIBLE);
                        }



                    }
                    progressDialog.dismiss();
                }
            }.execute();

        }


    }


    /**
     * The MobclickAgent page start and resume calls here are paired with the page end and pause
     * calls in onPause.
     */
    @Override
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
