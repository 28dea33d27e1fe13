/*
 * Simulates a user tapping a push notification. open sends the notification-opened broadcast
 * straight to CloudPushMessageReceiver with a JSON extra map, idles the main looper and returns
 * the activity the receiver started, or null. action builds the actionType object with
 * androidOpenType 2. The tests check that value 5 leads to a guide's page, and that 7 and 8 lead
 * to the coupons and the guide home, both of which send a signed-out user to LoginActivity with
 * the calling screen's name. Open type 1, an empty extra map and non-JSON text start nothing.
 */
package com.pelnovel.traveller.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.ServerTest;
import com.pelnovel.traveller.guide.ui.GuideHomeActivity;
import com.pelnovel.traveller.ui.activity.GuideContentAcvitity;
import com.pelnovel.traveller.ui.activity.LoginActivity;
import com.pelnovel.traveller.ui.activity.MyCouponActivity;
import com.pelnovel.traveller.ui.cloudpush.CloudPushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTest {

    /** Opens a push notification as the push service delivers it; answers the screen it starts. */
    static Intent open(String extraMap) {
        // Overloads the inherited open by parameter types, so calls with a Class and an Intent, as
        // in the tests below, still reach ServerTest's version.
        Application app = RuntimeEnvironment.getApplication();
        // setClass makes the broadcast explicit, so it goes only to CloudPushMessageReceiver; the
        // title extra is fixed because no test reads it.
        app.sendBroadcast(new Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED)
                .setClass(app, CloudPushMessageReceiver.class)
                .putExtra(MessageReceiver.EXTRA_TITLE, "title")
                .putExtra(MessageReceiver.EXTRA_EXTRA_MAP, extraMap));
        // Broadcasts are delivered on the main looper, so it must be idled before the receiver's
        // started activity can be read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the receiver started nothing, which the last test relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    static String action(int value) {
        // For example, action(5) gives {"androidOpenType": 2, "value": 5}.
        return "{\"androidOpenType\": 2, \"value\": " + value + "}";
    }

    @Test
    public void aPushForAGuideOpensThatGuidesPage() throws Exception {
        String extraMap = "{\"id\": 603, \"title\": \"Wang Lei\", \"guideId\": 2, \"actionType\": " + action(5) + "}";
        Intent next = open(extraMap);
        assertEquals(GuideContentAcvitity.class.getName(), next.getComponent().getClassName());
        // The numeric JSON id comes back as a string extra, and the whole extra map is passed on
        // unchanged.
        assertEquals("603", next.getStringExtra("msgId"));
        assertEquals(extraMap, next.getStringExtra("extraMap"));

        Activity page = open(GuideContentAcvitity.class, next);
        // Polls up to 100 times, 50 ms apart (about 5 s in all), idling the looper each time,
        // until the guide's name has loaded.
        for (int i = 0; i < 100 && ((TextView) page.findViewById(R.id.guide_content_name)).getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("Wang Lei", text(page, R.id.guide_content_name));
    }

    @Test
    public void aPushForACouponOpensTheCouponsBehindLogIn() {
        String extraMap = "{\"id\": 602, \"title\": \"My coupons\", \"actionType\": " + action(7) + "}";
        Intent next = open(extraMap);
        assertEquals(MyCouponActivity.class.getName(), next.getComponent().getClassName());
        Activity coupons = open(MyCouponActivity.class, next);
        Intent login = shadowOf(coupons).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // className carries the simple name of the screen that sent the user to log in.
        assertEquals("MyCouponActivity", login.getStringExtra("className"));
    }

    @Test
    public void aPushForTheGuideHomeOpensItBehindLogIn() {
        Intent next = open("{\"id\": 605, \"title\": \"My orders\", \"actionType\": " + action(8) + "}");
        assertEquals(GuideHomeActivity.class.getName(), next.getComponent().getClassName());
        Activity home = open(GuideHomeActivity.class, next);
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("GuideHomeActivity", login.getStringExtra("className"));
        // An action that the server does not mark to open a screen on Android opens none.
        assertNull(open("{\"id\": 605, \"title\": \"My orders\", \"actionType\": {\"androidOpenType\": 1, \"value\": 8}}"));
        // Nor do extras that hold no message: empty, or no JSON.
        assertNull(open(""));
        assertNull(open("not json"));
    }
}
