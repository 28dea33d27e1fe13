/*
 * Lets a user book a travel activity: it shows the activity, collects a traveller list from
 * another screen, offers a coupon popup, and posts the order before moving on to payment. onCreate
 * reads the serialized activity, fills the views, then loads the user's coupons for the activity's
 * guide on a background task. When the traveller list comes back, travellersTotalPrice is set, and
 * calculateAmount works the shown amount out from it and the coupon state fields. Those fields
 * (ifUseCoupon, couponValue, startValue, ifPopupListCkecked, popupListCheckedPosition) are shared
 * by the popup listeners, calculateAmount and the submit task. A successful submit opens
 * GuideOrderStepPayActivity with the returned payment and finishes this screen.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.adapter.CouponsListAdapter;
import com.pelnovel.traveller.bean.Coupons;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.bean.Payment;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHelpSubmitActivity extends Activity implements OnClickListener {
    Activity activity = this;
    Context context = this;
    /**
     * The activity being booked, taken from the "activity" intent extra; most methods here read
     * it, so it must be present.
     */
    com.pelnovel.traveller.bean.Activity travelActivity;
    Guide guide;
    /**
     * Rebuilt on each showCouponsPopupWindow call and dismissed by the confirm button or by an
     * outside touch.
     */
    PopupWindow choseCouponPopupWindow;
    /**
     * Filled only by getCoupons, which appends to it; list positions here match the popup rows,
     * and the index couponsList.size() is treated as "do not use a coupon".
     */
    ArrayList<Coupons> couponsList = new ArrayList<Coupons>();
    /**
     * Becomes true once a row is accepted in the popup, so a reopened popup can preselect
     * popupListCheckedPosition.
     */
    Boolean ifPopupListCkecked = false;
    /**
     * Row chosen in the popup; -1 means none yet.
     */
    int popupListCheckedPosition = -1;
    /**
     * Activity price times traveller count; stays null until onActivityResult receives a non-empty
     * traveller list.
     */
    Double travellersTotalPrice;
    /**
     * Minimum order total the chosen coupon needs before it can be applied.
     */
    Double startValue = 0.0;
    /**
     * Amount the chosen coupon takes off the total.
     */
    Double couponValue = 0.0;
    /**
     * Decides both whether calculateAmount subtracts couponValue and whether submit sends
     * userCouponId.
     */
    Boolean ifUseCoupon = false;
    CouponsListAdapter couponsListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarHelper.setupActionBar(activity, "", null, null);
        setContentView(R.layout.activity_help_submit_activity);

        // Must be read before initView, which reads its title, date, price and guide straight
        // away.
        travelActivity = (com.pelnovel.traveller.bean.Activity) getIntent().getSerializableExtra("activity");

        initView();

        // Runs after initView because the task's onPostExecute writes into couponContentTxt.
        getCoupons();
    }

    TextView amountTv, guideName, priceTv, dateTv, titleTv, insurance, personCount, count;
    ImageView portrait;
    LinearLayout viewGuide, submit, addPerson, choseCouponsLayout;
    EditText remark;

    TextView couponContentTxt;

    private void initView() {
        portrait = (ImageView) findViewById(R.id.activity_help_guide_portrait);
        titleTv = (TextView) findViewById(R.id.activity_title);
        dateTv = (TextView) findViewById(R.id.activity_date);
        priceTv = (TextView) findViewById(R.id.activity_price);
        guideName = (TextView) findViewById(R.id.activity_help_guide_name);
        amountTv = (TextView) findViewById(R.id.activity_total_amount);
        viewGuide = (LinearLayout) findViewById(R.id.activity_view_guide);
        insurance = (TextView) findViewById(R.id.activity_help_view_insurance);
        personCount = (TextView) findViewById(R.id.activity_person_count);
        count = (TextView) findViewById(R.id.guide_help_order_count);
        remark = (EditText) findViewById(R.id.guide_help_order_remark);
        submit = (LinearLayout) findViewById(R.id.guide_help_order_submit);
        addPerson = (LinearLayout) findViewById(R.id.activity_add_person);
        choseCouponsLayout = (LinearLayout) findViewById(R.id.activity_chose_coupon);
        couponContentTxt = (TextView) findViewById(R.id.activity_chose_coupon_content_txt);


        titleTv.setText(travelActivity.getTitle());
        dateTv.setText("" + travelActivity.getStartDate());

        // The cover image and guide name are filled only when both the guide and its user are
        // present; otherwise the views keep their layout defaults.
        if (travelActivity.getGuide() != null && travelActivity.getGuide().getUser() != null) {
            ImageLoaderHelper.displayImage(travelActivity.getCoverImg(), portrait);
            guideName.setText("" + travelActivity.getGuide().getUser().getFullName());
        }
        priceTv.setText("" + travelActivity.getPrice() + "");
        // Placeholder total until a traveller list arrives and calculateAmount replaces it.
        amountTv.setText("总金额: 0.00人民币");


        submit.setOnClickListener(this);
        addPerson.setOnClickListener(this);
        viewGuide.setOnClickListener(this);
        insurance.setOnClickListener(this);
        choseCouponsLayout.setOnClickListener(this);
    }

    /**
     * Traveller entries returned by GuideOrderTravellerInfoActivity; onActivityResult replaces the
     * whole map, and it is passed back out when more travellers are added.
     */
    HashMap<String, String> travellers = new HashMap<String, String>();

    /**
     * Sends the order only when the activity has an id and at least one traveller; with no id
     * nothing happens, and with no travellers only a toast is shown.
     */
    void submit() {

        if (travelActivity.getId() != null) {
            if (travellers != null && travellers.size() > 0) {
                // The remark is read on the UI thread so the background task does not touch the
                // EditText.
                final String remarkText = remark.getText().toString();
                AsyncTask<Void, Void, ResponseResult> task = new AsyncTask<Void, Void, ResponseResult>() {

                    Dialog loadingDialog;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        loadingDialog = UiHelper.showLoadingDialog(activity);
                    }

                    @Override
                    protected ResponseResult doInBackground(Void... params) {

                        Map<String, Object> submitParams = new HashMap<String, Object>();
                        submitParams.put("remark", remarkText);
                        submitParams.put("activityId", travelActivity.getId());
                        // The coupon id comes from popupListCheckedPosition, which is a real
                        // coupon index whenever ifUseCoupon is true, because the "not use" row
                        // clears ifUseCoupon.
                        if (ifUseCoupon) {
                            submitParams.put("userCouponId", couponsList.get(popupListCheckedPosition).getId());
                        }
                        // Travellers are flattened into "key=value," pairs with a trailing comma,
                        // e.g. {"a":"1","b":"2"} gives "a=1,b=2," in the map's iteration order,
                        // which HashMap does not fix.
                        Set<String> keys = travellers.keySet();
                        StringBuilder str = new StringBuilder("");
                        for (String key : keys) {
                            str.append(key).append("=").append(travellers.get(key)).append(",");
                        }
                        submitParams.put("travellers", str.toString());
                        ResponseResult result = new ResponseResult();
                        try {
                            String accessToken = PreferenceUtil.getAccessToken(activity);
                            JSONObject o = HttpHelper.requestJson(ApiUrls.guideAssistantActivityUrl, "POST", submitParams, accessToken, "UTF-8");

                            Integer status = o.getInt(HttpHelper.STATUS_KEY);
                            String message = o.getString(HttpHelper.MESSAGE_KEY);
                            // Status, message and the raw JSON are copied only when the server
                            // status equals HttpHelper.httpOk; otherwise the freshly built
                            // ResponseResult is returned unchanged.
                            if (status.intValue() == HttpHelper.httpOk) {
                                result.setStatus(status);
                                result.setMessage(message);
                                result.setResultObject(o);
                            }
                        } catch (JSONException e) {
                            // A response missing the status or message keys, or not parseable,
                            // ends up here as ResponseResult.jsonError().
                            result = ResponseResult.jsonError();
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(ResponseResult result) {
                        super.onPostExecute(result);
                        loadingDialog.dismiss();
                        if (result.isOK()) {
                            try {
                                // The "payment" object of the response is mapped to Payment with
                                // Gson, and its amount, id and product name become extras for the
                                // payment screen.
                                JSONObject paymentJson = (JSONObject) ((JSONObject) result.getResultObject()).get("payment");

                                Gson g = new Gson();
                                Payment payment = g.fromJson(paymentJson.toString(), Payment.class);

                                Intent i = new Intent(activity, GuideOrderStepPayActivity.class);
                                i.putExtra("amount", payment.getAmount());
                                i.putExtra("paymentId", payment.getId());
                                i.putExtra("productName", payment.getProductName());

                                startActivity(i);

                                // Finishing means Back from the payment screen does not return to
                                // this already-submitted form.
                                activity.finish();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // Server errors show a fixed help string, while other failures show
                            // the message the server sent.
                            if (result.isServerError()) {
                                UiHelper.showShortToast(activity, getResources().getString(R.string.order_help_call));
                            } else {
                                UiHelper.showShortToast(activity, result.getMessage());
                            }
                        }
                    }
                };
                task.execute();
            } else {
                UiHelper.showShortToast(this, "");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // One Bundle is shared by every branch; only the branch taken fills it.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.activity_view_guide:
                Intent guideIntent = new Intent(this, GuideContentAcvitity.class);
                // Assumes the activity has a guide; the guide id is what GuideContentAcvitity
                // receives.
                bundle.putLong("guideId", travelActivity.getGuide().getId());
                guideIntent.putExtras(bundle);
                startActivity(guideIntent);
                break;
            case R.id.activity_add_person:
                Intent personInfoIntent = new Intent(this, GuideOrderTravellerInfoActivity.class);
                // The current map is passed along so the traveller screen can start from existing
                // entries; request code 400 is matched in onActivityResult.
                bundle.putSerializable("travellers", travellers);
                bundle.putInt("forResut", 1);
                personInfoIntent.putExtras(bundle);
                startActivityForResult(personInfoIntent, 400);
                break;
            case R.id.activity_chose_coupon:
                // The popup opens only when getCoupons has loaded at least one coupon.
                if (couponsList.size() > 0) {
                    showCouponsPopupWindow(v);
                } else {
                    UiHelper.showShortToast(context, getResources().getString(R.string.no_coupon));
                }
                break;
            case R.id.activity_help_view_insurance:
                Intent detailIntent = new Intent(activity, WebViewActivity.class);
                detailIntent.putExtra("url", ApiUrls.webviewInsuranceUrl);
                detailIntent.putExtra("title", getResources().getString(R.string.order_select_service_insurance));
                activity.startActivity(detailIntent);
                break;
            case R.id.guide_help_order_submit:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the amount string, rounded half up to two places. With ifResult and ifFinally true it
     * subtracts couponValue when ifUseCoupon is set. With ifResult true and ifFinally false it
     * returns the plain traveller total, used to test coupon thresholds. With ifResult false it
     * checks the chosen coupon against the total again and may drop the coupon. Requires
     * travellersTotalPrice to be set.
     */
    private String calculateAmount(Boolean ifResult, boolean ifFinally) {
        String calculateAmountString;
        // new BigDecimal(double) keeps the exact binary value of the double, so rounding happens
        // only at the setScale calls.
        BigDecimal travellersTotal = new BigDecimal(travellersTotalPrice);
        if (ifResult) {
            if (ifFinally) {
                BigDecimal total;
                if (ifUseCoupon) {
                    total = travellersTotal.subtract(new BigDecimal(couponValue));
                } else {
                    total = travellersTotal.subtract(new BigDecimal(0));
                }
                calculateAmountString = total.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            } else {
                calculateAmountString = travellersTotal.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            }
        } else {
            // Rounded total compared with the coupon threshold, e.g. price 150 with 2 travellers
            // gives 300.00.
            Double total = Double.valueOf(travellersTotal.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            BigDecimal amountDue;
            // With a coupon of value 50 and start value 200, a total of 300 gives 250.00.
            if (total >= startValue && ifUseCoupon) {
                amountDue = travellersTotal.subtract(new BigDecimal(couponValue));
            } else if (total < startValue && ifUseCoupon) {
                ifUseCoupon = false;
                ifPopupListCkecked = false;
                popupListCheckedPosition = -1;
                couponValue = 0.0;
                startValue = 0.0;
                couponContentTxt.setText(context.getResources().getString(R.string.total) + couponsList.size()
                        + context.getResources().getString(R.string.a));
                amountDue = travellersTotal;
            } else if (ifUseCoupon) {
                amountDue = new BigDecimal(0);
            } else {
                amountDue = travellersTotal;
            }
            calculateAmountString = amountDue.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        }
        return calculateAmountString;
    }

    /**
     * Loads the user's coupons for this activity's guide into couponsList and shows either their
     * count or a "no coupon" text in couponContentTxt.
     */
    private void getCoupons() {
        final String accessToken = PreferenceUtil.getAccessToken(context);

        final Map<String, Object> params = new HashMap<String, Object>();
        // Assumes the activity has a guide, as onClick does for the guide screen.
        params.put("guideId", travelActivity.getGuide().getId());

        AsyncTask<Void, Void, ResponseResult> task = new AsyncTask<Void, Void, ResponseResult>() {
            private Dialog loadingDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog = UiHelper.showLoadingDialog(context);
            }

            @Override
            protected ResponseResult doInBackground(Void... voids) {
                ResponseResult result = new ResponseResult();

                try {
                    JSONObject jsonObject = HttpHelper.requestJson(ApiUrls.userCouponUrl, "GET", params, accessToken, "UTF-8");
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    // Coupons are parsed only on an OK status, one Gson conversion per array
                    // element.
                    if (status == HttpHelper.httpOk) {
                        JSONArray couponsArray = jsonObject.getJSONArray("coupons");
                        int couponsLength = couponsArray.length();
                        for (int i = 0; i < couponsLength; i++) {
                            JSONObject couponJson = (JSONObject) couponsArray.get(i);
                            Gson gson = new Gson();
                            Coupons c = gson.fromJson(couponJson.toString(), Coupons.class);
                            // Appends without clearing, so couponsList holds whatever earlier
                            // loads added too.
                            couponsList.add(c);
                        }
                    }
                    // Status and message are stored whatever the status was, so onPostExecute can
                    // show the server's message.
                    result.setStatus(status);
                    result.setMessage(message);
                } catch (JSONException e) {
                    result = ResponseResult.jsonError();
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(ResponseResult result) {
                super.onPostExecute(result);
                loadingDialog.dismiss();
                if (result.isOK()) {
                    if (couponsList.size() > 0) {
                        couponContentTxt.setText(context.getResources().getString(R.string.total) + couponsList.size()
                                + context.getResources().getString(R.string.a));
                    } else {
                        couponContentTxt.setText(context.getResources().getString(R.string.no_coupon));
                    }
                } else {
                    // Server errors get a short toast and other failures a long one, both showing
                    // the returned message.
                    if (result.isServerError()) {
                        UiHelper.showShortToast(context, result.getMessage());
                    } else {
                        UiHelper.showLongToast(context, result.getMessage());
                    }
                }
            }
        };

        task.execute();
    }

    ListView popupChoseCouponListview;

    /**
     * Builds and shows the coupon chooser. Row clicks only stage a choice and check it against the
     * traveller total; the confirm button applies it to the labels and amount or, when nothing was
     * staged, just closes. The button reads "cancel" until a row is clicked.
     */
    private void showCouponsPopupWindow(View anchor) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        View view = mLayoutInflater.inflate(R.layout.popup_chose_coupon, null);

        popupChoseCouponListview = (ListView) view
                .findViewById(R.id.popup_chose_coupon_listview);
        final TextView popupChoseCouponConfirmTxt = (TextView) view
                .findViewById(R.id.popup_chose_coupon_confirm_txt);
        popupChoseCouponConfirmTxt.setText(context.getResources().getString(R.string.cancel));

        // A previously accepted row is passed to the adapter and checked again so the popup
        // reopens on the earlier choice.
        if (ifPopupListCkecked && popupListCheckedPosition >= 0) {
            couponsListAdapter = new CouponsListAdapter(context, couponsList, popupListCheckedPosition);
            popupChoseCouponListview.setAdapter(couponsListAdapter);
            couponsListAdapter.notifyDataSetChanged();
            popupChoseCouponListview.setItemChecked(popupListCheckedPosition, true);
        } else {
            couponsListAdapter = new CouponsListAdapter(context, couponsList);
            popupChoseCouponListview.setAdapter(couponsListAdapter);
            couponsListAdapter.notifyDataSetChanged();
        }

        popupChoseCouponConfirmTxt.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked row becomes the stored choice whether or not it was accepted.
                popupListCheckedPosition = popupChoseCouponListview.getCheckedItemPosition();
                if (ifPopupListCkecked) {
                    choseCouponPopupWindow.dismiss();
                    // The index couponsList.size() is the "do not use" row: the label shows the
                    // not-used text and the amount is shown without a discount, since that row
                    // already cleared ifUseCoupon.
                    if (popupListCheckedPosition == couponsList.size()) {
                        couponContentTxt.setText(context.getResources().getString(R.string.not_use));
                        amountTv.setText(calculateAmount(true, true).toString());
                    } else {
                        // For a real coupon, its value and threshold are stored and the discounted
                        // amount is shown.
                        Coupons coupon = couponsList.get(popupListCheckedPosition);
                        String couponName = coupon.getName();
                        couponValue = coupon.getValue();
                        startValue = coupon.getStartValue();

                        couponContentTxt.setText(couponName);
                        amountTv.setText(calculateAmount(true, true).toString());
                    }
                } else {
                    choseCouponPopupWindow.dismiss();
                }
            }
        });

        popupChoseCouponListview.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A coupon cannot be chosen before travellers exist; this check also ensures
                // travellersTotalPrice is set before calculateAmount runs below.
                if (travellers.size() <= 0) {
                    UiHelper.showShortToast(context, "请填写出行人员名单");
                    popupChoseCouponListview.setItemChecked(position, false);
                } else {
                    if (position == couponsList.size()) {
                        ifUseCoupon = false;
                        ifPopupListCkecked = true;
                        popupListCheckedPosition = popupChoseCouponListview.getCheckedItemPosition();

                    } else {
                        // The undiscounted total is what each coupon's start value is compared
                        // against.
                        Double total = Double.valueOf(calculateAmount(true, false));

                        // The clicked coupon's threshold and value are loaded before the check,
                        // whether or not it is accepted.
                        startValue = couponsList.get(position).getStartValue();
                        couponValue = couponsList.get(position).getValue();

                        // For example, a total of 300 accepts a coupon with start value 200 but
                        // rejects one with start value 400.
                        if (total >= startValue) {
                            ifUseCoupon = true;
                            ifPopupListCkecked = true;
                            popupListCheckedPosition = popupChoseCouponListview.getCheckedItemPosition();
                        } else {
                            UiHelper.showShortToast(context, "");
                            popupChoseCouponListview.setItemChecked(position, false);
                            // On rejection the earlier accepted row, if any, is checked again, and
                            // ifUseCoupon is set again only if that row is a real coupon and not
                            // the "do not use" row.
                            if (ifPopupListCkecked) {
                                popupChoseCouponListview.setItemChecked(popupListCheckedPosition, true);
                                ifPopupListCkecked = true;
                                ifUseCoupon = popupListCheckedPosition < couponsList.size();
                            }
                        }
                    }

                    // Any row click switches the button text from cancel to confirm.
                    popupChoseCouponConfirmTxt.setText(context.getResources().getString(R.string.sure_text));
                }
            }
        });

        // Full-screen, non-focusable at creation; focus and outside touches are enabled after it
        // is shown.
        choseCouponPopupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT, false);

        choseCouponPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        choseCouponPopupWindow.setTouchable(true);
        choseCouponPopupWindow.setFocusable(true);
        choseCouponPopupWindow.setOutsideTouchable(true);
        // A touch outside the popup closes it and is consumed; any other touch goes on to the
        // popup's views.
        choseCouponPopupWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    choseCouponPopupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        choseCouponPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.light_light1_transparent));
        choseCouponPopupWindow.showAsDropDown(anchor);
    }


    /**
     * Request code 400 matches the add-person launch and 401 is the result code expected back; any
     * other pair is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 400 && resultCode == 401) {
            // The returned map replaces the current one, so removed travellers disappear too.
            travellers = (HashMap<String, String>) data.getSerializableExtra("travellers");
            // An empty list leaves the old total, amount text and count in place.
            if (travellers.size() > 0) {
                // For example, a price of 120 and 3 travellers gives 360.0.
                travellersTotalPrice = travelActivity.getPrice() * travellers.size();
                amountTv.setText(
                        calculateAmount(false, false) + "");
                personCount.setText(travellers.size() + "");
            }
        }
    }

    @Override
    public void onResume() {
        // The analytics page start and resume calls are paired with the end and pause calls in
        // onPause.
        super.onResume();
        MobclickAgent.onPageStart("");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("");
        MobclickAgent.onPause(this);
    }

}
