/*
 * Application subclass that, on creation, publishes itself in a static field, along with an IWXAPI
 * handle registered under the ZK_wechat_app_id meta-data. It also tracks the most recently resumed
 * activity. All three getters return null until onCreate has run; getCurrentActivity also returns
 * null once that activity is destroyed.
 */
package com.galratro.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.galratro.core.common.bean.SdkInfo;
import com.galratro.core.utils.LogUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class UnionApplication extends Application {
    private static UnionApplication sInstance;
    private static IWXAPI sApi;
    private static Activity sCurrentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that the SdkInfo and Url fallbacks, which read configuration through
        // getInstance, find a non-null Application.
        sInstance = this;
        String wechatAppId = SdkInfo.getMetaData(this, "ZK_wechat_app_id");
        // If the meta-data key is absent, wechatAppId is null and is passed on unchanged.
        sApi = WXAPIFactory.createWXAPI(this, wechatAppId, true);
        sApi.registerApp(wechatAppId);
        LogUtil.d("UnionApplication onCreate");
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Set on resume only; pausing does not clear it, so it can still point at an
                // activity that is no longer in front.
                sCurrentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is still the tracked one, so destroying
                // an older screen after a newer one resumed keeps the newer reference.
                if (sCurrentActivity == activity) {
                    sCurrentActivity = null;
                }
            }
        });
    }

    public static IWXAPI getAPI() {
        return sApi;
    }

    public static UnionApplication getInstance() {
        return sInstance;
    }

    /**
     * 当前处于前台的界面
     */
    public static Activity getCurrentActivity() {
        return sCurrentActivity;
    }
}
