/*
 * Checks account settings end to end. A profile edit is saved on the server and shown again, a
 * password change swaps the access token and the accepted password, and logging out clears local
 * user data and the chat login. Tests set up a user with register and login from ServerTest, then
 * confirm results in three places: on screen, in preferences, and in Store's records. openProfile
 * and the Me-tab helpers from UserHomeTest are shared with other tests, so the screens they open
 * follow the same view ids there.
 */
package com.pelnovel.traveller.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.login.YWLoginState;
import com.google.gson.JsonObject;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.ServerTest;
import com.pelnovel.traveller.ui.activity.LoginActivity;
import com.pelnovel.traveller.ui.activity.MainActivity;
import com.pelnovel.traveller.ui.activity.UserInfoActivity;
import com.pelnovel.traveller.ui.activity.UserPasswordActivity;
import com.pelnovel.traveller.ui.activity.UserSettingActivity;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServerTest {

    /**
     * The Robolectric application; preferences and the login status flag are read through it.
     */
    Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens the profile screen and waits until its phone field shows the given number, that is
     * until the profile has loaded from the server. The screen is returned only then.
     */
    static UserInfoActivity openProfile(final String phone) throws Exception {
        final UserInfoActivity info = open(UserInfoActivity.class);
        waitFor(new Condition() {
            public boolean holds() {
                return phone.equals(text(info, R.id.user_info_phone));
            }
        });
        return info;
    }

    @Test
    public void aProfileChangeReachesTheServerAndComesBack() throws Exception {
        // The accounts made by register are logged into with password secret1, and the profile
        // below is expected to show the nickname "n" followed by the phone.
        register();
        String phone = PreferenceUtil.getString(app, "user_name");
        login(phone, "secret1", null);
        UserInfoActivity info = openProfile(phone);
        assertEquals("n" + phone, text(info, R.id.user_info_nickname));

        type(info, R.id.user_info_nickname, "Ann");
        type(info, R.id.user_info_email, "ann@example.com");
        click(info, R.id.user_info_submit_btn);
        assertEquals("Saved", waitForToast());
        // The server record is found by the id saved at login, so both the server and the local
        // nick_name are checked for the edit.
        JsonObject user = Store.get().find("users", Long.parseLong(PreferenceUtil.getString(app, "user_id")));
        assertEquals("Ann", user.get("nickName").getAsString());
        assertEquals("ann@example.com", user.get("email").getAsString());
        assertEquals("Ann", PreferenceUtil.getString(app, "nick_name"));

        // A fresh screen loads the profile again from the server, proving the saved values come
        // back.
        info = openProfile(phone);
        assertEquals("Ann", text(info, R.id.user_info_nickname));
        assertEquals("ann@example.com", text(info, R.id.user_info_email));

        // A change the server refuses (another user's profile) is not kept here either.
        ShadowToast.reset();
        // Saving user id 1 makes the next submit target user 1's profile instead of the logged-in
        // one.
        PreferenceUtil.saveString(app, "user_id", "1");
        type(info, R.id.user_info_nickname, "Bob");
        click(info, R.id.user_info_submit_btn);
        // Only the arrival of some toast is awaited; its text is not checked, just that the local
        // nickname stayed "Ann".
        waitForToast();
        assertEquals("Ann", PreferenceUtil.getString(app, "nick_name"));
    }

    @Test
    public void aPasswordChangeLetsTheNewPasswordLogInAndNotTheOld() throws Exception {
        register();
        String phone = PreferenceUtil.getString(app, "user_name");
        login(phone, "secret1", null);
        // The token from before the change is kept so its removal on the server can be checked
        // below.
        String oldToken = PreferenceUtil.getAccessToken(app);
        UserSettingActivity settings = open(UserSettingActivity.class);
        click(settings, R.id.user_home_password);
        // The settings screen's password button starts the next screen; it is opened with that
        // very intent.
        Intent started = shadowOf(settings).getNextStartedActivity();
        UserPasswordActivity password = open(UserPasswordActivity.class, started);

        type(password, R.id.user_password_old_password, "secret1");
        type(password, R.id.user_password_new_pwd, "secret2");
        // A confirmation different from the new password is refused locally and the screen stays
        // open.
        type(password, R.id.user_password_check_pwd, "secret3");
        click(password, R.id.user_password_submit_btn);
        assertEquals("请确认新密码输入是否一致", ShadowToast.getTextOfLatestToast());
        assertFalse(password.isFinishing());

        ShadowToast.reset();
        type(password, R.id.user_password_check_pwd, "secret2");
        click(password, R.id.user_password_submit_btn);
        // The successful change finishes the screen and replaces the saved token with a new one.
        assertEquals("Password changed", waitForToast());
        assertTrue(password.isFinishing());
        String newToken = PreferenceUtil.getAccessToken(app);
        // The new token maps to this user on the server, while the old token is no longer in the
        // token table.
        assertEquals(Long.valueOf(PreferenceUtil.getString(app, "user_id")), Store.get().tokens.get(newToken));
        assertNull(Store.get().tokens.get(oldToken));

        // With local data cleared, the old password must now be refused and the new one accepted.
        PreferenceUtil.clearUserData(app);
        ShadowToast.reset();
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.register_mail_input, phone);
        type(login, R.id.register_password_input, "secret1");
        click(login, R.id.login_btn);
        assertEquals("Wrong user name or password", waitForToast());
        login(phone, "secret2", null);
        assertTrue(SharedPreferencesHelper.readLoginStatus(app));
    }

    @Test
    public void logOutClearsTheUserAndTheChatLogin() throws Exception {
        login("13800000001", "traveller1", null);
        // The Me tab is opened before logging out so that the already-open screen can be checked
        // for a cleared name afterwards.
        MainActivity main = UserHomeTest.openMeTab();
        assertEquals("13800000001", UserHomeTest.shownName(main));
        UserSettingActivity settings = open(UserSettingActivity.class);
        // Logging out first asks for confirmation; the dialog's positive button carries it out.
        click(settings, R.id.logout);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFinished(settings);

        assertFalse(PreferenceUtil.isLoggedIn(app));
        // After logout the token is null, the saved user id is the empty string and the chat login
        // is idle.
        assertNull(PreferenceUtil.getAccessToken(app));
        assertEquals("", PreferenceUtil.getString(app, "user_id"));
        assertEquals(YWLoginState.idle, YWAPI.getIMKitInstance().getIMCore().getLoginState());
        assertFalse(SharedPreferencesHelper.readLoginStatus(app));
        // Logging out starts the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The Me tab opened earlier now shows an empty name without being reopened.
        assertEquals("", UserHomeTest.shownName(main));
    }
}
