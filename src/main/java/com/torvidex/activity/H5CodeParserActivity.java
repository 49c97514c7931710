/*
 * Shows the HTML passed in the code extra, with its title taken from the title extra or a default
 * string. The WebViewClient watches for any URL containing a fixed host string. As soon as one
 * appears, it sets RESULT_OK and closes the screen, so the caller learns the page reached that
 * point.
 */
package com.torvidex.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvidex.base.WebViewActivity;
import com.torvidex.zhidaipay.R;

public class H5CodeParserActivity extends WebViewActivity {

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        super.onInitContentData(savedInstanceState);
        String code = getIntent().getStringExtra("code");
        // With a null base URL the HTML is loaded as if it came from about:blank.
        getWebView().loadDataWithBaseURL(null, code, "text/html", "UTF-8", null);
    }

    @Override
    protected String onInitTitle() {
        String title = getIntent().getStringExtra("title");
        return title == null ? getResString(R.string.Question_details) : title;
    }

    @Override
    protected WebViewClient onSettingWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Three hooks check the URL, so a match is caught whether it shows up as a page
                // start, a navigation or a resource request.
                if (url.contains("www.zhihu.com")) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("www.zhihu.com")) {
                    setResult(RESULT_OK);
                    finish();
                }
                // The default result is still returned, so this client does not block the matched
                // URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The WebResourceRequest form only exists from API 21, so older devices rely on
                // the other two hooks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String url = request.getUrl().toString();
                    if (url.contains("www.zhihu.com")) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }
        };
    }
}
