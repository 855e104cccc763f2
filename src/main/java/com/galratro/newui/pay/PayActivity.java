/*
 * Hosts an in-app payment page: it reads a PayInfo, user info and a URL from the launching intent,
 * copies the order into a PayInfoV2, and shows the URL in a web view that exposes a PayJsInterface
 * to the page. A URL containing "startapp" is also handed to the system as a VIEW intent. The page
 * reports the chosen pay type through payFromH5 and asks for the quit dialog through showDialog.
 * onResume drives the upload to PayManager: the first resume after initView uploads in the
 * background, and any later resume schedules a delayed upload and closes the activity.
 */
package com.galratro.newui.pay;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galratro.core.UnionSDK;
import com.galratro.core.action.UiAction;
import com.galratro.core.common.bean.PayInfo;
import com.galratro.core.common.bean.PayInfoV2;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.manager.SdkActivityStackManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.pay.PayManager;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.TimerUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.core.webview.BaseWebView;
import com.galratro.newui.base.BaseActivity;
import com.galratro.newui.js.PayJsInterface;

public class PayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys read by initVariable (and, for PAY_INFO, again by showDialog): a
     * serialized PayInfo, a serialized UnionUserInfo and the page URL string.
     */
    public static final String PAY_INFO = "pay_info";
    public static final String PAY_USER_INFO = "pay_user_info";
    public static final String PAY_URL = "pay_url";
    private Dialog dialog = null;
    private BaseWebView webView = null;
    private UnionCallBack mUnionCallBack;
    private PayInfoV2 mPayInfo;
    private UnionUserInfo mUnionUserInfo;
    private Button payContinueBtn;
    private Button payCancelBtn;
    private TextView zk_new_tv_pay_product_ammount;
    private TextView zk_new_tv_pay_product_name;
    private TimerUtil mTimer;
    private String mUrl = "";
    /**
     * True until the first onResume after initView; initView sets it back to true, so a new intent
     * restarts the first-resume branch in onResume.
     */
    private boolean isFirst = true;
    private boolean isPay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception while building state or views shows a toast and closes the activity
        // instead of leaving a half-built screen.
        try {
            initVariable();
            initView();
            initListener();
        } catch (Exception e) {
            e.printStackTrace();
            UiUtil.showLongToastOnUiThread(this, "资源加载出现问题，请退出重试");
            finish();
        }
    }

    protected void hideBottomUIMenu() {
        View decorView = getWindow().getDecorView();

        // immersive sticky full screen with hidden navigation bar
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        decorView.setSystemUiVisibility(uiOptions);

        // layoutInDisplayCutoutMode and the short-edges constant exist only from API 28, so older
        // devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that initVariable reads the extras of the new intent rather
        // than the one that started the activity; initView then builds a new web view and replaces
        // the content view.
        setIntent(intent);
        initVariable();
        initView();
    }

    @Override
    protected void initVariable() {
        // Read from a static field on UnionSDK at each init, so whatever callback is stored there
        // at that moment is the one this instance holds.
        mUnionCallBack = UnionSDK.sPayInnerCallback;
        PayInfo payInfo = (PayInfo) getIntent().getSerializableExtra(PAY_INFO);
        // Always a fresh non-null PayInfoV2, even when the PAY_INFO extra is missing, so payFromH5
        // can set fields on it without a null check; without the extra every copied field keeps
        // its default.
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
            // The source's async callback URL is stored as the V2 callback_url.
            mPayInfo.setCallback_url(payInfo.getAsync_callback_url());
            mPayInfo.setAccess_token(payInfo.getAccess_token());
        }
        mUnionUserInfo = (UnionUserInfo) getIntent().getSerializableExtra(PAY_USER_INFO);
        mUrl = getIntent().getStringExtra(PAY_URL);
    }

    @Override
    protected void initView() {
        isFirst = true;
        webView = new BaseWebView(PayActivity.this);
        webView.getSettings().setAppCacheEnabled(false);
        PayJsInterface payJsInterface = new PayJsInterface();
        payJsInterface.setWebView(webView);
        // Registers the bridge under PayJsInterface.INTERFACE_NAME so page scripts can reach it;
        // it is added before any loadUrl so the first page loaded already sees it.
        webView.addJavascriptInterface(payJsInterface, PayJsInterface.INTERFACE_NAME);
        LogUtil.d("pay_ui = " + mUrl);
        // A URL containing "startapp" is opened by whatever activity handles ACTION_VIEW for it;
        // if that fails, the exception is only printed, and the web view still loads the same URL
        // further down.
        if (mUrl != null && mUrl.contains("startapp")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.d("跳转2：");
        } else if (mUrl != null && mUrl.contains("alipay")) {
            webView.loadUrl(mUrl);
            LogUtil.d("跳转alipay：");
        }

        // The layout and view ids are looked up by name through UIManager at run time, so these
        // names must match the packaged resources.
        RelativeLayout relativeLayout = (RelativeLayout) getLayoutInflater().inflate(UIManager.getLayout(PayActivity.this, "zk_new_main_user_common_h5_tip"), null);
        LinearLayout linearLayout = (LinearLayout) relativeLayout.findViewById(UIManager.getID(PayActivity.this, "zk_new_main_user_voucher_ll"));
        ImageView zk_new_main_iv_common_h5_tip_close = (ImageView) relativeLayout.findViewById(UIManager.getID(PayActivity.this, "zk_new_main_iv_common_h5_tip_close"));
        TextView zk_new_main_iv_common_h5_tip_title = (TextView) relativeLayout.findViewById(UIManager.getID(PayActivity.this, "zk_new_main_iv_common_h5_tip_title"));
        setContentView(relativeLayout);
        zk_new_main_iv_common_h5_tip_title.setText("支付中心");
        // The close button is hidden; its listener would finish the activity popped from
        // SdkActivityStackManager, not necessarily this one.
        zk_new_main_iv_common_h5_tip_close.setVisibility(View.GONE);
        zk_new_main_iv_common_h5_tip_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SdkActivityStackManager.getInstance().popActivity().get().finish();
            }
        });

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) relativeLayout.getLayoutParams();
        relativeLayout.setLayoutParams(lp);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        // The web view fills the voucher container of the inflated layout.
        linearLayout.addView(webView, layoutParams);
        webView.loadUrl(mUrl);
        LogUtil.d("加载webview：");
    }


    @Override
    protected void initListener() {
    }

    /**
     * Only logs the pay type and params; it changes no state.
     */
    public void pay(int code, String params) {
        LogUtil.i("PayActivitypay type: " + code + ", params: " + params);
    }

    /*
     * Sets the pay type and voucher chosen in the H5 page
     */
    public void payFromH5(int code, String params, String voucherId) {
        // Codes 10, 20 and 30 select alipay, wechat and paypal; for example code 30 with params P
        // stores "paypal" and hands P to PayManager. Any other code leaves the previous pay type
        // as it was, but the voucher id below is still replaced, even by null.
        switch (code) {
            case 10:
                mPayInfo.setPay_type("alipay");
                break;
            case 20:
                mPayInfo.setPay_type("wechat");
                break;
            case 30:
                mPayInfo.setPay_type("paypal");
                PayManager.getInstance().setPayPalParams(params);
                break;

            default:
                break;
        }
        mPayInfo.setVoucher_id(voucherId);
    }


    @Override
    public void onBackPressed() {

        // Back first walks the web view's history; only on its first page does it ask, through the
        // quit dialog, whether to leave.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            showDialog();
        }
    }

    public void showDialog() {
        LogUtil.d("payActivity showDialog");
        // The page's showPayQuitDialog comes on the web view's own thread, so the dialog is built
        // on the UI thread, with the order's product name and amount.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = getLayoutInflater().inflate(UIManager.getLayout(PayActivity.this, "zk_new_pay_quit_dialog"), null);
                // Product name and amount come from the intent's original PayInfo, not from
                // mPayInfo; without that extra the text views keep their layout text.
                PayInfo payInfo = (PayInfo) getIntent().getSerializableExtra(PAY_INFO);
                zk_new_tv_pay_product_name = (TextView) view.findViewById(UIManager.getID(PayActivity.this, "zk_new_tv_pay_product_name"));
                zk_new_tv_pay_product_ammount = (TextView) view.findViewById(UIManager.getID(PayActivity.this, "zk_new_tv_pay_product_ammount"));
                // The button fields are rebound each time a dialog is built, and onClick compares
                // ids against these latest ones.
                payContinueBtn = (Button) view.findViewById(UIManager.getID(PayActivity.this, "zk_new_pay_continue_btn"));
                payCancelBtn = (Button) view.findViewById(UIManager.getID(PayActivity.this, "zk_new_pay_cancel_btn"));
                if (payInfo != null) {
                    zk_new_tv_pay_product_name.setText(payInfo.getProduct_name());
                    zk_new_tv_pay_product_ammount.setText(String.valueOf(payInfo.getTotal_charge()));
                }
                payContinueBtn.setOnClickListener(PayActivity.this);
                payCancelBtn.setOnClickListener(PayActivity.this);
                // A new Dialog is created on every call and kept in the field, so onClick
                // dismisses the most recent one.
                dialog = new Dialog(PayActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(view);
                dialog.show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel dismisses the dialog and closes the payment screen; continue only dismisses it
        // and leaves the page where it was.
        if (id == payCancelBtn.getId()) {
            dialog.dismiss();
            finish();
        } else if (id == payContinueBtn.getId()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("===========", "==onActivityResult==");
        // Every activity result is passed on to PayManager together with this activity and the
        // original codes.
        PayManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.d("PayActivity onSaveInstanceState " + outState.toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtil.d("PayActivity onRestoreInstanceState " + savedInstanceState.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("onResume");
        // The first resume after initView reports the opened payment screen to PayManager off the
        // main thread.
        if (isFirst) {
            isFirst = false;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    LogUtil.d("uploadPayV2:打开支付界面是回传");
                    PayManager.getInstance().uploadPayV2();

                }
            }).start();
        } else {
            // Any later resume, for example on returning from an activity started by the startapp
            // intent, schedules another upload through the timer and closes this screen at once.
            mTimer = new TimerUtil() {

                @Override
                public void run() {
                    super.run();
                    PayManager.getInstance().uploadPayV2();
                    // run stops its own timer right after the upload.
                    mTimer.stop();
                    LogUtil.d("uploadPayV2:间隔5s后");
                }
            };
            mTimer.start(5000L, 100L);
            LogUtil.d("uploadPayV2:间隔5s");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d("onResume");
        // The bind-phone UI is opened on destroy only when a global activity exists and isPay is
        // true; it uses the pay context and the current user's access token and union user id.
        if (UiUtil.getGlobleActivity() != null && isPay) {
            new UiAction().invokeBindPhoneUIFromPay(UnionSDK.getInstance().getPayContext(),
                    UserManager.getInstance().getUserInfo().getAccess_token(),
                    UserManager.getInstance().getUserInfo().getUnion_user_id());
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.d("onResume");
    }
}
