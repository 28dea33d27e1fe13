/*
 * Checks that starting the application under Robolectric sets App.mediaService. It also checks
 * that at least one BROADCAST_MAIN_RECEIVER broadcast is sent and that each such broadcast carries
 * a type extra of 2.
 */
package com.pelnovel.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest extends ServerTest {

    @Test
    public void startingTheAppRegistersPushAndSetsTheMediaService() {
        App app = (App) RuntimeEnvironment.getApplication();
        // Runs what startup posted to the main looper before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(App.mediaService);
        boolean announced = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("BROADCAST_MAIN_RECEIVER".equals(intent.getAction())) {
                // The -1 default makes a matching broadcast without the extra fail here instead of
                // passing.
                assertEquals(2, intent.getIntExtra("type", -1));
                announced = true;
            }
        }
        assertTrue(announced);
    }
}
