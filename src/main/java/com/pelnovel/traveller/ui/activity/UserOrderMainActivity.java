/*
 * Shows the signed-in user's orders in a five-page ViewPager with a tab strip above it. If the
 * screen is opened with a "msgId" extra while the user is logged out, it finishes and opens login
 * instead of building any views. Otherwise initView wires the tabs and pager, then getOrders fills
 * the shared orderList on a background thread. On success it attaches the adapter, whose getItem
 * hands every page fragment that same list and the shared pull-refresh layout. Tab clicks and page
 * swipes both keep the field position current so each reload reopens the selected page;
 * pull-to-refresh and every resume after the first reload the list.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Order;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.ui.activity.refresh.PullRefreshLayout;
import com.pelnovel.traveller.ui.fragment.UserOrderFragment;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserOrderMainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Kept so the anonymous listener and task classes can pass this screen as a Context to
	 * dialogs, toasts and preferences.
	 */
	Activity activity = this;
	Context context;

	RelativeLayout tabOne, tabTwo, tabThree, tabFour, tabFive;
	View tabOneBottom, tabTwoBottom, tabThreeBottom, tabFourBottom, tabFiveBottom;
	private TextView tabOneTxt, tabTwoTxt, tabThreeTxt, tabFourTxt, tabFiveTxt;
	/**
	 * Only the array's length is read, as the adapter's page count of 5; the visible tab labels
	 * come from the layout.
	 */
	private static final String[] TITLE = new String[] { "全部", "未出行", "待确认", "待评价", "已取消" };

	/**
	 * One list shared by reference: loadOrders clears and refills it off the UI thread, and
	 * getItem places the same object in each fragment's arguments.
	 */
	ArrayList<Order> orderList = new ArrayList<Order>();
	PullRefreshLayout swipeLayout;
	ViewPager pager;
	FragmentPagerAdapter pagerAdapter;

	/**
	 * The first onResume comes straight after onCreate, which already started a load, so that
	 * resume is skipped to avoid a second request.
	 */
	boolean isFirstTime = true;
	/**
	 * Set by getExtras; false means the activity is already finishing to open login, so onCreate
	 * must not look up views or start a load.
	 */
	Boolean flag = true;

	/**
	 * Index (0 to 4) of the page the user last selected, reapplied with setCurrentItem after each
	 * successful load.
	 */
	int position = 0;

	/**
	 * Overwritten by both adapter callbacks, so it refers only to the most recently created or
	 * attached page.
	 */
	UserOrderFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBarHelper.setupActionBar(activity, getResources()
				.getString(R.string.user_my_order), null, null);
		setContentView(R.layout.user_order_list_main);
		// Must be set before getExtras, because isSigned reads this field.
		context = this;
		getExtras();
		if (flag) {
			initView();
		}
	}

	private void getExtras() {
		Bundle mBundle = getIntent().getExtras();
		// Only launches that carry a msgId extra are checked; a launch with no extras, or without
		// that key, always goes on to build the screen.
		if (mBundle != null && mBundle.getString("msgId") != null) {
			if (!isSigned()) {
				flag = false;
				// Finishes before starting login so this screen is not left under the login
				// screen; the extra "Main" passes this class's name to LoginActivity.
				finish();
				Intent loginIntent = new Intent(activity, LoginActivity.class);
				loginIntent.putExtra("Main", "UserOrderMainActivity");
				startActivity(loginIntent);
			} else {
				flag = true;
			}
		} else {
			flag = true;
		}
	}

	private boolean isSigned() {
		return PreferenceUtil.isLoggedInStatus(context);
	}

	private void initView() {

		pager = (ViewPager) findViewById(R.id.user_order_pager);
		pagerAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());

		tabOne = (RelativeLayout) findViewById(R.id.user_order_list_tab_one);
		tabTwo = (RelativeLayout) findViewById(R.id.user_order_list_tab_two);
		tabThree = (RelativeLayout) findViewById(R.id.user_order_list_tab_three);
		tabFour = (RelativeLayout) findViewById(R.id.user_order_list_tab_four);
		tabFive = (RelativeLayout) findViewById(R.id.user_order_list_tab_five);

		tabOneTxt = (TextView) findViewById(R.id.user_order_list_tab_one_txt);
		tabTwoTxt = (TextView) findViewById(R.id.user_order_list_tab_two_txt);
		tabThreeTxt = (TextView) findViewById(R.id.user_order_list_tab_three_txt);
		tabFourTxt = (TextView) findViewById(R.id.user_order_list_tab_four_txt);
		tabFiveTxt = (TextView) findViewById(R.id.user_order_list_tab_five_txt);

		tabOneBottom = findViewById(R.id.user_order_list_tab_one_bottom);
		tabTwoBottom = findViewById(R.id.user_order_list_tab_two_bottom);
		tabThreeBottom = findViewById(R.id.user_order_list_tab_three_bottom);
		tabFourBottom = findViewById(R.id.user_order_list_tab_four_bottom);
		tabFiveBottom = findViewById(R.id.user_order_list_tab_five_bottom);

		swipeLayout = (PullRefreshLayout) findViewById(R.id.order_swipe_container);

		// Highlights tab 0 to match the pager's default item; the other underline and text styles
		// are left as the layout defines them.
		tabOneBottom.setVisibility(View.VISIBLE);
		tabOneBottom.setBackgroundColor(getResources().getColor(R.color.bg_yellow));
		tabOneTxt.setTextColor(getResources().getColor(R.color.bg_yellow));

		tabOne.setOnClickListener(this);
		tabTwo.setOnClickListener(this);
		tabThree.setOnClickListener(this);
		tabFour.setOnClickListener(this);
		tabFive.setOnClickListener(this);

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			public void onPageScrollStateChanged(int arg0) {

			}

			// Each branch shows the chosen tab's underline in bg_yellow, hides the other four and
			// colours only the chosen label yellow. It then stores the index, so a swipe to page 3
			// leaves position at 3 for the next reload. Indices outside 0–4 change nothing.
			public void onPageSelected(int position) {
				if (position == 0) {
					tabOneBottom.setVisibility(View.VISIBLE);
					tabOneBottom.setBackgroundColor(getResources().getColor(R.color.bg_yellow));
					tabTwoBottom.setVisibility(View.GONE);
					tabThreeBottom.setVisibility(View.GONE);
					tabFourBottom.setVisibility(View.GONE);
					tabFiveBottom.setVisibility(View.GONE);

					tabOneTxt.setTextColor(getResources().getColor(R.color.bg_yellow));
					tabTwoTxt.setTextColor(getResources().getColor(R.color.text_black));
					tabThreeTxt.setTextColor(getResources().getColor(R.color.text_black));
					tabFourTxt.setTextColor(getResources().getColor(R.color.text_black));
					tabFiveTxt.setTextColor(getResources().getColor(R.color.text_black));
					UserOrderMainActivity.this.position = 0;
				} else if (position == 1) {
					tabOneBottom.setVisibility(View.GONE);
					tabTwoBottom.setVisibility(View.VISIBLE);
					tabTwoBottom.setBackgroundColor(getResources().getColor(R.color.bg_yellow));
					tabThreeBottom.setVisibility(View.GONE);
					tabFourBottom.setVisibility(View.GONE);
					tabFiveBottom.setVisibility(View.GONE);

					tabOneTxt.setTextColor(getResources().getColor(R.color.text_black));
					tabTwoTxt.setTextColor(getResources().getColor(R.color.bg_yellow));
					tabThreeTxt.setTextColor(getResources().getColor(R.color.text_black));
					tabFourTxt.setTextColor(getResources().getColor(R.color.text_black));
					tabFiveTxt.setTextColor(getResources().getColor(R.color.text_black));
					UserOrderMainActivity.this.position = 1;
				} else if (position == 2) {
					tabOneBottom.setVisibility(View.GONE);
					tabTwoBottom.setVisibility(View.GONE);
					tabThreeBottom.setVisibility(View.VISIBLE);
					tabThreeBottom.setBackgroundColor(getResources().getColor(R.color.bg_yellow));
					tabFourBottom.setVisibility(View.GONE);
					tabFiveBottom.setVisibility(View.GONE);

					tabOneTxt.setTextColor(getResources().getColor(R.color.text_black));
					tabTwoTxt.setTextColor(getResources().getColor(R.color.text_black));
					tabThreeTxt.setTextColor(getResources().getColor(R.color.bg_yellow));
					tabFourTxt.setTextColor(getResources().getColor(R.color.text_black));
					tabFiveTxt.setTextColor(getResources().getColor(R.color.text_black));
					UserOrderMainActivity.this.position = 2;
				} else if (position == 3) {
					tabOneBottom.setVisibility(View.GONE);
					tabTwoBottom.setVisibility(View.GONE);
					tabThreeBottom.setVisibility(View.GONE);
					tabFourBottom.setVisibility(View.VISIBLE);
					tabFourBottom.setBackgroundColor(getResources().getColor(R.color.bg_yellow));
					tabFiveBottom.setVisibility(View.GONE);

					tabOneTxt.setTextColor(getResources().getColor(R.color.text_black));
					tabTwoTxt.setTextColor(getResources().getColor(R.color.text_black));
					tabThreeTxt.setTextColor(getResources().getColor(R.color.text_black));
					tabFourTxt.setTextColor(getResources().getColor(R.color.bg_yellow));
					tabFiveTxt.setTextColor(getResources().getColor(R.color.text_black));
					UserOrderMainActivity.this.position = 3;
				} else if (position == 4) {
					tabOneBottom.setVisibility(View.GONE);
					tabTwoBottom.setVisibility(View.GONE);
					tabThreeBottom.setVisibility(View.GONE);
					tabFourBottom.setVisibility(View.GONE);
					tabFiveBottom.setVisibility(View.VISIBLE);
					tabFiveBottom.setBackgroundColor(getResources().getColor(R.color.bg_yellow));

					tabOneTxt.setTextColor(getResources().getColor(R.color.text_black));
					tabTwoTxt.setTextColor(getResources().getColor(R.color.text_black));
					tabThreeTxt.setTextColor(getResources().getColor(R.color.text_black));
					tabFourTxt.setTextColor(getResources().getColor(R.color.text_black));
					tabFiveTxt.setTextColor(getResources().getColor(R.color.bg_yellow));
					UserOrderMainActivity.this.position = 4;
				}
			}

		});

		// The first load uses the blocking dialog; the refresh listener is attached afterwards, so
		// pulls during that load are not handled.
		getOrders(true);
		setRefreshListener();
	}

	/**
	 * With showProgress true a modal loading dialog is shown; with false the pull-refresh spinner
	 * is used. showResult clears whichever one was chosen.
	 */
	private void getOrders(final boolean showProgress) {
		AsyncTask<Void, Void, ResponseResult> task = new AsyncTask<Void, Void, ResponseResult>() {

			Dialog progressDialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (showProgress) {
					progressDialog = UiHelper.showLoadingDialog(activity);
				} else {
					swipeLayout.setRefreshing(true);
				}
			}

			@Override
			protected ResponseResult doInBackground(Void... params) {
				return loadOrders(params);
			}

			protected ResponseResult loadOrders(Void... params) {
				String accessToken = PreferenceUtil.getAccessToken(activity);
				ResponseResult responseResult = new ResponseResult();
				try {
					// The list is emptied before the request, so a failed or non-200 response
					// leaves every page with no orders.
					orderList.clear();

					JSONObject resultJsonObject = HttpHelper.requestJson(ApiUrls.travellerOrdersUrl,
							"GET", null, accessToken, "UTF-8");
					int status = resultJsonObject.getInt("status");
					String message = resultJsonObject.getString("message");
					// Orders are read only for status 200. For any other status the list stays
					// empty, but the status and message are still copied so showResult can report
					// them.
					if (status == 200) {
						JSONArray orders = resultJsonObject.getJSONArray("orders");
						int length = orders.length();
						for (int i = 0; i < length; i++) {
							JSONObject jsonObject = (JSONObject) orders.get(i);
							// Each element is turned back into JSON text and parsed by a new Gson
							// instance into an Order.
							Order order = new Gson().fromJson(jsonObject.toString(), Order.class);
							orderList.add(order);
						}
					}
					responseResult.setStatus(status);
					responseResult.setMessage(message);

				} catch (JSONException e) {
					responseResult = ResponseResult.invalidResponse();
				}

				return responseResult;
			}

			@Override
			protected void onPostExecute(ResponseResult result) {
				showResult(result);
			}

			protected void showResult(ResponseResult result) {
				super.onPostExecute(result);
				// progressDialog exists only when showProgress was true, which is why the same
				// flag chooses what to clear here.
				if (showProgress) {
					progressDialog.dismiss();
				} else {
					swipeLayout.setRefreshing(false);
				}

				if (result.isOK()) {
					if (pagerAdapter == null) {
						pagerAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
					}
					// Setting the adapter again and notifying it redraws the pages with the
					// refilled list; restoring position keeps the user on the tab they had open.
					pager.setAdapter(pagerAdapter);
					pagerAdapter.notifyDataSetChanged();
					pager.setCurrentItem(position);
				} else {
					UiHelper.showShortToast(activity, result.getMessage());
				}
			}

		};

		task.execute();

	}

	@Override
	public void onClick(View v) {
		// setCurrentItem also fires onPageSelected, which updates the tab styles, so this switch
		// only needs to record the index.
		switch (v.getId()) {
		case R.id.user_order_list_tab_one:
			pager.setCurrentItem(0);
			UserOrderMainActivity.this.position = 0;
			break;
		case R.id.user_order_list_tab_two:
			pager.setCurrentItem(1);
			UserOrderMainActivity.this.position = 1;
			break;
		case R.id.user_order_list_tab_three:
			pager.setCurrentItem(2);
			UserOrderMainActivity.this.position = 2;
			break;
		case R.id.user_order_list_tab_four:
			pager.setCurrentItem(3);
			UserOrderMainActivity.this.position = 3;
			break;
		case R.id.user_order_list_tab_five:
			pager.setCurrentItem(4);
			UserOrderMainActivity.this.position = 4;
			break;

		default:
			break;
		}
	}

	/**
	 * FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for a
	 * page, while instantiateItem runs each time a page is attached.
	 */
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The result is either a reused fragment or one from getItem; the cast relies on
			// getItem always creating UserOrderFragment. setPosition then passes the page index to
			// it.
			Object obj = super.instantiateItem(container, position);
			fragment = (UserOrderFragment) obj;
			fragment.setPosition(position);
			return fragment;
		}

		@Override
		public Fragment getItem(int position) {
			fragment = new UserOrderFragment();
			fragment.setIsGuide(false);

			// Every page receives the same refresh layout, so a pull on any tab triggers this
			// activity's getOrders.
			fragment.setRefreshLayout(swipeLayout);

			Bundle bundle = new Bundle();
			// All five pages get the same orderList object under the key "orders".
			bundle.putSerializable("orders", orderList);

			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			return TITLE.length;
		}
	}

	/**
	 * 下拉刷新监听
	 */
	void setRefreshListener() {
		swipeLayout.setRefreshStyle(0);
		swipeLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Reloads with the pull-refresh spinner instead of the loading dialog.
				getOrders(false);
			}
		});
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking; each onResume call is paired with the onPause call below.
		MobclickAgent.onResume(this);
		if (isFirstTime) {
			isFirstTime = false;
		} else {
			// Runs on every return after the first resume, for example after coming back from
			// another screen, and shows the loading dialog.
			getOrders(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
