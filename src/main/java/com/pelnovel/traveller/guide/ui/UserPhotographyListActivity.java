/*
 * Shows the signed-in user's photography albums, lets the user add one, and reloads the list when
 * the screen is shown again. loadingData fetches the albums in a background task, then on the main
 * thread replaces the contents of guidePhotographies and either binds a new adapter or shows an
 * empty hint. The add button opens the add screen for a result; a returned album is appended and
 * its upload screen opened, and result code 102 removes albums by id. The swipe container and the
 * first-load flag are inherited from BaseActivity, and this class supplies them through its
 * overrides.
 */
package com.pelnovel.traveller.guide.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPhotographyListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Written by the background fetch with the stored token before each request.
     */
    String access_token;

    Activity activity = this;
    ListView storyListView;
    TextView noData;
    UserPhotographyListAdapter userStorylistLIstAdapter;
    /**
     * Every adapter is given this same list instance. Loads and returned results change its
     * contents in place rather than replacing it.
     */
    List<GuidePhotography> guidePhotographies = new ArrayList();
    boolean ifEditable;
    boolean start = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ActionBarHelper.setupStyledActionBar(this, getResources().getString(R.string.user_home_photography), this, "", R.mipmap.ic_arrow_back_white, R.color.bg_blue, R.color.color_white);

        setContentView(R.layout.user_home_photography_list);
        ifEditable = getIntent().getBooleanExtra("ifEditable",false);
        initView();
    }




    @Override
    void loadingData() {
        String userId = PreferenceUtil.getString(this, "user_id");
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId",userId);
        params.put("",false);
        AsyncTask asyncTask = new AsyncTask() {

            Dialog progressDialog;
            // Filled off the UI thread; the listed albums are replaced by it on the UI thread.
            List<GuidePhotography> loaded = new ArrayList<GuidePhotography>();

            @Override
            protected Object doInBackground(Object[] objects) {
                return fetchPhotographies((Void[]) objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                onPhotographiesLoaded((Boolean) o);
            }

            @Override
            protected void onPreExecute() {

                // Only the first load shows a blocking dialog; later loads use the swipe
                // indicator. firstTimeLoad is cleared before the request finishes, so a failed
                // first load still moves later loads to the indicator.
                if (firstTimeLoad) {
                    progressDialog = UiHelper.showLoadingDialog(activity);
                    firstTimeLoad = false;
                } else {
                    refreshLayout.setRefreshing(true);
                }

            }

            // On failure the current list is kept unchanged, and in every case the dialog and
            // refresh indicator are stopped. Each successful load builds a new adapter instead of
            // notifying the old one.
            protected void onPhotographiesLoaded(Boolean result) {
                super.onPostExecute(result);
                if (result){
                    guidePhotographies.clear();
                    guidePhotographies.addAll(loaded);
                    // With zero albums no new adapter is set, and the hint is shown instead.
                    if (guidePhotographies.size()>0){
                        userStorylistLIstAdapter = new UserPhotographyListAdapter(activity, guidePhotographies,ifEditable,true);
                        storyListView.setAdapter(userStorylistLIstAdapter);
                        noData.setVisibility(View.GONE);
                    }else {
                        noData.setText("相册会在游客端展示,提升游客对您的了解");
                        noData.setVisibility(View.VISIBLE);
                    }
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);
            }

            // Returns true only when status is "200" and the photographies array is read without a
            // JSONException. Status is read as text, so a numeric 200 is coerced to "200" before
            // the comparison. A missing array makes this return false.
            protected Boolean fetchPhotographies(Void... voids) {
                boolean result = false;
                access_token = PreferenceUtil.getAccessToken(activity);
                try {
                    String encodeUTF = "UTF-8";
                    JSONObject jsonObject = HttpHelper.requestJson(ApiUrls.guidePhotographyUrl, "GET", params, access_token, encodeUTF);
                    String status = jsonObject.getString("status");
                    if (status != null && status.equals("200")) {
                        JSONArray jsonabout = jsonObject.getJSONArray("photographies");
                        int size = jsonabout.length();
                        for (int i = 0; i < size; i++)//遍历JSONArray
                        {

                            JSONObject oj = (JSONObject) jsonabout.get(i);
                            // Each element is turned back into a string so that Gson can map it to
                            // GuidePhotography.
                            GuidePhotography photography = new Gson().fromJson(oj.toString(), GuidePhotography.class);
                            loaded.add(photography);
                        }
                        result = true;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = false;
                }
                return result;
            }

        };
        asyncTask.execute(new Void[0]);

    }
    @Override
    void setSwipeRefreshLayout() {
        // Supplies the swipe container whose indicator loadingData turns on and off.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.photography_swipe_container);
    }

    private void initView() {
        storyListView = (ListView) findViewById(R.id.user_home_story_list);
        noData = (TextView)findViewById(R.id.user_home_story_no_data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.simple_actionbar_submit:
                Intent intent = new Intent(this, UserPhotographyAddActivity.class);
                intent.putExtra("ifEditable",ifEditable);
                // Request code 100 is the one matched in onActivityResult.
                startActivityForResult(intent, 100);
                break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    GuidePhotography photography = (GuidePhotography) data.getSerializableExtra("photography");
                    // Shadows the field with the flag the add screen echoes back. It is used only
                    // if a new adapter has to be built here.
                    Boolean ifEditable = data.getBooleanExtra("ifEditable",false);
                    // Appended to the shared list, so an existing adapter shows it after
                    // notifyDataSetChanged.
                    guidePhotographies.add(photography);
                    if (userStorylistLIstAdapter == null){
                        userStorylistLIstAdapter = new UserPhotographyListAdapter(activity, guidePhotographies,ifEditable,true);
                        userStorylistLIstAdapter.notifyDataSetChanged();
                    }else {
                        userStorylistLIstAdapter.notifyDataSetChanged();
                    }
                    // the new album's photos are added on the upload screen, which reads its id
                    Intent photos = new Intent(activity, GuideApplyPicUploadActivity.class);
                    photos.putExtra("title", photography.getName());
                    photos.putExtra("photographyId", photography.getId().longValue());
                    startActivity(photos);
                }else if (resultCode == 102) {
                    // Removes every album whose id equals the returned one, using the iterator so
                    // entries can be dropped during the loop; for example, ids [3, 7, 3] with 3
                    // returned leave [7].
                    GuidePhotography photography = (GuidePhotography) data.getSerializableExtra("photography");
                    Iterator<GuidePhotography> iterator = guidePhotographies.iterator();
                    while (iterator.hasNext()) {
                        GuidePhotography photography1 = iterator.next();
                        if (photography1.getId().equals(photography.getId())) {
                            iterator.remove();
                        }
                    }
                    userStorylistLIstAdapter.notifyDataSetChanged();

                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);

    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("向导－资料修改－我的相册");
        MobclickAgent.onResume(this);

        // the first resume is skipped; data is reloaded when returning to this screen
        if (start) {
            start = false;
        } else {
            loadingData();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("向导－资料修改－我的相册");
        MobclickAgent.onPause(this);
    }
}
