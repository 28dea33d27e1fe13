/*
 * Shows a paged list of travel notes in an XRecyclerView, fed by xUtils HTTP requests whose bodies
 * carry a "records" array parsed by Travels. onCreate loads page 1 and creates the list and
 * adapter. Pull-to-refresh fetches page 1 again and puts items newer than currentTravelId at the
 * top. Load-more requests the next page and appends it. The three request paths share the list,
 * adapter, currentTravelId and currentPage fields, and each updates the adapter after changing the
 * list.
 */
package com.pelnovel.traveller.ui.activity.notes;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.adapter.TravelListAdapter;
import com.pelnovel.traveller.bean.notes.Travel;
import com.pelnovel.traveller.bean.notes.Travels;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_travel)
public class TravelListActivity extends Activity implements XRecyclerView.LoadingListener {
    /**
     * Set by x.view().inject in onCreate, so it is null before that call.
     */
    @ViewInject(R.id.fragment_travel_listview)
    private XRecyclerView mRecyclerView;
    /**
     * The list the adapter shows; after creation it is changed in place: refresh inserts at the
     * front and load-more appends.
     */
    private List<com.pelnovel.traveller.bean.notes.Travel> list;
    private TravelListAdapter travelListAdapter;
    /**
     * Id of the first listed travel; onRefresh compares a fresh page 1 against it to detect new
     * items.
     */
    private int currentTravelId;
    /**
     * Last page requested; onLoadMore raises it before sending and lowers it again on failure.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout named in @ContentView and fills the injected fields, so it must come
        // before any use of mRecyclerView.
        x.view().inject(this);
        ActionBarHelper.setupActionBar(this, getResources().getString(R.string.travel_notes),null,null);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(7);
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        // The first page is fetched here and creates list and travelListAdapter, which refresh
        // (creating them if this load failed) and load-more then modify.
        final String url = ApiUrls.scrapNotesUrl + "?page=" + currentPage;
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                showTravels((String) result);
            }

            public void showTravels(String result) {
                // An empty body leaves list and adapter unset; a later successful refresh creates
                // them.
                if (!TextUtils.isEmpty(result)) {
                    Travels travels = new Travels();
                    // A parse error is only printed, and whatever travels.getList() returns is
                    // still used.
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        travels.pareJSON(jsonObject.getJSONArray("records"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    list = travels.getList();
                    // The top id is the baseline onRefresh compares against.
                    if (list != null && list.size() > 0) {
                        Travel travel = list.get(0);
                        if (travel != null) {
                            currentTravelId = travel.getId();
                        }
                    }
                    travelListAdapter = new TravelListAdapter(list, TravelListActivity.this);
                    mRecyclerView.setAdapter(travelListAdapter);
                    mRecyclerView.refreshComplete();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failure is only logged; the list stays unset until a refresh succeeds.
                Log.e("details", ex.getMessage() + url);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

        // Pull-down gestures go to onRefresh and scroll-to-end to onLoadMore.
        mRecyclerView.setLoadingListener(this);
    }


    @Override
    public void onRefresh() {
        // Always page 1; currentPage is not reset, so load-more continues after the last page
        // already loaded.
        final String url = ApiUrls.scrapNotesUrl + "?page=" + 1;
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                mergeNewTravels((String) result);
            }

            public void mergeNewTravels(String result) {
                // The spinner stops and load-more is turned back on before parsing, so even an
                // empty or bad body ends the refresh.
                mRecyclerView.refreshComplete();
                mRecyclerView.setLoadingMoreEnabled(true);
                if (!TextUtils.isEmpty(result)) {
                    Travels travels = new Travels();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        travels.pareJSON(jsonObject.getJSONArray("records"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    List<Travel> newTravels = travels.getList();
                    // Covers a first load that failed or returned an empty body.
                    if (list == null) {
                        list = new ArrayList<Travel>();
                        travelListAdapter = new TravelListAdapter(list, TravelListActivity.this);
                        mRecyclerView.setAdapter(travelListAdapter);
                    }
                    if (newTravels != null && newTravels.size() > 0) {
                        Travel travel = newTravels.get(0);
                        // Equal first ids mean page 1 has not changed, so nothing is merged;
                        // otherwise the items ahead of the listed first one go in at the top, and
                        // the new first id is kept.
                        if (travel != null && travel.getId() != currentTravelId) {
                            // Counts items ahead of the listed top one: with top id 50 and page
                            // ids [53, 52, 51, 50, 49] the loop stops at index 3, so 53, 52 and 51
                            // are inserted. If 50 is not on the page, fresh equals the page size
                            // and the whole page is inserted.
                            int fresh = 0;
                            while (fresh < newTravels.size() && newTravels.get(fresh).getId() != currentTravelId) {
                                fresh++;
                            }
                            // The new top id becomes the baseline for the next refresh.
                            currentTravelId = travel.getId();
                            list.addAll(0, newTravels.subList(0, fresh));
                            travelListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("details", ex.getMessage() + url);
                // Only the spinner is stopped; load-more stays enabled or disabled as it was.
                mRecyclerView.refreshComplete();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onLoadMore() {
        // Raised first so the URL names the next page; with page 2 loaded this requests page 3.
        currentPage++;
        final String url = ApiUrls.scrapNotesUrl + "?page=" + currentPage;

        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                appendTravels((String) result);
            }

            public void appendTravels(String result) {
                // Called before parsing, so the footer indicator stops whatever the body holds.
                mRecyclerView.loadMoreComplete();
                if (!TextUtils.isEmpty(result)) {
                    Travels travels = new Travels();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        travels.pareJSON(jsonObject.getJSONArray("records"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Lowered so the next load-more asks for the same page again.
                        currentPage--;
                        return;
                    }
                    List<Travel> newTravels = travels.getList();
                    // An empty page ends paging: load-more stays disabled until a
                    // successful refresh turns it back on.
                    if (newTravels != null && newTravels.size() > 0) {
                        // Appended after the items already shown, keeping page order.
                        list.addAll(newTravels);
                        travelListAdapter.notifyDataSetChanged();
                    } else {
                        mRecyclerView.setLoadingMoreEnabled(false);
                        Toast.makeText(TravelListActivity.this, "没有更多数据了", Toast.LENGTH_LONG).show();
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("details", ex.getMessage() + url);
                mRecyclerView.loadMoreComplete();
                // Same rollback as for a parse error, so the failed page is retried on the next
                // scroll.
                currentPage--;
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
