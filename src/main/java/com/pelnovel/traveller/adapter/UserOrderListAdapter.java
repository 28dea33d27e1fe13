/*
 * Lists a user's orders as rows and picks one of two row layouts from the isGuide flag. The
 * traveller side shows the guide, the order's status, and pay, finish, comment and cancel actions.
 * The guide side shows the traveller with call and chat actions. getView wires the traveller
 * buttons to submitOrder, finishOrder and cancelOrder, which confirm where needed, post to the
 * server on an AsyncTask, and then change the same row's buttons and status text directly. Updated
 * orders from the server are written back into the shared orderList through replaceOrder, and
 * other screens get the row's order in a Bundle.
 */
package com.pelnovel.traveller.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;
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
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.ConfirmDialog;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserOrderListAdapter extends BaseAdapter {
    /**
     * Chooses guide-side rows when true. getView reads it on every call, so a change only shows on
     * rows built afterwards. The row click also passes it on to the detail screen.
     */
    boolean isGuide = false;
    Activity activity;
    /**
     * Held by reference, not copied. replaceOrder writes server updates into this same list, so
     * the caller's list sees them too.
     */
    List<Order> orderList;
    View view;


    /**
     * The activity is the inflater context, the launcher of every screen and the owner of the
     * loading and confirm dialogs; submitOrder can also finish it.
     */
    public UserOrderListAdapter(Activity ctx, List<Order> orderList){
        activity = ctx;
        this.orderList = orderList;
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
        // Positions double as ids, so an id names a slot in the list, not a particular order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Captured as final by every listener below, so each click acts on the Order object this
        // row was built from.
        final Order order = orderList.get(position);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // A fresh row is inflated on each call and convertView is not reused, so the views
        // captured by the listeners belong only to this row.
        View view = inflater.inflate(R.layout.user_order_list_item, parent, false);
        TextView titleTextView = (TextView) view.findViewById(R.id.user_order_item_guide);
        final TextView statusTextView = (TextView) view.findViewById(R.id.user_order_item_status);
        ImageView activityCoverImageView = (ImageView) view.findViewById(R.id.user_order_activity_image);
        ImageView guidePortraitImageView = (ImageView) view.findViewById(R.id.user_order_guide_portrait);
        ImageView activityIconImageView = (ImageView) view.findViewById(R.id.user_order_item_activity_icon);
        TextView productTextView = (TextView) view.findViewById(R.id.user_order_list_title);
        TextView startDateTextView = (TextView) view.findViewById(R.id.user_order_item_travel_time);
        TextView totalAmountTextView = (TextView) view.findViewById(R.id.user_order_item_total);
        final Button orderBtn = (Button) view.findViewById(R.id.user_order_item_pay);
        final Button finishBtn = (Button) view.findViewById(R.id.user_order_item_sure);
        final Button commentBtn = (Button) view.findViewById(R.id.user_order_item_comment);
        final Button cancelBtn = (Button) view.findViewById(R.id.user_order_item_cancel);
        RelativeLayout goto_order = (RelativeLayout) view.findViewById(R.id.user_item_go_order);
        if(!isGuide) {
            // The order's guide and that guide's user must be non-null here, and the guide also
            // for the title click below.
            titleTextView.setText("向导: "+order.getGuide().getUser().getFullName());

            // An order with both a type and a guide activity shows the activity cover with the
            // activity icon. Otherwise it falls back to the guide's portrait and hides the cover
            // and icon.
            if(order.getOrderType() != null && order.getGuideActivity() != null) {
                ImageLoaderHelper.displayImage(order.getGuideActivity().getCoverImg(), activityCoverImageView);
                guidePortraitImageView.setVisibility(View.GONE);
                activityIconImageView.setVisibility(View.VISIBLE);
            } else {
                ImageLoaderHelper.displayImage(order.getGuide().getPelnovelImage(), guidePortraitImageView);
                activityCoverImageView.setVisibility(View.GONE);
                activityIconImageView.setVisibility(View.GONE);
            }

            productTextView.setText(order.getProductName());
            totalAmountTextView.setText(order.getTotalAmount()+"人民币");
            startDateTextView.setText("出行时间:" + order.getStartDate());
            // Maps the status value to the visible actions: 0 shows pay and cancel, 1 or 2 shows
            // finish and cancel, 3 shows only comment, and 4 to 7 show none. For example, status 2
            // leaves finish and cancel visible. Any other value, or a null status, leaves each
            // button as the layout defines it.
            if(order.getOrderStatus() != null && order.getOrderStatus().getValue() == 0){
                orderBtn.setVisibility(View.VISIBLE);
                finishBtn.setVisibility(View.GONE);
                commentBtn.setVisibility(View.GONE);
                cancelBtn.setVisibility(View.VISIBLE);
            } else if(order.getOrderStatus() != null && (order.getOrderStatus().getValue() == 1 || order.getOrderStatus().getValue() == 2)) {
                orderBtn.setVisibility(View.GONE);
                finishBtn.setVisibility(View.VISIBLE);
                commentBtn.setVisibility(View.GONE);
                cancelBtn.setVisibility(View.VISIBLE);
            } else if(order.getOrderStatus() != null && (order.getOrderStatus().getValue() == 3)) {
                orderBtn.setVisibility(View.GONE);
                finishBtn.setVisibility(View.GONE);
                commentBtn.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.GONE);
            } else if(order.getOrderStatus() != null && (order.getOrderStatus().getValue() == 4 || order.getOrderStatus().getValue() == 7 || order.getOrderStatus().getValue() == 5 || order.getOrderStatus().getValue() == 6 )) {
                orderBtn.setVisibility(View.GONE);
                finishBtn.setVisibility(View.GONE);
                commentBtn.setVisibility(View.GONE);
                cancelBtn.setVisibility(View.GONE);
            }
            // Tapping the guide's name opens that guide's profile, keyed by guideId.
            titleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, GuideContentAcvitity.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong("guideId", order.getGuide().getId());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);

                }
            });
            orderBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's buttons and status view are passed along so the request can update
                    // this row in place once it returns.
                    UserOrderListAdapter.this.submitOrder(order, orderBtn, finishBtn, commentBtn, cancelBtn, statusTextView);

                }
            });
            finishBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows a confirm dialog first; the finish request is only sent on confirm.
                    UserOrderListAdapter.this.finishOrder(order, orderBtn, finishBtn, commentBtn,cancelBtn, statusTextView);
                }
            });
            commentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, GuideCommentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("order",order);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);

                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resolves to the Order overload, which asks for confirmation and decides
                    // between refund and plain cancel.
                    UserOrderListAdapter.this.cancelOrder(order, orderBtn, finishBtn, commentBtn,cancelBtn, statusTextView);
                }
            });
        } else {
            // Guide side. A paid order shows both call and chat, while an unpaid order, or a null
            // paid flag, shows chat only.
            if(order.getPaid() != null && order.getPaid()){
                orderBtn.setVisibility(View.VISIBLE);
                finishBtn.setVisibility(View.VISIBLE);
                orderBtn.setText("拨打电话");
                finishBtn.setText("与TA聊天");
                commentBtn.setVisibility(View.GONE);
                cancelBtn.setVisibility(View.GONE);

            } else {
                finishBtn.setVisibility(View.VISIBLE);
                finishBtn.setText("与TA聊天");
                orderBtn.setVisibility(View.GONE);
                commentBtn.setVisibility(View.GONE);
                cancelBtn.setVisibility(View.GONE);
            }
            productTextView.setText(order.getProductName());
            totalAmountTextView.setText(order.getTotalAmount()+"人民币");
            startDateTextView.setText("出行时间:" + order.getStartDate());
            // Both buttons get the blue border style on every guide row, whichever of them is
            // visible.
            orderBtn.setBackgroundDrawable(activity.getResources().getDrawable( R.drawable.btn_background_blue_border));
            finishBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_background_blue_border));
            finishBtn.setTextColor(activity.getResources().getColor(R.color.text_blue));
            orderBtn.setTextColor(activity.getResources().getColor(R.color.text_blue));
            orderBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_CALL needs the CALL_PHONE permission. When it is missing, the click
                    // only shows a toast and makes no permission request.
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        UiHelper.showShortToast(activity, "拨打电话权限未开通,请在设置中予以配置");
                    } else{
                        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + order.getUser().getPhoneNumber())));
                    }
                }
            });
            finishBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chat partner is the traveller's username. The IM kit is looked up from
                    // the stored auto-login user id and app key.
                    String userId = order.getUser().getUsername();
                    YWIMKit mIMKit = (YWIMKit) YWAPI.getIMKitInstance(IMAutoLoginInfoStoreUtil.getLoginUserId(),
                            IMAutoLoginInfoStoreUtil.getAppkey());
                    Intent intent = mIMKit.getChattingActivityIntent(userId, "YOUR_IM_APP_KEY");
                    activity.startActivity(intent);

                }
            });

            // Same image rule as the traveller side, except the fallback portrait is the
            // traveller's.
            if(order.getOrderType() != null && order.getGuideActivity() != null) {
                ImageLoaderHelper.displayImage(order.getGuideActivity().getCoverImg(), activityCoverImageView);
                guidePortraitImageView.setVisibility(View.GONE);
                activityIconImageView.setVisibility(View.VISIBLE);
            } else {
                ImageLoaderHelper.displayImage(order.getUser().getPortraitUrl(), guidePortraitImageView);
                activityCoverImageView.setVisibility(View.GONE);
                activityIconImageView.setVisibility(View.GONE);
            }
            // Falls back to the username when the traveller has no nickname.
            titleTextView.setText("游客: " + (order.getUser().getNickName() == null ? order.getUser().getUsername() : order.getUser().getNickName()));
        }

        // This runs for both sides; the status text is shown only when the order carries a status.
        if (order.getOrderStatus() != null) {
            statusTextView.setText(order.getOrderStatus().getText());
        }


        // The row area opens the detail screen with the order and the isGuide flag, so that screen
        // can tell which side is viewing.
        goto_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UserOrderDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("order", order);
                bundle.putBoolean("isGuide", UserOrderListAdapter.this.isGuide);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Picks the dialog wording from the paid flag, with a null flag counting as unpaid. On
     * confirm, a paid order goes to a refund web page that is sent the token. An unpaid order is
     * cancelled directly through the Long overload, which alone updates the row.
     */
    void cancelOrder(final Order order, final Button orderBtn, final Button finishBtn, final Button commentBtn, final Button cancelBtn, final TextView statusTextView){
        final String title ;
        String message;
        if(order.getPaid() != null && order.getPaid()) {
            title = "申请退款";
            message = "确定要取消该订单并申请退款?";
        } else {
            title = "取消订单";
            message = "确定要取消该订单?";
        }

        ConfirmDialog confirmDialog = new ConfirmDialog(){
            @Override
            public void onConfirm() {
                if(order.getPaid() != null && order.getPaid()) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    // The refund runs in the web page. This row and orderList are not changed on
                    // this path.
                    intent.putExtra("url", ApiUrls.guideOrderPaidCancelUrl+"?id="+order.getId());
                    intent.putExtra("title", title);
                    intent.putExtra("needToken", true);
                    activity.startActivity(intent);
                } else {
                    // order.getId() cannot match the Order parameter, so this call resolves to the
                    // Long overload below.
                    UserOrderListAdapter.this.cancelOrder(order.getId(), orderBtn, finishBtn, commentBtn, cancelBtn, statusTextView);
                }
            }

            @Override
            public void onCancel() {

            }
        };
        confirmDialog.showConfirmDialog(activity, cancelBtn, title, message);
    }
    /**
     * Posts the cancel for one order id. On success it marks the row as cancelled and hides all
     * four actions. The server's message is toasted whether or not the call succeeded. The Order
     * in orderList is replaced by the updated order the server returns.
     */
    void cancelOrder(final Long orderId, final Button orderBtn, final Button finishBtn, final Button commentBtn, final Button cancelBtn, final TextView statusText){
        // onPreExecute shows the loading dialog on the UI thread, and doInBackground runs
        // requestCancel off it. onPostExecute then hands the result to postResult back on the UI
        // thread, where the row views may be touched.
        new AsyncTask<Void, Void, ResponseResult>() {
            Dialog progressDialog;
            @Override
            protected ResponseResult doInBackground(Void... params) {
                return requestCancel(params);
            }

            @Override
            protected void onPostExecute(ResponseResult responseResult) {
                postResult(responseResult);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = UiHelper.showLoadingDialog(activity);
            }

            protected void postResult(ResponseResult responseResult) {
                super.onPostExecute(responseResult);
                // progressDialog was set in onPreExecute, which always runs before this callback,
                // so it is non-null here.
                progressDialog.dismiss();
                if(responseResult.isOK()) {
                    replaceOrder((Order) responseResult.getResultObject());
                    statusText.setText("已取消");
                    orderBtn.setVisibility(View.GONE);
                    finishBtn.setVisibility(View.GONE);
                    commentBtn.setVisibility(View.GONE);
                    cancelBtn.setVisibility(View.GONE);
                }
                UiHelper.showShortToast(activity, responseResult.getMessage());
            }

            // Sends the token and the order id as a POST and reads status and message from the
            // reply. The order is parsed only when the status is 200. For example, a reply with
            // status 403 and a message carries no order, so postResult only toasts the message and
            // leaves the row unchanged. A JSONException becomes an ERROR_STATUS result whose
            // message is the exception text, which is then toasted.
            protected ResponseResult requestCancel(Void... params) {
                ResponseResult responseResult = new ResponseResult();
                try {
                    String token = PreferenceUtil.getAccessToken(activity);
                    HashMap<String, Object> paramsMap = new HashMap<String, Object>();
                    paramsMap.put("id", orderId);
                    JSONObject jsonObject = HttpHelper.requestJson(ApiUrls.guideOrderCancelUrl, "POST",
                            paramsMap,token, "UTF-8");
                    int status = jsonObject.getInt(HttpHelper.STATUS_KEY);
                    String message = jsonObject.getString(HttpHelper.MESSAGE_KEY);

                    responseResult = new ResponseResult(status, message);
                    if(status == 200) {
                        JSONObject orderObject = jsonObject.getJSONObject("order");
                        Gson gson = new Gson();
                        Order order = gson.fromJson(orderObject.toString(), Order.class);
                        responseResult.setResultObject(order);
                    }
                } catch (JSONException ex) {
                    responseResult = new ResponseResult(HttpHelper.ERROR_STATUS, ex.toString());
                }
                return responseResult;
            }
        }.execute();
    }
    /**
     * Posts the order number to create a payment. On success it opens the payment step with
     * amount, payment id and product name, and finishes the host activity. A failure shows a toast
     * instead.
     */
    void submitOrder(final Order order, final Button orderBtn, final Button finishBtn, final Button commentBtn, final Button cancelBtn, final TextView statusTextView){
        new AsyncTask<Void, Void, ResponseResult>() {
            Dialog progressDialog;
            @Override
            protected ResponseResult doInBackground(Void... params) {
                return requestSubmit(params);
            }

            @Override
            protected void onPostExecute(ResponseResult responseResult) {
                postResult(responseResult);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = UiHelper.showLoadingDialog(activity);
            }

            protected void postResult(ResponseResult responseResult) {
                super.onPostExecute(responseResult);

                progressDialog.dismiss();
                if(responseResult.isOK()){
                    Payment payment = (Payment)responseResult.getResultObject();
                    Intent intent = new Intent(activity, GuideOrderStepPayActivity.class);
                    intent.putExtra("amount", payment.getAmount());
                    intent.putExtra("paymentId", payment.getId());
                    intent.putExtra("productName", payment.getProductName());
                    activity.startActivity(intent);
                    // The host activity is finished before the row views are changed. The view
                    // updates below still run in this callback.
                    activity.finish();

                    orderBtn.setVisibility(View.GONE);
                    finishBtn.setVisibility(View.VISIBLE);
                    commentBtn.setVisibility(View.VISIBLE);
                    cancelBtn.setVisibility(View.VISIBLE);
                    statusTextView.setText("待确认");
                } else if(responseResult.isServerError()) {
                    // A server error shows the help string from resources instead of the server's
                    // message.
                    UiHelper.showShortToast(activity, activity.getResources().getString(R.string.order_help_call));
                } else {
                    UiHelper.showShortToast(activity, responseResult.getMessage());
                }
            }

            // Status and message are set only after the reply parses. On 200 the payment object is
            // read through a cast of get, so a reply without that key throws JSONException and
            // yields ResponseResult.errorResult().
            protected ResponseResult requestSubmit(Void... params) {
                String token = PreferenceUtil.getAccessToken(activity);

                HashMap<String, Object> paramsMap = new HashMap<String, Object>();
                paramsMap.put("orderNumber", order.getOrderNumber());
                ResponseResult responseResult = new ResponseResult();
                try {
                    JSONObject jsonObject = HttpHelper.requestJson(ApiUrls.orderPaymentUrl, "POST",
                            paramsMap, token, "UTF-8");

                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    if (status == 200) {
                        JSONObject paymentJson = (JSONObject) jsonObject.get("payment");
                        Gson gson = new Gson();
                        Payment payment = gson.fromJson(paymentJson.toString(), Payment.class);
                        responseResult.setResultObject(payment);
                    }
                    responseResult.setStatus(status);
                    responseResult.setMessage(message);

                } catch (JSONException ex) {
                    responseResult = ResponseResult.errorResult();
                }
                return responseResult;
            }
        }.execute();
    }
    /**
     * Asks for confirmation anchored on the finish button, then posts the order id to the finish
     * endpoint. On success the row moves to awaiting review with only the comment action left, and
     * the comment screen opens.
     */
    void finishOrder(final Order order, final Button orderBtn, final Button finishBtn, final Button commentBtn, final Button cancelBtn, final TextView statusTextView){

        ConfirmDialog confirmDialog = new ConfirmDialog(){
            @Override
            public void onConfirm() {

                new AsyncTask<Void, Void, ResponseResult>() {
                    Dialog progressDialog;
                    @Override
                    protected ResponseResult doInBackground(Void... params) {
                        return requestFinish(params);
                    }

                    @Override
                    protected void onPostExecute(ResponseResult responseResult) {
                        postResult(responseResult);
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressDialog = UiHelper.showLoadingDialog(activity);
                    }

                    protected void postResult(ResponseResult responseResult) {
                        super.onPostExecute(responseResult);
                        progressDialog.dismiss();
                        if(responseResult.isOK()) {
                            // Writes the server's copy into orderList. The views below are set by
                            // hand because the adapter's observers are not notified.
                            replaceOrder((Order) responseResult.getResultObject());
                            statusTextView.setText("待评价");
                            orderBtn.setVisibility(View.GONE);
                            finishBtn.setVisibility(View.GONE);
                            commentBtn.setVisibility(View.VISIBLE);
                            cancelBtn.setVisibility(View.GONE);

                            Intent intent = new Intent(activity, GuideCommentActivity.class);
                            Bundle bundle = new Bundle();
                            // Passes the order this row was built from, not the server's copy that
                            // replaceOrder stored.
                            bundle.putSerializable("order",order);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);

                        }
                        UiHelper.showShortToast(activity, responseResult.getMessage());
                    }

                    protected ResponseResult requestFinish(Void... params) {
                        ResponseResult responseResult = new ResponseResult();
                        try {
                            String token = PreferenceUtil.getAccessToken(activity);
                            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
                            paramsMap.put("id", order.getId());
                            JSONObject jsonObject = HttpHelper.requestJson(ApiUrls.guideOrderFinishUrl, "POST",
                                    paramsMap,token, "UTF-8");
                            int status = jsonObject.getInt(HttpHelper.STATUS_KEY);
                            String message = jsonObject.getString(HttpHelper.MESSAGE_KEY);

                            responseResult = new ResponseResult(status, message);
                            if(status == 200) {
                                JSONObject orderObject = jsonObject.getJSONObject("order");
                                Gson gson = new Gson();
                                // This local order shadows the row's order only inside this block.
                                Order order = gson.fromJson(orderObject.toString(), Order.class);
                                responseResult.setResultObject(order);
                            }
                        } catch (JSONException ex) {
                            responseResult = ResponseResult.errorResult();
                        }
                        return responseResult;
                    }
                }.execute();
            }

            @Override
            public void onCancel() {

            }
        };
        confirmDialog.showConfirmDialog(activity, finishBtn, "行程结束", "点击行程结束后,云帆平台将把本次出行费用结算给向导, 是否行程结束?");
    }

    /** Puts the order the server returned in place of the listed order with the same id. */
    void replaceOrder(Order updated) {
        // A null update changes nothing. Every slot whose id equals the update's id is replaced,
        // and the list size never changes.
        for (int i = 0; updated != null && i < orderList.size(); i++) {
            if (updated.getId().equals(orderList.get(i).getId())) {
                orderList.set(i, updated);
            }
        }
    }

    public boolean isGuide() {
        return isGuide;
    }

    /**
     * Takes effect for rows that getView builds after this call.
     */
    public void setIsGuide(boolean isGuide){
        this.isGuide = isGuide;
    }
}
