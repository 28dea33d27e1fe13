/*
 * Shows one tab of the user's coupons. It takes the full coupon list from the fragment arguments
 * under "coupons" and keeps the active, unused coupons when position is 0, or the inactive or used
 * ones when position is 1. The kept coupons go into a list; if none are kept, an empty-state view
 * is shown instead. position comes from setPosition before the view is built and survives
 * recreation through the saved-state bundle. Tapping a row opens that coupon's detail page in
 * WebViewActivity.
 */
package com.pelnovel.traveller.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.adapter.MyCouponsListAdapter;
import com.pelnovel.traveller.bean.Coupons;
import com.pelnovel.traveller.ui.activity.WebViewActivity;
import com.pelnovel.traveller.ui.activity.refresh.PullRefreshLayout;
import com.pelnovel.traveller.util.ApiUrls;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyCouponsListFragment extends Fragment {

    Context context;
    View view;
    /**
     * Tab index: 0 selects usable coupons and 1 selects used or inactive ones. Any other value
     * keeps nothing, so the empty-state view is shown.
     */
    int position;

    PullRefreshLayout refreshLayout;
    LinearLayout myCouponsListLayout;
    MyCouponsListAdapter couponsListAdapter;
    ListView listView;
    ArrayList<Coupons> couponsList = new ArrayList<Coupons>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_list_fragment, container, false);
        context = getActivity();

        Bundle bundle = getArguments();
        if (savedInstanceState != null) {
            // On recreation the saved value wins over whatever setPosition stored; if the key is
            // missing, the current field value is kept.
            position = savedInstanceState.getInt("position", position);
        }
        myCouponsListLayout = (LinearLayout)view.findViewById(R.id.my_layout);
        listView = (ListView)view.findViewById(R.id.listview);
        // The arguments must carry a serializable coupon list under "coupons"; a null list makes
        // the loop below throw NullPointerException.
        couponsList = (ArrayList<Coupons>) bundle.getSerializable("coupons");

        // Final because the click listener reads it. Row indices in that listener refer to this
        // filtered list, not to couponsList.
        final ArrayList<Coupons> filterCouponsList = new ArrayList<Coupons>();
        for (Coupons coupons : couponsList) {
            // The two tests are exact complements, so each coupon lands in exactly one tab. For
            // example, active=true and used=false goes to tab 0, while active=true and used=true
            // goes to tab 1.
            if (position == 0) {
                if (coupons.getActive() && !coupons.getUsed()) {
                    filterCouponsList.add(coupons);
                }
            } else if (position == 1) {
                if (!coupons.getActive() || coupons.getUsed()) {
                    filterCouponsList.add(coupons);
                }
            }
        }

        if (filterCouponsList.size() <= 0) {
            // The list is hidden and a separate empty-state layout is appended to the container
            // layout in its place.
            listView.setVisibility(View.GONE);
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.listview_no_data, null);
            ImageView img = (ImageView) linearLayout.findViewById(R.id.listview_no_data_img);
            TextView textView = (TextView)linearLayout.findViewById(R.id.listview_no_data_text);
            img.setImageResource(R.mipmap.no_coupon);
            textView.setText(container.getResources().getString(R.string.my_coupon_no_data_text));
            myCouponsListLayout.addView(linearLayout);
        } else {

            if (position == 0) {
                // The adapter gets true only for the usable-coupon tab.
                couponsListAdapter = new MyCouponsListAdapter(getActivity(), filterCouponsList, true);
            } else if (position == 1) {
                couponsListAdapter = new MyCouponsListAdapter(getActivity(), filterCouponsList, false);
            }

            // This branch runs only when the filtered list is non-empty, which implies position is
            // 0 or 1, so the adapter has been assigned above.
            listView.setAdapter(couponsListAdapter);
            couponsListAdapter.notifyDataSetChanged();
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    boolean enable = false;
                    // getChildAt(0) is the first visible row. If row 0 is showing but scrolled up
                    // by 10 pixels, its top is -10 and refresh stays off; with no children, enable
                    // stays false.
                    if (listView != null && listView.getChildCount() > 0) {
                        // check if the first item of the list is visible
                        boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                        // check if the top of the first item is visible
                        boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                        // enabling or disabling the refresh layout
                        enable = firstItemVisible && topOfFirstItemVisible;
                    }

                    // Pull-to-refresh is enabled only while row 0 sits flush at the top.
                    // Nothing is toggled until setRefreshLayout has been called.
                    if (refreshLayout != null) {
                        refreshLayout.setEnabled(enable);
                    }
                }
            });
        }

        // 跳转到优惠券详情页
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", context.getResources().getString(R.string.coupon_detail));
                intent.putExtra("needToken", true);
                // The detail URL is the base detail address plus the coupon id as a query
                // parameter; a coupon with id 42 gives "...?couponId=42". needToken asks the web
                // view to send the user's token.
                String url = ApiUrls.webviewCouponDetailUrl + "?couponId=" + filterCouponsList.get(position).getId();
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });

        return view;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Must be called before onCreateView runs, because the filter reads the field there.
     */
    public void setPosition(int position) {
        this.position = position;
    }


    public PullRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    /**
     * Optional; until it is set, the scroll listener changes nothing.
     */
    public void setRefreshLayout(PullRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView when the fragment is recreated.
        outState.putInt("position", position);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics tracking for this page name; onPause ends the same name so the pair
        // stays matched.
        MobclickAgent.onPageStart("游客－我的优惠券");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("游客－我的优惠券");
    }
}
