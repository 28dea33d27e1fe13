/*
 * Tests of a region's guide list: its rows and what their taps open, the wishlist heart adding and
 * removing Store records, the redirect to login when signed out, and a custom-trip request whose
 * region is picked in two levels. The helpers open GuideListActivity with an intent, wait until
 * its list has an adapter, inflate rows with getView, and read the intents started by the list's
 * activity. Row 0 is a header holding the region title and the help and cost links; guide rows
 * start at 1.
 */
package com.pelnovel.traveller.guides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.ui.activity.GuideContentAcvitity;
import com.pelnovel.traveller.ui.activity.GuideHelpOrderActivity;
import com.pelnovel.traveller.ui.activity.GuideHelpOrderRegionActivity;
import com.pelnovel.traveller.ui.activity.GuideListActivity;
import com.pelnovel.traveller.ui.activity.LoginActivity;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import standin.server.Store;

/** A region's guides, the wishlist toggle and the custom-trip request. */
@RunWith(RobolectricTestRunner.class)
public class GuideListTest extends GuidesBase {

    /**
     * Returns the list only after its adapter is set; callers reach the activity through
     * list.getContext().
     */
    private static ListView guides(Intent intent) throws Exception {
        GuideListActivity activity = open(GuideListActivity.class, intent);
        final ListView list = (ListView) activity.findViewById(R.id.guide_list_view);
        waitFor(new Condition() {
            public boolean holds() {
                return list.getAdapter() != null;
            }
        });
        return list;
    }

    private static ListView region(long id, String name) throws Exception {
        return guides(new Intent().putExtra("id", id).putExtra("region", name));
    }

