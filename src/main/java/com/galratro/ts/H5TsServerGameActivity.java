/*
 * Full-screen web view that loads the "entry_point" page, with orientation set from "screen_mode"
 * before any view is created. For that reason initVariable runs before initView, and a failure in
 * either toasts and finishes the screen. Back steps through page history before closing, and the
 * web view is destroyed with the activity.
 */
package com.galratro.ts;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.core.webview.BaseWebView;
import com.galratro.newui.base.BaseActivity;

/**
 * H5游戏页: shows the "entry_point" page; "screen_mode" 1 is landscape, anything else portrait.
 */
public class H5TsServerGameActivity extends BaseActivity {

    private BaseWebView mWebView;
    private int mScreenMode;
    private String mEntryPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            initVariable();
            initView();
            initListener();
        } catch (Exception e) {
            e.printStackTrace();
            UiUtil.showShortToastOnUiThread(this, "资源加载出现问题，请退出重试");
            finish();
        }
    }

    @Override
    protected void initVariable() {
        // InvokeUi puts an Integer; a missing or null one reads as 0 (portrait).
        mScreenMode = getIntent().getIntExtra("screen_mode", 0);
        mEntryPoint = getIntent().getStringExtra("entry_point");
        LogUtil.d("===H5TsServerGameActivity", mScreenMode + " " + mEntryPoint);
        // For example, screen_mode 1 gives landscape, while 0, 2 or a missing extra all give
        // portrait.
        if (mScreenMode == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void initView() {
        mWebView = new BaseWebView(this);
        // The web view itself is the whole content, with no title bar or layout resource.
        setContentView(mWebView);
        mWebView.loadUrl(mEntryPoint);
    }

    @Override
    protected void initListener() {
    }

    /**
     * Back walks the page history first and closes the screen from the first page.
     */
    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is null when onCreate failed before initView created it.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
