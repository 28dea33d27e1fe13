/*
 * Runs a search screen that first loads "hot" regions into two grids (China and abroad) and, on a
 * text query, shows matching regions and guides. Each network call runs in an AsyncTask:
 * onPreExecute shows a loading dialog, doInBackground requests JSON through HttpHelper and parses
 * items with Gson into lists held by the activity, and onPostExecute updates the views on the UI
 * thread. The grid adapters keep references to the activity's region lists, so reloads change
 * those lists in place. Each results section shows at most six cells, and a "more" link opens
 * SearchMoreActivity for the full list. onResume and onPause report page start and end to
 * analytics under the same page name.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.bean.Region;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the back button, the search button, both region switches
 * and both "more" links, and onClick routes by view id.
 */
public class SearchActivity extends Activity implements View.OnClickListener {
	public static String TAG = "SearchActivity";
	/**
	 * searchHot is shown at start and searchResult is hidden in initView. After a successful
	 * search, the search task hides searchHot and shows searchResult.
	 */
	LinearLayout searchResult, moreRegionll, moreGuidell, relateRegionll,
			relateGuidell, searchHot;
	EditText searchEdit;
	LinearLayout searchBtn;
	GridView chinaGv;
	GridView aboardGv;
	/**
	 * activity and mContext both hold this activity, so code inside the anonymous and inner
	 * classes can reach it without a qualified this.
	 */
	private Activity activity = this;
	HotRegionAdapter chinaAdapter;
	HotRegionAdapter aboardAdapter;
	TextView chinaSwitch;
	TextView aboardSwitch;
	private Context mContext = this;
	/**
	 * The hot-region adapters are built over these two list objects. onPostExecute replaces their
	 * contents with clear and addAll rather than assigning new lists.
	 */
	private ArrayList<Region> regionsChina = new ArrayList<Region>();
	private ArrayList<Region> regionsAboard = new ArrayList<Region>();
	/**
	 * Filled by the search task in doInBackground and read in its onPostExecute to build the
	 * result cells.
	 */
	private ArrayList<Region> searchRegions = new ArrayList<Region>();
	private ArrayList<Guide> searchGuides = new ArrayList<Guide>();
	/**
	 * Only getHotRegions assigns this dialog, and onDestroy dismisses it. The search task shows
	 * its own dialog in a field of its own.
	 */
	Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		initView();
	}

	private void initView() {
		LinearLayout homeBtn = (LinearLayout) findViewById(R.id.search_activity_back);
		searchEdit = (EditText) findViewById(R.id.search_activity_text);
		searchBtn = (LinearLayout) findViewById(R.id.search_activity_btn);
		chinaGv = (GridView) findViewById(R.id.search_hot_china);
		aboardGv = (GridView) findViewById(R.id.search_hot_aboard);
		relateRegionll = (LinearLayout) findViewById(R.id.search_relate_region);
		relateGuidell = (LinearLayout) findViewById(R.id.search_relate_guide);
		searchHot = (LinearLayout) findViewById(R.id.search_hot);
		searchResult = (LinearLayout) findViewById(R.id.search_result);
		searchResult.setVisibility(View.GONE);
		moreRegionll = (LinearLayout) findViewById(R.id.search_relate_region_more);
		moreGuidell = (LinearLayout) findViewById(R.id.search_relate_guide_more);
		chinaSwitch = (TextView) findViewById(R.id.search_china_switch);
		aboardSwitch = (TextView) findViewById(R.id.search_aboard_switch);
		homeBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		moreRegionll.setOnClickListener(this);
		moreGuidell.setOnClickListener(this);
		chinaSwitch.setOnClickListener(this);
		aboardSwitch.setOnClickListener(this);
		searchEdit.setOnKeyListener(enterListener);
		// Type 0 fills both grids on first display.
		getHotRegions(0);
	}

	// type 0: reload both lists, 1: only China, 2: only abroad
	private void getHotRegions(final int type) {
		AsyncTask<Void, Void, ResponseResult> task = new AsyncTask<Void, Void, ResponseResult>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = UiHelper.showLoadingDialog(mContext);
			}

			// Each list stays null unless its half of the response was parsed, and a null list
			// tells onPostExecute to keep the current grid contents. For example, with type 1 only
			// newChina is built, so regionsAboard is left unchanged.
			ArrayList<Region> newChina;
			ArrayList<Region> newAboard;

			@Override
			protected ResponseResult doInBackground(Void... params) {
				ResponseResult result = new ResponseResult();
				try {
					// A GET request with no parameters; the response carries status, message and
					// the "china" and "aboard" arrays.
					JSONObject json = HttpHelper.requestJson(
							ApiUrls.regionHotUrl, "GET",
							null, null, "UTF-8");
					int status = json.getInt("status");
					String message = json.getString("message");
					result.setStatus(status);
					result.setMessage(message);
					if (status == 200) {
						// Both arrays are read whatever the type, so a response missing either key
						// throws JSONException and the task returns the error result.
						JSONArray china = json.getJSONArray("china");
						JSONArray aboard = json.getJSONArray("aboard");
						int n = china.length();
						Gson gson = new Gson();
						if (type != 2) {
							newChina = new ArrayList<Region>();
							for (int i = 0; i < n; i++) {
								JSONObject r = (JSONObject) china.get(i);
								Region region = gson.fromJson(r.toString(),
										Region.class);
								newChina.add(region);
							}
						}
						if (type != 1) {
							int m = aboard.length();
							newAboard = new ArrayList<Region>();
							for (int j = 0; j < m; j++) {
								JSONObject r = (JSONObject) aboard.get(j);
								Region region = gson.fromJson(r.toString(),
										Region.class);
								newAboard.add(region);
							}
						}
					}
				} catch (JSONException e) {
					result = ResponseResult.errorResult();
				}
				return result;
			}

			@Override
			protected void onPostExecute(ResponseResult result) {
				super.onPostExecute(result);
				// The result status is not checked here. On a non-200 status both new lists stay
				// null, so each grid is rebound to its previous contents.
				dialog.dismiss();
				if (newChina != null) {
					regionsChina.clear();
					regionsChina.addAll(newChina);
				}
				if (newAboard != null) {
					regionsAboard.clear();
					regionsAboard.addAll(newAboard);
				}
				// New adapters are created on every load, but they wrap the same two list objects.
				chinaAdapter = new HotRegionAdapter(activity, regionsChina);
				aboardAdapter = new HotRegionAdapter(activity, regionsAboard);
				chinaGv.setAdapter(chinaAdapter);
				aboardGv.setAdapter(aboardAdapter);
				if (type == 1) {
					chinaAdapter.notifyDataSetChanged();
				} else if (type == 2) {
					aboardAdapter.notifyDataSetChanged();
				} else {
					chinaAdapter.notifyDataSetChanged();
					aboardAdapter.notifyDataSetChanged();
				}
			}
		};
		task.execute();
	}

	private void search() {
		// Only an empty field is rejected; a query made of spaces still counts as non-empty and is
		// sent.
		if (searchEdit.length() <= 0) {
			UiHelper.showShortToast(mContext, "请输入搜索内容");
		} else {
			AsyncTask<Void, Void, ResponseResult> task = new AsyncTask<Void, Void, ResponseResult>() {
				// This task-local dialog hides the activity's dialog field, so onDestroy does not
				// dismiss a search dialog that is still open.
				Dialog dialog;
				Map<String, Object> params = new HashMap<String, Object>();

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// The query is read here on the UI thread, before doInBackground runs, and
					// sent as the "text" parameter of the POST.
					params.put("text", searchEdit.getText().toString());
					dialog = UiHelper.showLoadingDialog(mContext);
				}

				@Override
				protected ResponseResult doInBackground(Void... args0) {
					ResponseResult result = new ResponseResult();
					try {
						JSONObject json = HttpHelper.requestJson(
								ApiUrls.searchUrl,
								"POST", params, null,
								"UTF-8");
						int status = json.getInt("status");
						String message = json.getString("message");
						result.setStatus(status);
						result.setMessage(message);
						// The result lists are cleared and refilled only on status 200. On any
						// other status, or on a JSONException, they keep the previous search, and
						// onPostExecute shows an error instead of the result view.
						if (status == 200) {
							searchRegions.clear();
							searchGuides.clear();
							JSONArray regions = json.getJSONArray("regions");
							JSONArray guides = json.getJSONArray("guides");
							int m = regions.length();
							Gson gson = new Gson();
							for (int i = 0; i < m; i++) {
								JSONObject r = (JSONObject) regions.get(i);
								Region region = gson.fromJson(r.toString(),
										Region.class);
								searchRegions.add(region);
							}
							int n = guides.length();
							for (int j = 0; j < n; j++) {
								JSONObject r = (JSONObject) guides.get(j);
								Guide guide = gson.fromJson(r.toString(),
										Guide.class);
								searchGuides.add(guide);
							}
						}
					} catch (JSONException e) {
						result = ResponseResult.errorResult();
					}
					return result;
				}

				@Override
				protected void onPostExecute(ResponseResult result) {
					super.onPostExecute(result);
					dialog.dismiss();
					// On a failed result, the server's message (or the error result's message) is
					// toasted and the hot view and any earlier results stay as they were.
					if (!result.isOK()) {
						UiHelper.showShortToast(mContext, result.getMessage());
						return;
					}
					searchHot.setVisibility(View.GONE);
					searchResult.setVisibility(View.VISIBLE);
					relateRegionll.removeAllViews();
					relateGuidell.removeAllViews();
					// A "more" link appears only when there are more than six items, which matches
					// the six-cell cap below. For example, with 8 regions the link is shown, cells
					// are added for indexes 0 to 5, and the loop breaks when i reaches 6.
					if (searchRegions.size() > 6) {
						moreRegionll.setVisibility(View.VISIBLE);
					} else {
						moreRegionll.setVisibility(View.GONE);
					}
					if (searchGuides.size() > 6) {
						moreGuidell.setVisibility(View.VISIBLE);
					} else {
						moreGuidell.setVisibility(View.GONE);
					}
					// i counts the cells added so far and is also the index each new cell is
					// inserted at.
					int i = 0;
					if (searchRegions.size() > 0) {
						for (final Region region : searchRegions) {
							if (i > 5) {
								break;
							}
							View v = activity.getLayoutInflater().inflate(
									R.layout.search_region_cell, null);
							ImageView pic = (ImageView) v
									.findViewById(R.id.search_relate_region_img);
							TextView text = (TextView) v
									.findViewById(R.id.search_relate_region_name);
							ImageLoaderHelper.displayImage(
									region.getImageUrl(), pic);
							text.setText(region.getText());
							// A result region cell opens GuideListActivity with the same id,
							// region and imageUrl extras that the hot-grid cells send.
							v.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext,
											GuideListActivity.class);
									Bundle bundle = new Bundle();
									bundle.putLong("id", region.getId());
									bundle.putString("region",
											region.getText());
									bundle.putString("imageUrl",
											region.getImageUrl());
									intent.putExtras(bundle);
									mContext.startActivity(intent);

								}
							});
							relateRegionll.addView(v, i);
							i++;
						}
					} else {
						// With no matching regions, a single placeholder cell is added, with its
						// image hidden and a "no related address found" text.
						View v = activity.getLayoutInflater().inflate(
								R.layout.search_region_cell, null);
						ImageView pic = (ImageView) v
								.findViewById(R.id.search_relate_region_img);
						TextView text = (TextView) v
								.findViewById(R.id.search_relate_region_name);
						pic.setVisibility(View.GONE);
						text.setText("没有找到相关的地址");
						relateRegionll.addView(v);
					}
					int j = 0;
					if (searchGuides.size() > 0) {
						for (final Guide guide : searchGuides) {
							if (j > 5) {
								break;
							}
							View v = activity.getLayoutInflater().inflate(
									R.layout.search_guide_cell, null);
							ImageView pic = (ImageView) v
									.findViewById(R.id.search_relate_guide_img);
							TextView text = (TextView) v
									.findViewById(R.id.search_relate_guide_name);
							ImageLoaderHelper.displayImage(
									guide.getPelnovelImage(), pic);
							// The guide cell is labelled with the full name of the guide's user,
							// not with a guide title.
							text.setText(guide.getUser().getFullName());
							v.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Opens the guide's content screen, passing only its id under
									// "guideId".
									Intent intent = new Intent(activity,
											GuideContentAcvitity.class);
									Bundle bundle = new Bundle();
									bundle.putLong("guideId", guide.getId());
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
							relateGuidell.addView(v, j);
							j++;
						}
					} else {
						// With no matching guides, one placeholder cell with its image hidden is
						// added instead.
						View v = activity.getLayoutInflater().inflate(
								R.layout.search_guide_cell, null);
						ImageView pic = (ImageView) v
								.findViewById(R.id.search_relate_guide_img);
						TextView text = (TextView) v
								.findViewById(R.id.search_relate_guide_name);
						pic.setVisibility(View.GONE);
						text.setText("没有找到相关的向导");
						relateGuidell.addView(v);
					}
				}
			};
			task.execute();
		}
	}

	@Override
	public void onClick(View v) {
		// The intent is built on every click, carrying the current query text, but only the two
		// "more" cases start it.
		Intent intent = new Intent(activity, SearchMoreActivity.class);
		intent.putExtra("text", searchEdit.getText().toString());
		switch (v.getId()) {
		case R.id.search_activity_back:
			finish();
			break;
		case R.id.search_activity_btn:
			search();
			break;
		case R.id.search_china_switch:
			// Each switch reloads one list from the server and leaves the other grid's data
			// unchanged.
			getHotRegions(1);
			break;
		case R.id.search_aboard_switch:
			getHotRegions(2);
			break;
		case R.id.search_relate_region_more:
			// searchType 0 asks SearchMoreActivity for regions and 1 for guides.
			intent.putExtra("searchType", 0);
			startActivity(intent);
			break;
		case R.id.search_relate_guide_more:
			intent.putExtra("searchType", 1);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Attached to the search field in initView so that the Enter key starts the same search as the
	 * search button.
	 */
	View.OnKeyListener enterListener = new View.OnKeyListener() {

		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean result = false;
			// Enter is consumed whether or not the search runs, so the key never reaches the
			// EditText. The search runs on key down only, while the input method reports active.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				InputMethodManager inputManager = (InputMethodManager) v
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				if (inputManager.isActive()
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					search();
				}
				result = true;
			}
			return result;
		}
	};

	/**
	 * Renders each region as a plain centered TextView. A new view is created on every getView
	 * call because convertView is not reused.
	 */
	class HotRegionAdapter extends BaseAdapter {
		/**
		 * This initial list is replaced in the constructor by the caller's list, so the adapter
		 * sees any later changes made to that list.
		 */
		ArrayList<Region> regions = new ArrayList<Region>();
		Activity activity;

		public HotRegionAdapter(Activity activity, ArrayList<Region> data) {
			this.regions = data;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return regions.size();
		}

		@Override
		public Object getItem(int position) {
			return regions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as item ids, so an id names a slot in the list, not a region.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Region region = regions.get(position);
			TextView tv = new TextView(activity);
			// The region's color and text are spliced into a font tag and rendered by
			// Html.fromHtml, which draws each name in its own color.
			tv.setText(Html.fromHtml("<font  color=\"" + region.getColor()
					+ "\" >" + region.getText() + "</font>"));
			tv.setGravity(Gravity.CENTER);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sends the same extras as the search result region cells, so
					// GuideListActivity gets identical input from both paths.
					Intent intent = new Intent(mContext,
							GuideListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putLong("id", region.getId());
					bundle.putString("region", region.getText());
					bundle.putString("imageUrl", region.getImageUrl());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			return tv;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the hot-region loading dialog if one is still showing when the activity is
		// destroyed.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name passed to onPageStart must match the one in onPause so that analytics
		// pairs the start and end of each visit.
		MobclickAgent.onPageStart("游客－搜索页面");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("游客－搜索页面");
		MobclickAgent.onPause(this);
	}
}
