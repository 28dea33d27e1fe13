package com.pelnovel.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelnovel.traveller.ui.activity.LoginActivity;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import standin.server.Server;
import standin.server.Store;

/**
 * Base of the tests that talk to the app's server: starts the stand-in server once for the whole run,
 * before ApiUrls and Constants read the "traveller.server" setting, puts its data back to the seed
 * before each test and ends each test when its background work has finished. Holds the helpers the tests share:
 * waiting for the app's background work, signing a user in, and driving screens.
 */
public abstract class ServerTest {
    static {
        Server.start();
    }

    /** Each test starts from the seeded server data, whatever the tests before it changed. */
    @Before
    public void startFromTheSeed() {
        Store.reset();
    }

    /** A thread whose stack holds code of these is doing the app's background work. */
    private static final String[] APP_CODE = {"com.pelnovel.", "com.obvivio.", "org.xutils.", "com.nostra13.", "android.os.AsyncTask"};

    /**
     * Each test ends only when the background work it started (AsyncTasks, image loads, the app's own threads
     * and their calls to the server) has finished and what it posted to the main looper has run, so that none
     * of it reaches the next test's start. Quiet must be seen twice in a row, as work handed from one thread
     * to another is for a moment on neither.
     */
    @After
    public void finishBackgroundWork() throws Exception {
        final int[] quiet = {0};
        waitFor(new Condition() {
            public boolean holds() {
                quiet[0] = working() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet[0] + 1;
                return quiet[0] == 2;
            }
        });
        reconnect();
    }

    private static final ProxySelector DIRECT = ProxySelector.getDefault();

    /** Until reconnect, the app's calls to url and below fail to connect, as without a network. */
    public static void cutOff(final String url) throws IOException {
        ServerSocket socket = new ServerSocket(0);
        final Proxy closed = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", socket.getLocalPort()));
        socket.close();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return uri.toString().startsWith(url) ? Collections.singletonList(closed) : DIRECT.select(uri);
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    public static void reconnect() {
        ProxySelector.setDefault(DIRECT);
    }

    /** Whether a thread but this one runs the app's code, other than waiting for work as an idle worker does. */
    static boolean working() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = thread.getKey().getState();
            StackTraceElement[] stack = thread.getValue();
            boolean sleeping = stack.length > 0 && stack[0].getClassName().equals("java.lang.Thread")
                    && stack[0].getMethodName().startsWith("sleep");
            if (thread.getKey() == Thread.currentThread()
                    || !(state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED || sleeping)) {
                continue;
            }
            for (StackTraceElement frame : stack) {
                for (String code : APP_CODE) {
                    if (frame.getClassName().startsWith(code)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Idles the main looper and sleeps 50 ms until condition holds; fails after 10 s. */
    public static void waitFor(Condition condition) throws Exception {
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

    /** As waitFor, also moving the main looper's clock on 20 ms at each turn, as scrolling and image loading need. */
    public static void waitAdvancing(final Condition condition) throws Exception {
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return condition.holds();
            }
        });
    }

    public static void waitFinished(final Activity activity) throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return activity.isFinishing();
            }
        });
    }

    /** Waits until the dialog shown last (a loading or upload progress) is closed. */
    public static void waitDialogClosed() throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    public static String waitForToast() throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    /** Gives traveller 1 a coupon, valid from now for a day, of value off an amount of startValue or more. */
    public static JsonObject addCoupon(long id, double value, double startValue) {
        JsonObject coupon = new JsonObject();
        coupon.addProperty("id", id);
        coupon.addProperty("userId", 1);
        coupon.addProperty("name", "Coupon " + id);
        coupon.addProperty("value", value);
        coupon.addProperty("startValue", startValue);
        coupon.addProperty("activeDate", System.currentTimeMillis() - 1000);
        coupon.addProperty("deadLine", System.currentTimeMillis() + 86400000L);
        Store.get().list("coupons").add(coupon);
        return coupon;
    }

    /** Signs user id in as LoginActivity keeps a login: the token, the id and the phone as user_name. */
    public static void signIn(long id, String phone, String token) {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceUtil.saveLoginStatus(context, true, token);
        PreferenceUtil.saveString(context, "user_id", String.valueOf(id));
        PreferenceUtil.saveString(context, "user_name", phone);
    }

    /** Signs phone in through the server's login call and keeps it as LoginActivity does; answers the user's id. */
    public static long signIn(String phone, String password) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("username", phone);
        params.put("password", password);
        return keep(HttpHelper.requestJson(ApiUrls.loginUrl, "POST", params, null, "UTF-8"));
    }

    /**
     * Registers a new user (password "secret1", nickname "n" + phone) with the code the server sent and keeps
     * the sign-in as RegisterActivity does; answers the user's id (the phone is then the user_name).
     */
    public static long register() throws Exception {
        String phone;
        do {
            phone = "139" + (10000000 + new Random().nextInt(90000000));
        } while (Store.get().smsCodes.containsKey(phone));
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("phoneNumber", phone);
        params.put("password", "secret1");
        assertEquals(200, HttpHelper.requestJson(ApiUrls.registerCheckCodeUrl, "GET", params, null, "UTF-8").getInt("status"));
        params.put("checkCode", Store.get().smsCodes.get(phone));
        params.put("nickName", "n" + phone);
        JSONObject json = HttpHelper.requestJson(ApiUrls.checkCodeUrl, "POST", params, null, "UTF-8");
        assertEquals(json.toString(), 200, json.getInt("status"));
        return keep(json);
    }

    private static long keep(JSONObject answer) throws Exception {
        JSONObject user = answer.getJSONObject("user");
        signIn(user.getLong("id"), user.getString("phoneNumber"), answer.getString("access_token"));
        return user.getLong("id");
    }

    /** Logs in on the login screen and waits for it to finish and the IM login to call back. */
    public static LoginActivity login(String phone, String password, String className) throws Exception {
        Intent intent = new Intent();
        if (className != null) {
            intent.putExtra("className", className);
        }
        LoginActivity login = open(LoginActivity.class, intent);
        type(login, R.id.register_mail_input, phone);
        type(login, R.id.register_password_input, password);
        click(login, R.id.login_btn);
        waitFinished(login);
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** The next screen that activity starts, once its background work has started it. */
    public static Intent next(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Condition() {
            public boolean holds() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    public static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the Activity that intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(View view, int id) {
        view.findViewById(id).performClick();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
