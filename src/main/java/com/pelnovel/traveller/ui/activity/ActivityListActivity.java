/*
 * Shows a paged list of activities loaded from a URL supplied by the launching intent. onCreate
 * builds the adapter around activityList, reads the title and url, sets up the action bar, and
 * then calls initView. initView wires the list, the footer and the refresh layout, then loads page
 * 1. Every load goes through mAdapter.loadData with the current page, so page is the state that
 * the refresh, load-more and footer-click paths share. Refresh resets page to 1, and the other two
 * paths increment it before loading.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.adapter.HomeActivityAdapter;
import com.pelnovel.traveller.bean.Action;
import com.pelnovel.traveller.ui.activity.refresh.PullRefreshLayout;
import com.pelnovel.traveller.ui.activity.refresh.RefreshLayout;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ActivityListActivity extends Activity {

	ListView _mList;
	HomeActivityAdapter mAdapter;

	private Activity _activity;
	List<com.pelnovel.traveller.bean.Activity> activityList = new ArrayList<com.pelnovel.traveller.bean.Activity>();
	/**
	 * Page index sent with each load. It starts at 1 for the first request in initView.
	 */
	int page = 1;
	String title;
	String url;
	private View footerLayout;
	private TextView textMore;
	private ProgressBar progressBar;
	private RefreshLayout swipeLayout;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_activity = this;
		mAdapter = new HomeActivityAdapter(_activity, activityList);
		setContentView(R.layout.home_activity_fragmen);
		getExtras();
		ActionBarHelper.setupActionBar(this, title, null, null);
		initView(url);
	}

	/**
	 * Accepts two intent shapes. When both "msgId" and "extraMap" are present, the title and url
	 * come from the JSON in extraMap, parsed as an Action. Otherwise they are read as the plain
	 * "title" and "url" extras. Both must be set before onCreate passes them to the action bar and
	 * to initView.
	 */
	private void getExtras(){
		Bundle extras = getIntent().getExtras();
		String extraMap = extras.getString("extraMap");
		if(extras.getString("msgId")!=null&&extraMap!=null){
			Action action = new Gson().fromJson(extraMap, Action.class);
			title = action.getTitle();
			url =  action.getUrl();
		}else {
			title = getIntent().getStringExtra("title");
			url = getIntent().getStringExtra("url");
		}
	}


	/**
	 * url is final so the footer click listener and the listeners added in setRefreshListener can
	 * capture it.
	 */
	private void initView(final String url) {
		_mList = (ListView) findViewById(R.id.home_content_list);
		swipeLayout = (RefreshLayout) findViewById(R.id.home_region_swipe_container);
		_mList.setAdapter(mAdapter);
		setRefreshListener(url);

		footerLayout = _activity.getLayoutInflater().inflate(
				R.layout.load_more_footer, null);
		textMore = (TextView) footerLayout.findViewById(R.id.text_more);
		progressBar = (ProgressBar) footerLayout
				.findViewById(R.id.load_progress_bar);
		textMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the footer text loads the next page, just as onLoad does. For example,
				// two taps after the first load request page 3.
				page = page + 1;
				mAdapter.loadData(swipeLayout, textMore, progressBar, page, url);
			}
		});
		_mList.addFooterView(footerLayout);
		swipeLayout.setChildView(_mList);
		// First request, made while page is still 1.
		mAdapter.loadData(swipeLayout, textMore, progressBar, page, url);
	}

	void setRefreshListener(final String url) {

		swipeLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!swipeLayout.isRefreshing()) {
					swipeLayout.setRefreshing(true);
				}
				// Resetting to 1 means the next footer tap or load-more after a refresh asks for
				// page 2.
				page = 1;
				mAdapter.loadData(swipeLayout, textMore, progressBar, page, url);
			}
		});
		swipeLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				page = page + 1;
				mAdapter.loadData(swipeLayout, textMore, progressBar, page, url);
			}
		});
	}



	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ActivityListActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ActivityListActivity");
		MobclickAgent.onPause(this);
	}

}
