/*
 * Loads a page into a WebView and ties it to a PullRefreshLayout: the spinner runs while the page
 * loads and stops at full progress, links open inside the same WebView, and pulling down reloads
 * the current page.
 */
package com.pelnovel.traveller.ui.listener;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnovel.traveller.ui.activity.refresh.PullRefreshLayout;

import java.util.Map;

public class WebViewRefresher {
    public static void loadPage(final WebView webView, final PullRefreshLayout refreshLayout,
                                   String url, Map<String, String> extraHeaders) {
        webView.loadUrl(url, extraHeaders);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress reaches 100 when loading finishes; below that, the spinner is switched
                // on only if it is not already running.
                if (progress == 100) {
                    refreshLayout.setRefreshing(false);
                } else {
                    if (!refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(true);
                    }
                }
                super.onProgressChanged(view, progress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps navigation inside this WebView;
                // these loads do not carry extraHeaders.
                view.loadUrl(url);
                return true;
            }
        });

        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
    }
}
