package com.pelnovel.traveller.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.squareup.timessquare.CalendarPickerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.im.ChattingActivity;
import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class GuideSideTest extends ServerTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void signIn(long id, String token) {
        PreferenceUtil.saveLoginStatus(app(), true, token);
        PreferenceUtil.saveString(app(), "user_id", String.valueOf(id));
    }

    /** Signs in on the server as LoginActivity does, for a guide with no seeded token. */
    static void logIn(String phone, String password) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", phone);
        params.put("password", password);
        JSONObject json = HttpHelper.requestJson(ApiUrls.loginUrl, "POST", params, null, "UTF-8");
        signIn(json.getJSONObject("user").getLong("id"), json.getString("access_token"));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /** Waits until the loading dialog shown last is closed. */
    static void waitForLoading() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    static Intent splashWithGuides() throws Exception {
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class,
                new Intent().putExtra("guides", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        return shadowOf(splash).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aSignedInGuideReachesTheGuideHomeFromTheSplash() throws Exception {
        signIn(2, "guide-token");
        Intent next = splashWithGuides();
        assertEquals(GuideHomeActivity.class.getName(), next.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(GuideHomeActivity.class, next).setup().get();
        assertEquals("Wang Lei", text(home, R.id.guide_home_name));
    }

    @Test
    public void aTravellerIsSentToApplyAndAStaleLoginToLogIn() throws Exception {
        signIn(1, "traveller-token");
        assertEquals(GuideApplyInfoActivity.class.getName(), splashWithGuides().getComponent().getClassName());

        signIn(2, "stale-token");
        assertEquals(LoginActivity.class.getName(), splashWithGuides().getComponent().getClassName());
        assertFalse(PreferenceUtil.isLoggedIn(app()));
    }

    @Test
    public void loggingInFromTheGuideHomeComesBackToIt() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("className", "GuideHomeActivity")).setup().get();
        ((EditText) login.findViewById(R.id.register_mail_input)).setText("13900000002");
        ((EditText) login.findViewById(R.id.register_password_input)).setText("guide123");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(GuideHomeActivity.class.getName(), next.getComponent().getClassName());
        final Activity home = Robolectric.buildActivity(GuideHomeActivity.class, next).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(home, R.id.guide_home_name).equals("Wang Lei");
            }
        });
    }

    @Test
    public void theGuideSeesATravellersOrderInItsListAndDetail() throws Exception {
        signIn(2, "guide-token");
        final Activity home = Robolectric.buildActivity(GuideHomeActivity.class,
                new Intent().putExtra("from", true)).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) home.findViewById(R.id.user_order_list);
                return list != null && list.getAdapter() != null;
            }
        });
        ListView list = (ListView) home.findViewById(R.id.user_order_list);
        ListAdapter adapter = list.getAdapter();
        int row = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Order) adapter.getItem(i)).getId() == 901L) {
                row = i;
            }
        }
        android.view.View view = adapter.getView(row, null, list);
        assertEquals("游客: Lily", ((TextView) view.findViewById(R.id.user_order_item_guide)).getText().toString());
        view.findViewById(R.id.user_order_item_sure).performClick();
        assertEquals("13800000001", shadowOf(home).getNextStartedActivity().getStringExtra(ChattingActivity.EXTRA_USER_ID));
        view.findViewById(R.id.user_item_go_order).performClick();

        Intent detail = shadowOf(home).getNextStartedActivity();
        assertTrue(detail.getBooleanExtra("isGuide", false));
        final Activity d = Robolectric.buildActivity(UserOrderDetailActivity.class, detail).setup().get();
        waitForLoading();
        assertEquals("游客: Lily", text(d, R.id.user_order_detail_guide));
        assertEquals("订单编号: PN0000901", text(d, R.id.user_detail_order_number));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closedDaysAreStoredAndShowOnTheTravellersViewOfTheCalendar() throws Exception {
        logIn("13900000006", "guide123");
        final Activity home = Robolectric.buildActivity(GuideHomeActivity.class,
                new Intent().putExtra("from", true)).setup().get();
        home.findViewById(R.id.guide_home_tab_calendar).performClick();
        waitForLoading();
        CalendarPickerView picker = (CalendarPickerView) home.findViewById(R.id.user_calendar_view);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 200);
        final String closed = new SimpleDateFormat("yyyyMMdd").format(day.getTime());
        picker.selectDate(day.getTime());
        home.findViewById(R.id.guide_home_calendar_save).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (Store.class) {
                    return Store.get().find("users", 6).getAsJsonObject("guide").get("calendar").getAsString().contains(closed);
                }
            }
        });

        final Activity page = Robolectric.buildActivity(GuideContentAcvitity.class,
                new Intent().putExtra("guideId", 6L)).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(page, R.id.guide_content_name).equals("Li Na");
            }
        });
        page.findViewById(R.id.guide_content_calendar).performClick();
        Intent calendar = shadowOf(page).getNextStartedActivity();
        assertEquals(GuideCalendarActivity.class.getName(), calendar.getComponent().getClassName());
        Activity view = Robolectric.buildActivity(GuideCalendarActivity.class, calendar).setup().get();
        boolean shown = false;
        for (Date d : ((CalendarPickerView) view.findViewById(R.id.user_calendar_view)).getSelectedDates()) {
            shown |= new SimpleDateFormat("yyyyMMdd").format(d).equals(closed);
        }
        assertTrue(shown);
    }

    @Test
    public void theCommentsListShowsACommentATravellerLeft() throws Exception {
        signIn(2, "guide-token");
        final Activity comments = Robolectric.buildActivity(GuideCommentListActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) comments.findViewById(R.id.user_comments_list)).getAdapter() != null;
            }
        });
        ListView list = (ListView) comments.findViewById(R.id.user_comments_list);
        boolean found = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            found |= ((TextView) row.findViewById(R.id.user_comments_content)).getText().toString()
                    .equals("Wang Lei showed us hidden hutongs.");
        }
        assertTrue(found);
    }
}
