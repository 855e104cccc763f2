/*
 * Screen that shows one web page in a BaseWebView, with the CommonJsInterface bridge, under a
 * title bar with a back arrow. An explicit "type_url" extra wins. Without it, an "ActivityType" of
 * 用户协议 or 隐私政策 selects the address from Url, and the same extra is the bar's title. initView must
 * run first, since initVariable writes to the title view and loads into the web view that initView
 * created. Back and the arrow both step through page history before closing, and the web view is
 * destroyed with the screen.
 */
package com.galratro.newui.webview;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galratro.core.common.constants.Url;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.core.webview.BaseWebView;
import com.galratro.newui.base.BaseActivity;
import com.galratro.newui.js.CommonJsInterface;

/**
 * 通用网页: shows the "type_url" extra, or without it the page that "ActivityType" names
 * (用户协议 / 隐私政策). "ActivityType" is also the title.
 */
public class CommonWebviewActivity extends BaseActivity {

    private ImageView mBack;
    private TextView mTotalBarTxt;
    private LinearLayout mWebviewLl;
    private BaseWebView mWebView;
    private CommonJsInterface mJsInterface;
    private String mActivityType;
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        try {
            initView();
            initVariable();
            initListener();
        } catch (Exception e) {
            e.printStackTrace();
            UiUtil.showShortToastOnUiThread(this, "资源加载出现问题，请退出重试");
            finish();
        }
    }

    @Override
    protected void initView() {
        setContentView(UIManager.getLayout(this, "zk_newui_common_webview_activity"));
        mBack = (ImageView) findViewById(UIManager.getID(this, "zk_newui_total_bar_back"));
        mTotalBarTxt = (TextView) findViewById(UIManager.getID(this, "zk_newui_total_bar_txt"));
        mWebviewLl = (LinearLayout) findViewById(UIManager.getID(this, "zk_newui_webview_ll"));
        // The web view is built in code and added to the layout's container, so the bridge is
        // given this same instance before any page loads.
        mWebView = new BaseWebView(this);
        mJsInterface = new CommonJsInterface();
        mJsInterface.setWebView(mWebView);
        mWebView.addJavascriptInterface(mJsInterface, CommonJsInterface.INTERFACE_NAME);
        mWebviewLl.addView(mWebView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void initVariable() {
        mActivityType = getIntent().getStringExtra("ActivityType");
        mUrl = getIntent().getStringExtra("type_url");
        // For example, ActivityType 隐私政策 with no type_url loads Url.get(Url.PRIVACY); any other
        // type with no type_url leaves the address empty.
        if (TextUtils.isEmpty(mUrl)) {
            if ("用户协议".equals(mActivityType)) {
                mUrl = Url.get(Url.USER_PROTOCOL);
            } else if ("隐私政策".equals(mActivityType)) {
                mUrl = Url.get(Url.PRIVACY);
            }
        }
        mTotalBarTxt.setText(mActivityType);
        LogUtil.d("===CommonWebviewActivity", mActivityType + " " + mUrl);
        // An empty address closes the screen with a toast instead of showing a blank page.
        if (TextUtils.isEmpty(mUrl)) {
            UiUtil.showShortToastOnUiThread(this, "页面地址为空");
            finish();
            return;
        }
        mWebView.loadUrl(mUrl);
    }

    @Override
    protected void initListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow uses the same page-history handling as the back key.
                onBackPressed();
            }
        });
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
