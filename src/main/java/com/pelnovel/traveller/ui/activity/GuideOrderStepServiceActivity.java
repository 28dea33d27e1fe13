/*
 * Collects the services a traveller books with a guide (days on foot, days with a car, hotel
 * nights, the list of travellers), prices the order with optional insurance and an optional
 * coupon, and posts it to the server. Each service row opens a picker screen for a result, and
 * onActivityResult stores the returned dates or travellers and recomputes the cached subtotals and
 * the displayed total. onCreate reads the guide from the intent before the views are bound, then
 * loads settings (insurance prices) and the user's coupons in background tasks. The coupon popup
 * and calculateAmount share the coupon fields, which are reset when the order total drops below
 * the chosen coupon's start value. Submitting validates the same rules the popup checks, then
 * opens the payment screen and finishes this one.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.pelnovel.traveller.bean.Settings;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.CommonUtil;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideOrderStepServiceActivity extends Activity implements View.OnClickListener {
	Context mContext = this;
	LinearLayout footService;
	TextView footInfo;
	LinearLayout carService;
	TextView carInfo;
	LinearLayout hotelService;
	TextView hotelInfo;
	LinearLayout infoService;
	TextView travellerInfo;
	TextView insurance;
	TextView insuranceCount;
	TextView insuranceDetail;
	CheckBox insuranceChecked;
	EditText remark;
	LinearLayout payService;
	TextView total;
	TextView submit;
	ImageView guideImage;
	Guide guide;
	LinearLayout choseCouponLayout;
	TextView choseCouponContentTxt;
	Activity activity = this;

	PopupWindow choseCouponPopupWindow;
	ListView popupChoseCouponListview;

	/**
	 * Filled only by fetchCoupons, which appends to it. A list position equal to its size, one
	 * past the last coupon, is treated throughout as choosing no coupon.
	 */
	ArrayList<Coupons> couponsList = new ArrayList<Coupons>();
	CouponsListAdapter couponsListAdapter;
	/**
	 * Whether the popup has a confirmed or accepted coupon row selected. It works with
	 * popupListCheckedPosition, where -1 means no row is selected.
	 */
	Boolean ifPopupListCkecked = false;
	int popupListCheckedPosition = -1;
	/**
	 * Mirrors the insurance checkbox. The popup passes it to calculateAmount so the shown total
	 * includes insurance only when the box is ticked.
	 */
	Boolean ifBuyInsurance = true;

	/**
	 * True only while a coupon is selected and allowed for the current total. When true,
	 * submitOrder sends the id of the coupon at popupListCheckedPosition.
	 */
	Boolean ifUseCoupon = false;

	/**
	 * Cached subtotals that calculateAmount adds up. They are recomputed in onActivityResult after
	 * each picker returns.
	 */
	double footTotal = 0;
	double carTotal = 0;
	double hotelTotal = 0;
	double insuranceTotal = 0;
	/**
	 * Discount and minimum order amount of the selected coupon. They stay 0 when no coupon is
	 * used.
	 */
	double couponValue = 0;
	double startValue = 0;

	ArrayList<String> footDates = new ArrayList<String>();
	ArrayList<String> carDates = new ArrayList<String>();
	HashMap<String, String> travellers = new HashMap<String, String>();
	/**
	 * Epoch milliseconds from the hotel picker. A value of 0 means no stay is chosen, and the
	 * hotel subtotal is then 0.
	 */
	Long hotelStartDate = 0L;
	Long hotelEndDate = 0L;

	/**
	 * Shared by the coupon load and the order submit tasks, and closed in onDestroy.
	 */
	Dialog dialog;

	Settings settings;

	/**
	 * setData must run before initView, because initView loads the guide's image. Settings and
	 * coupons load asynchronously, so insurance prices stay at 0 until the settings response
	 * arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBarHelper.setupActionBar(activity,
				getResources().getString(R.string.order_traveler), null, null);
		setContentView(R.layout.guide_order_step_select_service_activity);

		setData();
		initView();
		getSettings();
		getCoupons();
	}

	private void initView() {
		footService = (LinearLayout) findViewById(R.id.order_select_service_foot);
		footInfo = (TextView) findViewById(R.id.order_select_service_foot_info);
		carService = (LinearLayout) findViewById(R.id.order_select_service_car);
		carInfo = (TextView) findViewById(R.id.order_select_service_car_info);
		hotelService = (LinearLayout) findViewById(R.id.order_select_service_hotel);
		hotelInfo = (TextView) findViewById(R.id.order_select_service_hotel_info);
		infoService = (LinearLayout) findViewById(R.id.order_select_service_info);
		travellerInfo = (TextView) findViewById(R.id.order_select_service_traveller_info);
		insurance = (TextView) findViewById(R.id.order_select_service_insurance_total);
		insuranceCount = (TextView) findViewById(R.id.order_select_service_insurance_count);
		insuranceDetail = (TextView) findViewById(R.id.order_select_service_insurance_detail);
		insuranceChecked = (CheckBox) findViewById(R.id.order_select_service_insurance_checked);
		remark = (EditText) findViewById(R.id.order_select_service_remind);
		payService = (LinearLayout) findViewById(R.id.order_select_service_pay);
		total = (TextView) findViewById(R.id.order_select_service_total_cost);
		submit = (TextView) findViewById(R.id.order_select_service_submit);
		guideImage = (ImageView) findViewById(R.id.order_guide_image);
		choseCouponLayout = (LinearLayout) findViewById(R.id.order_select_service_coupon);
		choseCouponContentTxt = (TextView) findViewById(R.id.order_select_service_coupon_content);

		ImageLoaderHelper.displayImage(guide.getPelnovelImage(), guideImage);

		footService.setOnClickListener(this);
		carService.setOnClickListener(this);
		hotelService.setOnClickListener(this);
		infoService.setOnClickListener(this);
		payService.setOnClickListener(this);
		submit.setOnClickListener(this);
		choseCouponLayout.setOnClickListener(this);

		insuranceDetail.setOnClickListener(this);
		// The new checked state is passed to calculateAmount directly, so storing it in
		// ifBuyInsurance after the call does not change the total shown.
		insuranceChecked
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						total.setText(calculateAmount(isChecked, false, false));
						ifBuyInsurance = isChecked;
					}
				});
	}

	private void setData() {
		guide = (Guide) this.getIntent().getSerializableExtra("guide");
	}

	/**
	 * Each picker is accepted only when its result code is its request code plus one (100/101,
	 * 200/201, 300/301, 400/401). The subtotal and total code below runs for every result,
	 * including a cancelled one, and uses the lists already stored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// foot
		if (requestCode == 100 && resultCode == 101) {
			footDates = data.getStringArrayListExtra("footDates");
			footInfo.setText(getResources().getString(
					R.string.order_select_service_foot)
					+ "    " + "共" + footDates.size() + "天");
		}
		// car
		else if (requestCode == 200 && resultCode == 201) {
			carDates = data.getStringArrayListExtra("carDates");
			carInfo.setText(getResources().getString(
					R.string.order_select_service_car)
					+ "    "
					+ "共"
					+ carDates.size() + "天");
		}
		// hotel
		else if (requestCode == 300 && resultCode == 301) {
			hotelStartDate = data.getLongExtra("startDate", 0);
			hotelEndDate = data.getLongExtra("endDate", 0);

			// Both dates must be set. The hotel subtotal is nightly price times days between the
			// dates; for example 3 days at 200 gives 600.
			if (hotelEndDate != 0 && hotelStartDate != 0) {
				hotelInfo.setText(getResources().getString(
						R.string.order_select_service_mingsu)
						+ "     "
						+ CommonUtil.daysBetween(new Date(hotelStartDate),
								new Date(hotelEndDate)) + "天" + "*"
						+ guide.getHotelPrice());
				hotelTotal = guide.getHotelPrice()
						* CommonUtil.daysBetween(new Date(hotelStartDate),
								new Date(hotelEndDate));
			} else {
				hotelInfo.setText(getResources().getString(
						R.string.order_select_service_mingsu));
				hotelTotal = 0;
			}

		}
		// traveller people
		else if (requestCode == 400 && resultCode == 401) {
			// The keys and values of this map become the "travellers" parameter in submitOrder,
			// and its size is the head count used for insurance and the capacity checks.
			travellers = (HashMap<String, String>) data
					.getSerializableExtra("travellers");
			travellerInfo.setText(getResources().getString(
					R.string.order_select_service_traveller)
					+ "      " + "共" + travellers.size() + "人");

			insuranceCount.setText(" " + "共" + travellers.size() + "份");

		}

		// Days times per-day price; for example 2 foot dates at 300 per day gives 600.
		footTotal = footDates.size() * guide.getFootPerDay();
		carTotal = carDates.size() * guide.getCarPerDay();
		Boolean ifCkecked = insuranceChecked.isChecked();

		// Refreshes insuranceTotal from the current travellers and dates. Until settings have
		// loaded it keeps the previous value.
		caculateInsurance();

		insurance.setText(String.valueOf(insuranceTotal));

		total.setText(calculateAmount(ifCkecked, false, false));
	}

	/**
	 * Insurance is head count times a per-person price chosen by two rules. A guide location that
	 * is not abroad uses the domestic prices; a missing location uses the abroad prices. If the
	 * foot-plus-car day count is at most the level's judge-day limit, the first-level price
	 * applies, otherwise the level-two price. For example, domestic, 3 days with a limit of 5, 2
	 * travellers at 10 each gives 20. The result is stored in insuranceTotal and also returned.
	 */
	double caculateInsurance() {
		if (settings == null) {
			return insuranceTotal;
		}
		int days = footDates.size() + carDates.size();
		if (guide.getLocation() != null && !guide.getLocation().getAboard()) {
			// 国内判断
			if (days <= settings.getLevelJudgeDays()) {
				insuranceTotal = travellers.size() * settings.getInsurance();
			} else {
				insuranceTotal = travellers.size()
						* settings.getInsuranceLevelTwo();
			}
		} else {
			if (days <= settings.getAboardLevelJudgeDays()) {
				insuranceTotal = travellers.size()
						* settings.getAboardInsurance();
			} else {
				insuranceTotal = travellers.size()
						* settings.getAboardInsuranceLevelTwo();
			}
		}

		return insuranceTotal;

	}

	@Override
	public void onClick(View v) {
		// Both date lists are put in the bundle on every click so each picker screen can see what
		// is already booked.
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("footDates", footDates);
		bundle.putStringArrayList("carDates", carDates);

		Intent intent;
		switch (v.getId()) {
		case R.id.action_back:
			intent = new Intent(this, GuideContentAcvitity.class);
			bundle.putLong("guideId", guide.getId());
			intent.putExtras(bundle);
			this.startActivity(intent);
			break;
		case R.id.order_select_service_foot:
			// A service is offered only when the guide's price for it is positive. Otherwise a
			// toast is shown and no picker opens.
			if (guide.getFootPerDay() > 0) {
				intent = new Intent(this, GuideOrderCalendarActivity.class);
				bundle.putInt("type", 1);
				bundle.putSerializable("guide", guide);
				intent.putExtras(bundle);
				this.startActivityForResult(intent, 100);
			} else {
				UiHelper.showShortToast(activity,
						getString(R.string.guide_service_not_support));
			}
			break;
		case R.id.order_select_service_car:
			if (guide.getCarPerDay() > 0) {
				bundle.putInt("type", 2);
				intent = new Intent(this, GuideOrderCalendarActivity.class);
				bundle.putSerializable("guide", guide);
				intent.putExtras(bundle);
				this.startActivityForResult(intent, 200);
			} else {
				UiHelper.showShortToast(activity,
						getString(R.string.guide_service_not_support));
			}
			break;
		case R.id.order_select_service_hotel:
			if (guide.getHotelPrice() != null && guide.getHotelPrice() > 0) {
				bundle.putSerializable("guide", guide);
				bundle.putInt("type", 3);
				// The current hotel dates are passed in so the picker can show the existing stay.
				bundle.putLong("startDate", hotelStartDate);
				bundle.putLong("endDate", hotelEndDate);
				bundle.putSerializable("guide", guide);
				intent = new Intent(this, GuideOrderHotelActivity.class);
				intent.putExtras(bundle);
				this.startActivityForResult(intent, 300);
			} else {
				UiHelper.showShortToast(activity,
						getString(R.string.guide_service_not_support));
			}
			break;
		case R.id.order_select_service_info:
			intent = new Intent(this, GuideOrderTravellerInfoActivity.class);
			bundle.putSerializable("travellers", travellers);
			bundle.putSerializable("guide", guide);
			// The travellers screen gets the current map so it can edit the existing list.
			bundle.putInt("forResut", 1);
			intent.putExtras(bundle);
			this.startActivityForResult(intent, 400);
			break;
		case R.id.order_select_service_insurance_detail:
			 intent = new Intent(activity, WebViewActivity.class);
			 intent.putExtra("url",ApiUrls.webviewInsuranceUrl);
			 intent.putExtra("title", getResources().getString(R.string.order_select_service_insurance));
			 activity.startActivity(intent);
			break;
		case R.id.order_select_service_coupon:
			// The popup is opened only once the coupon request has added at least one coupon.
			if (couponsList.size() > 0) {
				showPopupWindow(v);
			} else {
				UiHelper.showShortToast(mContext, getResources().getString(
						R.string.no_coupon));
			}

			break;
		case R.id.order_select_service_submit:
			submitOrder();
			break;
		default:
			break;
		}
	}

	/**
	 * Get Settings Data
	 */
	private void getSettings() {

		// Runs the settings request off the main thread. fetchSettings assigns the settings field
		// in the background, and applySettingsResult updates the UI on the main thread afterwards.
		new AsyncTask<Void, Void, ResponseResult>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			protected ResponseResult doInBackground(Void... params) {
				return fetchSettings(params);
			}

			@Override
			protected void onPostExecute(ResponseResult result) {
				applySettingsResult(result);
			}

			// On success, shows the first-level per-person insurance price for the guide's region,
			// domestic or abroad. The computed insurance total is shown later by onActivityResult.
			protected void applySettingsResult(ResponseResult result) {
				super.onPostExecute(result);

				if (result.isOK()) {
					if (guide.getLocation() != null
							&& !guide.getLocation().getAboard()) {
						insurance.setText(String.valueOf(settings
								.getInsurance()));
					} else {
						insurance.setText(String.valueOf(settings
								.getAboardInsurance()));
					}
				} else {
					UiHelper.showLongToast(mContext, result.getMessage());
				}

			}

			// Status and message come from the response JSON. The settings object is parsed with
			// Gson only on status 200. A JSONException becomes a parse-error result.
			protected ResponseResult fetchSettings(Void... params) {
				int status;
				String message;
				ResponseResult responseResult = new ResponseResult();

				try {
					JSONObject json = HttpHelper.requestJson(
							ApiUrls.settingsUrl, "GET", null, null, "UTF-8");
					status = json.getInt("status");
					message = json.getString("message");

					// Success
					if (status == 200) {
						JSONObject jsonSettings = (JSONObject) json
								.get("settings");
						Gson gson = new Gson();
						settings = gson.fromJson(jsonSettings.toString(),
								Settings.class);
					}
					responseResult.setStatus(status);
					responseResult.setMessage(message);

				} catch (JSONException e) {
					responseResult = ResponseResult.parseError();
				}

				return responseResult;
			}
		}.execute();
	}

	/**
	 * Get Coupons Data
	 */
	private void getCoupons() {
		// The token and guide id are read on the main thread and captured for the background
		// request.
		final String token = PreferenceUtil.getAccessToken(mContext);
		final HashMap<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("guideId", guide.getId());

		new AsyncTask<Void, Void, ResponseResult>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = UiHelper.showLoadingDialog(mContext);
			}

			protected ResponseResult doInBackground(Void... params) {
				return fetchCoupons(params);
			}

			@Override
			protected void onPostExecute(ResponseResult result) {
				applyCouponsResult(result);
			}

			// Closes the loading dialog, then shows the coupon count, or the no-coupon text when
			// none arrived. A server error gets a short toast; other failures get a long one.
			protected void applyCouponsResult(ResponseResult result) {
				super.onPostExecute(result);
				dialog.dismiss();
				if (result.isOK()) {
					if (couponsList.size() > 0) {
						choseCouponContentTxt.setText(mContext.getResources()
								.getString(R.string.total)
								+ couponsList.size()
								+ mContext.getResources().getString(R.string.a));
					} else {
						choseCouponContentTxt.setText(mContext.getResources()
								.getString(R.string.no_coupon));
					}

				} else if (result.isServerError()) {
					UiHelper.showShortToast(mContext, result.getMessage());
				} else {
					UiHelper.showLongToast(mContext, result.getMessage());
				}
			}

			// Each entry of the "coupons" array is parsed with Gson and appended to couponsList.
			// This runs off the main thread, before the UI reads the list in applyCouponsResult.
			protected ResponseResult fetchCoupons(Void... params) {
				int status;
				String message;
				ResponseResult responseResult = new ResponseResult();

				try {
					JSONObject json = HttpHelper.requestJson(
							ApiUrls.userCouponUrl, "GET", requestParams, token,
							"UTF-8");
					status = json.getInt("status");
					message = json.getString("message");

					// Success
					if (status == 200) {
						JSONArray dataList = json.getJSONArray("coupons");
						int dataSize = dataList.length();
						for (int i = 0; i < dataSize; i++) {
							JSONObject dataJson = (JSONObject) dataList.get(i);
							Gson gson = new Gson();
							Coupons coupons = gson.fromJson(
									dataJson.toString(), Coupons.class);
							couponsList.add(coupons);
						}
					}
					responseResult.setStatus(status);
					responseResult.setMessage(message);

				} catch (JSONException e) {
					responseResult = ResponseResult.parseError();
					e.printStackTrace();
				}

				return responseResult;
			}
		}.execute();
	}

	/**
	 * Submit Order Data
	 */
	private void submitOrder() {

		// Checks run in this order and stop at the first failure: travellers present, at least one
		// foot or car date, head count within the guide's car capacity when car days are booked,
		// then within the foot capacity when foot days are booked. The popup's item click uses the
		// same checks.
		if (travellers.size() <= 0) {
			UiHelper.showShortToast(mContext, "请填写出行人员名单");
			return;
		} else if (carDates.size() <= 0 && footDates.size() <= 0) {
			UiHelper.showShortToast(mContext, "请至少安排一种出行方式的行程");
			return;
		} else if (travellers.size() > guide.getMaxCar() && carDates.size() > 0) {
			UiHelper.showShortToast(mContext, "您的出行人数已经超过向导有车服务最高接待人数");
			return;
		} else if (travellers.size() > guide.getMaxFoot()
				&& footDates.size() > 0) {
			UiHelper.showShortToast(mContext, "您的出行人数已经超过向导无车服务最高接待人数");
			return;
		}

		final String token = PreferenceUtil.getAccessToken(mContext);
		final HashMap<String, Object> requestParams = new HashMap<String, Object>();

		// Date lists are sent as semicolon-joined strings, and an empty list is sent as "".
		requestParams.put("footDates", splitListWithComma(footDates));
		requestParams.put("carDates", splitListWithComma(carDates));
		requestParams.put("hotelStartDate", hotelStartDate);
		requestParams.put("hotelEndDate", hotelEndDate);
		requestParams.put("guideId", guide.getId());
		requestParams.put("remark", remark.getText());

		// ifUseCoupon is true only after a coupon row was accepted, so popupListCheckedPosition
		// then points at a coupon in couponsList.
		if (ifUseCoupon) {
			requestParams.put("userCouponId",
					couponsList.get(popupListCheckedPosition).getId());
		}

		Set<String> keys = travellers.keySet();

		// Builds "key=value," for each traveller, with a trailing comma. For example one entry A→1
		// gives "A=1,". The order follows HashMap iteration, which is unspecified.
		StringBuilder strTravellers = new StringBuilder("");

		for (String key : keys) {
			strTravellers.append(key).append("=").append(travellers.get(key))
					.append(",");
		}

		requestParams.put("travellers", strTravellers.toString());

		requestParams.put("personCount", travellers.size());

		// 如果同意交强意外保险
		if (insuranceChecked.isChecked() && travellers != null
				&& travellers.size() > 0) {
			requestParams.put("insurance", caculateInsurance());
		} else {
			requestParams.put("insurance", 0);
		}

		new AsyncTask<Void, Void, ResponseResult>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = UiHelper.showLoadingDialog(mContext);
			}

			protected ResponseResult doInBackground(Void... params) {
				return requestPayment(params);
			}

			@Override
			protected void onPostExecute(ResponseResult result) {
				applyPaymentResult(result);
			}

			// On success, hands the payment's amount, id and product name to the pay screen and
			// finishes this screen, so Back does not return to the filled-in order. A server error
			// shows a help message instead of the server text.
			protected void applyPaymentResult(ResponseResult result) {
				super.onPostExecute(result);
				dialog.dismiss();
				if (result.isOK()) {
					Payment payment = (Payment) result.getResultObject();
					Intent intent = new Intent(mContext,
							GuideOrderStepPayActivity.class);
					intent.putExtra("amount", payment.getAmount());
					intent.putExtra("paymentId", payment.getId());
					intent.putExtra("productName", payment.getProductName());
					intent.putExtra("ifguidedetail", true);
					startActivity(intent);
					activity.finish();
				} else if (result.isServerError()) {
					UiHelper.showShortToast(
							mContext,
							getResources().getString(
									R.string.order_help_call));
				} else {
					UiHelper.showLongToast(mContext, result.getMessage());
				}
			}

			// The payment object is parsed only on status 200 and stored as the result object,
			// which applyPaymentResult reads when the result is OK.
			protected ResponseResult requestPayment(Void... params) {
				int status;
				String message;
				ResponseResult responseResult = new ResponseResult();

				try {
					JSONObject json = HttpHelper.requestJson(
							ApiUrls.guideOrderUrl, "POST", requestParams, token,
							"UTF-8");
					status = json.getInt("status");
					message = json.getString("message");

					// Success
					if (status == 200) {
						JSONObject jsonPayment = (JSONObject) json
								.get("payment");
						Gson gson = new Gson();
						Payment payment = gson.fromJson(jsonPayment.toString(),
								Payment.class);
						responseResult.setResultObject(payment);
					}
					responseResult.setStatus(status);
					responseResult.setMessage(message);

				} catch (JSONException e) {
					responseResult = ResponseResult.parseError();
					e.printStackTrace();
				}

				return responseResult;
			}
		}.execute();
	}

	/**
	 * Sums foot, car, hotel and, when ifBuyInsurance is set, insurance, then rounds half-up to 2
	 * decimals. With ifCoupon and last, the coupon value is subtracted when ifUseCoupon is set,
	 * without checking startValue. With ifCoupon alone, no discount is applied, which the popup
	 * uses to test a coupon's minimum. Without ifCoupon, the coupon is checked against the current
	 * total.
	 */
	private String calculateAmount(boolean ifBuyInsurance, boolean ifCoupon,
			boolean last) {
		BigDecimal bFootTotal = new BigDecimal(footTotal);
		BigDecimal bCarTotal = new BigDecimal(carTotal);
		BigDecimal bHotelTotal = new BigDecimal(hotelTotal);
		BigDecimal bInsuranceTotal = new BigDecimal(
				ifBuyInsurance ? insuranceTotal : 0);

		if (ifCoupon) {
			if (last) {
				BigDecimal bCouponValue = new BigDecimal(ifUseCoupon? couponValue:0);
				return bFootTotal.add(bCarTotal).add(bHotelTotal)
						.add(bInsuranceTotal).subtract(bCouponValue)
						.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
			} else {
				return bFootTotal.add(bCarTotal).add(bHotelTotal)
						.add(bInsuranceTotal)
						.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
			}
		} else {
			BigDecimal totalAmount = new BigDecimal(0);
			// Pre-coupon total used to test the coupon minimum. For example 600 foot + 500 car +
			// 40 insurance = 1140.00.
			double tmpAmount = Double.valueOf(bFootTotal.add(bCarTotal)
					.add(bHotelTotal).add(bInsuranceTotal)
					.setScale(2, BigDecimal.ROUND_HALF_UP).toString());

			// With the 1140.00 example, a coupon of 100 with a start value of 1000 gives 1040.00.
			// If the total later falls to 900, the branch below drops the coupon.
			if (tmpAmount >= startValue && ifUseCoupon) {
				BigDecimal bCouponValue = new BigDecimal(couponValue);
				totalAmount = bFootTotal.add(bCarTotal).add(bHotelTotal)
						.add(bInsuranceTotal).subtract(bCouponValue);
			} else if (tmpAmount < startValue && ifUseCoupon) {
				ifUseCoupon = false;
				ifPopupListCkecked = false;
				popupListCheckedPosition = -1;
				couponValue = 0;
				startValue = 0;
				choseCouponContentTxt.setText(mContext.getResources()
						.getString(R.string.total)
						+ couponsList.size()
						+ mContext.getResources().getString(R.string.a));
				totalAmount = bFootTotal.add(bCarTotal).add(bHotelTotal)
						.add(bInsuranceTotal);
			} else if (!ifUseCoupon) {
				totalAmount = bFootTotal.add(bCarTotal).add(bHotelTotal)
						.add(bInsuranceTotal);
			}
			return totalAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		}

	}

	/**
	 * Snapshots the coupon state so a touch outside the popup can undo any tentative selections
	 * made in it. Item clicks change the shared fields right away. The confirm button commits them
	 * and updates the total.
	 */
	private void showPopupWindow(View parent) {

		final Boolean prevUseCoupon = ifUseCoupon;
		final Boolean prevListChecked = ifPopupListCkecked;
		final int prevCheckedPosition = popupListCheckedPosition;
		final double prevCouponValue = couponValue;
		final double prevStartValue = startValue;

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.popup_chose_coupon, null);
		popupChoseCouponListview = (ListView) view
				.findViewById(R.id.popup_chose_coupon_listview);

		final TextView popupChoseCouponConfirmTxt = (TextView) view
				.findViewById(R.id.popup_chose_coupon_confirm_txt);
		// The button starts as cancel and switches to the confirm text after any item click.
		popupChoseCouponConfirmTxt.setText(mContext.getResources().getString(
				R.string.cancel));
		// Reopening with an accepted coupon passes its position to the adapter and re-checks that
		// row in the list.
		if (ifPopupListCkecked && popupListCheckedPosition >= 0) {
			couponsListAdapter = new CouponsListAdapter(mContext, couponsList,
					popupListCheckedPosition);

			popupChoseCouponListview.setAdapter(couponsListAdapter);
			couponsListAdapter.notifyDataSetChanged();
			popupChoseCouponListview.setItemChecked(popupListCheckedPosition,
					true);
		} else {
			couponsListAdapter = new CouponsListAdapter(mContext, couponsList);

			popupChoseCouponListview.setAdapter(couponsListAdapter);
			couponsListAdapter.notifyDataSetChanged();
		}

		popupChoseCouponConfirmTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reads the list's checked row at confirm time. If no row was ever accepted, the
				// popup just closes and nothing is committed.
				popupListCheckedPosition = popupChoseCouponListview
						.getCheckedItemPosition();

				if (ifPopupListCkecked) {

					choseCouponPopupWindow.dismiss();

					// The row past the last coupon means no coupon; the total is recomputed
					// without a discount.
					if (popupListCheckedPosition == couponsList.size()) {
						ifUseCoupon = false;
						choseCouponContentTxt.setText(mContext.getResources()
								.getString(R.string.not_use));
						total.setText(calculateAmount(ifBuyInsurance, true,
								true).toString());

					} else {
						// Commits the chosen coupon's name, value and minimum, then shows the
						// discounted total.
						ifUseCoupon = true;
						Coupons coupon = couponsList
								.get(popupListCheckedPosition);
						String couponName = coupon.getName();
						couponValue = coupon.getValue();
						startValue = coupon.getStartValue();
						choseCouponContentTxt.setText(couponName);
						total.setText(calculateAmount(ifBuyInsurance, true,
								true).toString());
					}

				} else {
					choseCouponPopupWindow.dismiss();
				}
			}
		});

		popupChoseCouponListview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parentView, View itemView,
							int position, long id) {

						// Coupons are refused until the order passes the same checks as
						// submitOrder, and the clicked row is unchecked.
						if (travellers.size() <= 0) {
							UiHelper.showShortToast(mContext, "请填写出行人员名单");
							popupChoseCouponListview.setItemChecked(position,
									false);
							return;
						} else if (carDates.size() <= 0
								&& footDates.size() <= 0) {
							UiHelper.showShortToast(mContext, "请至少安排一种出行方式的行程");
							popupChoseCouponListview.setItemChecked(position,
									false);
							return;
						} else if (travellers.size() > guide.getMaxCar()
								&& carDates.size() > 0) {
							UiHelper.showShortToast(mContext, "您的出行人数已经超过向导有车服务最高接待人数");
							popupChoseCouponListview.setItemChecked(position,
									false);
							return;
						} else if (travellers.size() > guide.getMaxFoot()
								&& footDates.size() > 0) {
							UiHelper.showShortToast(mContext, "您的出行人数已经超过向导无车服务最高接待人数");
							popupChoseCouponListview.setItemChecked(position,
									false);
							return;
						}

						// Choosing the no-coupon row is always accepted.
						if (position == couponsList.size()) {
							ifUseCoupon = false;

							ifPopupListCkecked = true;
							popupListCheckedPosition = popupChoseCouponListview
									.getCheckedItemPosition();
						} else {

							// Total without any discount, compared against the clicked coupon's
							// start value.
							Double tmpTotal = Double
									.valueOf(calculateAmount(ifBuyInsurance,
											true, false));

							// These fields now hold the clicked coupon's values even if it is
							// rejected below. A confirm reloads them from the coupon at the
							// checked position, and an outside touch restores the snapshot.
							startValue = couponsList.get(position)
									.getStartValue();
							couponValue = couponsList.get(position).getValue();
							if (tmpTotal < startValue) {
								UiHelper.showShortToast(mContext, "未满额度");

								popupChoseCouponListview.setItemChecked(
										position, false);
								// On rejection, a previously accepted row is checked again so the
								// popup keeps showing it as the choice.
								if (ifPopupListCkecked) {
									popupChoseCouponListview.setItemChecked(
											popupListCheckedPosition, true);
									ifPopupListCkecked = true;
									ifUseCoupon = true;
								}

							} else {
								ifUseCoupon = true;
								ifPopupListCkecked = true;
								popupListCheckedPosition = popupChoseCouponListview
										.getCheckedItemPosition();
							}
						}

						popupChoseCouponConfirmTxt.setText(mContext
								.getResources().getString(R.string.sure_text));
					}
				});

		// Created non-focusable, then made touchable, focusable and outside-touchable. This lets
		// ACTION_OUTSIDE reach the interceptor below.
		choseCouponPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		choseCouponPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		choseCouponPopupWindow.setTouchable(true);
		choseCouponPopupWindow.setFocusable(true);
		choseCouponPopupWindow.setOutsideTouchable(true);

		choseCouponPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// An outside touch closes the popup and restores every coupon field saved when it
				// opened, so changes that were not confirmed are dropped.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					choseCouponPopupWindow.dismiss();
					ifUseCoupon = prevUseCoupon;
					ifPopupListCkecked = prevListChecked;
					popupListCheckedPosition = prevCheckedPosition;
					couponValue = prevCouponValue;
					startValue = prevStartValue;
					return true;
				}
				return false;
			}
		});

		choseCouponPopupWindow.setBackgroundDrawable(getResources()
				.getDrawable(R.color.light_light1_transparent));
		choseCouponPopupWindow.showAsDropDown(parent);

	}

	/**
	 * Closes a loading dialog still showing when the screen is destroyed, for example while a
	 * request is running.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * Joins the entries with semicolons: ["a","b"] gives "a;b", and an empty list gives "".
	 */
	private String splitListWithComma(List<String> datas) {
		String result = null;
		for (String data : datas) {
			result = result == null ? data : result + ";" + data;
		}

		return result == null ? "" : result;

	}

	/**
	 * Page start and page end use the same page name, so the analytics library pairs them for this
	 * screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("游客－向导详情－预订首页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("游客－向导详情－预订首页");
		MobclickAgent.onPause(this);
	}

}
