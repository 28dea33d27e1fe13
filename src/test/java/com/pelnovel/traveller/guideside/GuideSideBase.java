package com.pelnovel.traveller.guideside;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelnovel.traveller.ServerTest;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.server.Store;

/** Signs a user in as the app does and drives screens: open, click, wait, hand back results. */
abstract class GuideSideBase extends ServerTest {
    static int phones = (int) (System.nanoTime() % 1000000);

    /** Registers a new user through the server's register calls and keeps the sign-in as RegisterActivity does. */
    static long register() throws Exception {
        String phone = "1370" + (1000000 + phones++);
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("phoneNumber", phone);
        p.put("password", "secret12");
        HttpHelper.requestJson(ApiUrls.registerCheckCodeUrl, "GET", p, null, "UTF-8");
        p.put("checkCode", Store.get().smsCodes.get(phone));
        p.put("nickName", "New " + phone);
        return keep(HttpHelper.requestJson(ApiUrls.checkCodeUrl, "POST", p, null, "UTF-8"), phone);
    }

    /** Signs a seeded user in as LoginActivity does. */
    static long login(String phone, String password) throws Exception {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("username", phone);
        p.put("password", password);
        return keep(HttpHelper.requestJson(ApiUrls.loginUrl, "POST", p, null, "UTF-8"), phone);
    }

    static long keep(JSONObject json, String phone) throws Exception {
        long id = json.getJSONObject("user").getLong("id");
        PreferenceUtil.saveLoginStatus(RuntimeEnvironment.getApplication(), true, json.getString("access_token"));
        PreferenceUtil.saveString(RuntimeEnvironment.getApplication(), "user_id", String.valueOf(id));
        PreferenceUtil.saveString(RuntimeEnvironment.getApplication(), "user_name", phone);
        return id;
    }

    /** The server's guide record of user id (empty until the user applies). */
    static JsonObject guide(long id) {
        JsonObject u = Store.get().find("users", id);
        return u.has("guide") ? u.getAsJsonObject("guide") : new JsonObject();
    }

    /** The server's pictures of user id of one type (0: album photos). */
    static List<JsonObject> files(long id, int type) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject f : Store.get().list("files")) {
            if (f.get("userId").getAsLong() == id && f.get("type").getAsInt() == type) {
                out.add(f);
            }
        }
        return out;
    }

    /** A small real PNG on disk, as a picker hands back. */
    static String image(String name, int rgb) throws Exception {
        BufferedImage img = new BufferedImage(24, 18, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 24; x++) {
            for (int y = 0; y < 18; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        File f = File.createTempFile(name, ".png");
        ImageIO.write(img, "png", f);
        return f.getPath();
    }

    /** The picker's answer: the paths under "data". */
    static Intent picked(String... paths) {
        ArrayList<String> list = new ArrayList<String>();
        for (String p : paths) {
            list.add(p);
        }
        return new Intent().putExtra("data", list);
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
        }
    }

    static void idle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    /** Starts the Activity that intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Waits until the loaded screen fills the text of view id, and answers it. */
    static String shown(final Activity a, final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(a, id).length() > 0;
            }
        });
        return text(a, id);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Waits until PhotoUploader has answered the screen and closed its progress dialog. */
    static void uploaded() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    /** Hands the finished child's result back to the parent that started it. */
    static void handBack(Activity parent, Intent started, final Activity child) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return child.isFinishing();
            }
        });
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
