/*
 * Runs a payment in two steps that share the order kept in this singleton. getPayConfig stores the
 * order and user, asks the server for a pay page address built from them, and opens the given
 * activity with order, user and address as extras. uploadPayV2 later sends the same stored order,
 * so it depends on getPayConfig having run first. A failed config request shows a toast and tells
 * the SDK's pay callback.
 */
package com.galratro.core.server.pay;

import android.app.Activity;
import android.content.Intent;

import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.PayInfo;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.common.constants.Url;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.server.HttpUtil;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.newui.pay.PayActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付：取支付页地址，回传订单
 */
public class PayManager {
    private static PayManager sInstance;
    /**
     * Each getPayConfig call overwrites both fields, and orderParams reads them, so a second
     * payment replaces the first order.
     */
    private PayInfo mPayInfo;
    private UnionUserInfo mUnionUserInfo;

    public static synchronized PayManager getInstance() {
        if (sInstance == null) {
            sInstance = new PayManager();
        }
        return sInstance;
    }

    /**
     * 向服务端取支付页地址，成功后打开 activityClass
     */
    public void getPayConfig(final Activity activity, final Class<?> activityClass, final UnionUserInfo user, final PayInfo payInfo) {
        mPayInfo = payInfo;
        mUnionUserInfo = user;
        HttpUtil.post(Url.PAY_CONFIG, orderParams(), new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                Intent intent = new Intent(activity, activityClass);
                intent.putExtra(PayActivity.PAY_INFO, payInfo);
                intent.putExtra(PayActivity.PAY_USER_INFO, user);
                // A reply without pay_url gives an empty string here, and the activity still
                // opens.
                intent.putExtra(PayActivity.PAY_URL, data.optString("pay_url"));
                activity.startActivity(intent);
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.showShortToastOnUiThread(activity, msg);
                // The game learns of the failure only through this static callback. When it is
                // null, only the toast appears.
                if (UnionSDK.sPayInnerCallback != null) {
                    UnionSDK.sPayInnerCallback.onFailure(msg);
                }
            }
        });
    }

    public PayInfo getPaymentInfo() {
        return mPayInfo;
    }

    public UnionUserInfo getUnionUserInfo() {
        return mUnionUserInfo;
    }

    public void setPayPalParams(String params) {
        LogUtil.d("setPayPalParams " + params);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.d("PayManager onActivityResult " + requestCode + " " + resultCode + " " + data);
    }

    /**
     * 同步回传当前订单
     */
    public void uploadPayV2() {
        // Runs the request on the calling thread and blocks. Android forbids network work on the
        // main thread, so call this from a background thread. Errors are only logged.
        try {
            JSONObject result = HttpUtil.postSync(Url.PAY_UPLOAD, orderParams());
            LogUtil.d("uploadPayV2 " + result);
        } catch (Exception e) {
            LogUtil.e("uploadPayV2 error " + e.getMessage());
        }
    }

    private Map<String, Object> orderParams() {
        Map<String, Object> params = new HashMap<>();
        // The token comes from the user when one was given, and from the order otherwise.
        params.put("access_token", mUnionUserInfo != null ? mUnionUserInfo.getAccess_token() : mPayInfo.getAccess_token());
        params.put("total_charge", mPayInfo.getTotal_charge());
        params.put("server_id", mPayInfo.getServer_id());
        params.put("role_name", mPayInfo.getRole_name());
        params.put("role_id", mPayInfo.getRole_id());
        params.put("product_name", mPayInfo.getProduct_name());
        params.put("product_id", mPayInfo.getProduct_id());
        params.put("product_desc", mPayInfo.getProduct_desc());
        params.put("out_trade_no", mPayInfo.getOut_trade_no());
        params.put("order_no", mPayInfo.getOrder_no());
        params.put("async_callback_url", mPayInfo.getAsync_callback_url());
        return params;
    }
}
