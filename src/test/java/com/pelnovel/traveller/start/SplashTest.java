/*
 * Checks the launch screen's timing. SplashScreen waits on the main looper before moving to
 * MainActivity and finishing, and the tests step the looper by hand to land just before and just
 * after that moment. They also check that a splash left during the wait starts nothing, and that
 * with no active network it shows the network-error toast and stays open.
 */
package com.pelnovel.traveller.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.ServerTest;
import com.pelnovel.traveller.guide.ui.SplashScreen;
import com.pelnovel.traveller.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends ServerTest {

    /**
     * The intent a home-screen launch sends, so the splash sees the same action and category as on
     * a real start.
     */
    static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Test
    public void theLauncherLandsOnTheHomeScreenAfterItsPause() {
        Activity splash = open(SplashScreen.class, LAUNCHER);
        // Idling 2400 ms runs only the tasks due by then, and nothing has started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // 100 ms more brings the total to 2500 ms, by which time the move must have happened;
        // together the two steps pin the delay to above 2400 and at most 2500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingDuringThePauseStartsNothing() {
        // setup() takes the activity through create, start and resume; pause, stop and destroy
        // then come before the delay runs out, so the pending start must be dropped.
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class, LAUNCHER).setup();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void withoutANetworkItSaysSoAndStays() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the connectivity shadow reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = open(SplashScreen.class, LAUNCHER);
        // Five seconds is well past the normal delay, so a start would have been recorded by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(splash.getString(R.string.string_net_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }
}
