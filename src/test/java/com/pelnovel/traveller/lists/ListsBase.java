package com.pelnovel.traveller.lists;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.pelnovel.traveller.ServerTest;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import standin.server.Store;

/** Helpers of the list tests: waiting for background work, signing in, a pull on a refresh layout. */
public abstract class ListsBase extends ServerTest {

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void await(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** The next screen that activity starts, once its background work has started it. */
    public static Intent next(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        await(new Condition() {
            public boolean holds() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    public static void signIn(String token, long userId) {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceUtil.saveLoginStatus(context, true, token);
        PreferenceUtil.saveString(context, "user_id", String.valueOf(userId));
    }

    /** Registers a new account on the server with the code it sent, signs the app in as it; answers its id. */
    public static long newUser() throws Exception {
        String phone = "137" + System.nanoTime() % 100000000;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("phoneNumber", phone);
        params.put("password", "secret1");
        HttpHelper.requestJson(ApiUrls.registerCheckCodeUrl, "GET", params, null, null);
        params.put("checkCode", Store.get().smsCodes.get(phone));
        params.put("nickName", "n" + phone);
        JSONObject json = HttpHelper.requestJson(ApiUrls.checkCodeUrl, "POST", params, null, null);
        long id = json.getJSONObject("user").getLong("id");
        signIn(json.getString("access_token"), id);
        return id;
    }

    /** Puts a record in a list of the server, as the server's other jobs would have. */
    public static JsonObject record(String list, long id, long userId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("userId", userId);
        Store.get().list(list).add(o);
        return o;
    }

    /** A finger pulling the layout's content down from its top and letting go. */
    public static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 400; y += 60) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 400, 0));
    }
}
