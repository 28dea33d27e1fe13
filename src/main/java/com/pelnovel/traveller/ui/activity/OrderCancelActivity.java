/*
 * Confirmation screen for cancelling the order passed in the order intent extra. The order's paid
 * flag decides both the warning text and what the confirm button does: a paid order opens a web
 * page for that order id and closes this screen, while an unpaid one posts a cancel request in the
 * background. The screen closes after that request only when the server reports success. The
 * dismiss button just closes the screen, and onResume and onPause report page start and end to
 * analytics.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Order;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP取消订单页面
 */
public class OrderCancelActivity extends Activity implements View.OnClickListener {
    private Activity activity = this;
    /**
     * Precondition: the starting intent must carry a Serializable Order under order, because
     * onCreate and onClick call methods on it without a null check.
     */
    private Order order;
    LinearLayout sure;
    LinearLayout cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_cancel_activity);
        TextView textView = (TextView) findViewById(R.id.order_cancel_warn_text);
        sure = (LinearLayout) findViewById(R.id.order_cancel_sure);
        cancel = (LinearLayout) findViewById(R.id.order_cancel_cancel);

        Intent intent = getIntent();

        order = (Order) intent.getSerializableExtra("order");
        // A null paid flag counts as unpaid; both branches set up the action bar the same way and
        // differ only in the warning text.
        if (order.getPaid() != null && order.getPaid() == true) {
            textView.setText("");
            ActionBarHelper.setupActionBar(this, "", null, null);
        } else {
            textView.setText("确定要取消该订单?");
            ActionBarHelper.setupActionBar(this, "", null, null);
        }

        sure.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    /**
     * 取消未支付的订单
     */
    void cancelOrder(final Long orderId) {
        // Shows a loading dialog, runs the request off the UI thread, then on the UI thread hides
        // the dialog, closes the screen on success and shows the server's message.
        new AsyncTask<Void, Integer, ResponseResult>() {

            Dialog loadingDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog = UiHelper.showLoadingDialog(activity);
            }

            @Override
            protected ResponseResult doInBackground(Void... params) {
                return requestCancelOrder(params);
            }

            @Override
            protected void onPostExecute(ResponseResult responseResult) {
                showCancelResult(responseResult);
            }

            protected void showCancelResult(ResponseResult responseResult) {
                super.onPostExecute(responseResult);
                loadingDialog.dismiss();
                // The toast below is shown on success and on failure alike.
                if (responseResult.isOK()) {
                    activity.finish();
                }

                UiHelper.showShortToast(activity, responseResult.getMessage());
            }

            // Runs on the background thread and posts the order id with the stored access token.
            protected ResponseResult requestCancelOrder(Void... params) {
                ResponseResult responseResult = new ResponseResult();
                try {
                    String token = PreferenceUtil.getAccessToken(activity);
                    String url = ApiUrls.guideOrderCancelUrl;
                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("", orderId);

                    JSONObject result = HttpHelper.requestJson(url, "POST", param, token,"UTF-8");

                    // A reply without the message key skips both branches and returns the freshly
                    // constructed ResponseResult unchanged; inside, only the status key still
                    // decides the branch.
                    if (result.has(HttpHelper.MESSAGE_KEY)) {
                        if (result.has(HttpHelper.STATUS_KEY) && result.has(HttpHelper.MESSAGE_KEY)) {
                            responseResult = new ResponseResult(
                                    result.getInt(HttpHelper.STATUS_KEY),
                                    result.getString(HttpHelper.MESSAGE_KEY));
                            JSONObject recordJson = result.optJSONObject("order");
                            Gson gson = new Gson();
                            // optJSONObject returns null when order is absent, so the result
                            // object is then null rather than an exception.
                            Order order = recordJson == null ? null : gson.fromJson(recordJson.toString(), Order.class);
                            responseResult.setResultObject(order);
                        } else {
                            responseResult = ResponseResult.unknownError();
                        }
                    }

                } catch (JSONException e) {
                    // JSON errors become JSON_ERROR_CODE with the exception text as message, which
                    // the caller then shows as a toast.
                    responseResult = new ResponseResult(HttpHelper.JSON_ERROR_CODE, e.toString());
                }

                return responseResult;
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.order_cancel_sure:
                // Same paid rule as onCreate: only an explicit true takes the web-page path; null
                // or false cancels through the API.
                if (order.getPaid() != null && order.getPaid() == true) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    // The page URL ends with the order id appended to guideOrderPaidCancelUrl, and
                    // needToken asks the web screen to send the access token.
                    intent.putExtra("url", ApiUrls.guideOrderPaidCancelUrl + "" + order.getId());
                    intent.putExtra("title", "");
                    intent.putExtra("needToken", true);
                    activity.startActivity(intent);
                    // Closes this screen right after starting the web page, so returning from it
                    // skips the confirmation.
                    activity.finish();
                } else {
                    cancelOrder(order.getId());
                }
                break;
            case R.id.order_cancel_cancel:
                activity.finish();
                break;
        }
    }

    /**
     * 页面开始的统计,不能遗漏,需调用 onResume
     */
    @Override
    public void onResume() {
        super.onResume();
        //统计页面
        MobclickAgent.onPageStart("OrderCancelActivity");
        //新的数据统计
        MobclickAgent.onResume(this);
    }

    /**
     * 页面结束的统计,不能遗漏,需调用 onPause
     */
    @Override
    public void onPause() {
        super.onPause();
        //统计页面
        MobclickAgent.onPageEnd("OrderCancelActivity");
        //友盟页面切换统计
        MobclickAgent.onPause(this);
    }
}
