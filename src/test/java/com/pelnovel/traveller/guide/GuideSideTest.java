/*
 * Robolectric tests of the guide side of the app, checked against the records in Store: where the
 * splash sends a user by sign-in state, logging back into the guide home, a traveller's order in
 * the guide's list and detail, saving closed calendar days, and the comment list. Each test signs
 * in or logs in, opens an activity with an intent, waits for loading with waitFor or
 * waitDialogClosed, then checks views, started intents, toasts or Store records. The calendar test
 * reads and edits Store inside synchronized(Store.class) so its reads and writes share one lock
 * with other code that takes it.
 */
package com.pelnovel.traveller.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.ServerTest;
import com.pelnovel.traveller.bean.Order;
import com.pelnovel.traveller.guide.ui.GuideApplyInfoActivity;
import com.pelnovel.traveller.guide.ui.GuideCommentListActivity;
import com.pelnovel.traveller.guide.ui.GuideHomeActivity;
import com.pelnovel.traveller.guide.ui.SplashScreen;
import com.pelnovel.traveller.ui.activity.GuideCalendarActivity;
import com.pelnovel.traveller.ui.activity.GuideContentAcvitity;
import com.pelnovel.traveller.ui.activity.LoginActivity;
import com.pelnovel.traveller.ui.activity.UserOrderDetailActivity;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import standin.im.ChattingActivity;
import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class GuideSideTest extends ServerTest {

    /**
     * Opens the splash with the "guides" extra set, lets its delayed work run, waits for it to
     * finish and returns the intent it started, so callers can read the target screen from the
     * component.
     */
    static Intent splashWithGuides() throws Exception {
        final SplashScreen splash = open(SplashScreen.class, new Intent().putExtra("guides", true));
        // Runs every main-looper task posted with a delay of up to 2500 ms; if the splash's next
        // step were posted later, it would not run here and waitFinished would not see the splash
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        waitFinished(splash);
        // Robolectric removes each started intent as it is returned, so this call yields the
        // splash's first start.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void aSignedInGuideReachesTheGuideHomeFromTheSplash() throws Exception {
        // User 2 signed in with the token the server accepts; the name checked below belongs to
        // this guide.
        signIn(2, "13900000002", "guide-token");
        Intent next = splashWithGuides();
        assertEquals(GuideHomeActivity.class.getName(), next.getComponent().getClassName());
        Activity home = open(GuideHomeActivity.class, next);
        assertEquals("Wang Lei", text(home, R.id.guide_home_name));
    }

    @Test
    public void aTravellerIsSentToApplyAndAStaleLoginToLogIn() throws Exception {
        // User 1, a traveller, goes to the apply screen rather than the guide home.
        signIn(1, "13800000001", "traveller-token");
        assertEquals(GuideApplyInfoActivity.class.getName(), splashWithGuides().getComponent().getClassName());

        // The same guide with a token the server rejects goes to the login screen, and the stored
        // login status is cleared.
        signIn(2, "13900000002", "stale-token");
        assertEquals(LoginActivity.class.getName(), splashWithGuides().getComponent().getClassName());
        assertFalse(PreferenceUtil.isLoggedIn(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void loggingInFromTheGuideHomeComesBackToIt() throws Exception {
        // The third argument names the screen the login was opened from, and the next assertion
        // checks that the login returns there.
        LoginActivity login = login("13900000002", "guide123", "GuideHomeActivity");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(GuideHomeActivity.class.getName(), next.getComponent().getClassName());
        final Activity home = open(GuideHomeActivity.class, next);
        // The guide's name arrives asynchronously, so the test waits until it shows instead of
        // asserting at once.
        waitFor(new Condition() {
            public boolean holds() {
                return text(home, R.id.guide_home_name).equals("Wang Lei");
            }
        });
    }

    @Test
    public void theGuideSeesATravellersOrderInItsListAndDetail() throws Exception {
        signIn(2, "13900000002", "guide-token");
        final Activity home = open(GuideHomeActivity.class, new Intent().putExtra("from", true));
        // The list's adapter is set only once orders have loaded, so a null list or adapter means
        // keep waiting.
        waitFor(new Condition() {
            public boolean holds() {
                ListView list = (ListView) home.findViewById(R.id.user_order_list);
                return list != null && list.getAdapter() != null;
            }
        });
        ListView list = (ListView) home.findViewById(R.id.user_order_list);
        ListAdapter adapter = list.getAdapter();
        // Finds order 901 by its id so the test does not depend on the list's order; if several
        // rows matched, the last one would win.
        int row = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Order) adapter.getItem(i)).getId() == 901L) {
                row = i;
            }
        }
        // A null convertView makes the adapter inflate a fresh row bound to order 901, so its
        // buttons carry that order's click listeners.
        android.view.View view = adapter.getView(row, null, list);
        assertEquals("游客: Lily", text(view, R.id.user_order_item_guide));
        // The first button opens a chat with the traveller, identified by the traveller's phone
        // number 13800000001.
        click(view, R.id.user_order_item_sure);
        assertEquals("13800000001", shadowOf(home).getNextStartedActivity().getStringExtra(ChattingActivity.EXTRA_USER_ID));
        click(view, R.id.user_item_go_order);

        // The detail intent is flagged isGuide, so the detail screen opens in the guide's view and
        // shows the traveller in its guide field.
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertTrue(detail.getBooleanExtra("isGuide", false));
        final Activity d = open(UserOrderDetailActivity.class, detail);
        waitDialogClosed();
        assertEquals("游客: Lily", text(d, R.id.user_order_detail_guide));
        // Order id 901 appears after "PN", zero-padded to seven digits: PN0000901.
        assertEquals("订单编号: PN0000901", text(d, R.id.user_detail_order_number));
        // No toast means no error message was shown while the detail loaded.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closedDaysAreStoredAndShowOnTheTravellersViewOfTheCalendar() throws Exception {
        signIn("13900000006", "guide123");
        final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        synchronized (Store.class) {
            // Seeds guide 6's calendar with today before the screen loads, so the check after the
            // save can tell whether that day survived.
            Store.get().find("users", 6).getAsJsonObject("guide").addProperty("calendar", today);
        }
        final Activity home = open(GuideHomeActivity.class, new Intent().putExtra("from", true));
        click(home, R.id.guide_home_tab_calendar);
        waitDialogClosed();
        CalendarPickerView picker = (CalendarPickerView) home.findViewById(R.id.user_calendar_view);
        Calendar day = Calendar.getInstance();
        // A day 200 days ahead, so it can never equal today's date string.
        day.add(Calendar.DATE, 200);
        final String closed = new SimpleDateFormat("yyyyMMdd").format(day.getTime());
        picker.selectDate(day.getTime());
        // The save reaches Store asynchronously, so the test polls until the new day's string is
        // stored.
        click(home, R.id.guide_home_calendar_save);
        waitFor(new Condition() {
            public boolean holds() {
                synchronized (Store.class) {
                    return Store.get().find("users", 6).getAsJsonObject("guide").get("calendar").getAsString().contains(closed);
                }
            }
        });
        // Today is still stored after the save, so the saved calendar kept the day seeded before
        // the screen loaded.
        synchronized (Store.class) {
            assertTrue(Store.get().find("users", 6).getAsJsonObject("guide").get("calendar").getAsString().contains(today));
        }

        // The traveller's view of the same guide, opened by guide id 6.
        final Activity page = open(GuideContentAcvitity.class, new Intent().putExtra("guideId", 6L));
        waitFor(new Condition() {
            public boolean holds() {
                return text(page, R.id.guide_content_name).equals("Li Na");
            }
        });
        click(page, R.id.guide_content_calendar);
        Intent calendar = shadowOf(page).getNextStartedActivity();
        assertEquals(GuideCalendarActivity.class.getName(), calendar.getComponent().getClassName());
        Activity view = open(GuideCalendarActivity.class, calendar);
        int shown = 0;
        // Counts only the selected dates equal to one of the two days; any other selected day adds
        // nothing to the count of 2.
        for (Date d : ((CalendarPickerView) view.findViewById(R.id.user_calendar_view)).getSelectedDates()) {
            String shownDay = new SimpleDateFormat("yyyyMMdd").format(d);
            shown += shownDay.equals(closed) || shownDay.equals(today) ? 1 : 0;
        }
        assertEquals(2, shown);
    }

    @Test
    public void theCommentsListShowsACommentATravellerLeft() throws Exception {
        signIn(2, "13900000002", "guide-token");
        final Activity comments = open(GuideCommentListActivity.class);
        waitFor(new Condition() {
            public boolean holds() {
                return ((ListView) comments.findViewById(R.id.user_comments_list)).getAdapter() != null;
            }
        });
        ListView list = (ListView) comments.findViewById(R.id.user_comments_list);
        boolean found = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            // The |= keeps found true once any row matches, while every row is still inflated and
            // checked.
            found |= text(row, R.id.user_comments_content)
                    .equals("Wang Lei showed us hidden hutongs.");
        }
        assertTrue(found);
    }
}
