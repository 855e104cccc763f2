/*
 * Builds a dialog without a title bar, filled by a web view that loads the user-center page and
 * exposes a CommonJsInterface bridge to it. The view uses the context given by setContext, or the
 * host activity when none was set.
 */
package com.galratro.core.usercenter.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import com.galratro.core.common.constants.Url;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.webview.BaseWebView;
import com.galratro.newui.js.CommonJsInterface;

/**
 * 用户中心弹窗：网页 + ZKNSDK 接口
 */
public class FloatViewDetail extends DialogFragment {
    private Context mContext;

    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setContext only takes effect if it is called before the dialog is created.
        Context context = mContext != null ? mContext : getActivity();
        BaseWebView webView = new BaseWebView(context);
        CommonJsInterface js = new CommonJsInterface();
        js.setWebView(webView);
        // The bridge is added before loadUrl, because WebView exposes injected objects only from
        // the next page load on.
        webView.addJavascriptInterface(js, CommonJsInterface.INTERFACE_NAME);
        String url = Url.get(Url.USER_CENTER);
        LogUtil.d("user_center = " + url);
        webView.loadUrl(url);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return dialog;
    }
}
