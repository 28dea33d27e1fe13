/*
 * Builds the home screen: a list of regions under a header that holds an auto-advancing banner
 * pager, a featured travel record card, a video-shoot entry and three single-row grids of guides,
 * cities and hotels. onCreate makes adapters over shared lists, onCreateView inflates once and
 * calls initView, which binds those adapters and starts loadData for page 1. loadData runs an
 * AsyncTask whose background step calls the home API and whose main-thread step turns the JSON
 * into beans, appends them to the lists and refreshes the adapters. The first successful page also
 * starts the banner loop in mHandler, which keeps rescheduling itself until onDestroy clears its
 * messages.
 */
package com.pelnovel.traveller.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.duanqu.qupai.engine.session.MovieExportOptions;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.ThumbnailExportOptions;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.google.gson.Gson;
import com.pelnovel.traveller.App;
import com.pelnovel.traveller.Media.VideoConfig;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.adapter.ActionPagerAdapter;
import com.pelnovel.traveller.adapter.HomeGuidePagerAdapter;
import com.pelnovel.traveller.adapter.HomeListAdapter;
import com.pelnovel.traveller.adapter.HotCityGridViewAdapter;
import com.pelnovel.traveller.adapter.HotGuideOrHotelGridViewAdapter;
import com.pelnovel.traveller.bean.Action;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.bean.Region;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.bean.notes.Travel;
import com.pelnovel.traveller.ui.activity.SearchActivity;
import com.pelnovel.traveller.ui.activity.notes.DetailTravelActivity;
import com.pelnovel.traveller.ui.activity.notes.TravelListActivity;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.ScreenUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.pelnovel.traveller.widgets.CirclePageIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one inflated view across view recreations, so the header, footer and list wiring in
 * initView happen once per fragment instance.
 */
public class HomeRegionFragment extends Fragment {

    /**
     * Root view, kept between onCreateView calls and reattached rather than inflated again.
     */
    View _view;

    Context context;

    View footerLayout;
    TextView textMore, recordMore;
    Activity _activity;

    /**
     * Page number of the next or last requested region page, starting at 1; raised by the
     * load-more tap and lowered again when that page fails.
     */
    int page = 1;
    FrameLayout.LayoutParams params;
    /**
     * Both hold the screen width, so every size derived from height is a fraction of the screen
     * width.
     */
    int width, height;
    ViewPager viewPager;
    ImageView tripshootImg;

    ImageView recordImage;
    TextView recordTitle, recordTime;

    /**
     * Last SMS interval read from the server's system block; it is written to preferences only
     * when positive.
     */
    Long smsInterval = 0L;

    RelativeLayout recordRl;

    ProgressBar progressBar;
    ListView _mList;

    GridView hotHotelGridView, hotGuideGridView, hotCityGridView;

    HotGuideOrHotelGridViewAdapter hotGuideGridViewAdapter, hotHotelGridViewAdapter;
    HotCityGridViewAdapter hotCityGridViewAdapter;
    HomeListAdapter mAdapter;
    ActionPagerAdapter loopAdapter;

    HomeGuidePagerAdapter hotelPagerAdapter;

    /**
     * These lists are handed to the adapters by reference, so adding beans and then calling
     * notifyDataSetChanged is how new data reaches the screen.
     */
    List<Action> actions = new ArrayList<Action>();
    List<Region> regionList = new ArrayList<Region>();
    List<Region> topRegionList = new ArrayList<Region>();
    List<Guide> guideList = new ArrayList<Guide>();
    List<Guide> hotelGuideList = new ArrayList<Guide>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adapters are built here, before any view exists, so initView can attach them and
        // parseResponse can notify them.
        _activity = getActivity();
        context = getContext();
        mAdapter = new HomeListAdapter(_activity, regionList);
        hotGuideGridViewAdapter = new HotGuideOrHotelGridViewAdapter(_activity, guideList, false);
        hotHotelGridViewAdapter = new HotGuideOrHotelGridViewAdapter(_activity, hotelGuideList, true);
        hotCityGridViewAdapter = new HotCityGridViewAdapter(_activity, topRegionList);
        loopAdapter = new ActionPagerAdapter(actions, _activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view survives, it is detached from its old parent first, because adding a view
        // that still has a parent throws; initView and the first loadData are skipped on this
        // path.
        if (_view != null) {
            ViewGroup parent = (ViewGroup) _view.getParent();
            if (parent != null) {
                parent.removeView(_view);
            }
        } else {
            _view = inflater.inflate(R.layout.home_region_fragment, container, false);
            initView(inflater);
        }
        return _view;
    }

