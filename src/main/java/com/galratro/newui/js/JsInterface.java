package com.galratro.newui.js;

import com.galratro.core.webview.BaseWebView;

/**
 * A JavaScript bridge that needs the web view it is registered on.
 */
public interface JsInterface {
    void setWebView(BaseWebView webView);
}
