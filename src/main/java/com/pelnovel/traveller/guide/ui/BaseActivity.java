/*
 * Base activity that defers its setup until onPostCreate. It first asks the subclass to supply its
 * SwipeRefreshLayout, then loads data once, then wires the pull gesture to run the same loading
 * again. Subclasses implement both abstract methods.
 */
package com.pelnovel.traveller.guide.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.pelnovel.traveller.R;

public abstract class BaseActivity extends Activity {
    SwipeRefreshLayout refreshLayout;
    boolean firstTimeLoad = true;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // setSwipeRefreshLayout must assign refreshLayout before setRefreshListener runs. If it is
        // left null, the data still loads once but no refresh gesture is attached.
        setSwipeRefreshLayout();
        loadingData();
        setRefreshListener();
    }

    void setRefreshListener() {
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                    R.color.holo_orange_light, R.color.holo_red_light);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull-to-refresh reruns the same loadingData used for the first load, so
                    // that method must cope with being called repeatedly.
                    loadingData();
                }
            });
        }
    }

    abstract void setSwipeRefreshLayout();

    abstract void loadingData();
}
