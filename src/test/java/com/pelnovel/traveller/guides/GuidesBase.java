package com.pelnovel.traveller.guides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelnovel.traveller.ServerTest;
import com.pelnovel.traveller.util.PreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Waits for the app's background work; signs traveller 1 in as LoginActivity stores a login. */
abstract class GuidesBase extends ServerTest {

    abstract static class Until {
        abstract boolean done() throws Exception;
    }

    static void await(Until until) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (until.done()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(50);
        }
    }

    static void signIn() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceUtil.saveString(context, "user_id", "1");
        PreferenceUtil.saveString(context, "user_name", "13800000001");
        PreferenceUtil.saveLoginStatus(context, true, "traveller-token");
    }

    /** The activity that from started next, checked to be of type, built from its intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