    /**
     * A null convertView means each call inflates a new row, so a row fetched after a click shows
     * the state at that moment rather than a stale view.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Relies on the list's context being its activity; each call takes the next intent that
     * activity started.
     */
    private static Intent started(ListView list) {
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    @Test
    public void aRegionListsItsGuides() throws Exception {
        ListView list = region(336, "China");
        // The header row plus three guide rows.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("China\n3个虎伴", ((TextView) row(list, 0).findViewById(R.id.guide_list_title_region)).getText().toString());
        assertEquals("Beijing.Wang Lei", ((TextView) row(list, 1).findViewById(R.id.name)).getText().toString());
        // Each guide row holds a pager of pages; instantiateItem builds page 0 so its layout can
        // be clicked, which opens that guide's page with guide id 2.
        ViewPager pager = (ViewPager) row(list, 1).findViewById(R.id.theme_list_pager);
        ((View) pager.getAdapter().instantiateItem(pager, 0)).findViewById(R.id.pager_layout).performClick();
        Intent guide = started(list);
        assertEquals(GuideContentAcvitity.class.getName(), guide.getComponent().getClassName());
        assertEquals(2L, guide.getLongExtra("guideId", 0));
        // The header's cost link opens a web view at the cost URL.
        row(list, 0).findViewById(R.id.guide_list_go_cost_introduction).performClick();
        assertEquals(ApiUrls.webviewCostUrl, started(list).getStringExtra("url"));

        // a banner's region: its url, with the region's id
        list = guides(new Intent().putExtra("url", ApiUrls.guidesUrl).putExtra("id", Long.valueOf(102)).putExtra("title", "Shanghai"));
        // Region 102 reached by the banner URL yields the header and one guide.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Shanghai.Chen Mei", ((TextView) row(list, 1).findViewById(R.id.name)).getText().toString());
    }

    /**
     * True when Store holds a wishlist record of user 1, the traveller these tests sign in as, for
     * the given guide.
     */
    private static boolean wished(long guideId) {
        for (JsonObject w : Store.get().list("wishlist")) {
            if (w.get("userId").getAsLong() == 1 && w.get("guideId").getAsLong() == guideId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theHeartAddsAndRemovesTheGuideOnTheWishlist() throws Exception {
        signIn(1, "13800000001", "traveller-token");
        final ListView list = region(101, "Beijing");
        // Item 1 is the first guide row, guide 2, whose record is checked with wished(2).
        final Guide guide = (Guide) list.getAdapter().getItem(1);
        assertFalse(guide.getWished());
        row(list, 1).findViewById(R.id.wish_list).performClick();
        // The toggle finishes asynchronously; the test waits on the Guide bean's flag, which the
        // adapter reads when it builds the row.
        waitFor(new Condition() {
            public boolean holds() {
                return guide.getWished();
            }
        });
        assertTrue(wished(2));
        // Guide 3's record exists before and after, so each tap changes only the tapped guide's
        // entry.
        assertTrue(wished(3));
        ImageView heart = (ImageView) row(list, 1).findViewById(R.id.wish_list);
        // A freshly inflated row shows the heart built from the selected resource once the flag is
        // set.
        assertEquals(R.mipmap.wishlist_heart_selected, shadowOf(heart.getDrawable()).getCreatedFromResId());
        row(list, 1).findViewById(R.id.wish_list).performClick();
        waitFor(new Condition() {
            public boolean holds() {
                return !guide.getWished();
            }
        });
        assertFalse(wished(2));
        assertTrue(wished(3));
    }

    @Test
    public void aSignedOutUserIsSentToLogIn() throws Exception {
        // Clears the saved login so the screen treats the user as signed out.
        PreferenceUtil.clearLoginStatus(RuntimeEnvironment.getApplication());
        ListView list = region(101, "Beijing");
        // Record count taken before the tap; the last assertion shows the signed-out tap wrote
        // nothing.
        int wishes = Store.get().list("wishlist").size();
        row(list, 1).findViewById(R.id.wish_list).performClick();
        assertEquals(LoginActivity.class.getName(), started(list).getComponent().getClassName());
        row(list, 0).findViewById(R.id.guide_list_go_help).performClick();
        assertEquals(LoginActivity.class.getName(), started(list).getComponent().getClassName());
        assertEquals(wishes, Store.get().list("wishlist").size());
    }

    @Test
    public void aCustomTripReachesTheServerWithThePickedRegion() throws Exception {
        signIn(1, "13800000001", "traveller-token");
        ListView list = region(336, "China");
        row(list, 0).findViewById(R.id.guide_list_go_help).performClick();
        final GuideHelpOrderActivity help = next((Activity) list.getContext(), GuideHelpOrderActivity.class);
        click(help, R.id.personal_tailor_destination);
        // The destination picker was started for a result; Robolectric does not pass results
        // between activities built apart, so the test hands the picker's result to the help screen
        // with receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(help).getNextStartedActivityForResult();
        GuideHelpOrderRegionActivity picker = open(GuideHelpOrderRegionActivity.class, pick.intent);
        final ListView regions = (ListView) picker.findViewById(R.id.search_list_view);
        awaitRegions(regions, "China");
        // Tapping "China" expands it, so the list then starts with "China" and "China·Beijing";
        // tapping row 1 picks Beijing and finishes the picker.
        regions.performItemClick(null, 0, 0);
        awaitRegions(regions, "China", "China·Beijing");
        regions.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        shadowOf(help).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Beijing", text(help, R.id.personal_tailor_destination));

        type(help, R.id.personal_tailor_play_days, "3");
        type(help, R.id.personal_tailor_phonenum, "13800000001");
        click(help, R.id.personal_tailor_need_car);
        // Count before the submit; the new request is appended, so it sits at index before.
        int before = Store.get().list("assistantOrders").size();
        click(help, R.id.simple_actionbar_submit);
        waitFinished(help);
        List<JsonObject> requests = Store.get().list("assistantOrders");
        assertEquals(before + 1, requests.size());
        JsonObject request = requests.get(before);
        // 101 is Beijing's region id, the same id the other tests open Beijing with.
        assertEquals(101, request.get("regionId").getAsLong());
        assertEquals("Beijing", request.get("destination").getAsString());
        assertEquals("3", request.get("playDays").getAsString());
        // One tap on the car toggle is stored as the string "true".
        assertEquals("true", request.get("needCar").getAsString());
        assertEquals(1, request.get("userId").getAsLong());
    }

    /**
     * Waits until the list has at least as many rows as names given and its first rows show those
     * names in order; rows beyond them are ignored.
     */
    private static void awaitRegions(final ListView list, final String... first) throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                // the list is laid out at each turn while the regions load, as a screen would be
                list.requestLayout();
                // Too few rows means the regions are still loading.
                if (list.getAdapter() == null || list.getAdapter().getCount() < first.length) {
                    return false;
                }
                for (int i = 0; i < first.length; i++) {
                    View cell = list.getAdapter().getView(i, null, list);
                    if (!first[i].equals(text(cell, R.id.seach_list_item))) {
                        return false;
                    }
                }
                return true;
            }
        });
    }
}
