/*
 * Checks a user's comments, wishlist, coupons and messages screens against the records in Store,
 * comparing sets of keys so row order does not matter. tab finds a tab's list through its
 * fragment's position, shown turns adapter items into one key per bean type, and held takes the
 * same key from server records. Other tests add records after the first load and pull to refresh,
 * follow the unread badge into messages, and open the guide home's own messages.
 */
package com.pelnovel.traveller.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Comment;
import com.pelnovel.traveller.bean.Coupons;
import com.pelnovel.traveller.bean.Message;
import com.pelnovel.traveller.bean.Wishlist;
import com.pelnovel.traveller.guide.ui.GuideHomeActivity;
import com.pelnovel.traveller.ui.activity.GuideContentAcvitity;
import com.pelnovel.traveller.ui.activity.MainActivity;
import com.pelnovel.traveller.ui.activity.MyCouponActivity;
import com.pelnovel.traveller.ui.activity.MyMessageActivity;
import com.pelnovel.traveller.ui.activity.UserCommentsActivity;
import com.pelnovel.traveller.ui.activity.UserWishlistActivity;
import com.pelnovel.traveller.ui.activity.WebViewActivity;
import com.pelnovel.traveller.ui.fragment.MyCouponsListFragment;
import com.pelnovel.traveller.ui.fragment.MyMessageListFragment;
import com.pelnovel.traveller.util.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class MyListsTest extends ListsBase {

    static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** The list of a coupon or message tab, once its fragment has its view. */
    static ListView tab(FragmentActivity activity, int position) {
        // Every fragment is read as either a coupon or a message list fragment to get its
        // position.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            int at = f instanceof MyCouponsListFragment ? ((MyCouponsListFragment) f).getPosition()
                    : ((MyMessageListFragment) f).getPosition();
            // A fragment without a view yet is skipped, and the null result makes callers poll
            // again.
            if (at == position && f.getView() != null) {
                return (ListView) f.getView().findViewById(R.id.listview);
            }
        }
        return null;
    }

    /**
     * Keys are comment text, wishlist guide id, coupon id or message id, and a null adapter gives
     * an empty set.
     */
    static Set<Object> shown(ListAdapter adapter) {
        Set<Object> out = new HashSet<Object>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            out.add(item instanceof Comment ? ((Comment) item).getComment() : item instanceof Wishlist
                    ? (Object) ((Wishlist) item).getGuideId() : item instanceof Coupons ? ((Coupons) item).getId()
                    : ((Message) item).getId());
        }
        return out;
    }

    /** What the server holds for the user in list, under key. */
    static Set<Object> held(String list, long userId, String key) {
        Set<Object> out = new HashSet<Object>();
        for (JsonObject o : Store.get().list(list)) {
            if (o.get("userId").getAsLong() == userId) {
                // Comment text stays a string and every other key becomes a long, matching what
                // shown collects so the two sets can be compared.
                out.add(key.equals("comment") ? o.get(key).getAsString() : (Object) o.get(key).getAsLong());
            }
        }
        return out;
    }

    /**
     * Zero rows means waiting for the list to be hidden with GONE; any other count means waiting
     * for an adapter holding exactly that many rows.
     */
    static void awaitTab(final FragmentActivity activity, final int position, final int rows) throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                ListView list = tab(activity, position);
                return list != null && (rows == 0 ? list.getVisibility() == View.GONE
                        : list.getAdapter() != null && list.getAdapter().getCount() == rows);
            }
        });
    }

    @Test
    public void commentsAndWishlistShowTheUsersOwnAndOpenTheGuide() throws Exception {
        // Signs in as user 1, whose comments and wishlist are already on the server.
        signIn(1, "13800000001", "traveller-token");
        final UserCommentsActivity comments = open(UserCommentsActivity.class, new Intent());
        waitFor(new Condition() {
            public boolean holds() {
                return list(comments, R.id.user_comments_list).getAdapter() != null;
            }
        });
        ListView commentList = list(comments, R.id.user_comments_list);
        assertEquals(held("comments", 1, "comment"), shown(commentList.getAdapter()));
        View row = commentList.getAdapter().getView(0, null, commentList);
        Comment first = (Comment) commentList.getAdapter().getItem(0);
        // A row's name is the commented guide's fullName from the server's users.
        assertEquals(Store.get().find("users", first.getGuideId()).get("fullName").getAsString(),
                text(row, R.id.user_comments_list_name));
        // The portrait opens the guide page with the comment's guide id.
        click(row, R.id.user_comments_list_portrait);
        Intent guide = next(comments);
        assertEquals(GuideContentAcvitity.class.getName(), guide.getComponent().getClassName());
        assertEquals((long) first.getGuideId(), guide.getLongExtra("guideId", 0));

        final UserWishlistActivity wishlist = open(UserWishlistActivity.class, new Intent());
        waitFor(new Condition() {
            public boolean holds() {
                return list(wishlist, R.id.user_wishlist_list).getAdapter() != null;
            }
        });
        ListView wishes = list(wishlist, R.id.user_wishlist_list);
        assertEquals(held("wishlist", 1, "guideId"), shown(wishes.getAdapter()));
        // The wishlist row's oil_talk button opens a screen carrying that row's guide id.
        wishes.getAdapter().getView(0, null, wishes).findViewById(R.id.user_wishlist_oil_talk).performClick();
        assertEquals((long) ((Wishlist) wishes.getAdapter().getItem(0)).getGuideId(), next(wishlist).getLongExtra("guideId", 0));
    }

    @Test
    public void couponsSplitIntoUsableAndTheRestAndOneOpensItsPage() throws Exception {
        signIn(1, "13800000001", "traveller-token");
        Set<Object> usable = new HashSet<Object>(), rest = new HashSet<Object>();
        long now = System.currentTimeMillis();
        for (JsonObject c : Store.get().list("coupons")) {
            if (c.get("userId").getAsLong() == 1) {
                // Active means now falls within activeDate and deadLine, both ends included; an
                // active coupon not marked "used" is usable, and any other goes to the rest.
                boolean active = c.get("activeDate").getAsLong() <= now && now <= c.get("deadLine").getAsLong();
                (active && !(c.has("used") && c.get("used").getAsBoolean()) ? usable : rest).add(c.get("id").getAsLong());
            }
        }
        MyCouponActivity coupons = open(MyCouponActivity.class, new Intent());
        // Tab 0 shows usable coupons and tab 1 the rest.
        awaitTab(coupons, 0, usable.size());
        awaitTab(coupons, 1, rest.size());
        assertEquals(usable, shown(tab(coupons, 0).getAdapter()));
        assertEquals(rest, shown(tab(coupons, 1).getAdapter()));

        ListView list = tab(coupons, 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent page = shadowOf(coupons).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The coupon page URL appends the first row's id as couponId, and the page asks for the
        // token.
        assertEquals(ApiUrls.webviewCouponDetailUrl + "?couponId=" + ((Coupons) list.getAdapter().getItem(0)).getId(),
                page.getStringExtra("url"));
        assertTrue(page.getBooleanExtra("needToken", false));
    }

    @Test
    public void aNewUsersListsAreEmptyAndAPullShowsWhatArrivedSince() throws Exception {
        long user = register();
        final UserCommentsActivity comments = open(UserCommentsActivity.class, new Intent());
        final UserWishlistActivity wishlist = open(UserWishlistActivity.class, new Intent());
        // A new user's comments and wishlist both show their no-data views.
        waitFor(new Condition() {
            public boolean holds() {
                return comments.findViewById(R.id.user_comments_no_data).getVisibility() == View.VISIBLE
                        && wishlist.findViewById(R.id.user_wishlist_no_data).getVisibility() == View.VISIBLE;
            }
        });

        MyCouponActivity coupons = open(MyCouponActivity.class, new Intent());
        awaitTab(coupons, 0, 0);
        // Added after the first load, so only a pull shows it; active from one second ago until a
        // day later, it lands on the usable tab.
        JsonObject coupon = record("coupons", 50001, user);
        coupon.addProperty("name", "Arrived");
        coupon.addProperty("value", 10.0);
        coupon.addProperty("activeDate", System.currentTimeMillis() - 1000);
        coupon.addProperty("deadLine", System.currentTimeMillis() + 86400000L);
        pull(coupons.findViewById(R.id.my_coupons_swipe_container));
        awaitTab(coupons, 0, 1);
        assertEquals(50001L, (long) ((Coupons) tab(coupons, 0).getAdapter().getItem(0)).getId());

        MyMessageActivity messages = open(MyMessageActivity.class, new Intent());
        awaitTab(messages, 0, 0);
        // A message of type 0 appears on message tab 0 after the pull.
        message(50002, user, 0, "Arrived", "{\"value\": 6, \"androidOpenType\": 2}");
        pull(messages.findViewById(R.id.my_message_swipe_container));
        awaitTab(messages, 0, 1);
    }

    /**
     * Builds a server message: messageType as a nested object with a value, unread, the title
     * under both keys, and actionType parsed from action.
     */
    static JsonObject message(long id, long user, int type, String title, String action) {
        JsonObject m = record("messages", id, user);
        m.add("messageType", JsonParser.parseString("{\"value\": " + type + "}"));
        m.addProperty("readed", false);
        m.addProperty("messageTitle", title);
        m.addProperty("title", title);
        m.addProperty("dateAdded", System.currentTimeMillis());
        m.add("actionType", JsonParser.parseString(action));
        return m;
    }

    @Test
    public void theUnreadBadgeOpensMessagesAndReadingOneMarksItAndOpensItsAction() throws Exception {
        long user = register();
        // The type 0 message with action value 5 names guide 2, and the type 1 notice below goes
        // to tab 1.
        final JsonObject news = message(50011, user, 0, "Meet Wang Lei", "{\"value\": 5, \"androidOpenType\": 2}");
        news.addProperty("guideId", 2);
        message(50012, user, 1, "A notice", "{\"value\": 6, \"androidOpenType\": 2}");

        MainActivity main = open(MainActivity.class, new Intent());
        // The broadcast's number sets the badge, and idling the main looper delivers it.
        main.sendBroadcast(new Intent("com.pelnovel.sms.broadcast.number").putExtra("number", 2));
        shadowOf(Looper.getMainLooper()).idle();
        TextView badge = (TextView) main.findViewById(R.id.main_tab_badge);
        assertEquals("2", badge.getText().toString());
        badge.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyMessageActivity.class.getName(), next.getComponent().getClassName());

        MyMessageActivity messages = open(MyMessageActivity.class, next);
        awaitTab(messages, 0, 1);
        awaitTab(messages, 1, 1);
        // The unread notice lights the system notifications dot.
        assertEquals(View.VISIBLE, messages.findViewById(R.id.my_message_system_notification_red_img).getVisibility());
        ListView list = tab(messages, 0);
        // Opening the type 0 message starts guide 2's page, and the server then marks the message
        // read.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent guide = next(messages);
        assertEquals(GuideContentAcvitity.class.getName(), guide.getComponent().getClassName());
        assertEquals(2L, guide.getLongExtra("guideId", 0));
        waitFor(new Condition() {
            public boolean holds() {
                return news.get("readed").getAsBoolean();
            }
        });
    }

    @Test
    public void theGuideHomeOpensTheGuidesOwnMessagesInItsColours() throws Exception {
        signIn(2, "13900000002", "guide-token");
        // Guide 2's messages of type 1 are the notices expected on tab 1.
        Set<Object> notices = new HashSet<Object>();
        for (JsonObject m : Store.get().list("messages")) {
            if (m.get("userId").getAsLong() == 2 && m.getAsJsonObject("messageType").get("value").getAsInt() == 1) {
                notices.add(m.get("id").getAsLong());
            }
        }
        GuideHomeActivity home = open(GuideHomeActivity.class, new Intent().putExtra("from", true));
        click(home, R.id.guide_home_messages);
        Intent next = shadowOf(home).getNextStartedActivity();
        // Opened from the guide home, the messages screen is told it is not for a traveller.
        assertFalse(next.getBooleanExtra("isTraveller", true));
        MyMessageActivity messages = open(MyMessageActivity.class, next);
        awaitTab(messages, 1, notices.size());
        assertEquals(notices, shown(tab(messages, 1).getAdapter()));
        // The guide's messages screen draws its action title in white.
        assertEquals(messages.getResources().getColor(R.color.white),
                ((TextView) messages.findViewById(R.id.coupons_main_action_title)).getCurrentTextColor());
    }
}
