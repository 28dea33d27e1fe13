/*
 * Shows a paged list of activities with pull-to-refresh, swipe-up loading and a tap-to-load-more
 * footer. The adapter does the loading: every trigger calls its loadData with the swipe layout,
 * footer views and current page. The page counter is shared by all three triggers; refresh resets
 * it to 1, and the other two advance it. The root view is cached across view recreation, so list
 * setup and the first load happen only once.
 */
package com.pelnovel.traveller.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.adapter.HomeActivityAdapter;
import com.pelnovel.traveller.bean.Activity;
import com.pelnovel.traveller.ui.activity.MainActivity;
import com.pelnovel.traveller.ui.activity.refresh.PullRefreshLayout;
import com.pelnovel.traveller.ui.activity.refresh.RefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HomeActivityFragment extends Fragment {
    private MainActivity _activity;
    View _view;
    ListView _mList;
    HomeActivityAdapter mAdapter;
    private TextView textMore;
    private ProgressBar progressBar;
    private View footerLayout;
    private RefreshLayout swipeLayout;
    /**
     * Backing list shared with the adapter, which is given this same instance in onCreate.
     */
    List<Activity> activityList = new ArrayList<>();
    /**
     * Page requested by the next load; starts at 1 and is kept between view recreations.
     */
    int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _activity = (MainActivity) getActivity();
        // Created here rather than in the view code so the adapter and its data survive view
        // destruction and reuse.
        mAdapter = new HomeActivityAdapter(_activity, activityList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A cached view may still be attached to its previous container, and a view can have only
        // one parent, so it is detached before being returned again.
        if (_view != null) {
            ViewGroup viewGroup = (ViewGroup) _view.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(_view);
            }
        } else {
            _view = inflater.inflate(R.layout.home_activity_fragmen, container, false);
            // Runs only on the first inflate, so listeners, footer and the initial load are not
            // set up twice.
            initView(inflater);
        }
        return _view;
    }

    private void initView(LayoutInflater inflater) {
        _mList = (ListView) _view.findViewById(R.id.home_content_list);
        swipeLayout = (RefreshLayout) _view.findViewById(R.id.home_region_swipe_container);
        _mList.setAdapter(mAdapter);
        setRefreshListener();

        footerLayout = inflater.inflate(R.layout.load_more_footer, null);
        textMore = (TextView) footerLayout.findViewById(R.id.text_more);
        progressBar = (ProgressBar) footerLayout.findViewById(R.id.load_progress_bar);
        textMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances before loading, e.g. page 1 becomes 2 and the second page is requested.
                page++;
                mAdapter.loadData(swipeLayout,textMore, progressBar, page,null);
            }
        });

        _mList.addFooterView(footerLayout);
        swipeLayout.setChildView(_mList);

        // Initial load with page 1.
        mAdapter.loadData(swipeLayout,textMore, progressBar, page,null);
    }

    void setRefreshListener(){
        swipeLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Covers refreshes not started by the user's own pull gesture, so the indicator
                // shows either way.
                if (!swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(true);
                }
                // Back to the first page, e.g. after two load-more steps page 3 is reset to 1.
                page = 1;
                mAdapter.loadData(swipeLayout,textMore, progressBar, page,null);
            }
        });

        swipeLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                page++;
                mAdapter.loadData(swipeLayout,textMore, progressBar, page,null);
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Page-start and page-end use the same label so the analytics library pairs them into one
        // visit.
        MobclickAgent.onPageStart("游客－活动－列表");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("游客－活动－列表");
    }
}
