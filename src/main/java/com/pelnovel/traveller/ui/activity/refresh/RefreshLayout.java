/*
 * Adds a load-more flag to the pull-to-refresh layout. setChildView hooks a scroll listener onto
 * the list, and that listener checks the idle state, the flag and refreshing before it calls
 * onLoad. The caller must clear the flag with setLoading(false) when its load ends, or no further
 * load starts.
 */
package com.pelnovel.traveller.ui.activity.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A PullRefreshLayout that also loads more: when a scroll of its list comes to rest on the last
 * row, the OnLoadListener is called, until setLoading(false) allows the next load.
 */
public class RefreshLayout extends PullRefreshLayout {

    public interface OnLoadListener {
        void onLoad();
    }

    private OnLoadListener onLoadListener;
    /**
     * Blocks repeat loads: it is set true just before onLoad and cleared only by the caller.
     */
    private boolean loading;

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The new listener replaces any scroll listener the list already had, since an AbsListView
     * keeps only one.
     */
    public void setChildView(final ListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With 20 rows getCount() is 20, so the load starts only when position 19 is
                // visible and the scroll has stopped. A pull refresh in progress also blocks it.
                if (scrollState == SCROLL_STATE_IDLE && onLoadListener != null && !loading && !isRefreshing()
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // The flag is set before onLoad, so a listener that clears it during onLoad is
                    // not overwritten.
                    setLoading(true);
                    onLoadListener.onLoad();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
