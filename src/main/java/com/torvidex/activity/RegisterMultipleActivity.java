/*
 * Loads the page given in the "url" extra inside the base WebView screen and watches each
 * navigation it starts. A URL containing a fixed host string is not loaded. Instead the screen
 * finishes with RESULT_OK. Every other URL gets the default WebViewClient handling.
 */
package com.torvidex.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvidex.base.WebViewActivity;
import com.torvidex.config.LogUtil;

public class RegisterMultipleActivity extends WebViewActivity {

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        // Runs the base setup before the page is loaded. A missing url extra reaches the log call
        // and loadUrl as null.
        super.onInitContentData(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        LogUtil.i("msg",url);
        getWebView().loadUrl(url);
    }

    @Override
    protected WebViewClient onSettingWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("msg",url);
                // Returning true stops the WebView from loading the matched URL.
                if (url.contains("www.partnersite.example")){
                    setResult(RESULT_OK);
                    finish();
                    return true;
                }else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        };
    }

    @Override
    protected String onInitTitle() {
        return "业务开通";
    }

    @Override
    protected boolean onTopLeftClicked() {
        return true;
    }

}
