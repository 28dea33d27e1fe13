/*
 * Drives registration, and the phone-number check shared by RegisterActivity and
 * ForgetPasswordActivity, against the server whose state Store exposes. chooseCountry works as a
 * small helper for both screens. It catches the chooser the screen started for a result, opens
 * that chooser with the same intent, clicks the named country and hands the result back by hand.
 * The first test reads the SMS code the server recorded in Store, proves a wrong code is refused,
 * then registers and logs in again with the new account.
 */
package com.pelnovel.traveller.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ListView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.ServerTest;
import com.pelnovel.traveller.ui.activity.ChooseCountryActivity;
import com.pelnovel.traveller.ui.activity.ForgetPasswordActivity;
import com.pelnovel.traveller.ui.activity.RegisterActivity;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends ServerTest {

    /**
     * The Robolectric application; preferences and the login status flag are read through it.
     */
    Application app = RuntimeEnvironment.getApplication();

    /** Picks a country on ChooseCountryActivity, started as the screen starts it, and hands the result back. */
    static void chooseCountry(Activity screen, String name) {
        click(screen, R.id.register_choose_country);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // The calling screen must start the chooser with request code 12; the result is returned
        // under that code below.
        assertEquals(12, started.requestCode);
        ChooseCountryActivity choose = open(ChooseCountryActivity.class, started.intent);
        ListView list = (ListView) choose.findViewById(R.id.choose_country_list);
        // Rows are built through the adapter rather than read from the list, so rows that were
        // never laid out can also be matched.
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(text(row, R.id.choose_country_name))) {
                // Every row whose name equals the argument is clicked; with no match nothing is
                // clicked and the isFinishing check fails.
                list.performItemClick(row, i, i);
            }
        }
        assertTrue(choose.isFinishing());
        // The chooser's result code and intent are handed to the calling screen, as if the chooser
        // had returned to it.
        shadowOf(screen).receiveResult(started.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
    }

    @Test
    public void registeringWithTheSentCodeMakesAnAccountThatCanLogIn() throws Exception {
        RegisterActivity register = open(RegisterActivity.class);
        chooseCountry(register, "China");
        assertEquals("+86", text(register, R.id.register_country_code));
        assertEquals("China", text(register, R.id.register_country_name));

        // nextInt(90000000) gives 0 to 89999999, plus 10000000 gives 10000000 to 99999999. Eight
        // digits then always follow "137", for eleven in all; for example 0 gives 13710000000. The
        // random part makes a clash with an existing account unlikely across runs.
        String phone = "137" + (10000000 + new Random().nextInt(90000000));
        type(register, R.id.register_phone_input, phone);
        type(register, R.id.register_password_input, "secret1");
        type(register, R.id.register_nickname, "Tom");
        click(register, R.id.check_code);
        assertEquals("A code was sent to " + phone, waitForToast());
        // The code the server sent is read from its store, keyed by phone number.
        String code = Store.get().smsCodes.get(phone);

        ShadowToast.reset();
        // Picks a code sure to differ from the real one: "222222" when the real code is "111111",
        // otherwise "111111".
        type(register, R.id.register_verify_code_input, code.equals("111111") ? "222222" : "111111");
        click(register, R.id.register_btn);
        assertEquals("Wrong code", waitForToast());
        // After a wrong code the register button must be usable again for the retry below.
        assertTrue(register.findViewById(R.id.register_btn).isEnabled());

        type(register, R.id.register_verify_code_input, code);
        click(register, R.id.register_btn);
        waitFinished(register);
        // A successful registration finishes the screen with result code 1 and marks the user as
        // logged in.
        assertEquals(1, shadowOf(register).getResultCode());
        assertTrue(SharedPreferencesHelper.readLoginStatus(app));

        // Local user data is wiped, then a login with the new number and password proves the
        // account exists on the server and keeps the nickname.
        PreferenceUtil.clearUserData(app);
        login(phone, "secret1", null);
        assertEquals("Tom", PreferenceUtil.getString(app, "nick_name"));
        assertTrue(PreferenceUtil.isLoggedIn(app));
    }

    @Test
    public void aPhoneNumberThatIsNotOneIsRefusedBeforeAnyCodeIsSent() throws Exception {
        RegisterActivity register = open(RegisterActivity.class);
        // Seven digits are not accepted as a phone number, so no code request is made and the
        // field stays editable.
        type(register, R.id.register_phone_input, "1380000");
        type(register, R.id.register_password_input, "secret1");
        click(register, R.id.check_code);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(register.findViewById(R.id.register_phone_input).isEnabled());

        // ForgetPasswordActivity uses the same view ids and the same country chooser, so the
        // helpers work on it too.
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
        chooseCountry(forget, "Canada");
        assertEquals("+1", text(forget, R.id.register_country_code));
        type(forget, R.id.register_phone_input, "12ab");
        click(forget, R.id.check_code);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // No code was recorded for the malformed number, so it was stopped before reaching the
        // server.
        assertFalse(Store.get().smsCodes.containsKey("12ab"));
    }
}