    private void initView(LayoutInflater inflater) {
        width = ScreenUtil.getScreenWidth(getActivity());
        // Square base: with a 1080 px wide screen, width and height are both 1080.
        height = width;

        // Banner size is full width by three quarters of that, e.g. 1080 × 810.
        params = new FrameLayout.LayoutParams(width, height * 3 / 4);
        View v = inflater.inflate(R.layout.home_fragment_header, null);
        viewPager = (ViewPager) v.findViewById(R.id.loop_view_pager);
        CirclePageIndicator indicater = (CirclePageIndicator) v.findViewById(R.id.loop_dot_marks);
        indicater.setFillColor(v.getResources().getColor(R.color.bg_yellow));
        indicater.setPageColor(v.getResources().getColor(R.color.transparent));
        indicater.setStrokeColor(v.getResources().getColor(R.color.color_white));
        viewPager.setAdapter(loopAdapter);
        indicater.setRadius(10);
        indicater.setViewPager(viewPager);
        tripshootImg = (ImageView) v.findViewById(R.id.home_trip_shoot_img);
        recordMore = (TextView) v.findViewById(R.id.record_more);
        recordImage = (ImageView) v.findViewById(R.id.record_image);
        recordTitle = (TextView) v.findViewById(R.id.record_title);
        recordTime = (TextView) v.findViewById(R.id.record_time);
        recordRl = (RelativeLayout) v.findViewById(R.id.record_rl);
        // The travel record card uses the same 3:4 ratio as the banner.
        LinearLayout.LayoutParams recordLayoutParams = new LinearLayout.LayoutParams(width, height * 3 / 4);
        recordRl.setLayoutParams(recordLayoutParams);
        recordMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_activity, TravelListActivity.class);
                startActivity(intent);
            }
        });

        // The video-shoot image starts nothing itself; it sends a broadcast with action
        // BROADCAST_MAIN_RECEIVER and extra type 4 for whichever receiver is registered for that
        // action.
        tripshootImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction("BROADCAST_MAIN_RECEIVER");
                intent.putExtra("type", 4);
                context.sendBroadcast(intent);
            }
        });
        viewPager.setLayoutParams(params);
        hotHotelGridView = (GridView) v.findViewById(R.id.hot_hotel_introduction_gridview);
        hotGuideGridView = (GridView) v.findViewById(R.id.hot_guide_introduction_gridview);
        hotCityGridView = (GridView) v.findViewById(R.id.hot_city_introduction_gridview);

        // The list comes from the fragment layout, while the header view v was inflated on its own
        // and is added to the list below.
        _mList = (ListView) _view.findViewById(R.id.home_content_list);
        footerLayout = inflater.inflate(R.layout.load_more_footer, null);
        textMore = (TextView) footerLayout.findViewById(R.id.text_more);
        progressBar = (ProgressBar) footerLayout.findViewById(R.id.load_progress_bar);
        textMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is raised before the request; parseResponse lowers it again if that
                // page fails, so the next tap asks for the same page.
                page += 1;
                loadData(textMore, page);
            }
        });

        // The search field is only an entry point; tapping or focusing it opens SearchActivity
        // instead of taking text here.
        final EditText search = (EditText) _view.findViewById(R.id.search);
        final RelativeLayout searchLL = (RelativeLayout) _view.findViewById(R.id.search_ll);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent(_activity, SearchActivity.class);
                startActivity(searchIntent);
            }
        });

        // Header and footer are added before setAdapter, which older ListView versions require.
        _mList.addHeaderView(v);
        _mList.addFooterView(footerLayout);

        // Switches the search bar between a transparent look over the banner and an opaque look
        // once the list has moved.
        _mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            int oldfirstVisibleItem = 0;
            boolean isSet = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Transparent only when the header is the first visible row, the list is not
                // moving down from a higher index and the header sits exactly at y = 0; getHeaderY
                // returns -1 when there is no child, which fails this test.
                if (firstVisibleItem <= oldfirstVisibleItem && firstVisibleItem == 0 && getHeaderY() == 0) {
                    searchLL.setBackgroundResource(R.color.transparent);
                    search.setBackgroundResource(R.drawable.edittext_search_rounded_transparent);
                    search.setHintTextColor(getResources().getColor(R.color.color_white));
                    isSet = false;
                } else if (!isSet) {
                    searchLL.setBackgroundResource(R.color.dark_transparent);
                    search.setBackgroundResource(R.drawable.edittext_search_rounded_white);
                    search.setHintTextColor(getResources().getColor(R.color.text_gray));
                    isSet = true;
                }
                // Remembered so the next callback can tell whether the first visible row moved up
                // or down.
                oldfirstVisibleItem = firstVisibleItem;
            }
        });

        // Also reacts to focus, because a first tap on an EditText that can take focus in touch
        // mode may only focus it and not fire the click listener.
        search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    return;
                }
                Intent searchIntent = new Intent(_activity, SearchActivity.class);
                startActivity(searchIntent);
            }
        });

        // First page load; page is still 1 here, so onPreExecute clears the region and banner
        // lists.
        _mList.setAdapter(mAdapter);
        loadData(textMore, page);
    }

    /**
     * Y of the first visible child in the list, which is the header only while firstVisibleItem is
     * 0; returns -1 when the list has no children yet.
     */
    private float getHeaderY() {
        View c = _mList.getChildAt(0);
        if (c == null) {
            return -1;
        }
        return c.getY();
    }

    /**
     * Fetches one page of home data off the main thread and applies it on the main thread;
     * moreView is hidden while the request runs.
     */
    public void loadData(final TextView moreView, final int pageNum) {
        new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Page 1 replaces regions and banners, while later pages only append regions.
                if (pageNum == 1) {
                    regionList.clear();
                    actions.clear();
                }
                // The load-more button stays hidden while a request runs, and parseResponse shows
                // it again when regions came back or when a later page could not be loaded.
                moreView.setVisibility(View.GONE);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return requestData();
            }

            @Override
            protected void onPostExecute(Object result) {
                parseResponse((ResponseResult) result);
            }

            // Runs on the main thread from onPostExecute. Page 1 also fills the banner, guide,
            // city and hotel lists and resizes their grids, while every successful page appends
            // regions, reloads the system settings and the record card and sets up the video
            // service.
            protected void parseResponse(ResponseResult responseResult) {
                super.onPostExecute(responseResult);
                // A reply that arrives after the fragment has left its activity is dropped.
                if (getActivity() == null) {
                    return;
                }
                // On failure the server message is shown, and for a later page the page counter is
                // rolled back and the load-more button is shown again so the user can retry.
                if (responseResult.isOK()) {
                    Map<String, Object> response = responseResult.getMapResponse();
                    // The keys match those requestData put into the map; "topCitys" holds the
                    // server's "topRegions" array.
                    JSONArray mRegions = (JSONArray) response.get("regions");
                    JSONArray actionArray = (JSONArray) response.get("actions");
                    JSONArray topGuides = (JSONArray) response.get("topGuides");
                    JSONArray topHotels = (JSONArray) response.get("topHotels");
                    JSONArray topCitys = (JSONArray) response.get("topCitys");
                    JSONObject systemJson = (JSONObject) response.get("system");
                    JSONObject jsRecord = (JSONObject) response.get("record");
                    Gson gson = new Gson();

                    // The system block carries the SMS interval, the video duration limits and the
                    // image for the video-shoot entry.
                    final com.pelnovel.traveller.bean.System mSystem = gson.fromJson(systemJson.toString(), com.pelnovel.traveller.bean.System.class);
                    smsInterval = mSystem.getSmsInterval();
                    if (smsInterval > 0) {
                        PreferenceUtil.saveString(context, "smsInterval", String.valueOf(smsInterval));
                    }

                    // Server-side minimum and maximum recording durations go straight into the
                    // recording range set in initQupai.
                    int minDuration = mSystem.getVideoMin();
                    int maxDuration = mSystem.getVideoMax();
                    initQupai(minDuration, maxDuration);
                    ImageLoaderHelper.displayImage(mSystem.getVideo(), tripshootImg);

                    // The record card opens DetailTravelActivity with this Travel passed as a
                    // serializable extra under "travel".
                    final Travel travel = gson.fromJson(jsRecord.toString(), Travel.class);
                    ImageLoaderHelper.displayImage(travel.getFrontCoverPhotoUrl(), recordImage);
                    recordTitle.setText(travel.getName());
                    recordTime.setText(travel.getStartDate());
                    recordRl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(_activity, DetailTravelActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("travel", travel);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    try {
                        if (pageNum == 1) {
                            int actionNum = actionArray.length();
                            if (actionNum > 0) {
                                for (int i = 0; i < actionNum; i++) {
                                    JSONObject jo = (JSONObject) actionArray.get(i);
                                    Action action = gson.fromJson(jo.toString(), Action.class);
                                    actions.add(action);
                                }
                            }
                            // Auto-advance starts only with at least two banners; the first step
                            // is sent at once, and each later one is delayed 3000 ms by the
                            // handler itself.
                            if (actionArray.length() > 1) {
                                mHandler.sendEmptyMessage(1);
                            }
                            DisplayMetrics dm = new DisplayMetrics();
                            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                            // Each grid column is a third of the screen width, so three items fill
                            // the screen width.
                            int gridViewWidth = width / 3;

                            int guideNum = topGuides.length();
                            if (guideNum > 0) {
                                for (int i = 0; i < guideNum; i++) {
                                    JSONObject jo = (JSONObject) topGuides.get(i);
                                    Guide guide = gson.fromJson(jo.toString(), Guide.class);
                                    guideList.add(guide);
                                }
                                // Grid width is columns × column width with one column per item,
                                // which gives a single row; e.g. width 1080 and 5 guides give 360
                                // px columns, a 1800 px wide grid and a height of 1080 / 3 + 68 =
                                // 428 px.
                                int allWidth = gridViewWidth * guideList.size();
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth,
                                        height / 3 + 68);
                                params.setMargins(0, 0, 0, 10);
                                hotGuideGridView.setLayoutParams(params);
                                hotGuideGridView.setColumnWidth(gridViewWidth);
                                hotGuideGridView.setStretchMode(GridView.NO_STRETCH);
                                hotGuideGridView.setNumColumns(guideList.size());
                                hotGuideGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                                hotGuideGridViewAdapter = new HotGuideOrHotelGridViewAdapter(_activity, guideList, false);
                                hotGuideGridView.setAdapter(hotGuideGridViewAdapter);
                            }

                            int cityNum = topCitys.length();
                            if (cityNum > 0) {
                                for (int i = 0; i < cityNum; i++) {
                                    JSONObject jo = (JSONObject) topCitys.get(i);
                                    Region region = gson.fromJson(jo.toString(), Region.class);
                                    topRegionList.add(region);
                                }
                                int allWidth = gridViewWidth * topRegionList.size();
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth,
                                        height / 3 + 68);
                                params.setMargins(0, 0, 0, 10);
                                hotCityGridView.setLayoutParams(params);
                                hotCityGridView.setColumnWidth(gridViewWidth);
                                hotCityGridView.setStretchMode(GridView.NO_STRETCH);
                                hotCityGridView.setNumColumns(topRegionList.size());
                                hotCityGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                                hotCityGridViewAdapter = new HotCityGridViewAdapter(_activity, topRegionList);
                                hotCityGridView.setAdapter(hotCityGridViewAdapter);
                            }

                            int hotelNum = topHotels.length();
                            if (hotelNum > 0) {
                                for (int i = 0; i < hotelNum; i++) {
                                    JSONObject jo = (JSONObject) topHotels.get(i);
                                    Guide guide = gson.fromJson(jo.toString(), Guide.class);
                                    hotelGuideList.add(guide);
                                }

                                int allWidth = gridViewWidth * hotelGuideList.size();
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth,
                                        height / 3 + 68);
                                params.setMargins(0, 0, 0, 10);
                                hotHotelGridView.setLayoutParams(params);
                                hotHotelGridView.setColumnWidth(gridViewWidth);
                                hotHotelGridView.setStretchMode(GridView.NO_STRETCH);
                                hotHotelGridView.setNumColumns(hotelGuideList.size());
                                hotHotelGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                                hotHotelGridViewAdapter = new HotGuideOrHotelGridViewAdapter(_activity, hotelGuideList, true);
                                hotHotelGridView.setAdapter(hotHotelGridViewAdapter);
                            }
                            // Notifies whichever adapter instance is current, the new one when its
                            // section had items and the one from onCreate otherwise.
                            hotGuideGridViewAdapter.notifyDataSetChanged();
                            hotHotelGridViewAdapter.notifyDataSetChanged();
                            hotCityGridViewAdapter.notifyDataSetChanged();
                            loopAdapter.notifyDataSetChanged();
                        }

                        // Regions are appended for every page; an empty page shows a short toast
                        // and hides load-more, which ends paging.
                        if (mRegions.length() > 0) {
                            int num = mRegions.length();
                            if (num > 0) {
                                for (int i = 0; i < num; i++) {
                                    JSONObject jo = (JSONObject) mRegions.get(i);
                                    Region region = gson.fromJson(jo.toString(), Region.class);
                                    regionList.add(region);
                                }
                            }
                            moreView.setVisibility(View.VISIBLE);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            UiHelper.showShortToast(_activity, "无更多地区");
                            moreView.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    UiHelper.showShortToast(_activity, responseResult.getMessage());
                    if (pageNum > 1) {
                        page = pageNum - 1;
                        moreView.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Runs on the background thread, requesting the home URL with the page number as the
            // "page" parameter.
            protected ResponseResult requestData() {
                ResponseResult responseResult = new ResponseResult();
                Map<String, Object> linkParams = new HashMap<String, Object>();
                linkParams.put("page", pageNum);
                try {
                    JSONObject responseJson = HttpHelper.requestJson(ApiUrls.homeUrl, "GET", linkParams, null, "UTF-8");
                    Integer status = responseJson.getInt("status");
                    String message = responseJson.getString("message");
                    // Only a status of 200 fills the map; otherwise the result keeps only what new
                    // ResponseResult() sets, and any missing key or type mismatch while reading
                    // becomes ResponseResult.error().
                    if (status == 200) {
                        HashMap<String, Object> mapResponse = new HashMap<String, Object>();
                        JSONArray mRegions = responseJson.getJSONArray("regions");
                        JSONArray mTopHotels = responseJson.getJSONArray("topHotels");
                        JSONArray mTopCitys = responseJson.getJSONArray("topRegions");
                        JSONArray mActions = responseJson.getJSONArray("actions");
                        JSONArray mTopGuides = responseJson.getJSONArray("topGuides");
                        JSONObject mSystem = responseJson.getJSONObject("system");
                        JSONObject mRecord = responseJson.getJSONObject("record");

                        mapResponse.put("regions", mRegions);
                        mapResponse.put("topHotels", mTopHotels);
                        mapResponse.put("actions", mActions);
                        mapResponse.put("topGuides", mTopGuides);
                        mapResponse.put("system", mSystem);
                        mapResponse.put("record", mRecord);
                        mapResponse.put("topCitys", mTopCitys);
                        responseResult.setStatus(status);
                        responseResult.setMessage(message);
                        responseResult.setMapResponse(mapResponse);
                    }
                } catch (JSONException e) {
                    responseResult = ResponseResult.error();
                }
                return responseResult;
            }

        }.execute();
    }

    /**
     * Looks up the video recording service, keeps it in App.qupaiService and configures it with
     * the duration range from the server.
     */
    private void initQupai(int minDuration, int maxDuration) {

        App.qupaiService = AlibabaSDK.getService(QupaiService.class);

        // Without the service a long toast is shown and no recording setup happens.
        if (null == App.qupaiService) {
            // 插件没有初始化.
            Toast.makeText(context,
                    "插件没有初始化，无法获取 QupaiService", Toast.LENGTH_LONG).show();
            return;
        }

        // Turns on the editor, guide and skin beautifier screens and keeps the library's default
        // for the importer.
        UISettings mUISetting = new UISettings() {

            @Override
            public boolean hasEditor() {
                return true;
            }

            @Override
            public boolean hasImporter() {
                return super.hasImporter();
            }

            @Override
            public boolean hasGuide() {
                return true;
            }

            @Override
            public boolean hasSkinBeautifer() {
                return true;
            }
        };

        // 视频导出配置项
        MovieExportOptions mMovieExportOptions = new MovieExportOptions.Builder()
                // 视频导出码率
                .setVideoBitrate(VideoConfig.bitrate)
                .configureMuxer("movflags", "+faststart")
                .build();

        // 视频参数设置项
        ProjectOptions mProjectOptions = new ProjectOptions.Builder()
                // 视频大小
                .setVideoSize(480, 480)
                        // 帧率
                .setVideoFrameRate(30)

                        // 拍摄时长范围
                .setDurationRange(minDuration, maxDuration)
                .get();

        // 视频缩略图导出选项
        ThumbnailExportOptions thumbnailExportOptions = new ThumbnailExportOptions
                .Builder()
                .setCount(1) // 导出缩略图的张数
                .get();

        // 录制初始化参数配置
        VideoSessionCreateInfo info = new VideoSessionCreateInfo.Builder()
                // 水印路径
                .setWaterMarkPath(VideoConfig.watermarkPath)
                        // 水印显示位置
                .setWaterMarkPosition(1)
                .setCameraFacing(0)
                .setBeautyProgress(80)
                .setBeautySkinOn(true)
                .setMovieExportOptions(mMovieExportOptions)
                .setThumbnailExportOptions(thumbnailExportOptions)
                .build();
        // The session uses an export bitrate from VideoConfig, a +faststart MP4 flag that moves
        // the index to the file start so playback can begin before the download ends, 480 × 480
        // frames at 30 fps, the server duration range, one exported thumbnail and a watermark; one
        // bundled music track is then registered from the assets folder.
        App.qupaiService.initRecord(info, mProjectOptions, mUISetting);
        String musicPath = "assets://Media/music/Morning";
        App.qupaiService.addMusic(0, "Morning", musicPath);
    }

    /**
     * Message 1 drives the banner loop; each handled message schedules the next one, so the loop
     * runs until its messages are removed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // advance the banner pager every 3 seconds, wrapping to the first page
                    if (viewPager != null) {
                        int sum = actions.size();
                        int index = viewPager.getCurrentItem();
                        // Wraps from the last page back to the first; with 3 banners, index 2
                        // becomes 0.
                        index = index + 1 == sum ? 0 : index + 1;
                        viewPager.setCurrentItem(index, true);

                        // Rescheduled only while viewPager exists, so the loop stops if it is
                        // null.
                        sendEmptyMessageDelayed(1, 3000);
                    }
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Page-start and page-end analytics events use the same page name, pairing each visible
        // period of this screen.
        MobclickAgent.onPageStart("游客－首页");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("游客－首页");
    }

    @Override
    public void onDestroy() {
        // Removes every pending message, which ends the banner loop so it no longer touches the
        // pager after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
