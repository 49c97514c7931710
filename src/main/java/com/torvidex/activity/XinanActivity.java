/*
 * Opens a payment web page inside a WebView and connects it back to the app. onInitContentData
 * reads the order values and the url and urlParam extras from the Intent, sets up the WebView,
 * adds a JavaScript bridge named app and loads the page only when url is not empty. The
 * WebViewClient from onSettingWebViewClient keeps every link inside the same WebView and cancels
 * loading on SSL errors. MyWebChromeClient logs console output and shows JavaScript alerts as
 * toasts. Both the bridge call and the top-left back button return to MainActivity and close this
 * screen.
 */
package com.torvidex.activity;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.torvidex.base.TitleActivity;
import com.torvidex.config.LogUtil;
import com.torvidex.config.UrlContant;
import com.torvidex.utils.MsgUtil;
import com.torvidex.zhidaipay.R;

public class XinanActivity extends TitleActivity {

    /**
     * Declares the single method that page script can call through the bridge named app.
     */
    private interface JsCallJavaObj {
        void toMyFragment();
    }

    String Amount;
    String MerNo;
    String BillNo;
    String ReturnURL;
    String AdviceURL;
    String defaultBankNumber;
    String bankCardNo;
    String Remark;
    String products;
    String unionMerchantNo;
    String subMerchantName;
    String OrderTime;
    String signInfo;
    String payType;


    public WebView mWebView;
    public WebSettings mWebSettings;

    String url;
    String urlParam;


    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {

        mWebView = (WebView) findViewById(R.id.mWebView);
        // Subclasses can override onSettingWebViewClient to supply another client; a null result
        // keeps the WebView's default handling.
        WebViewClient client = onSettingWebViewClient();
        if (client != null) {
            mWebView.setWebViewClient(client);
        }

        // Order values are taken from the Intent extras; any extra that is absent leaves its field
        // null.
        OrderTime = getIntent().getStringExtra("OrderTime");
        signInfo = getIntent().getStringExtra("signInfo");
        bankCardNo = getIntent().getStringExtra("bankCardNo");
        Amount = getIntent().getStringExtra("Amount");
        ReturnURL = getIntent().getStringExtra("ReturnURL");
        subMerchantName = getIntent().getStringExtra("subMerchantName");
        defaultBankNumber = getIntent().getStringExtra("defaultBankNumber");
        Remark = getIntent().getStringExtra("Remark");
        products = getIntent().getStringExtra("products");
        BillNo = getIntent().getStringExtra("BillNo");
        AdviceURL = getIntent().getStringExtra("AdviceURL");
        payType = getIntent().getStringExtra("payType");
        MerNo = getIntent().getStringExtra("MerNo");
        unionMerchantNo = getIntent().getStringExtra("unionMerchantNo");
        url=getIntent().getStringExtra("url");
        urlParam=getIntent().getStringExtra("urlParam");


        mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pages served over https may not load http subresources; this runs only on API 21 and
            // above, where the setting exists.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        mWebSettings = mWebView.getSettings();
        mWebSettings.setSaveFormData(false);

        mWebSettings.setDomStorageEnabled(true);
        // File URLs may be opened, but the two calls below stop script in such pages from reaching
        // other files or other origins.
        mWebSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebSettings.setAllowFileAccessFromFileURLs(false);
            mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebView.setWebChromeClient(new MyWebChromeClient());
        // 增加对触屏模式的兼容设置
        mWebView.requestFocusFromTouch();

        // Registered as app, so page script calls app.toMyFragment(); only methods marked
        // @JavascriptInterface are exposed on API 17 and above.
        mWebView.addJavascriptInterface(
                new JsCallJavaObj() {
                    @JavascriptInterface
                    public void toMyFragment() {
                        Intent intent = new Intent(XinanActivity.this, MainActivity.class);
                        // Type 3 is passed so MainActivity can pick which part to show on return.
                        intent.putExtra("type", 3);
                        startActivity(intent);
                        // Finishing here removes the payment page from the back stack after the
                        // jump.
                        finish();
                    }
                }, "app");

        mWebView.setWebChromeClient(new MyWebChromeClient());

        if (!TextUtils.isEmpty(url)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
            // The address joins the base URL, the url extra and the query; url "pay" with urlParam
            // "a=1" loads head + "/pay?a=1".
            mWebView.loadUrl(UrlContant.head + "/" + url + "?" + urlParam);
            LogUtil.i("连接是什么",UrlContant.head + "/" + url + "?" + urlParam);
        }

    }

    /**
     * WebChromeClient subclass handles UI-related calls Note: think chrome as in
     * decoration, not the Chrome browser
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage cmsg) {
            MsgUtil.e("test", cmsg.message() + " -- From line "
                    + cmsg.lineNumber() + " of "
                    + cmsg.sourceId());

            MsgUtil.showLog("获取的url" + url + "/n获取的param" + urlParam);

            // Returning true marks the message as handled, so the WebView does not print it to its
            // own log.
            return true;
        }

        // monitor alert
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            Toast.makeText(XinanActivity.this, message, Toast.LENGTH_SHORT)
                    .show();
            // Confirming releases the page script that is waiting on alert().
            result.confirm();
            return false;
        }

    }


    @Override
    protected boolean onTopLeftClicked() {
        Intent intent = new Intent(this, MainActivity.class);
        // Sets the static MainActivity.code before starting it, so the choice of part is passed
        // through shared state, not through an Intent extra.
        MainActivity.code = 3;
        startActivity(intent);
        finish();
        return super.onTopLeftClicked();
    }

    protected WebViewClient onSettingWebViewClient() {
        return new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this WebView and returning true keeps navigation inside the
                // app instead of handing it to a browser.
                mWebView.loadUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {

                // WebResourceRequest only exists from API 21, so the guard matches the platform
                // where this overload is called.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mWebView.loadUrl(request.getUrl().toString());
                }

                return true;
            }


            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Cancelling stops the page when its certificate fails, so the load does not go
                // on.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        };
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_xinan;
    }

    @Override
    protected String onInitTitle() {
        return "快捷支付";
    }

}
