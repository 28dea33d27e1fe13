/*
 * Shows the user's coupons on two swipeable tabs, valid and expired, with a pull-to-refresh
 * container around them. onCreate injects the views, then either sends a signed-out user who
 * arrived with a msgId extra to the login screen or builds the UI. Building the UI styles the tabs
 * and starts the first coupon fetch. An AsyncTask fetches all coupons into couponsList off the
 * main thread. On success it re-attaches the pager adapter, whose fragments receive that shared
 * list. The tab highlight and the position field are kept in sync by three paths: the page-change
 * listener, the tab clicks and the post-fetch reselection.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Coupons;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.ui.activity.refresh.PullRefreshLayout;
import com.pelnovel.traveller.ui.fragment.MyCouponsListFragment;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 优惠券页
 */
@ContentView(R.layout.coupons_main_activity)
public class MyCouponActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Both initializers capture this instance; context is assigned the same value again in
	 * onCreate.
	 */
	Context context = this;
	Activity activity = this;
	@ViewInject(R.id.coupons_main_action_back)
	LinearLayout back_layout;
	@ViewInject(R.id.my_coupons_effective_layout)
	LinearLayout coupons_effective_layout;
	@ViewInject(R.id.my_coupons_effective_line)
	View coupons_effective_line;
	@ViewInject(R.id.my_coupons_effective_txt)
	TextView coupons_effective_txt;
	@ViewInject(R.id.my_coupons_invalid_layout)
	LinearLayout coupons_invalid_layout;
	@ViewInject(R.id.my_coupons_invalid_line)
	View coupons_invalid_line;
	@ViewInject(R.id.my_coupons_invalid_txt)
	TextView coupons_invalid_txt;
	@ViewInject(R.id.my_coupons_viewpager)
	ViewPager viewPager;
	@ViewInject(R.id.my_coupons_swipe_container)
	PullRefreshLayout swipeLayout;
	/**
	 * Shared between the background fetch, which clears and refills it, and the fragments, which
	 * get it through their arguments.
	 */
	ArrayList<Coupons> couponsList=new ArrayList<Coupons>();
	
	/**
	 * Lets onResume skip the reload on the first resume, because initView has already started a
	 * fetch.
	 */
	boolean isFirstTime=true;
	/**
	 * Index of the selected tab, 0 for valid and 1 for expired. It is restored after each
	 * successful fetch.
	 */
	int position = 0;
	Boolean flag=true;
	private static final String[] TITLE = new String[] {"有效优惠券","失效" };
	FragmentPagerAdapter pagerAdapter;
	MyCouponsListFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses xUtils to inflate the @ContentView layout and fill the @ViewInject fields. It must
		// run before any of those fields is touched.
		x.view().inject(this);
		context= this;
		getExtras();
	}
	
	private boolean isSigned() {
		return PreferenceUtil.isLoggedInStatus(context);
	}
	
	/**
	 * 带有msgId且未登录时跳转登录页，否则初始化界面
	 */
	private void getExtras(){
		Bundle bundle=getIntent().getExtras();
		// Redirects only when all three conditions hold: extras exist, a msgId is present and the
		// user is not logged in. A plain launch without extras goes straight to initView even when
		// signed out.
		if(bundle != null && bundle.getString("msgId") != null && !isSigned()){
			finish();
			Intent intent=new Intent(activity,LoginActivity.class);
			// Passes this class's name so the login screen can tell which screen requested the
			// login.
			intent.putExtra("className", "MyCouponActivity");
			startActivity(intent);
			// Returning here skips initView, so no fetch starts for an activity that is already
			// finishing.
			return;
		}
		initView();
	}
	
	private void initView() {
		// Created before any data arrives; showResult attaches it to the pager only after a
		// successful fetch.
		pagerAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		coupons_effective_txt
				.setTextColor(getResources().getColor(R.color.text_yellow));
		coupons_invalid_txt.setTextColor(getResources().getColor(
				R.color.gray_pressed));
		coupons_effective_line.setVisibility(View.VISIBLE);
		coupons_invalid_line.setVisibility(View.INVISIBLE);
		position = 0;
		// Keeps the tab highlight in step when the user swipes between pages instead of tapping a
		// tab.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					coupons_effective_txt.setTextColor(getResources().getColor(
							R.color.text_yellow));
					coupons_invalid_txt.setTextColor(getResources().getColor(
							R.color.gray_pressed));
					coupons_effective_line.setVisibility(View.VISIBLE);
					coupons_invalid_line.setVisibility(View.INVISIBLE);
					// The callback parameter shadows the field, so the outer instance must be
					// named to update the saved tab.
					MyCouponActivity.this.position = 0;
				} else if (position == 1) {
					coupons_effective_txt.setTextColor(getResources().getColor(
							R.color.gray_pressed));
					coupons_invalid_txt.setTextColor(getResources().getColor(
							R.color.text_yellow));
					coupons_invalid_line.setVisibility(View.VISIBLE);
					coupons_effective_line.setVisibility(View.INVISIBLE);
					MyCouponActivity.this.position = 1;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		coupons_effective_layout.setOnClickListener(this);
		coupons_invalid_layout.setOnClickListener(this);
		back_layout.setOnClickListener(this);
		// The first load shows a modal loading dialog rather than the pull-to-refresh spinner.
		getCouponsList(true);
		setRefreshListener();
	}

	@Event({ R.id.coupons_main_action_back, R.id.my_coupons_effective_layout,
			R.id.my_coupons_invalid_layout })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coupons_main_action_back:
			finish();
			break;

		case R.id.my_coupons_effective_layout:
			coupons_effective_txt.setTextColor(getResources().getColor(
					R.color.text_yellow));
			coupons_invalid_txt.setTextColor(getResources().getColor(
					R.color.gray_pressed));
			coupons_effective_line.setVisibility(View.VISIBLE);
			coupons_invalid_line.setVisibility(View.INVISIBLE);
			// Moving the pager also fires onPageSelected, which applies the same styling again.
			viewPager.setCurrentItem(0);
			position = 0;
			break;
		case R.id.my_coupons_invalid_layout:
			coupons_effective_txt.setTextColor(getResources().getColor(
					R.color.gray_pressed));
			coupons_invalid_txt.setTextColor(getResources().getColor(
					R.color.text_yellow));
			coupons_invalid_line.setVisibility(View.VISIBLE);
			coupons_effective_line.setVisibility(View.INVISIBLE);
			viewPager.setCurrentItem(1);
			position = 1;
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获取会员优惠券列表
	 */
	private void getCouponsList(final boolean showDialog) {
		// The network call and JSON parsing run in doInBackground, off the main thread. The
		// dialog, spinner and adapter updates happen in onPreExecute and onPostExecute, on the
		// main thread.
		new AsyncTask<Void, Void, ResponseResult>(){
			Dialog progressDialog;
			@Override
			protected ResponseResult doInBackground(Void... params) {
				return fetchCoupons(params);
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// showDialog picks the loading indicator: true for the initial load and resumes,
				// false for pull-to-refresh, where the container's own spinner is used.
				if(showDialog){
					progressDialog = UiHelper.showLoadingDialog(activity);
				} else {
					swipeLayout.setRefreshing(true);
				}
			}
			@Override
			protected void onPostExecute(ResponseResult result) {
				showResult(result);
			}
			
			protected void showResult(ResponseResult result) {
				super.onPostExecute(result);
				// The same flag chooses which indicator to close, so the one opened in
				// onPreExecute is the one taken down.
				if(showDialog){
					progressDialog.dismiss();
				} else {
					swipeLayout.setRefreshing(false);
				}
				// On failure the existing pages are left as they were and only the server message
				// is shown.
				if (result.isOK()) {
					if (pagerAdapter == null) {
						pagerAdapter = new TabPageIndicatorAdapter(
								getSupportFragmentManager());
					}
					// Setting the adapter again makes the pager rebuild its pages from the
					// refilled couponsList.
					viewPager.setAdapter(pagerAdapter);
					pagerAdapter.notifyDataSetChanged();
					// Restores the tab the user was on before the reload instead of jumping back
					// to the first one.
					viewPager.setCurrentItem(position);
				}else{
					UiHelper.showShortToast(activity, result.getMessage());
				}
			}
			protected ResponseResult fetchCoupons(Void... params) {
				String token=PreferenceUtil.getAccessToken(activity);
				ResponseResult result = new ResponseResult();
				try{
					// The list is emptied before the request, so a non-200 status or a parse error
					// leaves it empty.
					couponsList.clear();
					JSONObject jsonObj = HttpHelper.requestJson(ApiUrls.userAllCouponUrl, "GET", null, token, "UTF-8");
					int status=jsonObj.getInt("status");
					String message=jsonObj.getString("message");
					// Coupons are parsed only for status 200. For example, an array of three
					// entries adds three Coupons objects, each converted by Gson from its JSON
					// text. Any other status keeps only the status and message.
					if(status==200){
						JSONArray couponsArray=jsonObj.getJSONArray("coupons");
						int length=couponsArray.length();
						for(int i=0;i<length;i++){
							JSONObject couponsObj = (JSONObject) couponsArray.get(i);
							Coupons coupons = new Gson().fromJson(couponsObj.toString(),
									Coupons.class);
							couponsList.add(coupons);
						}
					}
					result.setStatus(status);
					result.setMessage(message);
				}catch(JSONException e){
					// A malformed response or a missing status, message or coupons key replaces
					// the result with a JSON-error result.
					result = ResponseResult.jsonError();
				}
				return result;
			}

		}.execute();
	}
	
	
	/**
	 * 设置下拉刷新监听器
	 */
	void setRefreshListener() {
		// 设置下拉刷新样式
	    swipeLayout.setRefreshStyle(0); 
		swipeLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull gesture reloads with showDialog false, so the container's spinner is
				// shown and later cleared instead of a dialog.
				getCouponsList(false);
			}
		});
	}

	/**
	 * Supplies two pages, one per entry in TITLE. Only the array's length is read.
	 */
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass returns the fragment the FragmentManager already holds for this page,
			// or one made by getItem. The field keeps whichever page was instantiated last.
			fragment = (MyCouponsListFragment) super.instantiateItem(
					container, position);
			// Runs on every instantiation, including reused fragments, so each fragment receives
			// its page index (0 or 1).
			fragment.setPosition(position);
			return fragment;
		}

		@Override
		public Fragment getItem(int position) {
			fragment = new MyCouponsListFragment();
			fragment.setRefreshLayout(swipeLayout);
			Bundle bundle=new Bundle();
			// Both pages receive the same couponsList under the key "coupons"; the only per-page
			// value they get is the position set in instantiateItem.
			bundle.putSerializable("coupons", couponsList);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			return TITLE.length;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause below, this reports the activity's visible period to Umeng
		// analytics.
		MobclickAgent.onResume(this);
		// The first resume follows onCreate, which has already loaded. Every later resume, such as
		// returning from another screen, reloads with the loading dialog.
		if(isFirstTime)
			isFirstTime=false;
		else 
			getCouponsList(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
