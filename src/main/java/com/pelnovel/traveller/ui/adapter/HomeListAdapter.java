/*
 * Backs the home screen list: row 0 is a search entry, row 1 an auto-scrolling pager of
 * activities, and every later row a region cell that opens that region's guide list. loadData
 * fetches one page of regions and activities on a background thread, then on the main thread fills
 * regionList and activities and refreshes the list. Page 1 first clears both lists and adds two
 * empty Region entries so that positions 0 and 1 have entries for the search and pager rows.
 * getView stores the pager it builds in viewPager, and mHandler reads that field to advance it
 * every 3 seconds.
 */
package com.pelnovel.traveller.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Activity;
import com.pelnovel.traveller.bean.Region;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.ui.activity.GuideListActivity;
import com.pelnovel.traveller.ui.activity.SearchActivity;
import com.pelnovel.traveller.ui.activity.refresh.RefreshLayout;
import com.pelnovel.traveller.util.Constants;
import com.pelnovel.traveller.util.HttpUtil;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.pelnovel.traveller.util.ToastHelper;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeListAdapter extends BaseAdapter {
	private static final int TYPE_IMAGE = 0;
	private static final int TYPE_IMAGE_PAGER = 1;
	private static final int TYPE_ADDR = 2;
	private static final int TYPE_COUNT = 3;
	/**
	 * After a page-1 load, indexes 0 and 1 hold empty Region objects and real regions start at
	 * index 2, so getCount counts the two fixed rows too.
	 */
	List<Region> regionList = new ArrayList<Region>();
	List<Activity> activities = new ArrayList<Activity>();
	Context mContext;
	/**
	 * Overwritten on each getView call with the type of the row being built.
	 */
	int currentType;
	/**
	 * Set when row 1 is built and read by mHandler; a rebuilt row 1 replaces it, so the loop moves
	 * the newest pager.
	 */
	ViewPager viewPager;

	/**
	 * Drives the carousel. Each message of type 1 moves the pager forward one page, wrapping to
	 * page 0 after the last activity, then posts itself again after 3 seconds. The loop ends when
	 * a message arrives while viewPager is null or out of its window, as once its screen is closed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (viewPager != null && viewPager.getWindowToken() != null) {
					int totalcount = activities.size();
					int currentItem = viewPager.getCurrentItem();
					// Wraps to the first page: with 3 activities, item 2 goes to 0 and item 0 goes
					// to 1.
					int i = currentItem + 1 == totalcount ? 0 : currentItem + 1;
					viewPager.setCurrentItem(i, true);
					sendEmptyMessageDelayed(1, 3 * 1000);
				}

				break;
			}
		}
	};

	public HomeListAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return regionList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; getView reads regionList directly instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is the search row, 1 the pager and anything else a region, e.g. position 4
		// gives TYPE_ADDR and shows regionList.get(4).
		return position == 0 ? TYPE_IMAGE : (position == 1 ? TYPE_IMAGE_PAGER : TYPE_ADDR);
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		currentType = getItemViewType(position);
		// Read for every position, so regionList must hold an entry at 0 and 1 even though only
		// region rows use it.
		Region region = regionList.get(position);
		// A new view is inflated on every call and convertView is not used, so each row's
		// listeners and contents are set from scratch.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.home_fragment_addr_cell, parent, false);
		LinearLayout ll = null;
		if (currentType == TYPE_IMAGE) {
			ImageView img = (ImageView) view.findViewById(R.id.image);
			Drawable drawable = view.getResources().getDrawable(
					R.mipmap.home_search);
			img.setImageDrawable(drawable);
			ll = (LinearLayout) view.findViewById(R.id.home_cell);
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, SearchActivity.class);
					Bundle bundle = new Bundle();
					bundle.putLong("id", 0);
					bundle.putInt("level", 1);
					intent.putExtras(bundle);
					mContext.startActivity(intent);

				}
			});
		} else if (currentType == TYPE_IMAGE_PAGER) {
			// The pager row discards the cell just inflated and uses the pager layout instead.
			view = LayoutInflater.from(mContext).inflate(
					R.layout.loop_view_pager, parent, false);
			// 创建ViewPager
			viewPager = (ViewPager) view.findViewById(R.id.loop_view_pager);
			CirclePageIndicator loopDotMarks = (CirclePageIndicator) view
					.findViewById(R.id.loop_dot_marks);
			loopDotMarks.setFillColor((view.getResources().getColor(
					R.color.bg_yellow)));
			loopDotMarks.setPageColor((view.getResources().getColor(
					R.color.color_white)));
			// The pager adapter is given the same activities list that loadData fills and mHandler
			// counts.
			viewPager.setAdapter(new ActivityPagerAdapter(activities, mContext));
			loopDotMarks.setRadius(10);
			loopDotMarks.setViewPager(viewPager);
		} else {
			ll = (LinearLayout) view.findViewById(R.id.home_cell);
			ImageView img = (ImageView) view.findViewById(R.id.image);
			TextView regionTV = (TextView) view.findViewById(R.id.region);
			TextView regionEnTV = (TextView) view.findViewById(R.id.region_english);
			// Without an image URL the cell shows the default background instead of loading one.
			if (region.getImageUrl() != null) {
				ImageLoaderHelper imageLoaderHelper = new ImageLoaderHelper(mContext);
				imageLoaderHelper.displayImage(region.getImageUrl(),img);
			} else {
				img.setImageResource(R.mipmap.loading_default_bg);
			}
			regionTV.setText(region.getText());
			regionEnTV.setText(region.getEnglish());
			ll.setOnClickListener(new HomeListClickListener(region.getId(), region.getText(),
					region.getImageUrl()));
		}
		return view;
	}

	/**
	 * Page 1 replaces all content; any other page appends to it. Must be called on the main
	 * thread, as AsyncTask requires; the refresh layout, more and progressBar are only touched in
	 * onPreExecute and onPostExecute.
	 */
	public void loadData(final RefreshLayout swipeRefreshLayout, final TextView more, final ProgressBar progressBar, final int page) {
		new AsyncTask<Void, Void, ResponseResult>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Clearing and notifying before the request empties the list at once on refresh;
				// later pages only show the progress bar.
				if (page == 1) {
					regionList.clear();
					activities.clear();
					notifyDataSetChanged();
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
				more.setVisibility(View.GONE);
			}

			@Override
			protected void onPostExecute(
					ResponseResult responseResult) {
				super.onPostExecute(responseResult);
				// Both the refresh and load-more indicators stop whatever the outcome.
				swipeRefreshLayout.setRefreshing(false);
				swipeRefreshLayout.setLoading(false);
				if (responseResult.isOK()) {
					Map<String, Object> mapResponse = responseResult
							.getMapResponse();
					// The casts rely on doInBackground storing both entries as JSONArray.
					JSONArray regionsResult = (JSONArray) mapResponse.get("regions");
					JSONArray activitiesResult = (JSONArray) mapResponse.get("activities");
					// An empty regions array marks the end: the load listener is removed so no
					// further pages are requested, and activities from this response are not
					// added.
					if (regionsResult.length() > 0) {
						if (page == 1) {
							regionList.add(new Region());
							regionList.add(new Region());
							// Clearing pending ticks before restarting keeps a single loop; two
							// queued messages would each re-post and advance the pager twice per 3
							// seconds. The loop starts only with at least two activities.
							mHandler.removeMessages(1);
							if(activitiesResult.length() > 1){
								mHandler.sendEmptyMessage(1); // 开始轮播
							}
						}

						try {
							int l = regionsResult.length();
							if(l > 0){
								for (int i = 0; i < l; i++) {
									JSONObject jo = (JSONObject) regionsResult.get(i);
									Gson gson = new Gson();
									Region region = gson.fromJson(jo.toString(), Region.class);
									regionList.add(region);
								}
							}

							// Activities are appended for every page that returns regions, not
							// just page 1.
							int al = activitiesResult.length();
							if(al > 0){
								for (int i = 0; i < al; i++) {
									JSONObject jo = (JSONObject) activitiesResult.get(i);
									Gson gson = new Gson();
									Activity activity = gson.fromJson(jo.toString(), Activity.class);
									activities.add(activity);
								}
							}
						} catch (JSONException e) {
							// On a parse error, items added before it stay in the lists and the
							// list is still refreshed below.
							e.printStackTrace();
						}
						more.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						notifyDataSetChanged();

					} else {
						ToastHelper.showShort(mContext, "无更多地区");
						more.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);
						swipeRefreshLayout.setRefreshing(false);
						swipeRefreshLayout.setOnLoadListener(null);
					}
				} else {
					ToastHelper.showShort(mContext, responseResult.getMessage());
					// On failure the more view is shown again and the existing rows are kept.
					more.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			protected ResponseResult doInBackground(Void... voids) {
				ResponseResult result = new ResponseResult();

				Map<String, Object> params = new HashMap();
				params.put("page", page);

				try {
					JSONObject jsonObject = HttpUtil.request(
							Constants.HOME_REGIONS, "GET", params, null, "UTF-8");
					// A missing status or message field throws JSONException, and the result
					// becomes serverError.
					Integer status = jsonObject.getInt("status");
					String message = jsonObject.getString("message");

					// For any status other than 200, only status and message are set.
					result.setStatus(status);
					result.setMessage(message);
					if (status == 200) {
						Map<String, Object> mapResponse = new HashMap<String, Object>();
						JSONArray jsonArray = jsonObject.getJSONArray("regions");
						JSONArray activitiesArray = jsonObject.getJSONArray("activities");
						mapResponse.put("regions", jsonArray);
						mapResponse.put("activities", activitiesArray);
						result.setMapResponse(mapResponse);
					}
				} catch (JSONException e) {
					result = ResponseResult.serverError();
				}
				return result;
			}
		}.execute();
	}

	/**
	 * Captures the region's id, name and image URL when the row is built and passes them to
	 * GuideListActivity as extras id, region and imageUrl.
	 */
	private class HomeListClickListener implements View.OnClickListener {
		private long id = 0;
		private String region = "";
		private String imageUrl;

		public HomeListClickListener(long id, String region, String imageUrl) {
			this.id = id;
			this.region = region;
			this.imageUrl = imageUrl;
		}
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(mContext, GuideListActivity.class);
			Bundle data = new Bundle();
			data.putLong("id", id);
			data.putString("region", region);
			data.putString("imageUrl", imageUrl);
			intent.putExtras(data);
			mContext.startActivity(intent);

		}
	}
}
