package com.galratro.newui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galratro.core.res.UIManager;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.webview.BaseWebView;
import com.galratro.newui.js.CommonJsInterface;

/**
 * 通用H5弹框: a dialog showing a page (with the ZKNSDK bridge) under a title.
 */
public class CommonH5Tip {

    /**
     * Shows the page at url titled info, and returns the dialog so that callers can hear its
     * dismissal. The context must be an Activity.
     */
    public static Dialog show(Context context, String url, String info) {
        LogUtil.d("===CommonH5Tip", "show " + url);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(context).inflate(UIManager.getLayout(context, "zk_new_main_user_common_h5_tip"), null);
        LinearLayout webviewLl = (LinearLayout) root.findViewById(UIManager.getID(context, "zk_new_main_user_voucher_ll"));
        ImageView close = (ImageView) root.findViewById(UIManager.getID(context, "zk_new_main_iv_common_h5_tip_close"));
        TextView title = (TextView) root.findViewById(UIManager.getID(context, "zk_new_main_iv_common_h5_tip_title"));
        title.setText(info);

        BaseWebView webView = new BaseWebView(context);
        CommonJsInterface jsInterface = new CommonJsInterface();
        jsInterface.setWebView(webView);
        webView.addJavascriptInterface(jsInterface, CommonJsInterface.INTERFACE_NAME);
        webviewLl.addView(webView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        webView.loadUrl(url);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(root);
        dialog.show();
        // A dialog window wraps its content by default; the page gets the whole window.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }
}
