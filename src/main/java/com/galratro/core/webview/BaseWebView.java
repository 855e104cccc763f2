/*
 * A WebView with JavaScript and DOM storage turned on, plus a plain WebViewClient so links open
 * inside the view instead of going to a browser.
 */
package com.galratro.core.webview;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
    }
}
