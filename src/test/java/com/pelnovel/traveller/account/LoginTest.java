/*
 * Drives the login screen under Robolectric against the server whose records Store exposes, and
 * checks what a login leaves behind. That means saved preferences, a token the server knows, the
 * push device id on the user record, the login status flag and broadcasts to the main screen. Each
 * test opens screens, types and clicks through helpers inherited from ServerTest, then asserts on
 * preferences, toasts, started intents and Store. mainBroadcastTypes reads every broadcast the
 * application has sent so far in the test, so its result only grows as a test goes on.
 */
package com.pelnovel.traveller.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.ServerTest;
import com.pelnovel.traveller.guide.ui.GuideHomeActivity;
import com.pelnovel.traveller.ui.activity.LoginActivity;
import com.pelnovel.traveller.ui.activity.MyCouponActivity;
import com.pelnovel.traveller.ui.activity.RegisterActivity;
import com.pelnovel.traveller.ui.activity.UserOrderMainActivity;
import com.pelnovel.traveller.ui.activity.WebViewActivity;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest {

    /**
     * The Robolectric application; every preference, broadcast and login flag checked here is read
     * through it.
     */
    Application app = RuntimeEnvironment.getApplication();

    /**
     * Collects the int extra "type" of each broadcast with action BROADCAST_MAIN_RECEIVER, in
     * sending order, keeping duplicates. A matching broadcast without the extra adds -1.
     */
    List<Integer> mainBroadcastTypes() {
        List<Integer> types = new ArrayList<Integer>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("BROADCAST_MAIN_RECEIVER".equals(intent.getAction())) {
                types.add(intent.getIntExtra("type", -1));
            }
        }
        return types;
    }

    @Test
    public void loginSavesTheUserSignsIntoChatAndTellsTheMainScreen() throws Exception {
        // A null third argument means no screen asked for the login; the third test passes a
        // screen name there and the login leads elsewhere.
        login("13800000001", "traveller1", null);

        assertEquals("1", PreferenceUtil.getString(app, "user_id"));
        assertEquals("13800000001", PreferenceUtil.getString(app, "user_name"));
        assertEquals("Lily", PreferenceUtil.getString(app, "nick_name"));
        // The saved access token must map to user id 1 in the server's token table, so the token
        // was issued by the server to this user rather than only stored locally.
        assertEquals(Long.valueOf(1), Store.get().tokens.get(PreferenceUtil.getAccessToken(app)));
        // The device id of the push service must be on the server's user record, so logging in
        // reports it.
        assertEquals(AlibabaSDK.getService(CloudPushService.class).getDeviceId(), Store.get().find("users", 1).get("deviceId").getAsString());
        assertTrue(SharedPreferencesHelper.readLoginStatus(app));
        // Types 0 and 1 must both have been broadcast; their order is not checked.
        assertTrue(mainBroadcastTypes().contains(0));
        assertTrue(mainBroadcastTypes().contains(1));
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordIsRefusedWithItsMessage() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        // Only the user name is typed, so the click below is refused before any request and the
        // toast can be read at once.
        type(login, R.id.register_mail_input, "13800000001");
        click(login, R.id.login_btn);
        assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());

        // Cleared so that waitForToast below cannot return the empty-field toast shown just
        // before.
        ShadowToast.reset();
        type(login, R.id.register_password_input, "wrong-password");
        click(login, R.id.login_btn);
        // A wrong password is refused by the server, so the toast comes asynchronously and has to
        // be waited for.
        assertEquals("Wrong user name or password", waitForToast());
        // After a refusal the screen stays open, the button is usable again and nothing is saved
        // as logged in.
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
        assertFalse(PreferenceUtil.isLoggedIn(app));

        // The back button lives in the action bar's custom view, not in the activity layout, so it
        // is found there.
        login.getActionBar().getCustomView().findViewById(R.id.action_back).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void aLoginAskedForByAScreenOpensThatScreenInstead() throws Exception {
        // Each screen's simple class name is passed to login as the screen that asked for it.
        Class<?>[] screens = {MyCouponActivity.class, UserOrderMainActivity.class, GuideHomeActivity.class};
        for (Class<?> screen : screens) {
            // The activity returned by login is the one whose next started activity is checked.
            Intent next = shadowOf(login("13800000001", "traveller1", screen.getSimpleName())).getNextStartedActivity();
            assertEquals(screen.getName(), next.getComponent().getClassName());
            // Only GuideHomeActivity is started with "from" set to true; for the other two the
            // default false must hold.
            assertEquals(screen == GuideHomeActivity.class, next.getBooleanExtra("from", false));
        }
        // No type 0 broadcast was sent by any of the three logins, so a login asked for by a
        // screen skips it; type 1 is not checked here.
        assertFalse(mainBroadcastTypes().contains(0));
    }

    @Test
    public void forgotPasswordOpensItsPageAndSignUpTakesThePlaceOfLogin() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.login_forget_password);
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ApiUrls.webviewForgetPwdUrl, web.getStringExtra("url"));
        // The forgotten-password address is also fetched directly and must answer HTTP 200.
        assertEquals(200, ((HttpURLConnection) new URL(ApiUrls.webviewForgetPwdUrl).openConnection()).getResponseCode());

        // The sign-up link starts RegisterActivity and finishes the login screen, so registering
        // replaces it in the back stack.
        click(login, R.id.login_activity_register);
        assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
