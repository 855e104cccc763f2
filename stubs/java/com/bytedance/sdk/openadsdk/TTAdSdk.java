// Stand-in for the rewarded-video ad service SDK, which can't be had here.
// Starting succeeds only with a non-empty app id.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class TTAdSdk {

    private static TTAdConfig sConfig;
    private static boolean sReady;
    private static TTAdManager sAdManager;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config) {
        sConfig = config;
        sReady = false;
        sAdManager = new TTAdManager();
        Log.i("TTAdSdk", "init appId=" + (config == null ? null : config.getAppId()));
    }

    /**
     * Unlike the real SDK, this start calls back at once, without any network setup, and fails
     * only when no app id was set.
     */
    public static void start(Callback callback) {
        if (sConfig == null || TextUtils.isEmpty(sConfig.getAppId())) {
            sReady = false;
            callback.fail(4000, "app id is empty");
            return;
        }
        sReady = true;
        callback.success();
    }

    public static boolean isSdkReady() {
        return sReady;
    }

    public static TTAdManager getAdManager() {
        if (sAdManager == null) {
            sAdManager = new TTAdManager();
        }
        return sAdManager;
    }
}
