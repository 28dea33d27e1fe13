/*
 * Loads the signed-in user's wishlist from the server on creation and shows it in a list, or shows
 * a no-data panel when it is empty. The user id and access token come from stored preferences. The
 * request and JSON parsing run in an AsyncTask's background step, which fills the shared wishlists
 * field and returns whether the server status was "200". The UI thread then binds an adapter or
 * reveals the empty panel, and dismisses the loading dialog.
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
import com.pelnovel.traveller.adapter.UserWishlistListAdapter;
import com.pelnovel.traveller.bean.Wishlist;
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

public class UserWishlistActivity extends Activity {
	Activity activity = this;
	ListView wishlistView;
	Dialog dialog;
	LinearLayout noData;
	/**
	 * Written by doInBackground and read in onPostExecute, which runs after the background step
	 * has returned.
	 */
	List<Wishlist> wishlists = new ArrayList<Wishlist>();
	String access_token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 ActionBarHelper
		 .setupActionBar(activity, getResources().getString(R.string.home_user_home_wishlist),
		 null, null);
		 setContentView(R.layout.user_wishlist_activity);
		 initView();
		 setContent();
	}
	
	private void initView() {
		wishlistView = (ListView) findViewById(R.id.user_wishlist_list);
		noData = (LinearLayout) findViewById(R.id.user_wishlist_no_data);
	}

	private void setContent(){
		String user_id = PreferenceUtil.getString(activity, "user_id");

		final Map<String, String> params = new HashMap<String, String>();
		params.put("userId", user_id);
		
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = UiHelper.showLoadingDialog(activity);   
			}
			@Override
			protected void onPostExecute(Boolean result) {
				showResult(result);
			}
			protected void showResult(Boolean result) {
				super.onPostExecute(result);
				// When the request fails, neither the list nor the no-data panel changes; only the
				// dialog is dismissed.
				if(result) {
					if(wishlists.size() > 0 ) {
						UserWishlistListAdapter mAdapter = new UserWishlistListAdapter(activity, wishlists);
						wishlistView.setAdapter(mAdapter);
						noData.setVisibility(View.GONE);
					} else {
						noData.setVisibility(View.VISIBLE);
					}
				} 
				dialog.dismiss();
			}
			@Override
			protected Boolean doInBackground(Void... params1) {

				// The token is read on the background thread and sent with the request, together
				// with the userId parameter.
				access_token = PreferenceUtil.getAccessToken(activity);
				try {
					Boolean flag = false;
					JSONObject jsonObj = HttpHelper.requestJson(
							ApiUrls.travelerWishlistUrl, "GET", params,access_token, "UTF-8");
					
					String strback = jsonObj.getString("status");

					// Any status other than "200" returns false without reading the wishlist
					// array. Each array element is turned into a Wishlist by re-serialising it to
					// a string and passing that to Gson.
					if (strback != null && strback.equals("200")) {
						flag = true;
						JSONArray jsonArray = jsonObj.getJSONArray("wishlist");
						int length = jsonArray.length();
						for (int i = 0; i < length; i++) {
							JSONObject stringJson = (JSONObject) jsonArray.get(i);
							Wishlist wishlist = new Gson().fromJson(stringJson.toString(), Wishlist.class);
							wishlists.add(wishlist);
						}
					} 
					return flag;
				} catch (JSONException e) {
					e.printStackTrace();
					
				}
				return false;
			}

		}.execute();
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here too, so a loading dialog still on screen when the activity is destroyed
		// gets closed.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("游客－个人中心－收藏");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("游客－个人中心－收藏");
		MobclickAgent.onPause(this);
	}
}
