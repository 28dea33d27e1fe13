/*
 * Runs a paged keyword search for either regions or guides and lists the hits. The text and the
 * search type come from the launching intent. Each page is posted from a background task and
 * parsed into one of two lists that the activity owns and shares with its adapter. The first page
 * shows a loading dialog and replaces earlier results, while later pages show a footer spinner and
 * append to them. Tapping the footer asks for the next page, and tapping a row opens a guide list
 * for a region or the content of a guide.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.bean.Region;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.ui.activity.refresh.RefreshLayout;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMoreActivity extends Activity implements View.OnClickListener {

    public static String TAG = "SearchMoreActivity";

    private Context mContext = this;
    private Activity activity = this;

    SearchMoreResultAdapter adapter;

    private TextView textMore;

    private View footerLayout;

    private ProgressBar progressBar;

    /**
     * The adapter holds these same list references, so the clearing and appending done in
     * handleResult is exactly what the ListView shows after notifyDataSetChanged.
     */
    private ArrayList<Region> searchRegions = new ArrayList<Region>();

    private ArrayList<Guide> searchGuides = new ArrayList<Guide>();

    private RefreshLayout swipeLayout;

    String searchText;

    ListView resultLv;

    /**
     * A value of 0 selects region search and any other value selects guide search; it picks the
     * URL, the JSON key, the Gson target class and the row layout.
     */
    int searchType = 0;

    /**
     * Starts at 1, and the footer tap increments it before each request; only a request for page 1
     * resets the result lists.
     */
    int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchText = getIntent().getStringExtra("text");
        searchType = getIntent().getIntExtra("searchType", 0);
        ActionBarHelper.setupActionBar(activity, searchType == 0 ? "" : "", null, null);
        setContentView(R.layout.search_more_activity);
        initView();
    }

    private void initView(){
        resultLv = (ListView)findViewById(R.id.search_more_list);
        //初始化分页
        swipeLayout = (RefreshLayout)findViewById(R.id.search_list_swipe_container);
        // The footer is added in initView before any adapter is set, which older platform versions
        // require for list footers.
        footerLayout = getLayoutInflater().inflate(R.layout.load_more_footer, null);
        textMore = (TextView)footerLayout.findViewById(R.id.text_more);
        progressBar = (ProgressBar)footerLayout.findViewById(R.id.load_progress_bar);
        textMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page advances before the request is sent, so each tap asks for the following
                // page whatever happened to the previous request.
                page++;
                search(page);
            }
        });
        resultLv.addFooterView(footerLayout);
        swipeLayout.setChildView(resultLv);
        search(page);
    }

    /**
     * pageNum is captured per task, so the callbacks test the page this request asked for even if
     * the page field has moved on since.
     */
    private void search(final int pageNum) {
        new AsyncTask() {

            String url = searchType == 0 ? ApiUrls.regionSearchUrl : ApiUrls.guideSearchUrl;

            Dialog loadingDialog;

            Map<String, Object> params = new HashMap<String, Object>();

            @Override
            protected void onPreExecute(){
                super.onPreExecute();
                params.put("text" , searchText );
                params.put("page" , pageNum );
                // The same pageNum test is repeated in handleResult, so the dialog or spinner
                // shown here is the one that is hidden there.
                if (pageNum == 1) {
                    loadingDialog = UiHelper.showLoadingDialog(mContext);
                }else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                // The raw AsyncTask passes the Void[] given to execute here as Object[], and it is
                // cast back for fetchResult.
                return fetchResult((Void[]) objects);
            }

            protected ResponseResult fetchResult(Void... voids) {
                ResponseResult responseResult = new ResponseResult();
                try {
                    JSONObject result = null;
                    result = HttpHelper.requestJson(url, "POST", params, null, "UTF-8");
                    // A response missing status or message throws JSONException, and the whole
                    // result is then replaced by ResponseResult.errorResult().
                    int status = result.getInt("status");
                    String message = result.getString("message");
                    responseResult.setStatus(status);
                    responseResult.setMessage(message);
                    // Only a 200 status attaches the array, read from "regions" or "guides"
                    // according to searchType.
                    if (status == 200) {
                        JSONArray results = new JSONArray();
                        results =
                                searchType == 0 ? result.getJSONArray("regions") : result.getJSONArray("guides");
                        responseResult.setResultObject(results);
                    }
                } catch (JSONException e) {
                    responseResult = ResponseResult.errorResult();
                }
                return responseResult;
            }

            @Override
            protected void onPostExecute(Object result) {
                handleResult((ResponseResult)result);
            }

            protected void handleResult(ResponseResult result) {
                super.onPostExecute(result);
                // Clearing happens when the response arrives and before the status check, so
                // earlier results stay visible during the request, and a failed first page still
                // empties the lists.
                if (pageNum == 1) {
                    loadingDialog.dismiss();
                    searchGuides.clear();
                    searchRegions.clear();
                }else {
                    progressBar.setVisibility(View.GONE);
                }
                // A non-OK result shows its message and stops before any parsing or adapter
                // update.
                if (!result.isOK()) {
                    UiHelper.showShortToast(mContext, result.getMessage());
                    return;
                }
                JSONArray results = (JSONArray)result.getResultObject();
                int regionLength = results.length();
                try {
                    Gson gson = new Gson();
                    // Each element is turned back into a JSON string and mapped by Gson onto a
                    // Region or Guide; for example, ten items on page 2 grow a list of ten to
                    // twenty.
                    for (int ri = 0; ri < regionLength; ++ri) {
                        JSONObject r = (JSONObject)results.get(ri);
                        if (searchType == 0) {
                            Region region = gson.fromJson(r.toString(), Region.class);
                            searchRegions.add(region);
                        }else {
                            Guide guide = gson.fromJson(r.toString(), Guide.class);
                            searchGuides.add(guide);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The adapter is created once, on the first response that gets this far, and later
                // pages only notify it of the grown lists.
                if (adapter == null) {
                    adapter = new SearchMoreResultAdapter(activity, searchRegions, searchGuides,searchType);
                    resultLv.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            }
        }.execute(new Void[0]);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


    /**
     * Chooses its list by the outer activity's searchType field; the type argument is not stored.
     */
    class SearchMoreResultAdapter extends BaseAdapter {

        ArrayList<Region> regions = new ArrayList<Region>();

        ArrayList<Guide> guides = new ArrayList<Guide>();

        Activity activity;


        public SearchMoreResultAdapter(Activity activity, ArrayList<Region> regions, ArrayList<Guide> guides, int type) {
            this.regions = regions;
            this.guides = guides;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return searchType == 0 ? regions.size() : guides.size();
        }

        @Override
        public Object getItem(int position) {
            return searchType == 0 ? regions.get(position) : guides.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they change meaning when page 1 replaces the lists.
            return position;
        }

        @Override
        public View getView(int position,View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and binds its click listener directly to the row
            // view.
            View view;
            if (searchType == 0) {
                final Region region = regions.get(position);
                view = activity.getLayoutInflater().inflate(R.layout.search_region_cell, null);
                ImageView image = (ImageView) view.findViewById(R.id.search_relate_region_img);
                TextView name = (TextView) view.findViewById(R.id.search_relate_region_name);
                ImageLoaderHelper.displayImage(region.getImageUrl(), image);
                name.setText(region.getText());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A region row opens GuideListActivity with the region id, display text
                        // and image URL as extras.
                        Intent intent = new Intent(mContext, GuideListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putLong("id", region.getId());
                        bundle.putString("region", region.getText());
                        bundle.putString("imageUrl", region.getImageUrl());
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                });
            }else {
                final Guide guide = guides.get(position);
                view = activity.getLayoutInflater().inflate(R.layout.search_guide_cell, null);
                ImageView image = (ImageView) view.findViewById(R.id.search_relate_guide_img);
                TextView name = (TextView) view.findViewById(R.id.search_relate_guide_name);
                ImageLoaderHelper.displayImage(guide.getPelnovelImage(), image);
                // A guide row is labelled with its author's full name, so getUser() must be
                // non-null for every guide.
                name.setText(guide.getUser().getFullName());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A guide row passes only the guide id under "guideId".
                        Intent intent = new Intent(activity, GuideContentAcvitity.class);
                        Bundle bundle = new Bundle();
                        bundle.putLong("guideId", guide.getId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
            return view;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and resume here pair with page end and pause in onPause so the analytics
        // agent can time this screen.
        MobclickAgent.onPageStart("SearchMoreActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchMoreActivity");
        MobclickAgent.onPause(this);
    }
}
