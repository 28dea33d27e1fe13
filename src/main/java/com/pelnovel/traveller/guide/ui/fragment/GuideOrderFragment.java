/*
 * Shows a guide's orders in five swipeable tabs: a ViewPager of UserOrderFragment pages under five
 * custom tab headers. Building the view wires the headers and a page listener, then fetches the
 * orders in a background task. A successful load fills orderList, attaches the adapter and returns
 * the pager to the tab saved in position. Headers and pages stay in step both ways: a header tap
 * sets the page, and a page change recolors the headers. Every page receives the same orderList
 * and refresh layout, and pulling to refresh repeats the fetch with the layout's spinner in place
 * of the loading dialog.
 */
package com.pelnovel.traveller.guide.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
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
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideOrderFragment extends Fragment implements View.OnClickListener {

    private TextView tabOneTxt;
    private TextView tabTwoTxt;
    private TextView tabThreeTxt;
    private TextView tabFourTxt;
    private TextView tabFiveTxt;
    RelativeLayout tabOne;
    RelativeLayout tabTwo;
    RelativeLayout tabThree;
    RelativeLayout tabFour;
    RelativeLayout tabFive;
    RelativeLayout topTitleRl;
    View tabOneBottom;
    View tabTwoBottom;
    View tabThreeBottom;
    View tabFourBottom;
    View tabFiveBottom;
    ViewPager pager;
    FragmentPagerAdapter pagerAdapter;
    PullRefreshLayout swipeLayout;
    /**
     * Holds the page most recently created or instantiated by the adapter; each such call
     * overwrites it.
     */
    UserOrderFragment fragment;
    View _view;

    Activity activity = null;
    Dialog dialog;

    /**
     * One list object that every load clears and refills, and that every page receives in its
     * arguments under the key 'orders'.
     */
    ArrayList<Order> orderList = new ArrayList<Order>();

    /**
     * Index of the selected tab, 0 to 4. Header taps and page changes both keep it current, so a
     * reload can return the pager to it.
     */
    int position = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured at creation and used by the background task for the access token and by the
        // callbacks for dialogs and toasts.
        activity = getActivity();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // A cached view is detached from its earlier parent before being returned again, because
        // Android refuses to add a view that already has a parent. Only the first call inflates
        // and sets up the content.
        if (_view != null) {
            ViewGroup parent = (ViewGroup) _view.getParent();
            if (parent != null) {
                parent.removeView(_view);
            }
        } else {
            _view = inflater.inflate(R.layout.user_order_list_main, container, false);
            setContent();
        }
        return _view;
    }


    void setContent() {


        pager = (ViewPager) _view.findViewById(R.id.user_order_pager);
        // The adapter is created here, but the pager only receives it after a successful load in
        // handleResult, so no pages exist before the first fetch returns OK.
        pagerAdapter = new TabPageIndicatorAdapter(getChildFragmentManager());

        topTitleRl = (RelativeLayout) _view.findViewById(R.id.user_order_title_rl);
        // The layout's title bar is hidden here.
        topTitleRl.setVisibility(View.GONE);
        tabOne = (RelativeLayout) _view.findViewById(R.id.user_order_list_tab_one);
        tabTwo = (RelativeLayout) _view.findViewById(R.id.user_order_list_tab_two);
        tabThree = (RelativeLayout) _view.findViewById(R.id.user_order_list_tab_three);
        tabFour = (RelativeLayout) _view.findViewById(R.id.user_order_list_tab_four);
        tabFive = (RelativeLayout) _view.findViewById(R.id.user_order_list_tab_five);
        tabOneBottom = _view.findViewById(R.id.user_order_list_tab_one_bottom);
        tabTwoBottom = _view.findViewById(R.id.user_order_list_tab_two_bottom);
        tabThreeBottom = _view.findViewById(R.id.user_order_list_tab_three_bottom);
        tabFourBottom = _view.findViewById(R.id.user_order_list_tab_four_bottom);
        tabFiveBottom = _view.findViewById(R.id.user_order_list_tab_five_bottom);

        tabOneTxt = (TextView) _view.findViewById(R.id.user_order_list_tab_one_txt);
        tabTwoTxt = (TextView) _view.findViewById(R.id.user_order_list_tab_two_txt);
        tabThreeTxt = (TextView) _view.findViewById(R.id.user_order_list_tab_three_txt);
        tabFourTxt = (TextView) _view.findViewById(R.id.user_order_list_tab_four_txt);
        tabFiveTxt = (TextView) _view.findViewById(R.id.user_order_list_tab_five_txt);

        swipeLayout = (PullRefreshLayout) _view.findViewById(R.id.order_swipe_container);

        // The first tab starts highlighted to match the initial position of 0.
        tabOneBottom.setVisibility(View.VISIBLE);
        tabOneBottom.setBackgroundColor(getResources().getColor(R.color.text_blue));
        tabOneTxt.setTextColor(getResources().getColor(R.color.text_blue));
        tabOne.setOnClickListener(this);
        tabTwo.setOnClickListener(this);
        tabThree.setOnClickListener(this);
        tabFour.setOnClickListener(this);
        tabFive.setOnClickListener(this);

        // Keeps the headers in step with swipes as well as taps.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {

                // Each branch shows and colors blue only the selected tab's bottom bar, hides the
                // other four, turns the selected label blue and the rest black, and records the
                // index. An index outside 0 to 4 changes nothing.
                if (i == 0) {
                    tabOneBottom.setVisibility(View.VISIBLE);
                    tabOneBottom.setBackgroundColor(getResources().getColor(R.color.text_blue));
                    tabTwoBottom.setVisibility(View.GONE);
                    tabThreeBottom.setVisibility(View.GONE);
                    tabFourBottom.setVisibility(View.GONE);
                    tabFiveBottom.setVisibility(View.GONE);

                    tabOneTxt.setTextColor(getResources().getColor(R.color.text_blue));
                    tabTwoTxt.setTextColor(getResources().getColor(R.color.text_black));
                    tabThreeTxt.setTextColor(getResources().getColor(R.color.text_black));
                    tabFourTxt.setTextColor(getResources().getColor(R.color.text_black));
                    tabFiveTxt.setTextColor(getResources().getColor(R.color.text_black));
                    position = 0;

                } else if (i == 1) {
                    tabOneBottom.setVisibility(View.GONE);
                    tabTwoBottom.setVisibility(View.VISIBLE);
                    tabTwoBottom.setBackgroundColor(getResources().getColor(R.color.text_blue));
                    tabThreeBottom.setVisibility(View.GONE);
                    tabFourBottom.setVisibility(View.GONE);
                    tabFiveBottom.setVisibility(View.GONE);

                    tabOneTxt.setTextColor(getResources().getColor(R.color.text_black));
                    tabTwoTxt.setTextColor(getResources().getColor(R.color.text_blue));
                    tabThreeTxt.setTextColor(getResources().getColor(R.color.text_black));
                    tabFourTxt.setTextColor(getResources().getColor(R.color.text_black));
                    tabFiveTxt.setTextColor(getResources().getColor(R.color.text_black));
                    position = 1;
                } else if (i == 2) {
                    tabOneBottom.setVisibility(View.GONE);
                    tabTwoBottom.setVisibility(View.GONE);
                    tabThreeBottom.setVisibility(View.VISIBLE);
                    tabThreeBottom.setBackgroundColor(getResources().getColor(R.color.text_blue));
                    tabFourBottom.setVisibility(View.GONE);
                    tabFiveBottom.setVisibility(View.GONE);

                    tabOneTxt.setTextColor(getResources().getColor(R.color.text_black));
                    tabTwoTxt.setTextColor(getResources().getColor(R.color.text_black));
                    tabThreeTxt.setTextColor(getResources().getColor(R.color.text_blue));
                    tabFourTxt.setTextColor(getResources().getColor(R.color.text_black));
                    tabFiveTxt.setTextColor(getResources().getColor(R.color.text_black));
                    position = 2;
                } else if (i == 3) {
                    tabOneBottom.setVisibility(View.GONE);
                    tabTwoBottom.setVisibility(View.GONE);
                    tabThreeBottom.setVisibility(View.GONE);
                    tabFourBottom.setVisibility(View.VISIBLE);
                    tabFourBottom.setBackgroundColor(getResources().getColor(R.color.text_blue));
                    tabFiveBottom.setVisibility(View.GONE);

                    tabOneTxt.setTextColor(getResources().getColor(R.color.text_black));
                    tabTwoTxt.setTextColor(getResources().getColor(R.color.text_black));
                    tabThreeTxt.setTextColor(getResources().getColor(R.color.text_black));
                    tabFourTxt.setTextColor(getResources().getColor(R.color.text_blue));
                    tabFiveTxt.setTextColor(getResources().getColor(R.color.text_black));

                    position = 3;
                } else if (i == 4) {
                    tabOneBottom.setVisibility(View.GONE);
                    tabTwoBottom.setVisibility(View.GONE);
                    tabThreeBottom.setVisibility(View.GONE);
                    tabFourBottom.setVisibility(View.GONE);
                    tabFiveBottom.setVisibility(View.VISIBLE);
                    tabFiveBottom.setBackgroundColor(getResources().getColor(R.color.text_blue));

                    tabOneTxt.setTextColor(getResources().getColor(R.color.text_black));
                    tabTwoTxt.setTextColor(getResources().getColor(R.color.text_black));
                    tabThreeTxt.setTextColor(getResources().getColor(R.color.text_black));
                    tabFourTxt.setTextColor(getResources().getColor(R.color.text_black));
                    tabFiveTxt.setTextColor(getResources().getColor(R.color.text_blue));
                    position = 4;
                }

            }
        });

        // The first fetch uses the loading dialog; later fetches come from pull-to-refresh.
        getOrders(true);
        setRefreshListener();

    }


    /**
     * initialLoad picks the progress indicator: the modal loading dialog for the first load, the
     * refresh layout's spinner for a pull. The same flag decides which one handleResult stops.
     */
    private void getOrders(final boolean initialLoad) {
        AsyncTask<Void, Void, ResponseResult> task = new AsyncTask<Void, Void, ResponseResult>() {
            @Override
            protected ResponseResult doInBackground(Void... params) {
                // The network request runs on a background thread; onPostExecute hands its result
                // back to the UI thread.
                return requestResult(params);
            }

            @Override
            protected void onPostExecute(ResponseResult result) {
                handleResult(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (initialLoad) {
                    dialog = UiHelper.showLoadingDialog(activity);
                } else {
                    swipeLayout.setRefreshing(true);
                }
            }

            protected void handleResult(ResponseResult result) {
                super.onPostExecute(result);
                if (initialLoad) {
                    // Stops the indicator chosen in onPreExecute before looking at the outcome, so
                    // it is cleared on failure as well.
                    dialog.dismiss();
                } else {
                    swipeLayout.setRefreshing(false);
                }
                if (result.isOK()) {

                    if (pagerAdapter == null) {
                        pagerAdapter = new TabPageIndicatorAdapter(getChildFragmentManager());
                    }
                    // Reattaching the adapter and notifying it makes the pager rebuild with the
                    // refilled list. setCurrentItem then restores the tab saved in position, for
                    // example the fourth tab when position is 3.
                    pager.setAdapter(pagerAdapter);
                    pagerAdapter.notifyDataSetChanged();
                    pager.setCurrentItem(position);

                } else {

                    // On failure only the result's message is shown; the adapter is not
                    // reattached.
                    UiHelper.showShortToast(activity, result.getMessage());

                }

            }

            protected ResponseResult requestResult(Void... params) {

                String accessToken = PreferenceUtil.getAccessToken(activity);
                ResponseResult result = new ResponseResult();
                try {
                    // The list is emptied before the request. A non-200 reply or a JSON error
                    // therefore leaves it empty, or holding only the orders parsed before the
                    // error.
                    orderList.clear();
                    // The GET sends no parameters, only the stored access token.
                    JSONObject json = HttpHelper.requestJson(ApiUrls.guideOrdersUrl, "GET",
                            null, accessToken, "UTF-8");
                    int status = json.getInt("status");
                    String message = json.getString("message");
                    // Orders are read only for status 200; any other status still passes its
                    // status and message into the result.
                    if (status == 200) {
                        JSONArray jsonArrays = json.getJSONArray("orders");
                        int length = jsonArrays.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonmObject = (JSONObject) jsonArrays.get(i);
                            // Each array element is turned back into text and mapped onto an Order
                            // by Gson.
                            Order order = new Gson().fromJson(jsonmObject.toString(), Order.class);
                            orderList.add(order);
                        }
                    }
                    result.setStatus(status);
                    result.setMessage(message);

                } catch (JSONException e) {
                    result = ResponseResult.jsonError();
                }
                return result;
            }

        };

        task.execute();

    }


    @Override
    public void onClick(View view) {
        // Header taps move the pager directly; when the page actually changes, the page listener
        // applies the matching colors.
        switch (view.getId()) {
            case R.id.user_order_list_tab_one:
                pager.setCurrentItem(0);
                position = 0;
                break;
            case R.id.user_order_list_tab_two:
                pager.setCurrentItem(1);
                position = 1;
                break;
            case R.id.user_order_list_tab_three:
                pager.setCurrentItem(2);
                position = 2;
                break;
            case R.id.user_order_list_tab_four:
                pager.setCurrentItem(3);
                position = 3;
                break;
            case R.id.user_order_list_tab_five:
                pager.setCurrentItem(4);
                position = 4;
                break;
        }
    }

    void setRefreshListener() {
        swipeLayout.setRefreshStyle(0);
        // A pull starts a non-initial fetch, which drives this layout's spinner instead of opening
        // the dialog.
        swipeLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getOrders(false);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A loading dialog still open when the fragment is destroyed is closed here; dialog stays
        // null until the first fetch starts.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 适配器
     */
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position,
            // but instantiateItem runs each time a page is attached. The guide flag and page index
            // are set here so reused pages get them too.
            fragment = (UserOrderFragment) super.instantiateItem(container, position);
            fragment.setIsGuide(true);
            fragment.setPosition(position);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {


            // Creates a page that shares this screen's refresh layout and order list; its page
            // index is applied later in instantiateItem.
            fragment = new UserOrderFragment();
            fragment.setIsGuide(true);
            fragment.setRefreshLayout(swipeLayout);
            Bundle args = new Bundle();
            args.putSerializable("orders", orderList);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count comes from TITLE's length, five, which matches the five tab headers
            // and the five branches of onPageSelected.
            return TITLE.length;
        }
    }

    /**
     * Only the length of this array is used here; it sets the number of pages.
     */
    private static final String[] TITLE = new String[]{"全部", "未出行", "待确认", "待评价", "已取消"};

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause bracket the time this page is visible for the
        // analytics library.
        MobclickAgent.onPageStart("向导－订单");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("向导－订单");
    }
}
