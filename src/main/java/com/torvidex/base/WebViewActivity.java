/*
 * A title screen whose content is one WebView from activity_webview; onContentViewCreated is
 * final, so subclasses cannot replace it. onInitContentData installs optional clients from the two
 * hooks and keeps the WebView's own when they return null. It also turns on JavaScript, DOM
 * storage, single-column layout, overview mode, network images and, on Lollipop and later,
 * compatibility mixed content. Because it is CallSuper, overrides call it before loading anything.
 * Back steps through web history first and finishes only when there is none.
 */
package com.torvidex.base;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.ViewInject;

/**
 * WebView 窗口
 *
 */
public abstract class WebViewActivity extends TitleActivity {

    @ViewInject(R.id.wv_web)
    private WebView wv_web;

    @Override
    protected final int onContentViewCreated() {
        return R.layout.activity_webview;
    }

    @CallSuper
    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {

        WebViewClient webViewClient = onSettingWebViewClient();
        if (webViewClient != null) {
            wv_web.setWebViewClient(webViewClient);
        }

        WebChromeClient webChromeClient = onSettingWebChromeClient();
        if (webChromeClient != null) {
            wv_web.setWebChromeClient(webChromeClient);
        }

        //设置支持JS
        wv_web.getSettings().setJavaScriptEnabled(true);
        //支持数据操作
        wv_web.getSettings().setDomStorageEnabled(true);
        //自适应尺寸
        wv_web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //缩放操作
        wv_web.getSettings().setLoadWithOverviewMode(true);
        //是否加载图片
        wv_web.getSettings().setBlockNetworkImage(false);
        //允许加载混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP content, such as images, while
            // blocking the rest.
            wv_web.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * Override to return a client; null leaves the WebView as configured.
     */
    protected WebViewClient onSettingWebViewClient() {
        return null;
    }

    protected WebChromeClient onSettingWebChromeClient() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back pops one page of web history at a time and closes the screen only from the first
        // page.
        if (getWebView().canGoBack()) {
            getWebView().goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public WebView getWebView() {
        return wv_web;
    }
}
