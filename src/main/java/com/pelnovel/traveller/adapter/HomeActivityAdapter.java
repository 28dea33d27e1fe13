/*
 * Lists activities as image cards and fetches them page by page. Each loadData call runs one
 * request on a background thread. Page 1 first clears activityList, requestActivities reads the
 * JSON reply into a ResponseResult, and onResult maps each element to an Activity with Gson,
 * appends it and refreshes the list. onResult also drives the RefreshLayout's refreshing and
 * loading state and the load-more text and spinner. An empty page shows a notice and detaches the
 * load listener. Tapping a card opens the detail screen with the whole Activity passed as a
 * serializable extra.
 */
package com.pelnovel.traveller.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Activity;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.ui.activity.ActivityDetailActivity;
import com.pelnovel.traveller.ui.activity.refresh.RefreshLayout;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.pelnovel.traveller.util.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivityAdapter extends BaseAdapter {
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_IMAGE_PAGER = 1;
    private static final int TYPE_ADDR = 2;
    private static final int TYPE_COUNT = 3;
    int currentType;
    Context mContext;
    /**
     * The caller's list is used as is, so loadData's clear and add act on that list too.
     */
    List<Activity> activityList = new ArrayList<>();
    public HomeActivityAdapter(Context context, List<Activity> activityList) {
        this.mContext = context;
        this.activityList = activityList;
    }
    @Override
    public int getCount() {
        return activityList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; rows are bound straight from activityList.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Reports three types, but getItemViewType is not overridden, so BaseAdapter's default
        // gives every row type 0.
        return TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        currentType = getItemViewType(position);
        Activity a = activityList.get(position);
        // A new cell is inflated on every call and convertView is not reused.
        View view  = LayoutInflater.from(mContext).inflate(R.layout.home_fragment_activity_cell, parent,false);
        RelativeLayout cell = (RelativeLayout)view.findViewById(R.id.home_cell);
        ImageView imageView = (ImageView)view.findViewById(R.id.image);
        TextView title = (TextView)view.findViewById(R.id.activity_title);
        TextView date = (TextView)view.findViewById(R.id.activity_date);
        TextView region = (TextView)view.findViewById(R.id.activity_region);
        TextView headcount = (TextView)view.findViewById(R.id.activity_headcount);
        // Without a cover URL the default loading background is shown instead.
        if (a.getCoverImg() != null) {
            ImageLoaderHelper.displayImage(a.getCoverImg(), imageView);
        } else {
            imageView.setImageResource(R.mipmap.loading_default_bg);
        }
        title.setText(a.getTitle());
        // A null country or city prints as the text null, since plain string concatenation is
        // used.
        String regionText = a.getCountry() + "." + a.getCity();
        date.setText(a.getStartDate() + "至" + a.getEndDate());
        region.setText(regionText);
        Integer count = a.getHaveCount();
        // A null head count is shown as 0.
        headcount.setText("已有"+(count == null ? 0 : count) + "人加入");
        cell.setOnClickListener(new ActivityClickListener(a));
        return view;
    }
    private class ActivityClickListener implements View.OnClickListener {
        private Activity activity;
        public ActivityClickListener(Activity a) {
            this.activity = a;
        }
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, ActivityDetailActivity.class);
            Bundle bundle = new Bundle();
            // The whole Activity bean travels in the bundle under the key activity, so it must
            // stay Serializable.
            bundle.putSerializable("activity", activity);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    // Loads a page of activities; page 1 clears the list first. A non-null reqUrl is requested as is, without the page parameter.
    public void loadData(final RefreshLayout refreshLayout, final TextView loadMoreText, final ProgressBar loadMoreProgress, final int page, final String reqUrl) {
        // loadData returns at once, and results arrive on the UI thread through onPostExecute.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return requestActivities((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object o) {
                onResult((ResponseResult) o);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Page 1 empties the list here on the UI thread before the request runs, and the
                // list is told at once, so that a layout meanwhile finds the count it expects.
                if (page == 1) {
                    activityList.clear();
                    notifyDataSetChanged();
                }
                loadMoreText.setVisibility(View.GONE);
                loadMoreProgress.setVisibility(View.VISIBLE);
            }

            protected void onResult(ResponseResult result) {
                super.onPostExecute(result);
                // Both the pull-refresh and the load-more indicators stop on every result, success
                // or not.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
                if (result.isOK()) {
                    // An OK result is expected to carry the activities array that
                    // requestActivities attached.
                    JSONArray jsonArray = (JSONArray) result.getResultObject();
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject;
                        try {
                            int length = jsonArray.length();
                            if (length > 0) {
                                for (int i = 0; i < length; i++) {
                                    // A malformed element ends the loop through the catch below,
                                    // and elements already added stay in the list.
                                    jsonObject = (JSONObject) jsonArray.get(i);
                                    String jsonStr = jsonObject.toString();
                                    Gson gson = new Gson();
                                    Activity activity = gson.fromJson(jsonStr, Activity.class);
                                    // Appends, so page n lands after pages 1 to n-1; page 1 starts
                                    // from the list emptied in onPreExecute.
                                    activityList.add(activity);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        loadMoreText.setVisibility(View.VISIBLE);
                        loadMoreProgress.setVisibility(View.GONE);
                        notifyDataSetChanged();
                    } else {
                        // No more pages: stop further load-more requests.
                        UiHelper.showShortToast(mContext, "无更多活动");
                        loadMoreText.setVisibility(View.GONE);
                        loadMoreProgress.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        // Detaches the RefreshLayout's load listener after an empty page, so the
                        // caller's load-more handler is no longer registered there.
                        refreshLayout.setOnLoadListener(null);
                    }
                } else {
                    // Shows the server's message, or whatever ResponseResult.error() holds, and
                    // keeps the load-more text visible. On page 1 the list stays empty, because
                    // onPreExecute already cleared it.
                    UiHelper.showShortToast(mContext, result.getMessage());
                    loadMoreText.setVisibility(View.VISIBLE);
                    loadMoreProgress.setVisibility(View.GONE);
                }
                notifyDataSetChanged();
            }

            protected ResponseResult requestActivities(Void... params) {
                ResponseResult result = new ResponseResult();
                Map<String, Object> reqParams = new HashMap<>();
                // The page number is sent only when reqUrl is null.
                reqParams.put("page", page);

                try {
                    org.json.JSONObject obj
                            = null;
                    // A given reqUrl is requested with no parameters, so no page number is added
                    // to it.
                    String url = reqUrl == null ? ApiUrls.homeActivitiesUrl : reqUrl;
                    if (reqUrl != null) {
                        obj = HttpHelper.requestJson(url, "GET", null, null, "UTF-8");
                    } else {
                        obj = HttpHelper.requestJson(url, "GET", reqParams, null, "UTF-8");
                    }
                    Integer status = obj.getInt("status");
                    String message = obj.getString("message");
                    result.setMessage(message);
                    // For any other status a ResponseResult carrying only the server's message is
                    // returned.
                    if (status == 200) {
                        JSONArray jsonArray = obj.getJSONArray("activities");
                        result.setStatus(status);
                        result.setResultObject(jsonArray);
                    }
                } catch (JSONException e) {
                    // Any JSONException, including a missing status, message or activities key,
                    // becomes the generic error result.
                    result = ResponseResult.error();
                }
                return result;
            }
        }.execute(new Void[0]);
    }
}
