/*
 * Shows one order's details and the actions allowed on it, either for the traveller who booked it
 * or for the guide who serves it, as chosen by the isGuide intent extra. The order passed in the
 * intent is drawn at once. initData then fetches a fresh copy on a background task, and bindViews
 * redraws the views from the order field. Buttons start more background requests to pay, finish or
 * cancel the order, open follow-up screens, or, for the guide, call or chat with the traveller.
 * The order and isGuide fields are the shared state, so initData must run before bindViews because
 * it sets both.
 */
package com.pelnovel.traveller.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;
import com.google.gson.Gson;
import com.joooonho.SelectableRoundedImageView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Order;
import com.pelnovel.traveller.bean.Payment;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.ConfirmDialog;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the detail rows, the guide name and portrait, and the share popup
 * buttons, and onClick dispatches on the view id.
 */
public class UserOrderDetailActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "UserOrderDetailActivity";

    /**
     * WeChat API handle created in onCreate and passed to the share calls in onClick.
     */
    IWXAPI api;
    /**
     * Both this field and mContext refer to this activity; activity is used for views, dialogs and
     * intents, mContext only for the analytics calls.
     */
    Activity activity = UserOrderDetailActivity.this;
    /**
     * Looked up again on every bindViews call; des is shown unless the order is known to be paid
     * or finished.
     */
    LinearLayout cost,contact,refund,des;
    TextView status;
    /**
     * Starts as the intent's order and is replaced by the server copy in initData; the button
     * listeners read this field when clicked, so they act on the latest copy.
     */
    Order order = null;
    /**
     * Read from the intent in initData; true selects the guide endpoint, the styled action bar,
     * the guide button set and the guide analytics page names.
     */
    boolean isGuide = false;
    Context mContext = UserOrderDetailActivity.this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers the app with the WeChat SDK under the same id; the api handle is later used
        // for sharing to WeChat.
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        setContentView(R.layout.user_order_detail_activity);
        // Must come before the action bar setup and bindViews because it sets isGuide and order
        // from the intent; the fetch it starts finishes later on the main thread and calls
        // bindViews again.
        initData();
        if (isGuide) {
            ActionBarHelper.setupStyledActionBar(activity, getResources().getString(R.string.user_my_order_detail), null,null,
                    R.mipmap.ic_arrow_back_white, R.color.bg_blue, R.color.color_white);
        }else {
            ActionBarHelper.setupActionBar(activity, getResources().getString(R.string.user_my_order_detail), null, null);
        }

        // The first draw uses the intent's order, so the page is filled before the server reply
        // arrives; the intent must carry an order extra.
        bindViews();
    }

    private void initData(){
        // The caller puts a serialized Order under the order key; its id is the only field the
        // request below uses, and isGuide defaults to false when absent.
        order = (Order) getIntent().getSerializableExtra("order");
        isGuide = getIntent().getBooleanExtra("isGuide",false);

        // The loading dialog is shown in onPreExecute on the main thread and dismissed in
        // onPostExecute whatever the outcome.
        AsyncTask<Void, Void, ResponseResult> getOrdersTask = new AsyncTask<Void, Void, ResponseResult>() {
            Dialog dialog;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = UiHelper.showLoadingDialog(activity);
            }

            @Override
            protected ResponseResult doInBackground(Void... params) {
                // When the server reports a status other than httpOk and no JSON error occurs,
                // this default result is returned unchanged.
                ResponseResult rs = new ResponseResult();
                try {
                    String accessToken = PreferenceUtil.getAccessToken(activity);
                    HashMap<String, Object> map = new HashMap<String, Object>();

                    map.put("id", order.getId());
                    // GET with the order id as the only parameter; the endpoint depends on
                    // isGuide, and the stored access token is sent with it.
                    JSONObject json = HttpHelper.requestJson(isGuide?ApiUrls.guideOrderDetailUrl :ApiUrls.travellerOrderDetailUrl, "GET", map, accessToken, "UTF-8");

                    Integer status = json.getInt(HttpHelper.STATUS_KEY);
                    if (status == HttpHelper.httpOk) {
                        rs = new ResponseResult(status, json.getString(HttpHelper.MESSAGE_KEY));
                        JSONObject jsonObj = json.getJSONObject("order");
                        Gson gson = new Gson();
                        // This local order shadows the field, so the field is not touched from the
                        // background thread; it is replaced only in onPostExecute.
                        Order order = gson.fromJson(jsonObj.toString(), Order.class);
                        rs.setResultObject(order);
                    }
                } catch (JSONException e) {
                    // A missing status, message or order key throws here and is reported as an
                    // internal server error status carrying the exception text.
                    rs = new ResponseResult(HttpHelper.httpInternalServerError, e.toString());
                }
                return rs;
            }

            @Override
            protected void onPostExecute(ResponseResult rs) {
                super.onPostExecute(rs);
                dialog.dismiss();
                // Only an httpOk status replaces the order and redraws; any other result,
                // including a JSON failure, shows the generic server error toast and leaves the
                // earlier data on screen.
                if (rs.getStatus() == HttpHelper.httpOk) {
                    order = (Order) rs.getResultObject();
                    bindViews();
                } else {
                    UiHelper.showServerErrorToast(activity);
                }
            }
        };


        // Each call starts a new task; initData is also called from onResume on the traveller side
        // and after a successful cancel.
        getOrdersTask.execute();
    }

    /**
     * Fills the views from the order field and wires listeners; it runs once with the intent's
     * order and again after each successful fetch, so it sets most visibilities explicitly in both
     * directions instead of relying on layout defaults.
     */
    private void bindViews(){
        TextView detailStatus = (TextView) activity.findViewById(R.id.user_order_detail_status);
        TextView detailGuide = (TextView) activity.findViewById(R.id.user_order_detail_guide);;
        TextView detailTitle = (TextView) activity.findViewById(R.id.user_order_detail_title);
        TextView detailDestin = (TextView) activity.findViewById(R.id.user_order_detail_destin);
        TextView detailTime = (TextView) activity.findViewById(R.id.user_detail_start_time);;
        TextView detailPersonCount = (TextView) activity.findViewById(R.id.user_order_user_count);
        TextView detailFootDays = (TextView) activity.findViewById(R.id.user_order_foot_dates);
        TextView detailCarDays = (TextView) activity.findViewById(R.id.user_order_car_dates);
        TextView detailHotel = (TextView) activity.findViewById(R.id.user_order_user_hotel);
        TextView detailInsuranceCount = (TextView) activity.findViewById(R.id.user_order_user_insurance);
        TextView detailRemark = (TextView) activity.findViewById(R.id.user_order_user_backup);;
        TextView detailTotalAmount = (TextView) activity.findViewById(R.id.user_order_total);
        SelectableRoundedImageView detailPortrait = (SelectableRoundedImageView) activity.findViewById(R.id.user_order_list_portrait);
        ImageView detailActivityImg = (ImageView) activity.findViewById(R.id.user_order_activity_image);
        ImageView detailActivityIcon = (ImageView) activity.findViewById(R.id.user_order_item_activity_icon);
        TextView detailCoupon = (TextView) activity.findViewById(R.id.user_order_user_usercoupons_txt);

        TextView detailOrderNumber = (TextView) activity.findViewById(R.id.user_detail_order_number);
        TextView detailOrderDate = (TextView) activity.findViewById(R.id.user_detail_order_date);

        LinearLayout personInfoLl = (LinearLayout) activity.findViewById(R.id.user_order_user_count_ll);
        LinearLayout footDateLl = (LinearLayout) activity.findViewById(R.id.user_order_foot_dates_ll);
        LinearLayout carDateLl = (LinearLayout) activity.findViewById(R.id.user_order_car_dates_ll);
        LinearLayout hotelLl = (LinearLayout) activity.findViewById(R.id.user_order_user_hotel_ll);
        TextView order_detail_hotel =  (TextView) activity.findViewById(R.id.user_order_detail_hotel_view);
        LinearLayout insuranceLl = (LinearLayout) activity.findViewById(R.id.user_order_user_insurance_ll);
        LinearLayout guide_detail = (LinearLayout) activity.findViewById(R.id.order_detail_guide_detail);

        cost = (LinearLayout) findViewById(R.id.order_detail_cost);
        contact = (LinearLayout) findViewById(R.id.order_detail_constact);
        refund = (LinearLayout) findViewById(R.id.order_detail_refund);
        des = (LinearLayout) findViewById(R.id.user_order_detail_des);

        // Setting a listener again on a later bindViews call replaces the earlier one.
        cost.setOnClickListener(this);
        contact.setOnClickListener(this);
        refund.setOnClickListener(this);

        personInfoLl.setOnClickListener(this);
        footDateLl.setOnClickListener(this);
        carDateLl.setOnClickListener(this);
        hotelLl.setOnClickListener(this);
        insuranceLl.setOnClickListener(this);
        detailPortrait.setOnClickListener(this);

        // Hides the notice once paid or finish is true, but both flags must be non-null, so
        // paid=true with finish=null still shows it.
        if (order.getPaid() != null && order.getFinish() != null && (order.getPaid() || order.getFinish())){ //已支付 || 已确认完成
            des.setVisibility(View.GONE);
        }else {
            des.setVisibility(View.VISIBLE);
        }
        // Requires the guide and its user to be present; on the guide side this text is
        // overwritten with the traveller's name at the end.
        detailGuide.setText("向导: "+order.getGuide().getUser().getFullName());

        detailTitle.setText(order.getProductName());
        // An order with both a type and a linked guide activity is drawn as an activity booking,
        // with a cover image instead of the portrait and the guide-day section hidden; anything
        // else is drawn as a custom guide booking.
        if (order.getOrderType()!=null && order.getGuideActivity()!=null )//活动
        {
            detailDestin.setText(order.getGuideActivity().getCountry()+"."+order.getGuideActivity().getCity());
            detailActivityImg.setVisibility(View.VISIBLE);
            detailActivityIcon.setVisibility(View.VISIBLE);
            ImageLoaderHelper.displayImage(order.getGuideActivity().getCoverImg(), detailActivityImg);

            detailPortrait.setVisibility(View.GONE);
            guide_detail.setVisibility(View.GONE);
        }else {
            detailDestin.setText(order.getGuide().getCity());
            detailActivityImg.setVisibility(View.GONE);
            detailActivityIcon.setVisibility(View.GONE);
            detailPortrait.setVisibility(View.VISIBLE);
            ImageLoaderHelper.displayImage(order.getGuidePortrait(), detailPortrait);

            guide_detail.setVisibility(View.VISIBLE);
            detailFootDays.setText("无车向导: "+order.getFootDays()+"天");
            detailCarDays.setText("有车向导: "+order.getCarDays()+"天");
            // The hotel row shows only when both hotel start and end are set.
            if (order.getHotelStart()!= null && order.getHotelEnd()!= null){
                order_detail_hotel.setVisibility(View.VISIBLE);
            }else {
                order_detail_hotel.setVisibility(View.GONE);
            }
            // Answers yes only if both hotel values are set and the start is non-zero; start=0
            // with an end set shows the row but answers no.
            detailHotel.setText("是否住宿: "+(order.getHotelStart() != null && order.getHotelEnd() != null && order.getHotelStart().longValue() != 0L?"是":"否"));
        }
        detailTime.setText("出行时间:"+order.getStartDate());
        if (order.getOrderStatus() != null) detailStatus.setText(order.getOrderStatus().getText());
        detailPersonCount.setText("出行人数: "+order.getPersonCount()+"人");
        detailInsuranceCount.setText("保险人数: "+order.getInsurancedCount()+"人");
        detailRemark.setText("备注: "+order.getRemark());
        detailTotalAmount.setText("总金额: "+order.getTotalAmount()+"人民币");


        detailOrderNumber.setText("订单编号: "+order.getOrderNumber());
        // The order time is taken as milliseconds since the epoch and printed in the device's
        // default time zone on a 24-hour clock.
        Date date = new Date(order.getOrderTime());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        detailOrderDate.setText("下单时间: "+sdf.format(date));

        // Shows the coupon's value followed by the yuan string, or the nothing string when no
        // coupon is attached.
        if(order.getUserCoupon()!=null){
            detailCoupon.setText(getResources().getString(R.string.coupon_deduction)+": "+order.getUserCoupon().getValue().toString()+getResources().getString(R.string.yuan));

        }else {
            detailCoupon.setText(getResources().getString(R.string.coupon_deduction)+": "+getResources().getString(R.string.nothing_));

        }

        final Button btnPay = (Button) findViewById(R.id.user_order_item_pay);
        final Button btnSure = (Button) findViewById(R.id.user_order_item_sure);
        final Button btnComment = (Button) findViewById(R.id.user_order_item_comment);
        final Button btnCancel = (Button) findViewById(R.id.user_order_item_cancel);

        // On the traveller side the order status value picks which of the four buttons show; a
        // null status or a value outside 0 to 7 leaves them as they were.
        if (!isGuide) {
            detailGuide.setOnClickListener(this);
            // Status 0 allows pay or cancel; 1 and 2 allow confirming the trip end or cancel; 3
            // allows only a review; 4 to 7 allow nothing.
            if (order.getOrderStatus() != null && order.getOrderStatus().getValue() == 0) {
                btnPay.setVisibility(View.VISIBLE);
                btnSure.setVisibility(View.GONE);
                btnComment.setVisibility(View.GONE);
                btnCancel.setVisibility(View.VISIBLE);
            } else if (order.getOrderStatus() != null && (order.getOrderStatus().getValue() == 1 || order.getOrderStatus().getValue() == 2)) {
                btnPay.setVisibility(View.GONE);
                btnSure.setVisibility(View.VISIBLE);
                btnComment.setVisibility(View.GONE);
                btnCancel.setVisibility(View.VISIBLE);
            } else if (order.getOrderStatus() != null && order.getOrderStatus().getValue() == 3) {
                btnPay.setVisibility(View.GONE);
                btnSure.setVisibility(View.GONE);
                btnComment.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.GONE);
            } else if (order.getOrderStatus() != null && (order.getOrderStatus().getValue() == 4 || order.getOrderStatus().getValue() == 7
                    || order.getOrderStatus().getValue() == 5 || order.getOrderStatus().getValue() == 6)) {
                btnPay.setVisibility(View.GONE);
                btnSure.setVisibility(View.GONE);
                btnComment.setVisibility(View.GONE);
                btnCancel.setVisibility(View.GONE);
            }

            // detailStatus is handed on so the status label can change after payment; order is the
            // field read at click time.
            btnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitOrder(order, btnPay, btnSure, btnComment, btnCancel, detailStatus);
                }
            });

            btnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishOrder(order, btnPay, btnSure, btnComment, btnCancel, detailStatus);
                }
            });
            btnComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity,GuideCommentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("order",order);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelOrder(order, btnCancel);
                }
            });
        }else { //向导端

            // On the guide side the pay and confirm buttons are reused as call and chat buttons;
            // calling is offered only once the order is paid, chatting in both cases.
            if (order.getPaid() != null && order.getPaid()){
                //拨打电话
                btnPay.setVisibility(View.VISIBLE);
                //发消息
                btnSure.setVisibility(View.VISIBLE);

                btnPay.setText("拨打电话");
                btnSure.setText("与TA聊天");

                btnComment.setVisibility(View.GONE);
                btnCancel.setVisibility(View.GONE);
            }else { //待付款
                //发消息
                btnSure.setVisibility(View.VISIBLE);
                btnSure.setText("与TA聊天");

                btnPay.setVisibility(View.GONE);
                btnComment.setVisibility(View.GONE);
                btnCancel.setVisibility(View.GONE);
            }
            // Restyles the reused buttons with a blue border and blue text.
            btnPay.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_background_blue_border));
            btnSure.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_background_blue_border));
            btnSure.setTextColor(activity.getResources().getColor(R.color.text_blue));
            btnPay.setTextColor(activity.getResources().getColor(R.color.text_blue));

            btnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CALL_PHONE is a runtime permission; this only checks it and shows a toast
                    // asking to enable it in settings, without requesting it.
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        UiHelper.showShortToast(activity, "拨打电话权限未开通,请在设置中予以配置");
                    }else {
                        // ACTION_CALL dials the traveller's phone number directly, skipping the
                        // dialer's confirmation step.
                        activity.startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ order.getUser().getPhoneNumber())));
                    }
                }
            });
            btnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String appKey = IMAutoLoginInfoStoreUtil.getAppkey();
                    // Gets the IM kit for the user id and app key stored at IM auto-login; the
                    // chat target is the traveller's username.
                    YWIMKit imKit = YWAPI.getIMKitInstance(IMAutoLoginInfoStoreUtil.getLoginUserId(), appKey);

                    String serviceName = order.getUser().getUsername();
                    final Intent intent = imKit.getChattingActivityIntent(serviceName,"YOUR_IM_APP_KEY");
                    activity.startActivity(intent);
                }
            });
            // Repeats the activity-or-guide split for the guide view: an activity order keeps its
            // cover image, otherwise the portrait slot shows the traveller's portrait.
            if (order.getOrderType()!=null && order.getGuideActivity()!=null )//活动
            {
                ImageLoaderHelper.displayImage(order.getGuideActivity().getCoverImg(), detailActivityImg);
                detailPortrait.setVisibility(View.GONE);
                detailActivityIcon.setVisibility(View.VISIBLE);
            }else {
                //游客头像
                ImageLoaderHelper.displayImage(order.getUser().getPortraitUrl(), detailPortrait);
                detailActivityImg.setVisibility(View.GONE);
                detailActivityIcon.setVisibility(View.GONE);
            }
            // The nickname is preferred, with the username used when it is null.
            detailGuide.setText("游客: "+ (order.getUser().getNickName() == null ? order.getUser().getUsername(): order.getUser().getNickName()));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    /**
     * 取消预约
     * @param order
     */
    void cancelOrder(final Order order,final Button btnCancel) {
        // A paid order is refunded through a web page and an unpaid one is cancelled through the
        // API; the title and prompt text follow the same choice.
        String alertTitle = "";
        String title = "";
        if (order.getPaid() != null && order.getPaid()){
            alertTitle = "申请退款";
            title = "确定要取消该订单并申请退款?";
        }else {
            alertTitle = "取消订单";
            title = "确定要取消该订单?";
        }
        // alertTitle is assigned twice, so it is not effectively final and cannot be captured by
        // the anonymous dialog; this final copy can.
        final String dialogTitle = alertTitle;
        ConfirmDialog confirmDialog = new ConfirmDialog() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                if (order.getPaid() != null && order.getPaid()){
                    // The refund is requested from the web page at the paid-cancel URL, with the
                    // order id as a query parameter and needToken set to true.
                    Intent intent = new Intent(activity,WebViewActivity.class);
                    //API 接口 退款申请
                    intent.putExtra("url", ApiUrls.guideOrderPaidCancelUrl+"?id="+order.getId());
                    intent.putExtra("title",dialogTitle);
                    intent.putExtra("needToken",true);
                    activity.startActivity(intent);
                }else {
                    // Calls the overload that takes the id, which posts the cancel and refreshes
                    // on success.
                    cancelOrder(order.getId());
                }

            }
        };

        // Nothing happens unless the user confirms, since onCancel is empty.
        confirmDialog.showConfirmDialog(activity, btnCancel, alertTitle, title);
    }

    /**
     * 取消订单
     * @param orderId
     */
    void cancelOrder(final Long orderId){
        // POSTs the id to the cancel endpoint; on success initData refetches and redraws the
        // order, so the new status and buttons appear.
        AsyncTask<Void, Void, ResponseResult> cancelOrderTask = new AsyncTask<Void, Void, ResponseResult>() {
            Dialog dialog;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = UiHelper.showLoadingDialog(activity);
            }

            @Override
            protected ResponseResult doInBackground(Void... params) {
                ResponseResult rs = new ResponseResult();
                try {
                    String accessToken = PreferenceUtil.getAccessToken(activity);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("id", orderId);
                    JSONObject json = HttpHelper.requestJson(ApiUrls.guideOrderCancelUrl, "POST", map, accessToken, "UTF-8");
                    // A reply without a message key leaves the default result; with a message but
                    // no status it becomes createFailure; otherwise status and message are copied
                    // and an embedded order is parsed if present.
                    if (json.has(HttpHelper.MESSAGE_KEY)) {
                        if (!json.has(HttpHelper.STATUS_KEY) || !json.has(HttpHelper.MESSAGE_KEY))
                        {
                            rs = ResponseResult.createFailure();
                        }else{
                            rs = new ResponseResult(json.getInt(HttpHelper.STATUS_KEY), json.getString(HttpHelper.MESSAGE_KEY));
                            JSONObject recordJson = json.optJSONObject("order");
                            Gson gson = new Gson();
                            Order order = recordJson == null ? null : gson.fromJson(recordJson.toString(), Order.class);
                            rs.setResultObject(order);
                        }
                    }

                } catch (JSONException e) {
                    rs = new ResponseResult(HttpHelper.httpInternalServerError, e.toString());
                }
                return rs;
            }

            @Override
            protected void onPostExecute(ResponseResult rs) {
                super.onPostExecute(rs);
                dialog.dismiss();

                if (rs.isOK()){
                    initData(); //refresh data
                }
                // The server's message is shown whether the cancel succeeded or failed.
                UiHelper.showShortToast(activity, rs.getMessage());
            }
        };


        cancelOrderTask.execute();
    }

    /**
     * 行程结束
     * @param order
     * @param btnPay
     * @param btnSure
     * @param btnComment
     * @param btnCancel
     * @param context
     */
    void finishOrder(final Order order,final Button btnPay,final Button btnSure,final Button btnComment,final Button btnCancel,final TextView context){
        // Asks for confirmation first; on confirm a task POSTs the order id to the finish endpoint
        // and, on success, opens the review screen for this order.
        ConfirmDialog confirmDialog = new ConfirmDialog() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                AsyncTask<Void, Void, ResponseResult> loadTask = new AsyncTask<Void, Void, ResponseResult>() {
                    Dialog dialog;
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        dialog = UiHelper.showLoadingDialog(activity);
                    }

                    @Override
                    protected ResponseResult doInBackground(Void... params) {
                        ResponseResult rs = new ResponseResult();
                        try {
                            String accessToken = PreferenceUtil.getAccessToken(activity);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("id", order.getId());
                            JSONObject json = HttpHelper.requestJson(ApiUrls.guideOrderFinishUrl, "POST", map, accessToken, "UTF-8");
                            if (json.has(HttpHelper.MESSAGE_KEY)) {
                                if (!json.has(HttpHelper.STATUS_KEY) || !json.has(HttpHelper.MESSAGE_KEY))
                                {
                                    rs = ResponseResult.createFailure();
                                }else{
                                    rs = new ResponseResult(json.getInt(HttpHelper.STATUS_KEY), json.getString(HttpHelper.MESSAGE_KEY));

                                    JSONObject recordJson = json.optJSONObject("order");
                                    Gson gson = new Gson();
                                    Order order = recordJson == null ? null : gson.fromJson(recordJson.toString(), Order.class);
                                    rs.setResultObject(order);
                                }
                            }
                        } catch (JSONException e) {
                            rs = new ResponseResult(HttpHelper.httpInternalServerError, e.toString());
                        }
                        return rs;
                    }

                    @Override
                    protected void onPostExecute(ResponseResult rs) {
                        super.onPostExecute(rs);
                        dialog.dismiss();
                        if (rs.isOK()) {
                    //填写订单评价
                            Intent intent = new Intent(activity,GuideCommentActivity.class);
                            Bundle bundle = new Bundle();
                            // order here is the method parameter, since the order parsed in
                            // doInBackground is local to that method.
                            bundle.putSerializable("order",order);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                        UiHelper.showShortToast(activity, rs.getMessage());
                    }
                };
                loadTask.execute();
            }
        };
        // The prompt warns that ending the trip makes the platform settle the trip fee to the
        // guide.
        confirmDialog.showConfirmDialog(activity, btnSure,"行程结束", "点击行程结束后,远行家平台将把本次出行费用结算给向导, 是否行程结束?");
    }

    /**
     * 付款
     * @param order
     * @param btnPay
     * @param btnSure
     * @param btnComment
     * @param btnCancel
     * @param context
     */
    private void submitOrder(final Order order,final Button btnPay,final Button btnSure,final Button btnComment,final Button btnCancel,final TextView context) {
        // Requests a payment record for the order number, then hands it to the payment screen.
        AsyncTask<Void, Void, ResponseResult> loadTask = new AsyncTask<Void, Void, ResponseResult>() {
            Dialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = UiHelper.showLoadingDialog(activity);
            }

            @Override
            protected ResponseResult doInBackground(Void... params) {
                String accessToken =  PreferenceUtil.getAccessToken(activity);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("orderNumber", order.getOrderNumber());
                ResponseResult rs = new ResponseResult();
                try {
                    JSONObject json = HttpHelper.requestJson(ApiUrls.orderPaymentUrl, "POST", map, accessToken, "UTF-8");
                    // Reads status and message by literal keys; a missing key, or a missing
                    // payment key when the status is 200, throws JSONException and yields
                    // createFailure.
                    int status = json.getInt("status");
                    String msg = json.getString("message");
                    if (status == 200) {
                        Gson gson = new Gson();
                        Payment payment = gson.fromJson(json.get("payment").toString(), Payment.class);
                        rs.setResultObject(payment);
                    }
                    // Status and message are set for every parsed reply; the payment is attached
                    // only for 200.
                    rs.setStatus(status);
                    rs.setMessage(msg);

                } catch (JSONException e) {
                    rs = ResponseResult.createFailure();
                }
                return rs;
            }

            @Override
            protected void onPostExecute(ResponseResult rs) {
                super.onPostExecute(rs);
                dialog.dismiss();

                // On success the payment's amount, id and product name go to
                // GuideOrderStepPayActivity, and this activity is finished right after the new one
                // starts.
                if (rs.isOK()) {
                    Payment payment = (Payment) rs.getResultObject();
                    Intent intent = new Intent(activity, GuideOrderStepPayActivity.class);
                    intent.putExtra("amount", payment.getAmount());
                    intent.putExtra("paymentId", payment.getId());
                    intent.putExtra("productName", payment.getProductName());

                    activity.startActivity(intent);
                    activity.finish();
                    // Switches to the awaiting-confirmation state: pay hidden, the other buttons
                    // shown, and the label set to 待确认.
                    btnPay.setVisibility(View.GONE);
                    btnSure.setVisibility(View.VISIBLE);
                    btnComment.setVisibility(View.VISIBLE);
                    btnCancel.setVisibility(View.VISIBLE);
                    context.setText("待确认");
                } else if (rs.isServerError()) {
                    UiHelper.showShortToast(activity, activity.getResources().getString(R.string.order_help_call));
                } else {
                    UiHelper.showShortToast(activity, rs.getMessage());
                }
            }
        };
        loadTask.execute();
    }

    @Override
    public void onClick(View v) {
        // The share link and texts are built on every click, whatever view was tapped, from the
        // order's user id, order id and location, so order.getUser() must be non-null here.
        String url = ApiUrls.webviewInviteUrl+"?userId="+order.getUser().getId()+"&orderId="+order.getId();
        String title = "我在远行家上定制了一趟"+order.getLocation()+"游,一起来参加吧";
        String description = "我在远行家上定制了一趟"+order.getLocation()+"游,一起来参加吧";
        // Dispatches on the view id; the guide name and the portrait both open the guide's page by
        // guide id.
        switch (v.getId()){
            case R.id.user_order_detail_guide:
                Intent i = new Intent(activity, GuideContentAcvitity.class);
                Bundle b = new Bundle();
                b.putLong("guideId", order.getGuide().getId());
                i.putExtras(b);
                activity.startActivity(i);
                break;
            case R.id.user_order_list_portrait:
                Intent i1 = new Intent(activity, GuideContentAcvitity.class);
                Bundle b1 = new Bundle();
                b1.putLong("guideId", order.getGuide().getId());
                i1.putExtras(b1);
                activity.startActivity(i1);
                break;
            // Passes the traveller list and the role, with forResut set to 0.
            case R.id.user_order_user_count_ll: //预定时的出行人信息
                Intent i10 = new Intent(activity, UserOrderDetailTravellerInfoActivity.class);
                Bundle b10 = new Bundle();
                b10.putBoolean("isGuide",isGuide);
                b10.putSerializable("travellers",order.getTravellers());
                b10.putInt("forResut",0); //请求类型
                i10.putExtras(b10);
                activity.startActivity(i10);
                break;
            case R.id.user_order_foot_dates_ll:
                // The foot-day and car-day rows open the same calendar screen, told apart by type
                // 1 or 2.
                Intent i11 = new Intent(activity, UserOrderDetailCalendarActivity.class);
                Bundle b11 = new Bundle();
                b11.putSerializable("order",order);
                b11.putInt("type",1);
                i11.putExtras(b11);
                activity.startActivity(i11);
                break;
            case R.id.user_order_car_dates_ll:
                Intent i12 = new Intent(activity, UserOrderDetailCalendarActivity.class);
                Bundle b12 = new Bundle();
                b12.putSerializable("order",order);
                b12.putInt("type",2);
                i12.putExtras(b12);
                activity.startActivity(i12);
                break;
            case R.id.user_order_user_hotel_ll:
                Intent i13 = new Intent(activity, UserOrderDetailHotelActivity.class);
                Bundle b13 = new Bundle();
                b13.putSerializable("order",order);
                i13.putExtras(b13);
                activity.startActivity(i13);
                break;
            case R.id.user_order_user_insurance_ll:
                Intent i14 = new Intent(activity, WebViewActivity.class);
                //API 接口 保险条款
                i14.putExtra("url", ApiUrls.webviewInsuranceUrl);
                i14.putExtra("title",getResources().getString(R.string.order_select_service_insurance));
                activity.startActivity(i14);
                break;
            case R.id.order_detail_cost:
                Intent i2 = new Intent(activity, WebViewActivity.class);
                //API 接口 费用说明
                i2.putExtra("url", ApiUrls.webviewCostUrl);
                if (order.getGuide() == null){
                    i2.putExtra("url", ApiUrls.webviewCostUrl);
                    i2.putExtra("title",getResources().getString(R.string.activity_content_cost));
                }else {
                    i2.putExtra("url", ApiUrls.webviewCostUrl + "?guideId=" + order.getGuide().getId());
                    i2.putExtra("title", order.getGuide().getUser().getFullName() + "费用");
                }

                activity.startActivity(i2);
                break;
            case R.id.order_detail_refund:
                Intent i3 = new Intent(activity, WebViewActivity.class);
                //API 接口 退款政策
                i3.putExtra("url", ApiUrls.webviewRefundUrl);
                i3.putExtra("title",getResources().getString(R.string.refund_privacy_policy));
                activity.startActivity(i3);
                break;
            case R.id.order_detail_constact:
                Intent i4 = new Intent(activity, ContactUsActivity.class);
                activity.startActivity(i4);
                break;
            // These ids belong to the popup built in popShareWindow, which receives this activity
            // as its second argument; both cases call shareweixin with the same link and texts,
            // differing only in the int passed, 1 here and 0 below.
            case R.id.share_pop_weixin:
                SharePopupWindow.shareweixin(activity, 1,url,title,description,api);
                break;
            case R.id.share_pop_weixin_friend:
                SharePopupWindow.shareweixin(activity, 0,url,title,description,api);
                break;
            default:
                break;
        }
    }


    //分享
    private void popShareWindow(){
        // Shown at the bottom centre of the window's decor view.
        SharePopupWindow sharePopupWindow = new SharePopupWindow(activity, this);
        sharePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page names differ by role; only the traveller side refetches the order on
        // every resume, so coming back from the payment, review or refund screens shows the
        // current state, and on first start this follows the fetch already begun in onCreate.
        if (isGuide){
            MobclickAgent.onPageStart("向导－订单详情");
        }else {
            MobclickAgent.onPageStart("游客－个人中心－订单详情");
            initData();
        }
        MobclickAgent.onResume(mContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the same page name that onResume started, so the analytics start and end calls pair
        // up.
        if (isGuide){
            MobclickAgent.onPageEnd("向导－订单详情");
        }else {
            MobclickAgent.onPageEnd("游客－个人中心－订单详情");
        }
        MobclickAgent.onPause(mContext);
    }
}
