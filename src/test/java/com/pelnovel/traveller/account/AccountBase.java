package com.pelnovel.traveller.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.ServerTest;
import com.pelnovel.traveller.ui.activity.LoginActivity;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Random;

import standin.server.Store;

/** Helpers of the account tests: waiting for background work, a fresh account, a login through LoginActivity. */
public abstract class AccountBase extends ServerTest {

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition condition) throws Exception {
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

    static String waitForToast() throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitFinished(final Activity activity) throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return activity.isFinishing();
            }
        });
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A new account on the server, registered with the code that the server sent; returns its phone. */
    static String newAccount(String password) throws Exception {
        String phone;
        do {
            phone = "139" + (10000000 + new Random().nextInt(90000000));
        } while (Store.get().smsCodes.containsKey(phone));
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("phoneNumber", phone);
        params.put("password", password);
        assertEquals(200, HttpHelper.requestJson(ApiUrls.registerCheckCodeUrl, "GET", params, null, null).getInt("status"));
        params.put("checkCode", Store.get().smsCodes.get(phone));
        params.put("nickName", "n" + phone);
        JSONObject json = HttpHelper.requestJson(ApiUrls.checkCodeUrl, "POST", params, null, null);
        assertEquals(json.toString(), 200, json.getInt("status"));
        return phone;
    }

    /** Logs in through the login screen and waits for it to finish and the IM login to call back. */
    static LoginActivity login(String phone, String password, String className) throws Exception {
        Intent intent = new Intent();
        if (className != null) {
            intent.putExtra("className", className);
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.register_mail_input, phone);
        type(login, R.id.register_password_input, password);
        login.findViewById(R.id.login_btn).performClick();
        waitFinished(login);
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }
}
