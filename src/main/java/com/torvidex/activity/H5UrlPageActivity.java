/*
 * Loads the page named by the url extra and keeps every link inside the same WebView. The screen
 * closes when a URL contains a fixed host string. Both forms of shouldOverrideUrlLoading run the
 * same check: one for older platform versions and one taking a WebResourceRequest from API 21.
 */
package com.torvidex.activity;

import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvidex.base.WebViewActivity;
import com.torvidex.config.LogUtil;

public class H5UrlPageActivity extends WebViewActivity {

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        super.onInitContentData(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        LogUtil.i("msg", url);
        getWebView().loadUrl(url);
    }

    @Override
    protected WebViewClient onSettingWebViewClient() {
        return new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.i("msg", url);
                if (url.contains("www.baidu.com")) {
                    finish();
                } else {
                    // Loading the URL here and returning true keeps navigation inside this WebView
                    // instead of handing it to another app.
                    getWebView().loadUrl(url);
                }
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    LogUtil.i("msg", request.getUrl().toString());
                    if (request.getUrl().toString().contains("www.baidu.com")) {
                        finish();
                    } else {
                        getWebView().loadUrl(request.getUrl().toString());
                    }
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops loading any page whose certificate check fails, with no prompt
                // to the user.
                handler.cancel();
            }
        };
    }

    @Override
    protected String onInitTitle() {
        // May be null when the caller passes no title.
        return getIntent().getStringExtra("title");
    }
}
