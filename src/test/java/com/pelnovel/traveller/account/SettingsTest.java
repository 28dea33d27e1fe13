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
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.login.YWLoginState;
import com.google.gson.JsonObject;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.ui.activity.LoginActivity;
import com.pelnovel.traveller.ui.activity.MainActivity;
import com.pelnovel.traveller.ui.activity.UserInfoActivity;
import com.pelnovel.traveller.ui.activity.UserPasswordActivity;
import com.pelnovel.traveller.ui.activity.UserSettingActivity;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AccountBase {

    Application app = RuntimeEnvironment.getApplication();

    static UserInfoActivity openProfile(final String phone) throws Exception {
        final UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitFor(new Condition() {
            public boolean holds() {
                return phone.equals(text(info, R.id.user_info_phone));
            }
        });
        return info;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aProfileChangeReachesTheServerAndComesBack() throws Exception {
        String phone = newAccount("secret1");
        login(phone, "secret1", null);
        UserInfoActivity info = openProfile(phone);
        assertEquals("n" + phone, text(info, R.id.user_info_nickname));

        type(info, R.id.user_info_nickname, "Ann");
        type(info, R.id.user_info_email, "ann@example.com");
        info.findViewById(R.id.user_info_submit_btn).performClick();
        assertEquals("Saved", waitForToast());
        JsonObject user = Store.get().find("users", Long.parseLong(PreferenceUtil.getString2(app, "user_id")));
        assertEquals("Ann", user.get("nickName").getAsString());
        assertEquals("ann@example.com", user.get("email").getAsString());
        assertEquals("Ann", PreferenceUtil.getString2(app, "nick_name"));

        info = openProfile(phone);
        assertEquals("Ann", text(info, R.id.user_info_nickname));
        assertEquals("ann@example.com", text(info, R.id.user_info_email));
    }

    @Test
    public void aPasswordChangeLetsTheNewPasswordLogInAndNotTheOld() throws Exception {
        String phone = newAccount("secret1");
        login(phone, "secret1", null);
        String oldToken = PreferenceUtil.getAccessToken(app);
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        settings.findViewById(R.id.user_home_password).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        UserPasswordActivity password = Robolectric.buildActivity(UserPasswordActivity.class, started).setup().get();

        type(password, R.id.user_password_old_password, "secret1");
        type(password, R.id.user_password_new_pwd, "secret2");
        type(password, R.id.user_password_check_pwd, "secret3");
        password.findViewById(R.id.user_password_submit_btn).performClick();
        assertEquals("请确认新密码输入是否一致", ShadowToast.getTextOfLatestToast());
        assertFalse(password.isFinishing());

        ShadowToast.reset();
        type(password, R.id.user_password_check_pwd, "secret2");
        password.findViewById(R.id.user_password_submit_btn).performClick();
        assertEquals("Password changed", waitForToast());
        assertTrue(password.isFinishing());
        String newToken = PreferenceUtil.getAccessToken(app);
        assertEquals(Long.valueOf(PreferenceUtil.getString2(app, "user_id")), Store.get().tokens.get(newToken));
        assertNull(Store.get().tokens.get(oldToken));

        PreferenceUtil.clearUserData(app);
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.register_mail_input, phone);
        type(login, R.id.register_password_input, "secret1");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("Wrong user name or password", waitForToast());
        login(phone, "secret2", null);
        assertTrue(SharedPreferencesHelper.readLoginStatus(app));
    }

    @Test
    public void logOutClearsTheUserAndTheChatLogin() throws Exception {
        login("13800000001", "traveller1", null);
        MainActivity main = UserHomeTest.openMeTab();
        assertEquals("13800000001", UserHomeTest.shownName(main));
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        settings.findViewById(R.id.logout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFinished(settings);

        assertFalse(PreferenceUtil.isLoggedIn(app));
        assertNull(PreferenceUtil.getAccessToken(app));
        assertEquals("", PreferenceUtil.getString2(app, "user_id"));
        assertEquals(YWLoginState.idle, YWAPI.getIMKitInstance().getIMCore().getLoginState());
        assertFalse(SharedPreferencesHelper.readLoginStatus(app));
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", UserHomeTest.shownName(main));
    }
}
