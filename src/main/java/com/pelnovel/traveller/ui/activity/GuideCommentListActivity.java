/*
 * Lists the comments on one guide, which arrives as a serialized Guide extra. setContent starts an
 * AsyncTask. onPreExecute shows a loading dialog, and the background step requests the guide's
 * comments by id and parses each JSON entry into commentList with Gson. onPostExecute then hands
 * the ResponseResult to showResult, which shows either the list or the no-data view and closes the
 * dialog. commentList is filled on the worker thread and read only after the task has finished.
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
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideCommentListActivity extends Activity {

	ListView commentListView;
	Activity activity = this;
	/**
	 * Written in loadComments on the background thread, and read in showResult on the UI thread,
	 * which AsyncTask runs after doInBackground returns.
	 */
	List<Comment> commentList = new ArrayList<Comment>();
	Guide guide;
	LinearLayout noData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBarHelper.setupActionBar(this, getResources().getString(R.string.comment_text), null, null);
		setContentView(R.layout.user_comments_activity);
		initView();
		setContent();
	}

	private void initView(){
		commentListView = (ListView)findViewById(R.id.user_comments_list);
		noData = (LinearLayout)findViewById(R.id.user_comments_no_data);
	}

	private void setContent(){
		// Read before execute so loadComments can put guide.getId() in the request.
		guide = (Guide)getIntent().getSerializableExtra("guide");
		new AsyncTask(){

			private Dialog loadingDialog;

			@Override
			protected Object doInBackground(Object[] params) {
				// The raw AsyncTask passes its arguments as Object[]. execute supplies a Void[],
				// so the cast holds.
				return loadComments((Void[]) params);
			}

			@Override
			protected void onPostExecute(Object o) {
				showResult((ResponseResult)o);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingDialog = UiHelper.showLoadingDialog(activity);
			}

			// Called from onPostExecute on the UI thread. When the result is not OK, neither the
			// list nor the no-data view changes, but the loading dialog is still dismissed.
			protected void showResult(ResponseResult obj) {
				super.onPostExecute(obj);
				if(obj.isOK()){
					if(commentList.size()>0){
						UserCommentListAdapter adapter = new UserCommentListAdapter(activity, commentList, false);
						commentListView.setAdapter(adapter);
						noData.setVisibility(View.GONE);
					}else {
						noData.setVisibility(View.VISIBLE);
					}
				}
				loadingDialog.dismiss();
			}

			// Sends a GET with guideId and reads "status" and "message". The status and message
			// are copied into the result only when the status is 200; otherwise the result keeps
			// its default state. On 200, each element of "comments" is turned back into a string
			// and parsed into a Comment, so three entries add three comments. A JSONException
			// replaces the result with ResponseResult.errorResult().
			protected ResponseResult loadComments(Void... aVoid) {
				ResponseResult responseResult = new ResponseResult();
				Map guideMap = new HashMap();
				guideMap.put("guideId", guide.getId());
				try {
					JSONObject obj =
							HttpHelper.requestJson(ApiUrls.guideCommentsUrl, "GET",
									guideMap, null, "UTF-8");
					int status = obj.getInt("status");
					String message = obj.getString("message");
					if(status == 200){
						JSONArray array = obj.getJSONArray("comments");
						int length = array.length();
						for(int i =0;i<length;i++){
							JSONObject commentJson = (JSONObject)array.get(i);
							Comment comment = new Gson().fromJson(commentJson.toString(), Comment.class);
							commentList.add(comment);
						}
						responseResult.setStatus(status);
						responseResult.setMessage(message);
					}
				} catch (JSONException e) {
					responseResult = ResponseResult.errorResult();
				}
				return responseResult;
			}
		}.execute(new Void[0]);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GuideCommentListActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GuideCommentListActivity");
		MobclickAgent.onPause(this);
	}
}
