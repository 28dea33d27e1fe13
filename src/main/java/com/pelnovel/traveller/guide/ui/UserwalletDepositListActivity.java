/*
 * Lists a guide's wallet bill history, fetched once in onCreate by a GET to the deposit-history
 * endpoint with the stored user id. The background method turns each element of the response's
 * depositHises array into a GuideDepositHis and appends it to the depositHises field. Back on the
 * UI thread, handleResult either binds a GuideDepositListAdapter over that list or shows a no-data
 * message. The action bar gets a title and no listener, and the activity handles no clicks.
 */
package com.pelnovel.traveller.guide.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.adapter.GuideDepositListAdapter;
import com.pelnovel.traveller.bean.GuideDepositHis;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向导钱包账单明细
 */
public class UserwalletDepositListActivity extends Activity {
    /**
     * Explicit reference to this activity for use inside the anonymous task.
     */
    Activity activity = this;

    String access_token;
    ListView depositListView;
    /**
     * Filled on the background thread and read on the UI thread only after the task ends. It is
     * appended to and never cleared, so running setContent again would duplicate entries.
     */
    List<GuideDepositHis> depositHises = new ArrayList<>();
    TextView noData;
    GuideDepositListAdapter guideDepositListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarHelper.setupStyledActionBar(this, getResources().getString(R.string.user_home_wallet_detail),null,null, R.mipmap.ic_arrow_back_white,
                R.color.bg_blue, R.color.color_white);
        setContentView(R.layout.user_deposit_list);
        // initView must come first because handleResult writes to the list view and the no-data
        // text.
        initView();
        setContent();
    }

    private void initView() {
        depositListView = (ListView)findViewById(R.id.user_deposit_list);
        noData = (TextView) findViewById(R.id.user_deposit_list_no_data);
    }

    private void setContent() {
        String userId = PreferenceUtil.getString(this, "user_id");
        // The only request parameter is the stored user id. The map is final so the background
        // method can capture it.
        final Map params = new HashMap();
        params.put("userId", userId);

        AsyncTask wxRegTask = new AsyncTask<Void, Void, ResponseResult>() {
            private Dialog dialog;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = UiHelper.showLoadingDialog(activity);
            }

            @Override
            protected ResponseResult doInBackground(Void... params) {
                // The Void arguments are unused; loadDepositHistory reads the captured params map.
                return loadDepositHistory(params);
            }

            protected void handleResult(ResponseResult r) {
                super.onPostExecute(r);
                if (r.isOK()) {
                    // The list filled in the background decides the view. For example, a 200
                    // status with an empty array shows the no-data text, and three entries bind an
                    // adapter over all three.
                    if(depositHises.size() > 0){
                        guideDepositListAdapter = new GuideDepositListAdapter(activity, depositHises);
                        depositListView.setAdapter(guideDepositListAdapter);
                        noData.setVisibility(View.GONE);
                    }else{
                        noData.setText("对不起，您暂无账单信息");
                        noData.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On a non-OK result neither the list nor the no-data text changes; the
                    // message is shown.
                    UiHelper.showShortToast(activity, r.getMessage());
                }
                dialog.dismiss();
            }

            @Override
            protected void onPostExecute(ResponseResult r) {
                handleResult(r);
            }

            protected ResponseResult loadDepositHistory(Void... voids) {
                ResponseResult r = new ResponseResult();
                // The token is read from preferences on every request.
                access_token = PreferenceUtil.getAccessToken(activity);
                try {
                    JSONObject jsonObject = HttpHelper.requestJson(ApiUrls.guideDepositHistoryUrl, "GET", params, access_token, "UTF-8");
                    Integer status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    r.setStatus(status);
                    r.setMessage(message);
                    // Only a 200 response is read for its depositHises array; other statuses leave
                    // the list empty and carry only the message.
                    if(status == 200){
                        JSONArray jsonArray = jsonObject.getJSONArray("depositHises");
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonObject_ = (JSONObject) jsonArray.get(i);
                            // A new Gson instance is built for each element; each element is
                            // parsed from its own JSON text.
                            GuideDepositHis daily = new Gson().fromJson(jsonObject_.toString(), GuideDepositHis.class);
                            depositHises.add(daily);
                        }
                        // The result object is the same list the field holds, not a copy.
                        r.setResultObject(depositHises);
                    }
                } catch (JSONException e) {
                    // A JSON error replaces the result, but entries already appended stay in
                    // depositHises.
                    r = ResponseResult.onParseError();
                }
                return r;
            }
        };
        wxRegTask.execute(new Void[0]);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page name must match the one passed to onPageEnd in onPause.
        MobclickAgent.onPageStart("向导－我的钱包－账单明细"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("向导－我的钱包－账单明细");
        MobclickAgent.onPause(this);
    }
}
