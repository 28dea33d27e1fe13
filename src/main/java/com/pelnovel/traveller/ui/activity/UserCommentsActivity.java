/*
 * Shows the comments of the user whose id is stored in preferences. On creation it sets up the
 * action bar and layout, then loads the comments from the traveler comments endpoint in an
 * AsyncTask under a loading dialog. The background step parses each returned comment with Gson
 * into commentList. The UI step then either shows them through UserCommentListAdapter or reveals
 * the empty view. onResume and onPause report the page to analytics.
 */
package com.pelnovel.traveller.ui.activity;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCommentsActivity extends Activity{
    
    Activity activity;
    ListView commentListView;
    LinearLayout noData;
    /**
     * Filled by the background fetch and read only after it finishes, in showComments.
     */
    List<Comment> commentList=new ArrayList<Comment>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        ActionBarHelper.setupActionBar(UserCommentsActivity.this, getResources().getString(R.string.home_user_home_like_this), null,
                null);
        setContentView(R.layout.user_comments_activity);
        // initView runs before setContent because showComments writes to the list view and the
        // empty view.
        initView();
        setContent();
    }
    private void initView() {
        commentListView=(ListView) findViewById(R.id.user_comments_list);
        noData=(LinearLayout) findViewById(R.id.user_comments_no_data);
    }
    private void setContent() {
        new AsyncTask<Void, Void, ResponseResult>() {
            Dialog progressDialog;

            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = UiHelper.showLoadingDialog(activity);
            }

            @Override
            protected ResponseResult doInBackground(Void... params) {
                return fetchComments(params);
            }

            @Override
            protected void onPostExecute(ResponseResult result) {
                showComments(result);
            }

            // Only an OK result changes the views: a non-empty list gets an adapter and hides the
            // empty view, and an empty list shows it. On failure both keep their layout state. The
            // dialog is dismissed in every case.
            protected void showComments(ResponseResult result) {
                super.onPostExecute(result);
                if (result.isOK()) {
                    if(commentList.size()>0){
                        UserCommentListAdapter redAdapter = new UserCommentListAdapter(
                                activity, commentList,true);
                        commentListView.setAdapter(redAdapter);
                        noData.setVisibility(View.GONE);
                    }else
                    {
                        noData.setVisibility(View.VISIBLE);
                    }
                    

                } 
                progressDialog.dismiss();
            }

            // Requests the comments of the user stored under user_id, sending the access token. A
            // status of 200 copies the status and message into the result, and any other status
            // returns the default ResponseResult. A missing status, message or comments key ends
            // in ResponseResult.failure(); comments parsed before such a failure stay in
            // commentList but are not shown, because showComments checks isOK first.
            protected ResponseResult fetchComments(Void... params) {
                ResponseResult responseResult = new ResponseResult();
                String userId=PreferenceUtil.getString(activity, "user_id");
                String accessToekn=PreferenceUtil.getAccessToken(activity);
                //fetch the user's comments
                Map<String, Object> paramss = new HashMap<String, Object>();
                paramss.put("userId", userId);
                try {
                    JSONObject jsonObject = HttpHelper.requestJson(ApiUrls.travelerCommentsUrl,
                            "GET", paramss,accessToekn,"UTF-8");
                    int status=jsonObject.getInt("status");
                    String message=jsonObject.getString("message");
                    if(status==200){
                        JSONArray jsonArray=jsonObject.getJSONArray("comments");
                        int length=jsonArray.length();
                        for(int i=0;i<length;i++){
                            JSONObject object=(JSONObject) jsonArray.get(i);
                            // Each entry is turned back into a JSON string and mapped onto Comment
                            // by Gson.
                            Comment comment = new Gson().fromJson(object.toString(), Comment.class);
                            commentList.add(comment);
                        }
                        responseResult.setStatus(status);
                        responseResult.setMessage(message);
                    }
                } catch (JSONException e) {
                    responseResult=ResponseResult.failure();
                }
                return responseResult;
            }
        }.execute();
       
    }
    @Override
    public void onResume() {
        super.onResume();
        // Start and end of the page are tracked under the same name, so each visible stretch
        // counts as one page view.
        MobclickAgent.onPageStart("\u6e38\u5ba2\uff0d\u4e2a\u4eba\u4e2d\u5fc3\uff0d\u8bc4\u8bba");
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("\u6e38\u5ba2\uff0d\u4e2a\u4eba\u4e2d\u5fc3\uff0d\u8bc4\u8bba");
        MobclickAgent.onPause(this);
    }
}
