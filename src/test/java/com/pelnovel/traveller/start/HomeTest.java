/*
 * Covers MainActivity's home tab, the guide-side switch, the tab broadcasts and the version check.
 * Most tests first call home, which opens MainActivity and waits until the region list has rows.
 * Expected values are read back from the server, through HttpHelper for pages 1 and 2 or from the
 * Store directly, so the assertions follow whatever the seed holds. The update test edits the
 * Store's shared app version in place and restores it in a finally block.
 */
package com.pelnovel.traveller.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.ServerTest;
import com.pelnovel.traveller.guide.ui.GuideApplyInfoActivity;
import com.pelnovel.traveller.guide.ui.GuideHomeActivity;
import com.pelnovel.traveller.guide.ui.SplashScreen;
import com.pelnovel.traveller.ui.activity.ActivityDetailActivity;
import com.pelnovel.traveller.ui.activity.ActivityListActivity;
import com.pelnovel.traveller.ui.activity.GuideContentAcvitity;
import com.pelnovel.traveller.ui.activity.GuideListActivity;
import com.pelnovel.traveller.ui.activity.MainActivity;
import com.pelnovel.traveller.ui.activity.MyMessageActivity;
import com.pelnovel.traveller.ui.activity.WebViewActivity;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.server.Store;

/** MainActivity's home tab (HomeRegionFragment) on the stand-in server's GET /app/home, and the update check. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServerTest {

    static ListAdapter regions(MainActivity main) {
        // The list carries header or footer views, so its adapter is a HeaderViewListAdapter; the
        // wrapped adapter holds only the region rows, which keeps the load-more footer out of the
        // counts.
        return ((HeaderViewListAdapter) ((ListView) main.findViewById(R.id.home_content_list)).getAdapter()).getWrappedAdapter();
    }

    static MainActivity home() throws Exception {
        MainActivity main = open(MainActivity.class);
        waitFor(new Condition() {
            public boolean holds() {
                // Region rows arrive after the home fetch, so a non-zero count marks the tab as
                // loaded.
                return regions(main).getCount() > 0;
            }
        });
        return main;
    }

    @Test
    public void theHomeTabShowsTheServersRegionsGuidesAndBannersAndLoadsMore() throws Exception {
        // Page 1 is fetched without a token to serve as the expected data.
        JSONObject server = HttpHelper.requestJson(ApiUrls.homeUrl + "?page=1", "GET", null, null, "UTF-8");
        JSONArray regions = server.getJSONArray("regions");
        MainActivity main = home();

        ListAdapter rows = regions(main);
        assertEquals(regions.length(), rows.getCount());
        for (int i = 0; i < regions.length(); i++) {
            // getView with a null convertView and parent inflates a fresh row to read its region
            // text.
            assertEquals(regions.getJSONObject(i).getString("text"), text(rows.getView(i, null, null), R.id.region));
        }
        GridView guides = (GridView) main.findViewById(R.id.hot_guide_introduction_gridview);
        assertEquals(server.getJSONArray("topGuides").length(), guides.getAdapter().getCount());
        assertEquals(server.getJSONArray("topGuides").getJSONObject(0).getString("fullName"),
                text(guides.getAdapter().getView(0, null, guides), R.id.grid_view_city_name));
        assertEquals(server.getJSONArray("actions").length(),
                ((ViewPager) main.findViewById(R.id.loop_view_pager)).getAdapter().getCount());

        ListView list = (ListView) main.findViewById(R.id.home_content_list);
        // The last item of the header-aware adapter is the load-more footer, located by its
        // text_more view.
        TextView more = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
                .findViewById(R.id.text_more);
        more.performClick();
        waitFor(new Condition() {
            public boolean holds() {
                // Waits for any change in the row count, then the next assertion checks it grew by
                // exactly page 2's regions.
                return rows.getCount() != regions.length();
            }
        });
        JSONObject next = HttpHelper.requestJson(ApiUrls.homeUrl + "?page=2", "GET", null, null, "UTF-8");
        assertEquals(regions.length() + next.getJSONArray("regions").length(), rows.getCount());
        assertEquals(View.VISIBLE, more.getVisibility());

        // A second tap is expected to find nothing beyond page 2, so the app toasts and hides the
        // footer.
        more.performClick();
        waitFor(new Condition() {
            public boolean holds() {
                return "无更多地区".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("无更多地区", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void eachBannerOpensTheScreenOfItsActionType() throws Exception {
        MainActivity main = home();
        PagerAdapter banners = ((ViewPager) main.findViewById(R.id.loop_view_pager)).getAdapter();
        // Indexed by actionType value, so types 1 to 5 map to screens and index 0 is never used.
        Class<?>[] screens = {null, WebViewActivity.class, ActivityListActivity.class, GuideListActivity.class,
                ActivityDetailActivity.class, GuideContentAcvitity.class};
        for (int i = 0; i < banners.getCount(); i++) {
            // Banner i is checked against the Store's i-th action, so the pager's order must match
            // the stored list's order.
            JsonObject action = Store.get().list("actions").get(i);
            // Instantiates page i into a throwaway container to get its view without scrolling the
            // real pager.
            View page = (View) banners.instantiateItem(new FrameLayout(main), i);
            click(page, R.id.image_pager_wrap);
            Intent next = shadowOf(main).getNextStartedActivity();
            int type = action.getAsJsonObject("actionType").get("value").getAsInt();
            assertEquals(screens[type].getName(), next.getComponent().getClassName());
            assertEquals(action.get("title").getAsString(), next.getStringExtra("title"));
            // Types 1 and 2 carry a url. Types 3 to 5 carry an id, and type 3 reads regionId from
            // the action but expects it in the extra "id"; a type-4 action's activityId, for
            // example, must match the "activityId" extra.
            if (type <= 2) {
                assertEquals(action.get("url").getAsString(), next.getStringExtra("url"));
            } else {
                String key = type == 3 ? "regionId" : type == 4 ? "activityId" : "guideId";
                assertEquals(action.get(key).getAsLong(), next.getLongExtra(type == 3 ? "id" : key, 0));
            }
        }
    }

    @Test
    public void theMainBroadcastsSwitchToTripShootAndTheUnreadCountShows() throws Exception {
        MainActivity main = home();
        click(main, R.id.home_trip_shoot_img);
        // Sends an unread count of 3, which the badge is expected to show after the looper runs.
        main.sendBroadcast(new Intent("com.pelnovel.sms.broadcast.number").putExtra("number", 3));
        shadowOf(Looper.getMainLooper()).idle();
        // A short sleep after idling gives background work a moment before the tab state is read.
        Thread.sleep(50);
        assertTrue(main.findViewById(R.id.main_tab_trip_shoot).isSelected());
        assertFalse(main.findViewById(R.id.main_tab_home).isSelected());
        assertEquals("3", text(main, R.id.main_tab_badge));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_badge).getVisibility());
    }

    @Test
    public void theGuideSideSwitchLandsAGuideOnTheGuideHomeAndOthersOnTheApplication() throws Exception {
        signIn(2, "13900000002", "guide-token");
        // Signed in as guide 2 the switch should reach GuideHomeActivity; after register it should
        // reach GuideApplyInfoActivity.
        assertEquals(GuideHomeActivity.class, switchToGuideSide());
        register();
        assertEquals(GuideApplyInfoActivity.class, switchToGuideSide());
    }

    private static Class<?> switchToGuideSide() throws Exception {
        MainActivity main = open(MainActivity.class);
        click(main, R.id.main_guide_side);
        SplashScreen splash = open(shadowOf(main).getNextStartedActivity());
        // Advances the main looper's clock by 2.5 s so the splash screen's delayed step runs, then
        // waits for it to finish before reading what it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        waitFinished(splash);
        // Returns the started screen's Class so the test can compare it with assertEquals.
        return Class.forName(next(splash).getComponent().getClassName());
    }

    @Test
    public void myMessagesOpenWithNoUnreadChat() throws Exception {
        MainActivity main = open(MainActivity.class);
        // With no login and no messages, the badge starts hidden.
        assertEquals(View.GONE, main.findViewById(R.id.main_tab_badge).getVisibility());
        click(main, R.id.main_messages);
        assertEquals(MyMessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The seed's version is the app's own (versionCode 1): only a newer one asks to update. */
    @Test
    public void theUpdateCheckAsksOnlyWhenTheServerHasANewerVersion() throws Exception {
        home();
        final boolean[] drained = {false};
        // An empty AsyncTask is used as a marker: execute runs tasks in order on the default
        // serial executor, so when its onPostExecute runs, tasks queued before it have finished
        // and a missing dialog is not just late.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                drained[0] = true;
            }
        }.execute();
        waitFor(new Condition() {
            public boolean holds() {
                return drained[0];
            }
        });
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        JsonObject version = Store.get().appVersion;
        // Raising the server's versionCode above the app's should make the next home open show the
        // update dialog.
        version.addProperty("versionCode", 2);
        try {
            home();
            waitFor(new Condition() {
                public boolean holds() {
                    return ShadowAlertDialog.getLatestAlertDialog() != null;
                }
            });
        } finally {
            // Restored in finally so a failed wait cannot leave the shared Store at version 2 for
            // later tests.
            version.addProperty("versionCode", 1);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The dialog's message must be the server's notes text.
        assertEquals(version.get("notes").getAsString(), shadowOf(dialog).getMessage());
    }
}
