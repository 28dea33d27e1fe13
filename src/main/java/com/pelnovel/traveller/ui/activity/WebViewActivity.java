/*
 * Shows one page in a JavaScript-enabled WebView inside a PullRefreshLayout. The url, the layout
 * and a header map are handed to WebViewRefresher.loadPage. The map is empty unless a token is
 * requested. An optional bottom button opens ContactUsActivity.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.ui.activity.refresh.PullRefreshLayout;
import com.pelnovel.traveller.ui.listener.WebViewRefresher;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Shows one web page. Extras: "url", "title", "bottomBtnShow" (a banner's page shows the contact
 * button) and "needToken" (the page is loaded with the signed-in user's bearer token).
 */
public class WebViewActivity extends Activity {

    private Activity activity = this;
    WebView webview;
    PullRefreshLayout swipeLayout;
    TextView bottomBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        ActionBarHelper.setupActionBar(this, intent.getStringExtra("title"), null, null);
        setContentView(R.layout.webview_activity);

        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        swipeLayout = (PullRefreshLayout) findViewById(R.id.swipe_container);
        bottomBtn = (TextView) findViewById(R.id.webview_bottom_btn);

        HashMap<String, String> extraHeaders = new HashMap<String, String>();
        if (intent.getBooleanExtra("needToken", false)) {
            // The token is read from preferences when the page is set up and is sent as a standard
            // bearer Authorization header.
            extraHeaders.put("Authorization", "Bearer " + PreferenceUtil.getAccessToken(activity));
        }
        WebViewRefresher.loadPage(webview, swipeLayout, url, extraHeaders);

        // Without the flag, the button's visibility and click handling stay as the layout declares
        // them.
        if (intent.getBooleanExtra("bottomBtnShow", false)) {
            bottomBtn.setVisibility(View.VISIBLE);
            bottomBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(activity, ContactUsActivity.class));
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the Umeng page and session records; onPause ends them under the same page name.
        MobclickAgent.onPageStart("WebViewActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WebViewActivity");
        MobclickAgent.onPause(this);
    }
}
