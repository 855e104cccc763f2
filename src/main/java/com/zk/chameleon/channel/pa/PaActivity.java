/*
 * Hosts a payment web page in a resized window and records the payment method the page picks.
 * onCreate and onNewIntent both run initVariable and then initView. The first copies the order
 * from the intent into mPayInfo and reads the page URL. The second builds the loading dialog,
 * sizes the window, creates a fresh web view and loads the URL. The web view's client closes the
 * loading dialog when a page finishes, keeps http and https links inside and hands other links to
 * outside apps. Back steps through page history and then asks whether to leave; results of started
 * activities go to PayManager.
 */
package com.zk.chameleon.channel.pa;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galratro.core.common.bean.PayInfo;
import com.galratro.core.common.bean.PayInfoV2;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.manager.SdkActivityStackManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.pay.PayManager;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.TimerUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.core.webview.BaseWebView;
import com.zk.chameleon.channel.utils.DialogUtil;
import com.galratro.newui.base.BaseActivity;

public class PaActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys: PAY_INFO holds a serialized PayInfo, read by initVariable and showDialog;
     * PAY_URL holds the page URL, read by initVariable.
     */
    public static final String PAY_INFO = "pay_info";
    public static final String PAY_USER_INFO = "pay_user_info";
    public static final String PAY_URL = "pay_url";
    /**
     * Quit dialog, built anew by each showDialog call and dismissed by onClick.
     */
    private Dialog dialog = null;


    /**
     * Replaced by every initView call; the replaced view is destroyed in onNewIntent and the
     * current one in onDestroy.
     */
    private BaseWebView webView = null;
    private TimerUtil mTimer;
    private String mUrl = "";
    /**
     * Rebuilt from the intent by initVariable; payFromH5 later sets its pay type and voucher id.
     */
    private PayInfoV2 mPayInfo;

    // 支付回调
    private UnionCallBack mUnionCallBack;

    /**
     * Set by showDialog; onClick compares clicked ids against these, so it expects showDialog to
     * have run first.
     */
    private Button payContinueBtn;
    private Button payCancelBtn;

    private TextView zk_new_tv_pay_product_ammount;
    private TextView zk_new_tv_pay_product_name;
    private Dialog loadingDialog;
    /**
     * Set back to true by initView; onResume clears it on the first resume and finishes the
     * activity on any later one.
     */
    private boolean isFirst = true;
    private boolean isPay =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If any setup step throws, a toast is shown and the activity finishes, so onDestroy may
        // run before a web view exists.
        try {
            initVariable();  //初始化数据
            initView();  //初始化布局
            initListener();  //初始化监听
        } catch (Exception e) {
            e.printStackTrace();
            UiUtil.showLongToastOnUiThread(this, "资源加载出现问题，请退出重试");
            finish();
        }
    }
    protected void hideBottomUIMenu() {
        View decorView = getWindow().getDecorView();
        // Hide both the navigation bar and the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide navigation bar
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
        decorView.setSystemUiVisibility(uiOptions);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first because initVariable reads the new extras through getIntent.
        setIntent(intent);
        // The page being replaced goes with its loading dialog and web view.
        loadingDialog.dismiss();
        // initView overwrites the webView field, so the old view is held here and destroyed only
        // after the new layout has replaced it.
        BaseWebView oldWebView = webView;
        initVariable();  //初始化数据
        initView();  //初始化布局
        oldWebView.destroy();
    }


    /**
     * Landscape gives 75% of the display width by 86% of its height, centred; portrait gives full
     * width by 70% of the height, at the bottom. Example: a 1920x1080 landscape display gives
     * 1440x928, since 1080 * 0.86 = 928.8 and the int cast truncates; a 1080x2000 portrait display
     * gives 1080x1400.
     */
    private void setScreenSize() {

        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams params = window.getAttributes();
            int width, height;
            if (this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {

                width = (int) (dm.widthPixels * 0.75);         //设置宽度

                height = (int) (dm.heightPixels * 0.86);    //设置高度
                params.gravity = Gravity.CENTER;

                LogUtil.d("横屏：");
            } else {
                width = dm.widthPixels;
                height = (int) (dm.heightPixels * 0.7);
                params.gravity = Gravity.BOTTOM;
                LogUtil.d("竖屏：");
            }
            params.width = width;
            params.height = height;
            if (width < 0 && height < 0) {
                params.width = width;
                params.height = height;
            }
            window.setAttributes(params);
            // Non-sticky immersive flags hide the navigation and status bars for this window once
            // its size is set.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide nav bar
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // Hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            window.getDecorView().setSystemUiVisibility(uiOptions);
        }

    }


    /**
     * Copies the order into a fresh PayInfoV2 on every call, so nothing from an earlier intent
     * survives. If the extra is missing, the object stays empty. mUrl may be null.
     */
    @Override
    protected void initVariable() {
        PayInfo payInfo = (PayInfo) getIntent().getSerializableExtra(PAY_INFO);
        mPayInfo = new PayInfoV2();
        if (payInfo != null) {
            mPayInfo.setTotal_charge(payInfo.getTotal_charge());
            mPayInfo.setServer_id(payInfo.getServer_id());
            mPayInfo.setRole_name(payInfo.getRole_name());
            mPayInfo.setRole_id(payInfo.getRole_id());
            mPayInfo.setProduct_name(payInfo.getProduct_name());
            mPayInfo.setProduct_id(payInfo.getProduct_id());
            mPayInfo.setProduct_desc(payInfo.getProduct_desc());
            mPayInfo.setOut_trade_no(payInfo.getOut_trade_no());
            mPayInfo.setOrder_no(payInfo.getOrder_no());
            mPayInfo.setCallback_url(payInfo.getAsync_callback_url());
            mPayInfo.setAccess_token(payInfo.getAccess_token());
        }
        mUrl = getIntent().getStringExtra(PAY_URL);

    }

    @Override
    protected void initView() {
        // Made non-cancelable by DialogUtil, shown once the layout is set and closed by
        // onPageFinished.
        loadingDialog = DialogUtil.createDialog(this, false, "加载中...");
        setScreenSize();
        // Reset so that the onResume following a new intent counts as the first and does not
        // finish the activity.
        isFirst =true;
        webView = new BaseWebView(this);
        webView.getSettings().setAppCacheEnabled(false);
        LogUtil.d("pay_ui = " + mUrl);


        // URLs containing "startapp" are also handed to an outside app through ACTION_VIEW, when
        // one is installed.
        if (mUrl != null && mUrl.contains("startapp")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
            try {
                // If no app handles the link, the exception is only logged and the activity stays
                // open.
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.d("跳转2：");
        } else if (mUrl != null && mUrl.contains("alipay")) {
            webView.loadUrl(mUrl);
            LogUtil.d("跳转alipay：");

        }
        //==============添加webview 重写加载方法==================

        RelativeLayout relativeLayout = (RelativeLayout) this.getLayoutInflater().inflate(UIManager.getLayout(this, "zk_new_main_user_common_h5_tip"), null);
        LinearLayout linearLayout = relativeLayout.findViewById(UIManager.getID(this, "zk_new_main_user_voucher_ll"));
        ImageView zk_new_main_iv_common_h5_tip_close = relativeLayout.findViewById(UIManager.getID(this, "zk_new_main_iv_common_h5_tip_close"));
        TextView zk_new_main_iv_common_h5_tip_title = relativeLayout.findViewById(UIManager.getID(this, "zk_new_main_iv_common_h5_tip_title"));

        // The layout is set before the loading dialog is shown, and on a new intent it replaces
        // the previous page's layout.
        setContentView(relativeLayout); //加载布局 ==== 加载dialog
        this.loadingDialog.show();  //显示dialog

        zk_new_main_iv_common_h5_tip_title.setText("支付中心");
        // With the close icon hidden, leaving goes through onBackPressed and the quit dialog.
        zk_new_main_iv_common_h5_tip_close.setVisibility(View.GONE);


        zk_new_main_iv_common_h5_tip_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the activity that SdkActivityStackManager's popActivity returns.
                SdkActivityStackManager.getInstance().popActivity().get().finish();
            }
        });

        FrameLayout.LayoutParams layoutParamsParent = (FrameLayout.LayoutParams) relativeLayout.getLayoutParams();
        relativeLayout.setLayoutParams(layoutParamsParent);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;

        // The web view fills the voucher container taken from the inflated layout.
        linearLayout.addView(webView, layoutParams);


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.d("====wa1", "onPageFinished:");
                try {
                    // The background follows the orientation at load time: portrait gets the pa
                    // webview shape and landscape the common shape. A missing drawable is logged
                    // and the background is left unchanged.
                    if (PaActivity.this.getResources().getConfiguration().orientation != android.content.res.Configuration.ORIENTATION_LANDSCAPE) {

                        relativeLayout.setBackground(PaActivity.this.getResources().getDrawable(UIManager.getDrawable(PaActivity.this, "zk_fx_pa_webview_root_shape")));
                    } else {
                        relativeLayout.setBackground(PaActivity.this.getResources().getDrawable(UIManager.getDrawable(PaActivity.this, "zk_fx_common_root_shape")));
                    }
                } catch (Exception e) {
                    LogUtil.d("没有找到对应的背景：");
                    e.printStackTrace();
                }


                // onPageFinished can run for each page and redirect, so the dialog is closed only
                // while it is still showing.
                if (loadingDialog.isShowing()) {
                    loadingDialog.hide();  //隐藏dialog
                    loadingDialog.dismiss();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                LogUtil.d("====wa1", "shouldOverrideUrlLoading:" + url);
                // Returning false lets the WebView load http and https pages itself.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }

                // 非http链接交给外部应用处理
                try {
                    // Other schemes, such as links into a payment app, are opened through
                    // ACTION_VIEW.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    // A failed launch shows the install hint only for alipay links; any other
                    // failure is only logged.
                    if (url.contains("alipay")) {
                        UiUtil.showLongToastOnUiThread(PaActivity.this, "请先安装支付宝");
                    }
                    e.printStackTrace();
                }

                // Returning true keeps the WebView from loading the non-http link itself, whether
                // or not the launch worked.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Pages with certificate errors are not loaded.
                handler.cancel();//拒绝无效证书
            }

        });
        // Runs for every URL, including one already handed to an outside app or loaded above; the
        // client set just before handles what the page does next.
        webView.loadUrl(mUrl);

        LogUtil.d("加载webview：");
    }


    @Override
    protected void initListener() {
    }


    // 响应网页唤起支付
    public void pay(final int payType, final String params) {
        // Only logs the request; no payment is started here.
        LogUtil.i("PayActivitypay type: " + payType + ", params: " + params);
    }

    /**
     * 从H5页面中调用支付，返回支付类型和支付的json字符串
     *
     * @param payType 支付类型
     * @param value 支付参数
     */
    public void payFromH5(final int payType, final String value, final String vouchers_id) {
        // 10 maps to alipay, 20 to wechat and 30 to paypal. value is used only for paypal, where
        // it goes to PayManager. Other codes leave the pay type as it was. The voucher id is set
        // for every code.
        switch (payType) {
            case 10:
                mPayInfo.setPay_type("alipay");
                break;
            case 20:
                mPayInfo.setPay_type("wechat");
                break;
            case 30:
                mPayInfo.setPay_type("paypal");
                PayManager.getInstance().setPayPalParams(value);
                break;
            default:
                break;
        }
        // Set for unknown codes too; a null id is passed through unchanged.
        mPayInfo.setVoucher_id(vouchers_id);
    }

    /**
     * Steps back through the page history first. On the first page it calls showDialog, which asks
     * whether to leave the payment.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            showDialog();
        }
    }


    /**
     * Each call inflates a new dialog and rebinds the buttons and text fields. Product name and
     * total charge come from the PayInfo extra, not from mPayInfo; if the extra is missing, the
     * text views keep their layout defaults.
     */
    public void showDialog() {
        LogUtil.d("payActivity showDialog");
        View view = getLayoutInflater().inflate(UIManager.getLayout(this, "zk_new_pay_quit_dialog"), null);
        PayInfo payInfo = (PayInfo) getIntent().getSerializableExtra(PAY_INFO);
        zk_new_tv_pay_product_name = (TextView) view.findViewById(UIManager.getID(this, "zk_new_tv_pay_product_name"));
        zk_new_tv_pay_product_ammount = (TextView) view.findViewById(UIManager.getID(this, "zk_new_tv_pay_product_ammount"));
        payContinueBtn = (Button) view.findViewById(UIManager.getID(this, "zk_new_pay_continue_btn"));
        payCancelBtn = (Button) view.findViewById(UIManager.getID(this, "zk_new_pay_cancel_btn"));
        if (payInfo != null) {
            zk_new_tv_pay_product_name.setText(payInfo.getProduct_name());
            zk_new_tv_pay_product_ammount.setText(String.valueOf(payInfo.getTotal_charge()));
        }
        payContinueBtn.setOnClickListener(this);
        payCancelBtn.setOnClickListener(this);
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Cancel closes the dialog and finishes the activity; continue closes the dialog and
        // leaves the page as it was.
        if (v.getId() == payCancelBtn.getId()) {
            dialog.dismiss();
            finish();
        } else if (v.getId() == payContinueBtn.getId()) {
            dialog.dismiss();
        }
    }

    /**
     * Results from activities started during payment are forwarded to PayManager with this
     * activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("===========", "==onActivityResult==");
        // 处理支付的ActivityResult
        PayManager.getInstance().onActivityResult(PaActivity.this, requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        LogUtil.d("PayActivity onSaveInstanceState " + outState.toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Only logs; the saved bundle is not read.
        LogUtil.d("PayActivity onRestoreInstanceState " + savedInstanceState.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume after initView only clears the flag. Any later resume finishes the
        // activity, for example on returning from an app opened for a payment link.
        if(isFirst){
            isFirst = false ;
        }else{
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Null when setup threw in onCreate before a web view was created.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }
}
