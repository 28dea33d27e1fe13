/*
 * Lists activity beans on a home screen and loads them page by page from the server. loadData runs
 * one AsyncTask per call, and page 1 empties the list first. The background step sends a GET with
 * the page number and keeps the JSON array only when the status is 200. onPostExecute turns each
 * array entry into an Activity bean, appends it to the shared list and redraws. An empty page
 * tells the user there are no more activities and clears the refresh layout's load listener, and
 * tapping a cell opens the detail screen with that bean.
 */
package com.pelnovel.traveller.ui.adapter;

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
import com.pelnovel.traveller.util.Constants;
import com.pelnovel.traveller.util.HttpUtil;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.pelnovel.traveller.util.ToastHelper;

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

    Context mContext;
    int currentType;
    /**
     * The caller passes this list in, and loadData then changes it in place, so the caller's list
     * sees the same additions and clears.
     */
    List<Activity> activityList = new ArrayList<Activity>();
    public HomeActivityAdapter (Context mContext, List<Activity> activityList){
        this.mContext = mContext;
        this.activityList = activityList;
    }

    @Override
    public int getCount() {
        return activityList.size();
    }

    @Override
    public Object getItem(int i) {
       return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        currentType = getItemViewType(position);
        Activity activity = activityList.get(position);
        View view = LayoutInflater.from(mContext).inflate(R.layout.home_fragment_activity_cell, parent, false);

        //外围布局
        RelativeLayout theme_layout = (RelativeLayout) view.findViewById(R.id.home_cell);


        //处理image
        ImageView image = (ImageView) view.findViewById(R.id.image);

        //处理文字内容
        TextView titleText = (TextView) view.findViewById(R.id.activity_title);
        TextView date = (TextView) view.findViewById(R.id.activity_date);
        TextView regionTv = (TextView) view.findViewById(R.id.activity_region);
        TextView headcount = (TextView) view.findViewById(R.id.activity_headcount);


        // A missing cover shows a bundled placeholder instead of starting an image load.
        if(activity.getCoverImg() != null ){
            ImageLoaderHelper imageLoaderHelper = new ImageLoaderHelper(mContext);
            imageLoaderHelper.displayImage(activity.getCoverImg(), image);
        } else {
            image.setImageResource(R.mipmap.loading_default_bg);
        }

        titleText.setText(activity.getTitle());
        String region = activity.getCountry() + "." + activity.getCity();
        date.setText(activity.getStartDate() + "至" + activity.getEndDate());
        regionTv.setText(region);
        // A null join count shows as 0, giving 已有0人加入.
        headcount.setText("已有" + (activity.getHaveCount() != null ? activity.getHaveCount() : 0) + "人加入");
        // The listener captures this row's bean, so a tap opens the activity that was bound here
        // rather than one looked up by position later.
        theme_layout.setOnClickListener(new HomeListClickListener(activity));

        return view;
    }
    private class HomeListClickListener implements View.OnClickListener {
        private Activity activity;
        public HomeListClickListener(Activity activity) {
            this.activity = activity;
        }
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, ActivityDetailActivity.class);
            Bundle data = new Bundle();
            data.putSerializable("activity", activity) ;
            intent.putExtras(data);
            mContext.startActivity(intent);
        }
    }

    /**
     * swipeRefreshLayout, more and progressBar are only touched on the main thread, in
     * onPreExecute and onPostExecute. Page 1 is the only page that clears the list.
     */
    public void loadData(final RefreshLayout swipeRefreshLayout, final TextView more, final ProgressBar progressBar, final int page) {

        AsyncTask<Void, Void, ResponseResult> asyncTask = new AsyncTask<Void, Void, ResponseResult>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Clearing and notifying before the request means a refresh empties the visible
                // list while the first page loads.
                if(page == 1){
                    activityList.clear();
                    HomeActivityAdapter.this.notifyDataSetChanged();
                }
                more.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(ResponseResult responseResult) {
                super.onPostExecute(responseResult);

                // Both spinners stop on every outcome, before the result is examined.
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setLoading(false);

                if(responseResult.isOK()){
                    JSONArray jsonArray = (JSONArray) responseResult.getResultObject();
                    if(jsonArray.length() > 0){
                        try {
                            int l = jsonArray.length();
                            if(l > 0){
                                for(int i=0;i<l;i++){
                                    // Parsing runs on the main thread. If an entry fails, the
                                    // beans already appended stay and the rest of the page is
                                    // skipped.
                                    JSONObject jo = (JSONObject) jsonArray.get(i);
                                    Gson gson = new Gson();
                                    Activity  activity = gson.fromJson(jo.toString(),  Activity.class);
                                    activityList.add(activity);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        more.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        HomeActivityAdapter.this.notifyDataSetChanged();
                    } else {
                        ToastHelper.showShort(mContext, "无更多活动");
                        more.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        // An empty page clears the refresh layout's load listener and keeps more
                        // hidden. For example, page 4 returning [] after three full pages ends
                        // here.
                        swipeRefreshLayout.setOnLoadListener(null);
                    }
                } else {
                    // On failure, the toast shows the server's message, or the serverError message
                    // after a JSON error, and more becomes visible again.
                    ToastHelper.showShort(mContext, responseResult.getMessage());
                    more.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
                // The redraw runs again here on every outcome, including the failure path where
                // the list is unchanged.
                HomeActivityAdapter.this.notifyDataSetChanged();
            }


            @Override
            protected ResponseResult doInBackground(Void... voids) {
                ResponseResult result = new ResponseResult();
                Map<String, Object>  params = new HashMap<>();
                params.put("page", page);

                try {
                    // The home list is fetched without an access token.
                    JSONObject jsonObject = HttpUtil.request(Constants.HOME_ACTIVITIES, "GET", params, null,  "UTF-8");
                    Integer status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    JSONArray jsonArray = null;

                    // The message is set for every parsed response, so non-200 replies still have
                    // text for the toast.
                    result.setMessage(message);
                    // Any other status returns a ResponseResult carrying only the message, with no array attached.
                    if(status == 200){
                        jsonArray = jsonObject.getJSONArray("activities");
                        result.setStatus(status);
                        result.setResultObject(jsonArray);
                    }

                } catch (JSONException e) {
                    // A missing status, message or activities field ends here and replaces
                    // everything set on result so far.
                    result  = ResponseResult.serverError();
                }

                return result;
            }
        }; asyncTask.execute();
    }


}
