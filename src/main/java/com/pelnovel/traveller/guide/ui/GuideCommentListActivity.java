/*
 * Fetches the comments for the user id stored in preferences and shows them in a list, or a
 * no-data view when there are none. An AsyncTask shows a loading dialog, then fetches and parses
 * the JSON in the background into the shared commentList. It then decides on the UI thread which
 * view to show. Each Comment is mapped from its JSON object by Gson.
 */
package com.pelnovel.traveller.guide.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.adapter.UserCommentListAdapter;
import com.pelnovel.traveller.bean.Comment;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideCommentListActivity extends Activity {
    Activity activity = this;
    LinearLayout noData;
    ListView commentListView;
    /**
     * Filled only by the background task; handleResult reads it after the task finishes, on the UI
     * thread.
     */
    List<Comment> commentList = new ArrayList<Comment>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarHelper.setupStyledActionBar(this, getResources().getString(R.string.comment_text), null, null, R.mipmap.ic_arrow_back_white, R.color.bg_blue, R.color.color_white);
        setContentView(R.layout.user_comments_activity);
        initView();
        setContent();
    }
    private void initView(){
        commentListView = (ListView)findViewById(R.id.user_comments_list);
        noData = (LinearLayout) findViewById(R.id.user_comments_no_data);
    }

    private void setContent(){
        new AsyncTask<Void, Void, ResponseResult>() {
            // Shown in onPreExecute and dismissed in handleResult, whether or not the load
            // succeeded.
            Dialog dialog;
            @Override
            protected ResponseResult doInBackground(Void... voids) {
                return loadComments(voids);
            }

            @Override
            protected void onPostExecute(ResponseResult result) {
                handleResult(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = UiHelper.showLoadingDialog(activity);
            }

            // The list or the placeholder is updated only for an OK result. Otherwise the screen
            // keeps its current views and just loses the dialog.
            protected void handleResult(ResponseResult result){
                super.onPostExecute(result);
                if(result.isOK()){
                    if(commentList.size()>0){
                        UserCommentListAdapter uclAdapter = new UserCommentListAdapter(activity, commentList, false);
                        commentListView.setAdapter(uclAdapter);
                        noData.setVisibility(View.GONE);
                    }else{
                        noData.setVisibility(View.VISIBLE);
                    }

                }
                dialog.dismiss();
            }
            protected ResponseResult loadComments(Void... params){
                // Status and message are copied only when the server answers 200, so any other
                // status returns this default object unchanged.
                ResponseResult result = new ResponseResult();
                int status = 0;
                String message = "";
                try{
                    // The user id is appended as a path segment, for example guideCommentsUrl +
                    // "/42" when the stored user_id is "42".
                    JSONObject data = HttpHelper.requestJson(ApiUrls.guideCommentsUrl + "/" + PreferenceUtil.getString(activity, "user_id"), "GET", null, null, "UTF-8");
                    status = data.getInt("status");
                    message = data.getString("message");
                    if(status == 200){
                        JSONArray commentArray = data.getJSONArray("comments");
                        int commentCount = commentArray.length();
                        for(int i=0; i<commentCount; i++){
                            JSONObject o = (JSONObject) commentArray.get(i);
                            // Each array element is turned back into a string and mapped field by
                            // field onto Comment.
                            Comment comment = new Gson().fromJson(o.toString(), Comment.class);
                            commentList.add(comment);
                        }

                        result.setStatus(status);
                        result.setMessage(message);
                    }
                }catch (JSONException ex){
                    // A JSON error replaces the result, but any comments already added stay in
                    // commentList.
                    result = ResponseResult.errorResult();
                }
                return result;
            }

        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking is paired with the onPageEnd call in onPause.
        MobclickAgent.onPageStart("向导－我的评论");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("向导－我的评论"); //统计页面
        MobclickAgent.onPause(this);
    }
}
