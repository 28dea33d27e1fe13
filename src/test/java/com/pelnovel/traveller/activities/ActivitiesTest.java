/*
 * Tests the activities feature against the server whose seeded records Store exposes. It covers
 * the paged list in the main screen's tab and in a list opened from a push, the detail page with
 * its share popup and contact link, and signing up travellers with a coupon up to payment. It also
 * covers the help screen's call popup and the trip form's date picker. The static helpers read the
 * list's cells without its header and footer rows, compare them with the store's seeded titles,
 * and trigger the list's load-more by faking a scroll coming to rest. Login is set by signIn from
 * ListsBase rather than through the login screen.
 */
package com.pelnovel.traveller.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Coupons;
import com.pelnovel.traveller.lists.ListsBase;
import com.pelnovel.traveller.ui.activity.ActivityDetailActivity;
import com.pelnovel.traveller.ui.activity.ActivityHelpActivity;
import com.pelnovel.traveller.ui.activity.ActivityHelpSubmitActivity;
import com.pelnovel.traveller.ui.activity.ActivityListActivity;
import com.pelnovel.traveller.ui.activity.CallPhonePopupWindow;
import com.pelnovel.traveller.ui.activity.ContactUsActivity;
import com.pelnovel.traveller.ui.activity.GuideHelpOrderActivity;
import com.pelnovel.traveller.ui.activity.GuideOrderStepPayActivity;
import com.pelnovel.traveller.ui.activity.GuideOrderTravellerInfoActivity;
import com.pelnovel.traveller.ui.activity.LoginActivity;
import com.pelnovel.traveller.ui.activity.MainActivity;
import com.pelnovel.traveller.ui.activity.SharePopupWindow;
import com.pelnovel.traveller.ui.fragment.HomeActivityFragment;
import com.pelnovel.traveller.util.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest extends ListsBase {

    /**
     * The list's adapter is a HeaderViewListAdapter; unwrapping it counts only the activity cells,
     * not header or footer rows.
     */
    static ListAdapter cells(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Builds each cell through the adapter and reads its title, in list order.
     */
    static List<String> titles(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < cells(list).getCount(); i++) {
            out.add(text(cells(list).getView(i, null, list), R.id.activity_title));
        }
        return out;
    }

    /**
     * Titles of the store's activities from index from up to but not including to, e.g. seeded(0,
     * 5) gives the first five.
     */
    static List<String> seeded(int from, int to) {
        List<String> out = new ArrayList<String>();
        for (JsonObject a : Store.get().list("activities").subList(from, to)) {
            out.add(a.get("title").getAsString());
        }
        return out;
    }

    /**
     * Waits until the list holds exactly count cells and its "more" footer is visible, so a page
     * has loaded and been laid out.
     */
    static void awaitCells(final ListView list, final int count) throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return cells(list).getCount() == count && list.findViewById(R.id.text_more).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** The list scrolled to its end and coming to rest there. */
    static void scrollToEnd(ListView list) {
        // Selecting the last row, footer included, and idling the main looper lays the list out at
        // its end.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The list's scroll listener is private, so it is read by reflection and told the scroll
        // has come to rest, which is what makes the list load more.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void theTabListsActivitiesPagesOnStartsOverOnAPullAndOpensOne() throws Exception {
        // Several fragments may be attached; the view of the last HomeActivityFragment found is
        // used.
        MainActivity main = open(MainActivity.class, new Intent());
        click(main, R.id.main_tab_activity);
        View tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            tab = f instanceof HomeActivityFragment ? f.getView() : tab;
        }
        ListView list = (ListView) tab.findViewById(R.id.home_content_list);
        // The first page holds the first five seeded activities in seeded order.
        awaitCells(list, 5);
        assertEquals(seeded(0, 5), titles(list));

        scrollToEnd(list);
        // Reaching the end loads the rest; seven cells then match the first seven seeded titles.
        awaitCells(list, 7);
        assertEquals(seeded(0, 7), titles(list));
        // Tapping "more" once everything is loaded brings the no-more-activities toast.
        click(list, R.id.text_more);
        waitFor(new Condition() {
            public boolean holds() {
                return "无更多活动".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // The list is returned to its top before the pull, and the pull starts over from a first
        // page of five.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        pull(tab.findViewById(R.id.home_region_swipe_container));
        awaitCells(list, 5);

        // Tapping the first cell opens its detail, whose page URL ends in 201, the id of the first
        // seeded activity.
        cells(list).getView(0, null, list).findViewById(R.id.home_cell).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityDetailActivity.class.getName(), next.getComponent().getClassName());
        ActivityDetailActivity detail = open(ActivityDetailActivity.class, next);
        String url = shadowOf(detail.webview).getLastLoadedUrl();
        assertEquals(ApiUrls.webviewActivityUrl + "201", url);
        InputStream page = new URL(url).openStream();
        // Reads the whole page as one string, since the \A delimiter matches only at the start of
        // input, and expects the first seeded title in it.
        assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains(seeded(0, 1).get(0)));
        page.close();

        // The share button lives in the action bar's custom view; picking a share target must
        // close the popup.
        detail.getActionBar().getCustomView().findViewById(R.id.guide_content_share).performClick();
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share instanceof SharePopupWindow);
        share.getContentView().findViewById(R.id.share_pop_weixin_friend).performClick();
        assertFalse(share.isShowing());
        click(detail, R.id.activity_detail_cotact);
        assertEquals(ContactUsActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPushedListLoadsTheActivitiesOfItsUrl() throws Exception {
        // The list's address is taken from the url field of the push's extraMap, here the home
        // activities URL, so the first page matches the seeded list.
        String extraMap = "{\"id\": 7, \"title\": \"Activities\", \"url\": \"" + ApiUrls.homeActivitiesUrl
                + "\", \"actionType\": {\"value\": 2, \"androidOpenType\": 2}}";
        ActivityListActivity pushed = open(ActivityListActivity.class, new Intent().putExtra("msgId", "7").putExtra("extraMap", extraMap));
        ListView list = (ListView) pushed.findViewById(R.id.home_content_list);
        awaitCells(list, 5);
        assertEquals(seeded(0, 5), titles(list));
    }

    /** Taps the coupons of these ids in the coupon popup (-1: the last row, not using one), then confirms. */
    static void pickCoupons(Activity submit, long... ids) {
        click(submit, R.id.activity_chose_coupon);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView coupons = (ListView) popup.getContentView().findViewById(R.id.popup_chose_coupon_listview);
        for (long id : ids) {
            for (int i = 0; i < coupons.getCount(); i++) {
                // The last row answers only to -1; any other row answers to its coupon's id. Each
                // id is matched against every row.
                if (i == coupons.getCount() - 1 ? id == -1 : ((Coupons) coupons.getAdapter().getItem(i)).getId() == id) {
                    coupons.performItemClick(coupons.getAdapter().getView(i, null, coupons), i, i);
                }
            }
        }
        popup.getContentView().findViewById(R.id.popup_chose_coupon_confirm_txt).performClick();
    }

    @Test
    public void signingUpTwoTravellersWithACouponCreatesTheOrderShownAndGoesToPay() throws Exception {
        // Logs in as user 1 and gives that user coupons 50021 and 50022.
        signIn(1, "13800000001", "traveller-token");
        JsonObject coupon = addCoupon(50021, 50, 100);
        addCoupon(50022, 80, 1000);

        // As a message's action opens it: by id, the activity then loaded from the server.
        final ActivityDetailActivity detail = open(ActivityDetailActivity.class, new Intent()
                .putExtra("title", "Great Wall sunrise hike").putExtra("activityId", 201L));
        // Opened with an id and a title only, the detail still loads page 201; the loading dialog
        // must close before signing up.
        assertEquals(ApiUrls.webviewActivityUrl + "201", shadowOf(detail.webview).getLastLoadedUrl());
        waitDialogClosed();
        click(detail, R.id.activity_detail_sign);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityHelpSubmitActivity.class.getName(), next.getComponent().getClassName());
        final ActivityHelpSubmitActivity submit = open(ActivityHelpSubmitActivity.class, next);
        // Waits until the coupon line has text, meaning the screen has loaded what it needs from
        // the server.
        waitFor(new Condition() {
            public boolean holds() {
                return text(submit, R.id.activity_chose_coupon_content_txt).length() > 0;
            }
        });

        click(submit, R.id.activity_add_person);
        Intent request = shadowOf(submit).getNextStartedActivity();
        assertEquals(GuideOrderTravellerInfoActivity.class.getName(), request.getComponent().getClassName());
        Activity travellers = open(GuideOrderTravellerInfoActivity.class, request);
        // Two traveller rows are added and filled through view ids 1 to 4, a name and an ID number
        // for each.
        click(travellers, R.id.order_select_travel_info_add);
        click(travellers, R.id.order_select_travel_info_add);
        type(travellers, 1, "Lily");
        type(travellers, 2, "110105199003071239");
        type(travellers, 3, "Sam");
        type(travellers, 4, "440304198511204567");
        click(travellers, R.id.simple_actionbar_submit);
        // The traveller screen finishes with result code 401, and its result is handed to the
        // submit screen under that code.
        assertEquals(401, shadowOf(travellers).getResultCode());
        shadowOf(submit).receiveResult(request, 401, shadowOf(travellers).getResultIntent());
        // The total for two travellers is 598.00.
        assertEquals("598.00", text(submit, R.id.activity_total_amount));

        // Not using one, then tapping one the total is too small for, keeps the order without a coupon.
        pickCoupons(submit, -1L, 50022L);
        assertEquals(submit.getString(R.string.not_use), text(submit, R.id.activity_chose_coupon_content_txt));
        assertEquals("598.00", text(submit, R.id.activity_total_amount));

        // 598 is below the 1000 of coupon 50022, so it was not kept above, while 50021 takes 50
        // off: 598 − 50 = 548.
        pickCoupons(submit, 50021L);
        String shown = text(submit, R.id.activity_total_amount);
        assertEquals("548.00", shown);

        click(submit, R.id.guide_help_order_submit);
        // Submitting the order leads to the payment screen with amount 548 and the id of a payment
        // stored on the server.
        Intent pay = next(submit);
        assertEquals(GuideOrderStepPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(548.0, pay.getDoubleExtra("amount", 0), 0.001);
        JsonObject payment = Store.get().find("payments", pay.getLongExtra("paymentId", 0));
        JsonObject order = Store.get().find("orders", payment.get("orderId").getAsLong());
        // The stored order follows from the payment. It has the total shown on screen, activity
        // 201, two travellers and coupon 50021, and that coupon is now marked used.
        assertEquals(Double.parseDouble(shown), order.get("totalAmount").getAsDouble(), 0.001);
        assertEquals(201, order.get("activityId").getAsLong());
        assertEquals(2, order.getAsJsonObject("travellers").size());
        assertEquals(50021, order.get("userCouponId").getAsLong());
        assertTrue(coupon.get("used").getAsBoolean());
    }

    @Test
    public void signingUpFromAPushGoesToLogInFirstThenToTheLoadedActivity() throws Exception {
        String extraMap = "{\"id\": 604, \"title\": \"Great Wall sunrise hike\", \"url\": \"" + ApiUrls.webviewActivityUrl
                + "201\", \"activityId\": 201, \"actionType\": {\"value\": 4, \"androidOpenType\": 2}}";
        // Opened from a push, the detail takes activity 201 from the extraMap.
        Activity detail = open(ActivityDetailActivity.class, new Intent().putExtra("msgId", "604").putExtra("extraMap", extraMap));
        waitDialogClosed();
        click(detail, R.id.activity_detail_sign);
        // Signing up while logged out leads to the login screen first.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        signIn(1, "13800000001", "traveller-token");
        click(detail, R.id.activity_detail_sign);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityHelpSubmitActivity.class.getName(), next.getComponent().getClassName());
        // Once logged in, the same button starts the submit screen carrying the loaded activity
        // 201.
        assertEquals(201L, (long) ((com.pelnovel.traveller.bean.Activity) next.getSerializableExtra("activity")).getId());
    }

    @Test
    public void theHelpScreenCallsUsAndTheTripFormPicksItsDate() throws Exception {
        Activity help = open(ActivityHelpActivity.class, new Intent());
        click(help, R.id.guide_help_call);
        PopupWindow call = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(call instanceof CallPhonePopupWindow);
        // Choosing the China number in the call popup starts an ACTION_CALL intent.
        call.getContentView().findViewById(R.id.contact_call_china).performClick();
        assertEquals(Intent.ACTION_CALL, shadowOf(help).getNextStartedActivity().getAction());

        Activity form = open(GuideHelpOrderActivity.class, new Intent());
        click(form, R.id.personal_tailor_departure_date);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // DatePickerDialog months start at 0, so 2 is March and the field reads year 2030, month
        // 3, day 9.
        dialog.updateDate(2030, 2, 9);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date set by the dialog reach the field before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2030年3月9日", text(form, R.id.personal_tailor_departure_date));
    }
}
