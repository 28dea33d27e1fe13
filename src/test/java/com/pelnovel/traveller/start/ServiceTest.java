/*
 * Drives the customer-service screens under Robolectric. The service tab leads to the contact
 * screen, whose call popup starts phone calls, and to a help screen whose numbered entries each
 * open a WebViewActivity. Each URL that the app would load is also fetched directly with page(),
 * to check what it serves. A second test opens WebViewActivity directly and checks when it sends
 * an Authorization header and when it shows its bottom button.
 */
package com.pelnovel.traveller.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.ServerTest;
import com.pelnovel.traveller.ui.activity.ContactUsActivity;
import com.pelnovel.traveller.ui.activity.MainActivity;
import com.pelnovel.traveller.ui.activity.OrderRemindActivity;
import com.pelnovel.traveller.ui.activity.WebViewActivity;
import com.pelnovel.traveller.util.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

/** Customer service (the service tab, contact us with its call, the help pages) and WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends ServerTest {

    /**
     * Answers the whole response body as one string: the \A delimiter matches only at the start of
     * input, so next() returns everything. A null authorization sends no header. An empty body
     * makes next() throw NoSuchElementException, and for HTTP connections an error status makes
     * getInputStream throw, so either case fails the calling test.
     */
    static String page(String url, String authorization) throws Exception {
        URLConnection connection = new URL(url).openConnection();
        if (authorization != null) {
            connection.setRequestProperty("Authorization", authorization);
        }
        InputStream in = connection.getInputStream();
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return body;
    }

    @Test
    public void theServiceTabCallsUsAndOpensEachHelpPage() throws Exception {
        MainActivity main = open(MainActivity.class);
        click(main, R.id.main_tab_service);
        click(main, R.id.service_customer);
        // getNextStartedActivity removes and returns the next intent the activity started, so each
        // call checks the next start in order.
        Intent contact = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactUsActivity.class.getName(), contact.getComponent().getClassName());

        // Robolectric only records the start, so the recorded intent is opened here to get a live
        // contact screen.
        Activity contactUs = open(ContactUsActivity.class, contact);
        click(contactUs, R.id.call_us);
        // The application shadow keeps the latest popup window shown, which is the call popup
        // opened by the click.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Both call buttons are in the same popup, and each gives an ACTION_CALL whose tel: URI is
        // built from the matching number string resource.
        popup.getContentView().findViewById(R.id.contact_call_china).performClick();
        Intent call = shadowOf(contactUs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:" + contactUs.getString(R.string.service_contact_china_number)), call.getData());
        popup.getContentView().findViewById(R.id.contact_call_aboard).performClick();
        call = shadowOf(contactUs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:" + contactUs.getString(R.string.service_contact_aboard_number)), call.getData());

        click(main, R.id.service_description);
        Intent remind = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderRemindActivity.class.getName(), remind.getComponent().getClassName());
        Activity help = open(OrderRemindActivity.class, remind);
        // The help entries are looked up by the names order_remind_1 through order_remind_19, so
        // the loop expects exactly these ids on the help screen; getIdentifier answers 0 for a
        // missing name and that entry's click fails.
        for (int i = 1; i <= 19; i++) {
            help.findViewById(help.getResources().getIdentifier("order_remind_" + i, "id", help.getPackageName())).performClick();
            Intent web = shadowOf(help).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            // The URL is also the failure message, so a page that doesn't start with the HTML
            // doctype names itself in the report.
            assertTrue(web.getStringExtra("url"), page(web.getStringExtra("url"), null).startsWith("<!DOCTYPE html>"));
        }
    }

    @Test
    public void aWebPageOpensItsUrlWithTheTokenOnlyWhenAsked() throws Exception {
        // Signing in gives the activity a token to send when needToken is set.
        signIn(1, "13800000001", "traveller-token");
        String url = ApiUrls.webviewCouponDetailUrl + "?couponId=301";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", url).putExtra("title", "Coupon").putExtra("needToken", true);
        Activity page = open(WebViewActivity.class, intent);
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // getLastAdditionalHttpHeaders shows the headers passed along with loadUrl; the token goes
        // out as a Bearer value.
        String authorization = shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization");
        assertEquals("Bearer traveller-token", authorization);
        // Sending the same header by hand must get the coupon page, so the header the view sends
        // is one the server accepts for this URL.
        assertTrue(page(url, authorization).contains("Welcome coupon"));
        assertEquals("Coupon", ((TextView) page.getActionBar().getCustomView().findViewById(R.id.abc_title)).getText());

        // Without the bottomBtnShow extra the bottom button stays hidden.
        assertEquals(View.GONE, page.findViewById(R.id.webview_bottom_btn).getVisibility());

        // The same intent is reused; putExtra replaces the earlier needToken value and adds
        // bottomBtnShow.
        intent.putExtra("needToken", false).putExtra("bottomBtnShow", true);
        page = open(WebViewActivity.class, intent);
        web = (WebView) page.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
        // The bottom button, once shown, leads to the contact screen.
        click(page, R.id.webview_bottom_btn);
        assertEquals(ContactUsActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
