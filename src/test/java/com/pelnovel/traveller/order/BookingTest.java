/*
 * Walks the guide booking flow screen by screen: guide content, the warning step, the service
 * step, and the steps it starts for a result for days on foot, hotel dates and travellers. Coupon
 * choice and submission come last. Each sub-step is opened from the intent the service step
 * started, and its result is handed back by hand through the shadow with receiveResult. The full
 * booking test checks the total shown against the amount passed to payment and against the order
 * the server stored. The other tests check that a coupon below its minimum and a malformed ID
 * number are refused, and that a hotel stay may begin today.
 */
package com.pelnovel.traveller.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Coupons;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.ui.activity.GuideContentAcvitity;
import com.pelnovel.traveller.ui.activity.GuideOrderHotelActivity;
import com.pelnovel.traveller.ui.activity.GuideOrderStepPayActivity;
import com.pelnovel.traveller.ui.activity.GuideOrderStepServiceActivity;
import com.pelnovel.traveller.ui.activity.GuideOrderTravellerInfoActivity;
import com.pelnovel.traveller.ui.activity.GuideOrderStepWarnActivity;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.squareup.timessquare.CalendarPickerView;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class BookingTest extends OrderBase {

    /** Runs the step the service screen starts for a result and hands the result back to it. */
    static Activity step(Activity service, int row) throws Exception {
        // Clicks the row and opens the intent it started for a result; peek leaves that intent
        // queued so that back can take it afterwards.
        click(service, row);
        Intent request = shadowOf(service).peekNextStartedActivityForResult().intent;
        return open(request);
    }

    static void back(Activity service, Activity step) {
        ShadowActivity shadow = shadowOf(step);
        // getNextStartedActivity takes the request that step peeked, and receiveResult passes the
        // code and intent the step set to the service step's onActivityResult.
        shadowOf(service).receiveResult(shadowOf(service).getNextStartedActivity(), shadow.getResultCode(), shadow.getResultIntent());
    }

    static void pickDate(Activity hotel, int row, int fromToday) {
        click(hotel, row);
        // The target is today plus fromToday days; Calendar.add rolls the month and year over as
        // needed.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is already 0-based, as updateDate expects.
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets anything the click queued on the main thread run, so the
        // picked date is in place before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void chooseCoupon(Activity service, long id) {
        click(service, R.id.order_select_service_coupon);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView coupons = (ListView) popup.getContentView().findViewById(R.id.popup_chose_coupon_listview);
        // The loop stops one short of the count, so the last row is never considered; every row
        // whose coupon id matches is clicked.
        for (int i = 0; i < coupons.getCount() - 1; i++) {
            if (((Coupons) coupons.getAdapter().getItem(i)).getId() == id) {
                coupons.performItemClick(coupons.getAdapter().getView(i, null, coupons), i, i);
            }
        }
        // Confirming applies the choice, after which the service step shows a new total or a
        // refusal toast.
        popup.getContentView().findViewById(R.id.popup_chose_coupon_confirm_txt).performClick();
    }

    /** The service step as the notice step opens it, once its settings and coupons have loaded. */
    static Activity service(Intent intent) throws Exception {
        final Activity service = open(intent);
        waitFor(new Condition() {
            public boolean holds() {
                return text(service, R.id.order_select_service_insurance_total).length() > 0
                        && text(service, R.id.order_select_service_coupon_content).length() > 0;
            }
        });
        return service;
    }

    static void footDays(Activity service, int... fromToday) throws Exception {
        Activity foot = step(service, R.id.order_select_service_foot);
        CalendarPickerView calendar = (CalendarPickerView) foot.findViewById(R.id.calendar_view);
        // Each offset becomes a yyyyMMdd day string through day and is parsed back into a Date for
        // the calendar.
        for (int d : fromToday) {
            calendar.selectDate(new SimpleDateFormat("yyyyMMdd").parse(day(d)));
        }
        click(foot, R.id.simple_actionbar_submit);
        back(service, foot);
    }

    static void travellers(Activity service, String... nameAndId) throws Exception {
        Activity travellers = step(service, R.id.order_select_service_info);
        for (int i = 0; i < nameAndId.length; i++) {
            // Arguments come as name and ID pairs; an add click before each pair makes a new
            // traveller row, and i + 1 gives type the field positions 1, 2, 3 and 4 for two
            // travellers.
            if (i % 2 == 0) {
                click(travellers, R.id.order_select_travel_info_add);
            }
            type(travellers, i + 1, nameAndId[i]);
        }
        click(travellers, R.id.simple_actionbar_submit);
        back(service, travellers);
    }

    @Test
    public void travellerBooksDaysHomestayTwoTravellersAndCouponAtTheAmountShown() throws Exception {
        // Coupon 3901 is worth 50, the amount the total below takes off.
        addCoupon(3901, 50, 100);

        // guideId travels as a long extra; the screen is ready once the seeded guide's name is
        // shown.
        final Activity content = open(GuideContentAcvitity.class, new Intent().putExtra("guideId", 2L));
        waitFor(new Condition() {
            public boolean holds() {
                return text(content, R.id.guide_content_name).equals("Wang Lei");
            }
        });
        click(content, R.id.go_order);
        Intent warning = next(content);
        assertEquals(GuideOrderStepWarnActivity.class.getName(), warning.getComponent().getClassName());
        Activity warn = open(warning);
        click(warn, R.id.guide_order_accept);
        Activity service = service(next(warn));
        // Two days on foot, 150 and 151 days from today.
        footDays(service, 150, 151);

        Activity hotel = step(service, R.id.order_select_service_hotel);
        // Hotel from day 150 to day 152, which makes two nights.
        pickDate(hotel, R.id.guide_order_hotel_start_date_ll, 150);
        pickDate(hotel, R.id.guide_order_hotel_end_date_ll, 152);
        click(hotel, R.id.simple_actionbar_submit);
        back(service, hotel);

        travellers(service, "Lily", "110105199003071239", "Sam", "440304198511204567");
        chooseCoupon(service, 3901L);
        // 2 days on foot at 300, 2 nights at 200, insurance 2 x 20, less the coupon's 50
        String shown = text(service, R.id.order_select_service_total_cost);
        // 300 x 2 + 200 x 2 + 20 x 2 - 50 = 990, shown with two decimals.
        assertEquals("990.00", shown);
        click(service, R.id.order_select_service_submit);
        Intent pay = next(service);
        assertEquals(GuideOrderStepPayActivity.class.getName(), pay.getComponent().getClassName());
        // The payment screen must receive the same 990 as a double extra.
        assertEquals(990.0, pay.getDoubleExtra("amount", 0), 0.001);

        // The paymentId extra leads through the server's payments store to the order the payment
        // belongs to.
        JsonObject payment = Store.get().find("payments", pay.getLongExtra("paymentId", 0));
        JsonObject order = serverOrder(payment.get("orderId").getAsLong());
        assertEquals(Double.parseDouble(shown), order.get("totalAmount").getAsDouble(), 0.001);
        // Foot dates are stored as yyyyMMdd days joined by semicolons, in the order chosen.
        assertEquals(day(150) + ";" + day(151), order.get("footDates").getAsString());
        assertEquals(2, order.getAsJsonObject("travellers").size());
        assertEquals(3901L, order.get("userCouponId").getAsLong());
        // State 0 is what a newly stored order carries.
        assertEquals(0, order.get("state").getAsInt());
    }

    @Test
    public void aCouponBelowItsMinimumIsRefusedAndTheTotalKeepsItsPrice() throws Exception {
        addCoupon(3902, 100, 1000);
        // The guide is fetched with HttpHelper and turned into a Guide with Gson, making the extra
        // the service step otherwise gets from the warning step.
        JSONObject guide = HttpHelper.requestJson(ApiUrls.guideUrl + "?guideId=2", "GET", null, null, "UTF-8");
        Activity service = service(new Intent(RuntimeEnvironment.getApplication(), GuideOrderStepServiceActivity.class)
                .putExtra("guide", new Gson().fromJson(guide.getJSONObject("guide").toString(), Guide.class)));
        // One day on foot for one traveller: 300 + 20 insurance = 320, far below the coupon's
        // 1000.
        footDays(service, 153);
        travellers(service, "Lily", "110105199003071239");
        chooseCoupon(service, 3902L);

        assertEquals("未满额度", ShadowToast.getTextOfLatestToast());
        // The refused coupon leaves the total at 320.00 with nothing taken off.
        assertEquals("320.00", text(service, R.id.order_select_service_total_cost));
    }

    @Test
    public void aBadIdNumberIsRefusedWithItsMessage() {
        Activity travellers = open(GuideOrderTravellerInfoActivity.class, new Intent().putExtra("forResut", 1));
        click(travellers, R.id.order_select_travel_info_add);
        type(travellers, 1, "Lily");
        // This number differs from the one accepted in the booking test only in its last digit,
        // and that alone makes the check reject it.
        type(travellers, 2, "110105199003071238");
        click(travellers, R.id.simple_actionbar_submit);

        assertEquals("身份证格式不对,请重新输入", ShadowToast.getTextOfLatestToast());
        // A refused form sets no result intent, so nothing goes back to the caller.
        assertNull(shadowOf(travellers).getResultIntent());
    }

    @Test
    public void aHotelStayCanStartToday() {
        Activity hotel = open(GuideOrderHotelActivity.class, new Intent().putExtra("guide", new Guide()));
        // An offset of 0 picks today as the start day, and 301 is the result code the hotel step
        // sets when it accepts the dates.
        pickDate(hotel, R.id.guide_order_hotel_start_date_ll, 0);
        pickDate(hotel, R.id.guide_order_hotel_end_date_ll, 1);
        click(hotel, R.id.simple_actionbar_submit);
        assertEquals(301, shadowOf(hotel).getResultCode());
    }
}
