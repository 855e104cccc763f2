/*
 * Gives the payment page in a BaseWebView a bridge into PayActivity. The page reads device,
 * payment and user details as Gson JSON, starts payment by type, shows the quit dialog and closes
 * the activity. Each call that reaches the activity casts the view's context to PayActivity, so
 * the view must be hosted by one and setWebView must come first. backToGame only finishes the
 * activity that getPaymentInfo recorded, so the page has to read payment info before it can leave
 * that way.
 */
package com.galratro.newui.js;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.galratro.core.common.bean.DeviceInfo;
import com.galratro.core.server.pay.PayManager;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.webview.BaseWebView;
import com.galratro.newui.pay.PayActivity;

public class PayJsInterface implements JsInterface {

    public static final String INTERFACE_NAME = "UnionSDK";

    private BaseWebView mWebView;

    /**
     * Set only by getPaymentInfo and cleared by backToGame. While it is null, backToGame does
     * nothing.
     */
    private PayActivity payActivity;


    /**
     * 调起支付
     * @param type  支付类型
     * @param extra  支付信息
     */
    @JavascriptInterface
    public void invokePayType(int type, String extra) {
        LogUtil.i("PayJsInterface JS 调起  invokePayType  type: " + type + ", extra: " + extra);
        // The cast throws ClassCastException if the view's context is not a PayActivity.
        PayActivity payActivity = (PayActivity) mWebView.getContext();
        payActivity.pay(type, extra);
    }


    /**
     * 由H5调起支付
     * @param type  支付类型
     * @param extra  支付信息
     * @param voucherId  代金券 id
     */
    @JavascriptInterface
    public void invokePayTypeFromH5(int type, String extra,String voucherId) {
        LogUtil.i("PayJsInterface JS 调起  invokePayTypeFromH5  type: " + type + ", extra: " + extra);
        PayActivity payActivity = (PayActivity) mWebView.getContext();
        LogUtil.i("zk_overseas invokePayTypeFromH5："+type);
        payActivity.payFromH5(type, extra,voucherId);


    }

    @JavascriptInterface
    public void showPayQuitDialog() {
        LogUtil.i("PayJsInterface JS 调起 showPayQuitDialog");
        PayActivity payActivity = (PayActivity) mWebView.getContext();
        payActivity.showDialog();
    }

    /**
     * Serialises whatever getExtraData returns with Gson, not with JSONObject as the common bridge
     * does.
     */
    @JavascriptInterface
    public String getDeviceInfo() {
        LogUtil.i("PayJsInterface JS 调起 getDeviceInfo");
        Gson gson = new Gson();
        String result = gson.toJson(DeviceInfo.getInstance().getExtraData());
        LogUtil.i("getDeviceInfo =  " + result);
        return result;
    }

    @JavascriptInterface
    public String getPaymentInfo() {
        LogUtil.i("PayJsInterface JS 调起 getPaymentInfo");
        Gson gson = new Gson();
        String result = gson.toJson(PayManager.getInstance().getPaymentInfo());
        LogUtil.i("getPaymentInfo =  " + result);
        payActivity = (PayActivity) mWebView.getContext();
        return result;
    }

    @JavascriptInterface
    public String getUserInfo() {
        LogUtil.i("PayJsInterface JS 调起 getUserInfo");
        Gson gson = new Gson();
        String result = gson.toJson(PayManager.getInstance().getUnionUserInfo());
        LogUtil.i("getUserInfo =  " + result);
        return result;
    }

    /**
     * Exceptions from finish are logged and swallowed. Clearing payActivity makes a second call do
     * nothing.
     */
    @JavascriptInterface
    public  void backToGame(){
        LogUtil.i("PayJsInterface JS 调起 backToGame");
        try {
            if (payActivity != null){
                payActivity.finish();
                payActivity = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i("PayJsInterface JS 调起 backToGame error");
        }


    }

    @JavascriptInterface
    public  void uploadData(String event){
        LogUtil.i("PayJsInterface JS 调起 uploadData");


    }


    @Override
    public void setWebView(BaseWebView webView) {
        this.mWebView = webView;
    }

    /**
     * Same rule as the common bridge: text with :// opens as a URI, anything else is treated as a
     * package to launch if it is installed. Returns 0 only before setWebView.
     */
    @JavascriptInterface
    public int shareToTarget(String text) {
        if (this.mWebView != null) {
            if (text.contains("://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
                this.mWebView.getContext().startActivity(intent);
            } else {
                PackageManager packageManager = this.mWebView.getContext().getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(text);
                if (intent != null) {
                    this.mWebView.getContext().startActivity(intent);
                }
            }

            return 1;
        } else {
            return 0;
        }
    }


}
