/*
 * Drives the payment flow from booking to result screen. pay books an order through OrderBase,
 * opens GuideOrderStepPayActivity with the payment's amount, id and product name, taps Alipay and
 * opens whichever screen the app starts next. With PayTask unshadowed the test expects
 * TradeFailedActivity and an order still at state 0. With PaidPayTask installed through @Config,
 * the shadow marks the Store's payment and order paid and the app is expected to reach
 * TradeSuccessActivity. The last test checks that an unpaid order's detail leads back to the pay
 * screen with a payment tied to the same order.
 */
package com.pelnovel.traveller.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.ui.activity.GuideOrderStepPayActivity;
import com.pelnovel.traveller.ui.activity.pay.TradeFailedActivity;
import com.pelnovel.traveller.ui.activity.pay.TradeSuccessActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends OrderBase {

    /** The stand-in set to paid, from the tests alone: Alipay answers 9000, and the order and its payment are marked paid. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        protected String pay(String orderInfo, boolean isShowPayLoading) {
            // The payment id is read from the quoted out_trade_no field; find() is not checked, so
            // input without that field makes group(1) throw IllegalStateException.
            Matcher m = Pattern.compile("out_trade_no=\"(\\d+)\"").matcher(orderInfo);
            m.find();
            // Both records change under the Store.class lock, so other code holding the same lock
            // never sees the payment paid while its order is still unpaid.
            synchronized (Store.class) {
                JsonObject payment = Store.get().find("payments", Long.parseLong(m.group(1)));
                JsonObject order = Store.get().find("orders", payment.get("orderId").getAsLong());
                payment.addProperty("paid", true);
                order.addProperty("paid", true);
                // State 1 is what the success test asserts after paying; a fresh booking reads 0.
                order.addProperty("state", 1);
            }
            return "resultStatus={9000};memo={};result={}";
        }
    }

    /** Books an order and pays it on the pay screen, as the service step opens it; answers the screen it ends on. */
    static Intent pay(int fromToday, long[] orderId) throws Exception {
        // One traveller entry with a trailing comma, so personCount is 1.
        JSONObject payment = book(fromToday, "Lily=13800000001,");
        // The one-element array is an out-parameter that gives the caller the booked order id
        // alongside the returned Intent.
        orderId[0] = payment.getLong("orderId");
        Activity screen = open(new Intent(RuntimeEnvironment.getApplication(), GuideOrderStepPayActivity.class)
                .putExtra("amount", payment.getDouble("amount"))
                .putExtra("paymentId", payment.getLong("id"))
                .putExtra("productName", payment.getString("productName"))
                .putExtra("ifguidedetail", true));
        // The payment's amount is a double, so 300 shows as "300.0".
        assertEquals("300.0", text(screen, R.id.order_pay_total_amount));
        click(screen, R.id.order_pay_alipay);
        // The result screen is opened as well, so its own onCreate runs before the test asserts.
        Intent ended = next(screen);
        open(ended);
        return ended;
    }

    @Test
    public void payingWithTheStandInAsItIsEndsOnTheFailureScreen() throws Exception {
        long[] orderId = new long[1];
        Intent ended = pay(160, orderId);

        assertEquals(TradeFailedActivity.class.getName(), ended.getComponent().getClassName());
        // A failed payment leaves the server's order at state 0.
        assertEquals(0, serverOrder(orderId[0]).get("state").getAsInt());
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void payingWithTheStandInSetToPaidEndsOnTheSuccessScreenWithTheOrderPaid() throws Exception {
        long[] orderId = new long[1];
        Intent ended = pay(161, orderId);

        assertEquals(TradeSuccessActivity.class.getName(), ended.getComponent().getClassName());
        JsonObject order = serverOrder(orderId[0]);
        assertEquals(1, order.get("state").getAsInt());
        assertTrue(order.get("paid").getAsBoolean());
    }

    @Test
    public void anUnpaidOrderIsPaidAgainFromItsDetail() throws Exception {
        long id = book(162, "Lily=13800000001,").getLong("orderId");
        Activity detail = detail(id);
        // The pay button on an unpaid order's detail is expected to start the pay screen.
        click(detail, R.id.user_order_item_pay);
        Intent pay = next(detail);

        assertEquals(GuideOrderStepPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(300.0, pay.getDoubleExtra("amount", 0), 0.001);
        // The paymentId extra must resolve to a stored payment for this same order.
        JsonObject payment = Store.get().find("payments", pay.getLongExtra("paymentId", 0));
        assertEquals(id, payment.get("orderId").getAsLong());
    }
}
