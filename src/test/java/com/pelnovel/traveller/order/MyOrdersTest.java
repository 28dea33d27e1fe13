/*
 * Checks the traveller's order screens against the server's order store: which tab lists each
 * seeded order, what an order's detail shows, cancelling unpaid and paid orders, finishing and
 * commenting, and the share window. seededIn reads orders 901 to 905 back from each tab's list
 * adapter. Other tests book their own orders through book and change their state straight in the
 * store through serverOrder. The states the tests rely on are 0 after booking, 1 when set as paid,
 * 3 after finishing, 4 after commenting and 5 after cancelling.
 */
package com.pelnovel.traveller.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Comment;
import com.pelnovel.traveller.bean.Order;
import com.pelnovel.traveller.ui.activity.GuideCommentActivity;
import com.pelnovel.traveller.ui.activity.GuideCommentListActivity;
import com.pelnovel.traveller.ui.activity.UserOrderDetailActivity;
import com.pelnovel.traveller.ui.activity.UserOrderMainActivity;
import com.pelnovel.traveller.ui.activity.WebViewActivity;
import com.pelnovel.traveller.ui.fragment.UserOrderFragment;
import com.pelnovel.traveller.util.ApiUrls;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest extends OrderBase {

    /** The seeded orders 901-905 (states 0, 1, 3, 4, 5) that the tab at position shows. */
    static List<Long> seededIn(UserOrderMainActivity main, int position) {
        List<Long> ids = new ArrayList<Long>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserOrderFragment && ((UserOrderFragment) f).getPosition() == position) {
                ListAdapter rows = ((ListView) f.getView().findViewById(R.id.user_order_list)).getAdapter();
                // A null adapter is read as an empty tab rather than an error.
                for (int i = 0; rows != null && i < rows.getCount(); i++) {
                    long id = ((Order) rows.getItem(i)).getId();
                    if (id >= 901 && id <= 905) {
                        ids.add(id);
                    }
                }
                return ids;
            }
        }
        return null;
    }

    @Test
    public void eachOrderShowsInTheTabOfItsState() throws Exception {
        final UserOrderMainActivity main = open(UserOrderMainActivity.class);
        int[] tabs = {R.id.user_order_list_tab_one, R.id.user_order_list_tab_two, R.id.user_order_list_tab_three,
                R.id.user_order_list_tab_four, R.id.user_order_list_tab_five};
        // Tab one holds all five, newest first; 902 (state 1) is in tab two, 903 (state 3) in tab
        // four, and 904 and 905 (states 4 and 5) in tab five, while 901 (state 0) appears in no
        // other tab and tab three stays empty.
        Long[][] expected = {{905L, 904L, 903L, 902L, 901L}, {902L}, {}, {903L}, {905L, 904L}};
        String[] titles = {"全部", "未出行", "待确认", "待评价", "已取消"};
        for (int tab = 0; tab < tabs.length; tab++) {
            final int position = tab;
            // Each tab's first child must be its title text, so a tab layout in another order
            // fails here.
            assertEquals(titles[tab], ((TextView) ((ViewGroup) main.findViewById(tabs[tab])).getChildAt(0)).getText().toString());
            click(main, tabs[tab]);
            waitFor(new Condition() {
                public boolean holds() {
                    // Waits only for that tab's fragment to appear; its rows are then read once
                    // for the comparison.
                    return seededIn(main, position) != null;
                }
            });
            assertEquals("tab " + tab, Arrays.asList(expected[tab]), seededIn(main, tab));
        }
    }

    @Test
    public void theDetailShowsItsTravellersDaysAndAmount() throws Exception {
        Activity detail = detail(902);
        // Order 902 has two travellers and one day with a car; each text, label included, must
        // match whole.
        assertEquals("出行人数: 2人", text(detail, R.id.user_order_user_count));
        assertEquals("有车向导: 1天", text(detail, R.id.user_order_car_dates));
        assertEquals("总金额: 600.0人民币", text(detail, R.id.user_order_total));

        click(detail, R.id.user_order_user_count_ll);
        Activity travellers = open(next(detail));
        // Fields 1 to 4 hold two names and two phone numbers in an order not fixed here, so only
        // membership is checked.
        List<String> shown = Arrays.asList(text(travellers, 1),
                text(travellers, 2),
                text(travellers, 3),
                text(travellers, 4));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Lily", "13800000001", "Sam", "13800000009")));

        click(detail, R.id.user_order_car_dates_ll);
        Activity days = open(next(detail));
        List<Date> selected = ((CalendarPickerView) days.findViewById(R.id.calendar_view)).getSelectedDates();
        assertEquals(1, selected.size());
        // The one selected day must be 30 days from today, in yyyyMMdd form.
        assertEquals(day(30), new SimpleDateFormat("yyyyMMdd").format(selected.get(0)));
    }

    @Test
    public void cancellingAnUnpaidOrderMovesItToCancelled() throws Exception {
        // The traveller argument is in name=phone form with a trailing comma, and the reply
        // carries the new orderId.
        final long id = book(170, "Lily=13800000001,").getLong("orderId");
        Activity detail = detail(id);
        click(detail, R.id.user_order_item_cancel);
        confirm();
        // The cancel reaches the server asynchronously, so the test polls the store until the
        // order's state becomes 5.
        waitFor(new Condition() {
            public boolean holds() {
                return serverOrder(id).get("state").getAsInt() == 5;
            }
        });
    }

    @Test
    public void anOrderCancelledInTheListStaysCancelledWhenItsRowIsDrawnAgain() throws Exception {
        final long id = book(173, "Lily=13800000001,").getLong("orderId");
        final UserOrderMainActivity main = open(UserOrderMainActivity.class);
        waitFor(new Condition() {
            public boolean holds() {
                return seededIn(main, 0) != null;
            }
        });
        ListView list = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserOrderFragment && ((UserOrderFragment) f).getPosition() == 0) {
                list = (ListView) f.getView().findViewById(R.id.user_order_list);
            }
        }
        int row = 0;
        // Steps through the rows until the booked order turns up; if it were not listed, getItem
        // would run past the end.
        while (((Order) list.getAdapter().getItem(row)).getId() != id) {
            row++;
        }
        // The cancel button is clicked in a row view the adapter builds for that position.
        click(list.getAdapter().getView(row, null, list), R.id.user_order_item_cancel);
        confirm();
        waitFor(new Condition() {
            public boolean holds() {
                return serverOrder(id).get("state").getAsInt() == 5;
            }
        });
        waitDialogClosed();
        // The row is built again from the adapter after the dialog closes, and its cancel button
        // must be gone, showing the row reflects the cancelled state and not the one it was first
        // drawn with.
        assertEquals(View.GONE, list.getAdapter().getView(row, null, list).findViewById(R.id.user_order_item_cancel).getVisibility());
    }

    @Test
    public void cancellingAPaidOrderOpensItsRefundPageInstead() throws Exception {
        long id = book(172, "Lily=13800000001,").getLong("orderId");
        // Setting state 1 and paid in the store makes the order paid before the detail screen
        // loads it.
        serverOrder(id).addProperty("state", 1);
        serverOrder(id).addProperty("paid", true);
        Activity detail = detail(id);
        click(detail, R.id.user_order_item_cancel);
        confirm();
        Intent refund = next(detail);

        assertEquals(WebViewActivity.class.getName(), refund.getComponent().getClassName());
        // The refund page is the paid-cancel URL with the order id as its query, and the page is
        // asked to send the token.
        assertEquals(ApiUrls.guideOrderPaidCancelUrl + "?id=" + id, refund.getStringExtra("url"));
        assertTrue(refund.getBooleanExtra("needToken", false));
        // The order's state stays at 1, since cancelling here only opens the page.
        assertEquals(1, serverOrder(id).get("state").getAsInt());
    }

    @Test
    public void finishingThenCommentingStoresTheCommentOnTheGuide() throws Exception {
        final long id = book(171, "Lily=13800000001,").getLong("orderId");
        serverOrder(id).addProperty("state", 1);
        serverOrder(id).addProperty("paid", true);
        Activity detail = detail(id);
        click(detail, R.id.user_order_item_sure);
        confirm();
        Intent commenting = next(detail);
        assertEquals(GuideCommentActivity.class.getName(), commenting.getComponent().getClassName());
        // Confirming the finish moves the order to state 3 and starts the comment screen.
        assertEquals(3, serverOrder(id).get("state").getAsInt());

        final Activity comment = open(commenting);
        // One star in each of three rows, a 4, a 5 and a 5, after which the stored total is
        // checked to be 5.
        for (int star : new int[] {R.id.a_4, R.id.b_5, R.id.c_5}) {
            click(comment, star);
        }
        type(comment, R.id.comment_content, "Order " + id + " was a fine day out");
        click(comment, R.id.comment_submit);
        waitFinished(comment);
        JsonObject stored = null;
        // Scans every stored comment for this order's id; a later match replaces an earlier one.
        for (JsonObject c : Store.get().list("comments")) {
            if (c.has("orderId") && c.get("orderId").getAsLong() == id) {
                stored = c;
            }
        }
        assertEquals(5, stored.get("total").getAsInt());
        // Submitting the comment moves the order on to state 4.
        assertEquals(4, serverOrder(id).get("state").getAsInt());

        // The guide comes from the app's own Order bean, and the new comment must come first in
        // that guide's list.
        final Activity list = open(new Intent(RuntimeEnvironment.getApplication(), GuideCommentListActivity.class)
                .putExtra("guide", order(id).getGuide()));
        final ListView comments = (ListView) list.findViewById(R.id.user_comments_list);
        waitFor(new Condition() {
            public boolean holds() {
                return comments.getAdapter() != null;
            }
        });
        assertEquals("Order " + id + " was a fine day out", ((Comment) comments.getAdapter().getItem(0)).getComment());
    }

    @Test
    public void aCommentWithNoTextIsRefused() throws Exception {
        // Order 903 is the seeded order in state 3, the one awaiting a comment.
        Activity comment = open(new Intent(RuntimeEnvironment.getApplication(), GuideCommentActivity.class)
                .putExtra("order", order(903)));
        click(comment, R.id.a_5);
        click(comment, R.id.comment_submit);

        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        // A refused comment keeps the screen open.
        assertFalse(comment.isFinishing());
    }

    @Test
    public void shareOpensItsWindow() throws Exception {
        Activity detail = detail(902);
        // popShareWindow is private, so it is reached by reflection rather than through the
        // screen's controls.
        Method share = UserOrderDetailActivity.class.getDeclaredMethod("popShareWindow");
        share.setAccessible(true);
        share.invoke(detail);

        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        // Choosing a share target closes the window.
        window.getContentView().findViewById(R.id.share_pop_weixin_friend).performClick();
        assertFalse(window.isShowing());
    }
}
