/*
 * Backs a list of the user's orders, where each row is built from one Order and shows the guide
 * name, status text, a cover or guide picture, title, total and start date, plus action buttons
 * chosen by the numeric status value. The row's buttons drive four flows. Pay builds a payment on
 * the server and moves to the pay screen. Confirm posts a finish request after a dialog. Cancel
 * opens a refund web page for paid orders or posts a cancel request for unpaid ones, and comment
 * opens the comment screen. Each network flow runs in an AsyncTask that shows a loading dialog,
 * sends the stored access token from doInBackground, and in onPostExecute swaps the returned Order
 * into orderList and updates the widgets of the row that started it.
 */
package com.pelnovel.traveller.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Order;
import com.pelnovel.traveller.bean.Payment;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.ui.activity.GuideCommentActivity;
import com.pelnovel.traveller.ui.activity.GuideContentAcvitity;
import com.pelnovel.traveller.ui.activity.GuideOrderStepPayActivity;
import com.pelnovel.traveller.ui.activity.UserOrderDetailActivity;
import com.pelnovel.traveller.ui.activity.WebViewActivity;
import com.pelnovel.traveller.util.AlertDialogUtil;
import com.pelnovel.traveller.util.Constants;
import com.pelnovel.traveller.util.HttpUtil;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.pelnovel.traveller.util.SharedPreferencesHelper;
import com.pelnovel.traveller.util.ToastHelper;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserOrderListAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, start screens, show dialogs and toasts, read the access token, and,
     * after a payment is built, to finish the screen.
     */
    Activity activity;
    /**
     * Held by reference, not copied, so the by-id replacements made after cancel and finish change
     * the caller's list too.
     */
    List<Order> orderList;
    View view;
    ImageLoaderHelper imageLoaderHelper;


    public UserOrderListAdapter(Activity activity, List<Order> orderList) {
        this.activity = activity;
        this.orderList = orderList;
        // One loader is shared by every row this adapter builds.
        imageLoaderHelper = new ImageLoaderHelper(activity);
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not the order's id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Final so the click listeners and async tasks created for this row can capture it.
        final Order order = orderList.get(position);

        // A fresh row is inflated on every call and convertView is not reused, so the widgets
        // captured by this row's listeners belong to this row alone.
        View view = LayoutInflater.from(activity).inflate(R.layout.user_order_list_item, parent, false);
        TextView guideTv = (TextView) view.findViewById(R.id.user_order_item_guide);
        final TextView statusTv = (TextView) view.findViewById(R.id.user_order_item_status);
        ImageView activityImageIv = (ImageView) view.findViewById(R.id.user_order_activity_image);
        ImageView guidePortraitIv = (ImageView) view.findViewById(R.id.user_order_guide_portrait);
        ImageView activityIcon = (ImageView) view.findViewById(R.id.user_order_item_activity_icon);
        TextView titleTv = (TextView) view.findViewById(R.id.user_order_list_title);
        TextView travelTimeTv = (TextView) view.findViewById(R.id.user_order_item_travel_time);
        TextView costTv = (TextView) view.findViewById(R.id.user_order_item_total);
        final Button payBtn = (Button) view.findViewById(R.id.user_order_item_pay);
        final Button sureBtn = (Button) view.findViewById(R.id.user_order_item_sure);
        final Button commentBtn = (Button) view.findViewById(R.id.user_order_item_comment);
        final Button cancelBtn = (Button) view.findViewById(R.id.user_order_item_cancel);

        RelativeLayout goOrderRl = (RelativeLayout) view.findViewById(R.id.user_item_go_order);


        // The guide and its user are dereferenced without a check, so every order shown here needs
        // both to be non-null.
        guideTv.setText("向导: " + order.getGuide().getUser().getFullName());
        // The status text is shown only when the order carries a status.
        if (order.getOrderStatus() != null) {
            statusTv.setText(order.getOrderStatus().getText());
        }
        // Orders with both a type and a guide activity show the activity cover with the activity
        // icon and hide the portrait. Otherwise the guide's image goes into the portrait view, and
        // the cover and icon are hidden.
        if (order.getOrderType() != null && order.getGuideActivity() != null) {
            imageLoaderHelper.displayImage(order.getGuideActivity().getCoverImg(), activityImageIv);
            guidePortraitIv.setVisibility(View.GONE);
            activityIcon.setVisibility(View.VISIBLE);
        } else {
            imageLoaderHelper.displayImage(order.getGuide().getPelnovelImage(), guidePortraitIv);
            activityImageIv.setVisibility(View.GONE);
            activityIcon.setVisibility(View.GONE);
        }

        titleTv.setText(order.getProductName());
        costTv.setText(order.getTotalAmount() + "人民币");
        travelTimeTv.setText("出行时间:" + order.getStartDate());

        //action buttons shown depend on the order status value
        if (order.getOrderStatus() != null && order.getOrderStatus().getValue() == 0) {
            // Value 0 shows pay and cancel, values 1 and 2 show confirm and cancel, 3 shows only
            // comment, and 4 through 7 hide all four. A null status or any other value leaves the
            // buttons as the layout inflated them.
            payBtn.setVisibility(View.VISIBLE);
            sureBtn.setVisibility(View.GONE);
            commentBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.VISIBLE);
        } else if (order.getOrderStatus() != null && (order.getOrderStatus().getValue() == 1 || order.getOrderStatus().getValue() == 2)) {
            payBtn.setVisibility(View.GONE);
            sureBtn.setVisibility(View.VISIBLE);
            commentBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.VISIBLE);
        } else if (order.getOrderStatus() != null && order.getOrderStatus().getValue() == 3) {
            payBtn.setVisibility(View.GONE);
            sureBtn.setVisibility(View.GONE);
            commentBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.GONE);
        } else if (order.getOrderStatus() != null && (order.getOrderStatus().getValue() == 4 || order.getOrderStatus().getValue() == 7
                || order.getOrderStatus().getValue() == 5 || order.getOrderStatus().getValue() == 6)) {
            payBtn.setVisibility(View.GONE);
            sureBtn.setVisibility(View.GONE);
            commentBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
        }

        // Tapping the guide name opens the guide's page with the guide under the "guide" key.
        guideTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, GuideContentAcvitity.class);
                Bundle bun = new Bundle();
                bun.putSerializable("guide", order.getGuide());
                intent.putExtras(bun);
                activity.startActivity(intent);
            }
        });

        // Each action gets this row's own buttons and status view, so its async result can redraw
        // just this row.
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder(order, payBtn, sureBtn, commentBtn, cancelBtn, statusTv);
            }
        });

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishOrder(order, payBtn, sureBtn, commentBtn, cancelBtn, statusTv);
            }
        });

        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, GuideCommentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("order", order);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

        // Tapping the row area opens the order detail screen for this order.
        goOrderRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UserOrderDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("order", order);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder(order, payBtn, sureBtn, commentBtn, cancelBtn, statusTv);
            }
        });

        return view;
    }

    /**
     * Asks for confirmation before cancelling. A paid flag of true gives the refund wording, while
     * false or null gives the plain cancel wording, and the same test picks the action once the
     * user confirms.
     */
    void cancelOrder(final Order order, final Button payBtn, final Button sureBtn, final Button commentBtn, final Button cancelBtn, final TextView statusTv) {

        String titile, message;
        if (order.getPaid() != null && order.getPaid()) {
            titile = "申请退款";
            message = "确定要取消该订单并申请退款?";
        } else {
            titile = "取消订单";
            message = "确定要取消该订单?";
        }
        final String finalTitile = titile;
        AlertDialogUtil alertDialogUtil = new AlertDialogUtil() {
            @Override
            public void processOk() {
                // The paid flag is read again when OK is pressed, from the same order object.
                if (order.getPaid() != null && order.getPaid()) {
                    // Paid orders are not cancelled here. Instead, a web page for the refund
                    // request opens with the order id as the query, so id 42 gives
                    // APPLY_CANCEL_ORDER followed by "?id=42".
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("url", Constants.APPLY_CANCEL_ORDER + "?id=" + order.getId());
                    intent.putExtra("title", finalTitile);
                    intent.putExtra("needToken", true);
                    activity.startActivity(intent);
                } else {
                    // Unpaid orders go straight to the id-based cancel request, which redraws this
                    // row when it succeeds.
                    cancelOrder(order.getId(), payBtn, sureBtn, commentBtn, cancelBtn, statusTv);
                }
            }

            @Override
            public void processCancel() {

            }
        };
        // The dialog is tied to the cancel button, and declining does nothing because
        // processCancel is empty.
        alertDialogUtil.showAlertDialog(activity, cancelBtn, titile, message);
    }

    /**
     * Posts the order id to the cancel endpoint on a background thread. On success the row shows
     * the cancelled text and all four buttons are hidden, and the order the server returns takes
     * the listed one's place. The server message is toasted whether or not the call succeeded.
     */
    void cancelOrder(final Long id, final Button payBtn, final Button sureBtn, final Button commentBtn, final Button cancelBtn, final TextView statusTv) {

        new AsyncTask<Void, Void, ResponseResult>() {

            Dialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown on the UI thread before the request starts and dismissed first thing in
                // onPostExecute, whatever the outcome.
                dialog = ToastHelper.showLoadingDialog(activity);
            }

            @Override
            protected void onPostExecute(ResponseResult responseResult) {
                super.onPostExecute(responseResult);
                dialog.dismiss();

                if (responseResult.isOK()) {
                    Order updated = (Order) responseResult.getResultObject();
                    // The updated != null test in the loop condition skips replacement when no
                    // order came back, while the row is still redrawn below. Ids are compared with
                    // equals because they are Long objects, and every entry with a matching id is
                    // replaced.
                    for (int i = 0; updated != null && i < orderList.size(); i++) {
                        if (id.equals(orderList.get(i).getId())) {
                            orderList.set(i, updated);
                        }
                    }
                    // The captured row widgets are changed directly rather than by rebuilding the
                    // row from the list.
                    statusTv.setText("已取消");
                    payBtn.setVisibility(View.GONE);
                    sureBtn.setVisibility(View.GONE);
                    commentBtn.setVisibility(View.GONE);
                    cancelBtn.setVisibility(View.GONE);
                }

                ToastHelper.showShort(activity, responseResult.getMessage());
            }

            @Override
            protected ResponseResult doInBackground(Void... params) {
                // Returned unchanged when the response has no message key.
                ResponseResult responseResult = new ResponseResult();
                JSONObject jsonObject;

                try {
                    String token = SharedPreferencesHelper.getAccessToken(activity);
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("id", id);
                    jsonObject = HttpUtil.request(Constants.CANCEL_ORDER, "POST", map, token, "UTF-8");

                    if (jsonObject.has(HttpUtil.response_message_key)) {
                        //key fields check.
                        if (jsonObject.has(HttpUtil.response_status_key) && jsonObject.has(HttpUtil.response_message_key)) {
                            // Built only when both status and message are present, and missing
                            // either gives serverError.
                            responseResult = new ResponseResult(
                                    jsonObject.getInt(HttpUtil.response_status_key),
                                    jsonObject.getString(HttpUtil.response_message_key));

                            //deserialize order object
                            Gson gson = new Gson();
                            // A missing or non-object "order" field makes getJSONObject throw. The
                            // catch below then overwrites the status just read with
                            // SC_INTERNAL_SERVER_ERROR and the exception text.
                            Order order = gson.fromJson(jsonObject.getJSONObject("order").toString(), Order.class);
                            responseResult.setResultObject(order);
                        } else {
                            //key field invalid.
                            responseResult = ResponseResult.serverError();
                        }
                    }
                } catch (JSONException e) {
                    // Parse failures become an internal-server-error result whose message is the
                    // exception text, and that text is what gets toasted.
                    responseResult = new ResponseResult(HttpUtil.SC_INTERNAL_SERVER_ERROR, e.toString());
                }

                return responseResult;
            }
        }.execute();
    }

    /**
     * Asks the server to build a payment for this order, and on success opens the pay step with
     * that payment's amount, id and product name.
     */
    void submitOrder(final Order o, final Button payBtn, final Button sureBtn, final Button commentBtn, final Button cancelBtn, final TextView statusTv) {

        new AsyncTask<Void, Void, ResponseResult>() {

            Dialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = ToastHelper.showLoadingDialog(activity);
            }

            @Override
            protected void onPostExecute(ResponseResult responseResult) {
                super.onPostExecute(responseResult);
                dialog.dismiss();
                // On success the result object holds the Payment parsed in doInBackground.
                if (responseResult.isOK()) {
                    //payment created, go to the pay step
                    Payment payment = (Payment) responseResult.getResultObject();
                    Intent intent = new Intent(activity, GuideOrderStepPayActivity.class);

                    intent.putExtra("total", payment.getAmount());
                    // The orderNumber extra carries the payment's id as a string, not the order's
                    // own number.
                    intent.putExtra("orderNumber", payment.getId().toString());
                    intent.putExtra("productName", payment.getProductName());
                    activity.startActivity(intent);
                    // The list screen finishes right after starting the pay screen, so the button
                    // and status changes below are made on a row of a closing activity.
                    activity.finish();

                    payBtn.setVisibility(View.GONE);
                    sureBtn.setVisibility(View.VISIBLE);
                    commentBtn.setVisibility(View.VISIBLE);
                    cancelBtn.setVisibility(View.VISIBLE);
                    statusTv.setText("待确认");
                } else {
                    // Server errors show a fixed help message from resources, and every other
                    // failure shows the server's own message.
                    if (responseResult.isServerError()) {
                        //server error.
                        ToastHelper.showShort(activity, activity.getResources().getString(R.string.order_help_call));
                    } else {
                        ToastHelper.showShort(activity, responseResult.getMessage());
                    }
                }
            }

            @Override
            protected ResponseResult doInBackground(Void... params) {

                final String access_token = SharedPreferencesHelper.getAccessToken(activity);
                final HashMap<String, Object> map = new HashMap<>();
                // The payment request is keyed by the order number, not the order id.
                map.put("orderNumber", o.getOrderNumber());
                ResponseResult responseResult = new ResponseResult();
                try {
                    JSONObject json = HttpUtil.request(Constants.BUILD_PAYMENT,
                            "POST", map, access_token, "UTF-8");

                    // A missing status or message makes these getters throw, which turns the whole
                    // result into serverError.
                    int status = json.getInt("status");
                    String message = json.getString("message");

                    // A payment is parsed only for status 200. Any other status leaves the result
                    // object unset and carries only the status and message set below.
                    if (status == 200) {

                        Gson gson = new Gson();
                        JSONObject object = (JSONObject) json.get("payment");
                        Payment payment = gson.fromJson(object.toString(), Payment.class);
                        responseResult.setResultObject(payment);
                    }
                    responseResult.setStatus(status);
                    responseResult.setMessage(message);
                } catch (JSONException e) {
                    responseResult = ResponseResult.serverError();
                }

                return responseResult;
            }
        }.execute();
    }

    /**
     * Asks the user to confirm the trip has ended, and only on OK posts the order id to the finish
     * endpoint in a new background task.
     */
    void finishOrder(final Order o, final Button payBtn, final Button sureBtn, final Button commentBtn, final Button cancelBtn, final TextView statusTv) {

        AlertDialogUtil alertDialogUtil = new AlertDialogUtil() {
            @Override
            public void processOk() {

                new AsyncTask<Void, Void, ResponseResult>() {

                    Dialog dialog;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        dialog = ToastHelper.showLoadingDialog(activity);
                    }

                    @Override
                    protected void onPostExecute(ResponseResult responseResult) {
                        super.onPostExecute(responseResult);
                        dialog.dismiss();
                        // On success the order the server returns takes the listed one's place,
                        // the row moves to the awaiting-comment state with only the comment button
                        // shown, and the comment screen opens for this order.
                        if (responseResult.isOK()) {
                            Order updated = (Order) responseResult.getResultObject();
                            for (int i = 0; updated != null && i < orderList.size(); i++) {
                                // Matched with equals because the ids are Long objects.
                                if (o.getId().equals(orderList.get(i).getId())) {
                                    orderList.set(i, updated);
                                }
                            }
                            statusTv.setText("待评价");
                            payBtn.setVisibility(View.GONE);
                            sureBtn.setVisibility(View.GONE);
                            commentBtn.setVisibility(View.VISIBLE);
                            cancelBtn.setVisibility(View.GONE);

                            Intent intent = new Intent(activity, GuideCommentActivity.class);
                            Bundle bundle = new Bundle();
                            // The comment screen receives the order object this row was built
                            // from, not the updated one returned by the server.
                            bundle.putSerializable("order", o);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                        // The server message is toasted whether or not the request succeeded.
                        ToastHelper.showShort(activity, responseResult.getMessage());
                    }

                    @Override
                    protected ResponseResult doInBackground(Void... params) {

                        ResponseResult responseResult = new ResponseResult();
                        JSONObject jsonObject;

                        try {
                            String token = SharedPreferencesHelper.getAccessToken(activity);
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("id", o.getId());
                            // Same request and parsing as the cancel call, but posted to the
                            // finish endpoint.
                            jsonObject = HttpUtil.request(Constants.FINISH_ORDER, "POST", map, token, "UTF-8");

                            if (jsonObject.has(HttpUtil.response_message_key)) {
                                //key fields check.
                                if (jsonObject.has(HttpUtil.response_status_key) && jsonObject.has(HttpUtil.response_message_key)) {
                                    responseResult = new ResponseResult(
                                            jsonObject.getInt(HttpUtil.response_status_key),
                                            jsonObject.getString(HttpUtil.response_message_key));

                                    //deserialize order object
                                    Gson gson = new Gson();
                                    // A missing "order" field throws here and replaces the parsed
                                    // status with an internal-server-error result.
                                    Order order = gson.fromJson(jsonObject.getJSONObject("order").toString(), Order.class);
                                    responseResult.setResultObject(order);
                                } else {
                                    //key field invalid.
                                    responseResult = ResponseResult.serverError();
                                }
                            }
                        } catch (JSONException e) {
                            responseResult = new ResponseResult(HttpUtil.SC_INTERNAL_SERVER_ERROR, e.toString());
                        }

                        return responseResult;
                    }
                }.execute();
            }

            @Override
            public void processCancel() {

            }
        };
        // Tied to the confirm button, and declining does nothing because processCancel is empty.
        alertDialogUtil.showAlertDialog(activity, sureBtn, "行程结束", "点击行程结束后,示例旅行平台将把本次出行费用结算给向导, 是否行程结束?");
    }
}
