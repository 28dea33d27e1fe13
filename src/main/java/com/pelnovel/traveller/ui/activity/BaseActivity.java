/*
 * Base for activities that reload their data on a swipe. After onCreate, onPostCreate calls the
 * subclass hooks in a fixed order. setSwipeRefreshLayout is expected to assign refreshLayout,
 * loadingData performs the first load, and only then is the refresh listener attached, so each
 * later pull calls loadingData again.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.pelnovel.traveller.R;

public abstract class BaseActivity extends Activity{
    SwipeRefreshLayout refreshLayout;
    boolean firstTimeLoad = true;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setSwipeRefreshLayout();
        loadingData();
        setRefreshListener();
    }

    abstract void setSwipeRefreshLayout();

    abstract void loadingData();

    /**
     * Does nothing when the subclass left refreshLayout null. Such a subclass still gets the first
     * load from onPostCreate but has no pull-to-refresh.
     */
    void setRefreshListener(){
        if (refreshLayout!=null){
            // Set up the colors that cycle
            // while the refresh indicator is showing
            refreshLayout.setColorSchemeResources(
                    R.color.holo_blue_bright,
                    R.color.holo_green_light,
                    R.color.holo_orange_light,
                    R.color.holo_red_light);

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    //refresh data
                    loadingData();
                }
            });
        }
    }
}
