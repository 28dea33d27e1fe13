/*
 * Gives the order tests a signed-in traveller and helpers that create and read orders through the
 * same HTTP calls the app makes, each sent with TOKEN, so the @Before sign-in has to run first.
 * book posts a booking and returns the server's payment object. order fetches an order's detail
 * and maps it onto the app's Order bean, which detail hands to UserOrderDetailActivity before
 * waiting for every loading dialog to close. serverOrder reads the Store's own record, so a test
 * can compare what the app shows with what the server holds.
 */
package com.pelnovel.traveller.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnovel.traveller.ServerTest;
import com.pelnovel.traveller.bean.Order;
import com.pelnovel.traveller.ui.activity.UserOrderDetailActivity;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import standin.server.Store;

/** Signs traveller 1 in before each test; books orders and opens them as the app does. */
abstract class OrderBase extends ServerTest {
    /**
     * Token passed to the sign-in and sent on every request here; book and order fail to
     * authenticate if it differs from the signed-in one.
     */
    static final String TOKEN = "traveller-token";

    @Before
    public void signIn() {
        signIn(1, "13800000001", TOKEN);
    }

    static String day(int fromToday) {
        // Calendar.add rolls over month and year ends, so fromToday 0 gives today's yyyyMMdd
        // string and 1 gives tomorrow's.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    /** Books guide 2 on foot for one day through the app's order call; answers the payment. */
    static JSONObject book(int fromToday, String travellers) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // footDates holds a single day, and the car and hotel fields go out empty or zero.
        params.put("footDates", day(fromToday));
        params.put("carDates", "");
        params.put("hotelStartDate", 0);
        params.put("hotelEndDate", 0);
        params.put("guideId", 2L);
        params.put("remark", "");
        params.put("travellers", travellers);
        // String.split drops trailing empty strings, so an entry such as "A=1," counts as 1
        // person, not 2.
        params.put("personCount", travellers.split(",").length);
        params.put("insurance", 0);
        JSONObject json = HttpHelper.requestJson(ApiUrls.guideOrderUrl, "POST", params, TOKEN, "UTF-8");
        // org.json throws JSONException if the response has no payment object.
        return json.getJSONObject("payment");
    }

    /** The detail screen as the order list opens it, once its fetches are done. */
    static Activity detail(long orderId) throws Exception {
        Activity detail = open(new Intent(RuntimeEnvironment.getApplication(), UserOrderDetailActivity.class)
                .putExtra("order", order(orderId)).putExtra("isGuide", false));
        // Holds once no dialog Robolectric has recorded as shown is still showing; if none was
        // ever shown it holds at once.
        waitFor(new Condition() {
            public boolean holds() {
                for (Dialog loading : ShadowDialog.getShownDialogs()) {
                    if (loading.isShowing()) {
                        return false;
                    }
                }
                return true;
            }
        });
        return detail;
    }

    static void confirm() {
        // Throws NullPointerException if no alert dialog has been shown; idling the main looper
        // afterwards lets the click's work finish before the caller asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JsonObject serverOrder(long id) {
        // Bypasses the app, so it reflects writes made straight to the Store, such as
        // PaidPayTask's.
        return Store.get().find("orders", id);
    }

    /** The order as the app reads it from its detail call. */
    static Order order(long id) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        JSONObject json = HttpHelper.requestJson(ApiUrls.travellerOrderDetailUrl, "GET", params, TOKEN, "UTF-8");
        // The order JSON is re-serialised to a string so Gson can map it onto Order, the type the
        // detail screen receives as its "order" extra.
        return new Gson().fromJson(json.getJSONObject("order").toString(), Order.class);
    }
}
