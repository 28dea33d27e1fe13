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
import com.pelnovel.traveller.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

/** Customer service (the service tab, contact us with its call, the help pages) and WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends ServerTest {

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
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_service).performClick();
        main.findViewById(R.id.service_customer).performClick();
        Intent contact = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactUsActivity.class.getName(), contact.getComponent().getClassName());

        Activity contactUs = Robolectric.buildActivity(ContactUsActivity.class, contact).setup().get();
        contactUs.findViewById(R.id.call_us).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.contact_call_china).performClick();
        Intent call = shadowOf(contactUs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:" + contactUs.getString(R.string.service_contact_china_number)), call.getData());

        main.findViewById(R.id.service_description).performClick();
        Intent remind = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderRemindActivity.class.getName(), remind.getComponent().getClassName());
        Activity help = Robolectric.buildActivity(OrderRemindActivity.class, remind).setup().get();
        for (int i = 1; i <= 19; i++) {
            help.findViewById(help.getResources().getIdentifier("order_remind_" + i, "id", help.getPackageName())).performClick();
            Intent web = shadowOf(help).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertTrue(web.getStringExtra("url"), page(web.getStringExtra("url"), null).startsWith("<!DOCTYPE html>"));
        }
    }

    @Test
    public void aWebPageOpensItsUrlWithTheTokenOnlyWhenAsked() throws Exception {
        PreferenceUtil.saveLoginStatus(RuntimeEnvironment.getApplication(), true, "traveller-token");
        String url = ApiUrls.webviewCouponDetailUrl + "?couponId=301";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", url).putExtra("title", "Coupon").putExtra("needToken", true);
        Activity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        String authorization = shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization");
        assertEquals("Bearer traveller-token", authorization);
        assertTrue(page(url, authorization).contains("Welcome coupon"));
        assertEquals("Coupon", ((TextView) page.getActionBar().getCustomView().findViewById(R.id.abc_title)).getText());

        assertEquals(View.GONE, page.findViewById(R.id.webview_bottom_btn).getVisibility());

        intent.putExtra("needToken", false).putExtra("bottomBtnShow", true);
        page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        web = (WebView) page.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
        page.findViewById(R.id.webview_bottom_btn).performClick();
        assertEquals(ContactUsActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
