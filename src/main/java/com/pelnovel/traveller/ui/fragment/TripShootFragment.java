/*
 * Shows travel videos in a two-column staggered grid, fetched page by page from notesVideosUrl
 * with xUtils HTTP GET calls. The first page loads once, when the view is first built.
 * Pull-to-refresh reloads page 1 and replaces the list, and load-more raises currentPage and
 * appends, stepping the page back on failure. A broadcast with action "refresh_video" triggers the
 * same refresh through an inner receiver, which is unregistered in onDestroy. The camera button
 * opens the recording page of the global qupaiService.
 */
package com.pelnovel.traveller.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.duanqu.qupai.utils.AppGlobalSetting;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.pelnovel.traveller.App;
import com.pelnovel.traveller.Media.VideoRequest;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.adapter.TripShootAdapter;
import com.pelnovel.traveller.bean.notes.Travel;
import com.pelnovel.traveller.bean.notes.Travels;
import com.pelnovel.traveller.ui.activity.MainActivity;
import com.pelnovel.traveller.util.TripShootItemDecoration;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class TripShootFragment extends Fragment implements View.OnClickListener,XRecyclerView.LoadingListener{

    private MainActivity _activity;
    /**
     * Root view inflated once and reused whenever the fragment's view is recreated.
     */
    View _view;
    private Context mContext;
    private XRecyclerView tripShootRecyclerView;
    private ImageView takephotoImg;
    /**
     * Shared backing list for the adapter: refresh clears and refills it, and load-more appends to
     * it in place.
     */
    private List<Travel> lists;
    /**
     * One-based number of the page last requested.
     */
    private int currentPage=1;
    private TripShootAdapter tripShootAdapter;
    /**
     * Set only from the first record of the initial load; refresh and load-more leave it
     * unchanged.
     */
    private int currentTravelId;
    public static final String TAG = "UploadMedia";
    RefreshVideoListBroadcastReceiver refreshVideoListBroadcastReceiver;
    IntentFilter intentFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the host activity to be a MainActivity, or this cast throws ClassCastException.
        _activity = (MainActivity) getActivity();
        mContext = getContext();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        intentFilter = new IntentFilter();
        intentFilter.addAction("refresh_video");

        // 注册广播
        if (refreshVideoListBroadcastReceiver == null) {
            // The null check registers the receiver at most once per fragment instance, even
            // though onViewCreated runs each time the view is recreated.
            refreshVideoListBroadcastReceiver= new RefreshVideoListBroadcastReceiver();
            CommonUtil.registerAppReceiver(_activity, refreshVideoListBroadcastReceiver, intentFilter);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the cached view is detached from its old container
        // before being returned again. Because initView runs only in the else branch, the
        // first-page request happens only on first creation.
        if (_view != null) {
            ViewGroup parent = (ViewGroup) _view.getParent();
            if (parent != null) {
                parent.removeView(_view);
            }
        } else {
            _view = inflater.inflate(R.layout.home_trip_shoot_fragment, container, false);
            initView(inflater);
        }
        return _view;
    }

    private void initView(final LayoutInflater inflater) {
        //初始化数据列表
        tripShootRecyclerView = (XRecyclerView) _view.findViewById(R.id.home_trip_shoot_recyclerview);
        //设置布局管理器
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Two vertical columns in a staggered grid, so items of different heights pack tightly.
        tripShootRecyclerView.setLayoutManager(layoutManager);
        //加载动画
        tripShootRecyclerView.setRefreshProgressStyle(22);
        tripShootRecyclerView.setLoadingMoreProgressStyle(7);
        tripShootRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        TripShootItemDecoration decoration = new TripShootItemDecoration(20,10);
        tripShootRecyclerView.addItemDecoration(decoration);
        //拍视频按钮
        takephotoImg = (ImageView) _view.findViewById(R.id.home_trip_shoot_takephoto_img);
        takephotoImg.setOnClickListener(this);

        //加载行程列表
        final String url = ApiUrls.notesVideosUrl+"?page="+currentPage;
        final RequestParams requestParams = new RequestParams(url);
        org.xutils.x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loadTravels(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The failed URL is logged; the list is left empty and refreshComplete is not
                // called on this path.
                Log.e("details",ex.getMessage()+ url);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
            private void loadTravels(String result) {

                // An empty response body leaves both the adapter and lists unset.
                if(!TextUtils.isEmpty(result)) {

                    Travels travels = new Travels();
                    try {
                        // If parsing throws, the adapter is still built below from whatever
                        // getList returns.
                        travels.pareJSON(new JSONObject(result).getJSONArray("records"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    lists = travels.getList();
                    // The first record's id is remembered only when the list is non-null and
                    // non-empty.
                    if(lists!=null&&lists.size()>0){
                        Travel travel=lists.get(0);
                        if(travel!=null){
                            currentTravelId=travel.getId();
                        }

                    }
                    // The adapter holds the lists object itself, so later in-place edits plus
                    // notifyDataSetChanged update the grid.
                    tripShootAdapter = new TripShootAdapter(_activity, lists);
                    tripShootRecyclerView.setAdapter(tripShootAdapter);
                    tripShootRecyclerView.refreshComplete();
                }
            }
        });

        // Once this listener is attached, pull and scroll-to-end call onRefresh and onLoadMore on
        // this fragment.
        tripShootRecyclerView.setLoadingListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_trip_shoot_takephoto_img:
                // Recording needs the global service; without it a toast is shown and nothing else
                // happens.
                if (App.qupaiService == null) {
                    Toast.makeText(_activity, "插件没有初始化，无法获取 QupaiService", Toast.LENGTH_LONG).show();
                    break;
                }

                // 查询本地缓存的数据
                AppGlobalSetting appGlobalSetting = new AppGlobalSetting(mContext);
                // Defaults to true. Since the value is saved as false right after the recording
                // page opens, the first tap passes true and every later tap passes false.
                Boolean qupaiVideoExist = appGlobalSetting.getBooleanGlobalItem("Qupai_has_video_exist_in_user_list_pref", true);
                // 显示录制界面
                App.qupaiService.showRecordPage(_activity, VideoRequest.requestCode, qupaiVideoExist);
                // 修改本地缓存
                appGlobalSetting.saveGlobalConfigItem("Qupai_has_video_exist_in_user_list_pref", false);
                break;
        }
    }

    @Override
    public void onRefresh() {

        // Refresh always asks for page 1, whatever currentPage holds.
        final String url = ApiUrls.notesVideosUrl+"?page="+1;
        final RequestParams requestParams = new RequestParams(url);

        org.xutils.x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                refreshTravels(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("details",ex.getMessage()+ url);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            private void refreshTravels(String result) {
                // The spinner stops and load-more is re-enabled before the body is checked, so
                // both happen even for an empty response.
                tripShootRecyclerView.refreshComplete();
                tripShootRecyclerView.setLoadingMoreEnabled(true);
                if(!TextUtils.isEmpty(result)) {

                    Travels travels = new Travels();
                    // lists is still null if the initial load failed or returned empty. An empty
                    // list and adapter are created so the refill below has a target.
                    if (lists == null) {
                        lists = new ArrayList<Travel>();
                        tripShootAdapter = new TripShootAdapter(_activity, lists);
                        tripShootRecyclerView.setAdapter(tripShootAdapter);
                    }
                    try {
                        // The clear and the page reset happen before parsing. If parsing fails,
                        // the grid is left empty with currentPage at 1.
                        lists.clear();
                        currentPage = 1;
                        travels.pareJSON(new JSONObject(result).getJSONArray("records"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                     List<Travel> refreshList= travels.getList();
                    if(refreshList!=null){
                        // Inserting at index 0 of the just-cleared list is the same as appending.
                        lists.addAll(0,refreshList);
                        tripShootAdapter.notifyDataSetChanged();
                    }

                }
            }
        });
    }

    @Override
    public void onLoadMore() {

        // The counter moves before the request and is moved back in onError and on a parse
        // failure. For example, if page 3 fails, currentPage returns to 2 and the next load-more
        // asks for page 3 again.
        currentPage++;
        final String url = ApiUrls.notesVideosUrl+"?page="+currentPage;
        final RequestParams requestParams = new RequestParams(url);

        org.xutils.x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loadMoreTravels(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("details",ex.getMessage()+ url);
                currentPage--;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            private void loadMoreTravels(String result) {
                // Ends the load-more indicator before the body is checked, so it stops for an
                // empty response as well.
                tripShootRecyclerView.loadMoreComplete();
                if(!TextUtils.isEmpty(result)) {

                    Travels travels = new Travels();
                    try {
                        travels.pareJSON(new JSONObject(result).getJSONArray("records"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        currentPage--;
                        return;
                    }
                    List<Travel> loadMoreList= travels.getList();
                    // An empty or null page turns load-more off and shows a toast; the next
                    // refresh turns it back on.
                    if(loadMoreList !=null&&loadMoreList.size()>0){
                        lists.addAll(loadMoreList);
                        tripShootAdapter.notifyDataSetChanged();
                    }else {
                        tripShootRecyclerView.setLoadingMoreEnabled(false);
                        Toast.makeText(mContext, "没有更多数据了",Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Non-static inner class, so each broadcast runs onRefresh on this fragment's list and
     * adapter.
     */
    public class RefreshVideoListBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // 刷新视频列表
            onRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the one-time registration made in onViewCreated.
        _activity.unregisterReceiver(refreshVideoListBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics tracking for this page name; onPause ends the same name.
        MobclickAgent.onPageStart("游客－旅拍－列表");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("游客－旅拍－列表");
    }
}
