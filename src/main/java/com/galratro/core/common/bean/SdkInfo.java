/*
 * Singleton holding the app id, key, channel and mSDKTP read from manifest meta-data, plus a fixed
 * SDK version. getInstance fills it lazily from the Application when init has not run, so callers
 * before UnionSDK.init still get values once the Application exists. getMetaData is the shared
 * lookup used here and by Url and UnionApplication.
 */
package com.galratro.core.common.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.galratro.core.UnionApplication;
import com.galratro.core.utils.LogUtil;

/**
 * 清单 meta-data 中的 SDK 配置
 */
public class SdkInfo {
    private static final String SDK_VERSION = "1.0.0";
    private static SdkInfo sInstance;
    /**
     * Becomes true after the first init and is never reset, so the lazy fallback in getInstance
     * succeeds at most once.
     */
    private boolean inited = false;
    private String appId;
    private String appKey;
    private String unionChannel;
    private String mSDKTP;

    public static synchronized SdkInfo getInstance() {
        if (sInstance == null) {
            sInstance = new SdkInfo();
        }
        // 未调用 init 时从 Application 读取配置
        if (!sInstance.inited && UnionApplication.getInstance() != null) {
            // Before the Application exists this is skipped and the fields stay null; a later
            // init, such as the one in UnionSDK.init, can still fill them.
            sInstance.init(UnionApplication.getInstance());
        }
        return sInstance;
    }

    public void init(Context context) {
        appId = getMetaData(context, "ZK_app_id");
        appKey = getMetaData(context, "ZK_app_key");
        unionChannel = getMetaData(context, "ZK_union_channel");
        mSDKTP = getMetaData(context, "ZK_sdk_tp");
        // Set even when every key was missing, so absent meta-data is not looked up again by the
        // fallback.
        inited = true;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public String getUnionChannel() {
        return unionChannel;
    }

    public String getmSDKTP() {
        return mSDKTP;
    }

    /**
     * Returns the package name, not a display label.
     */
    public static String getAppName(Context context) {
        return context.getPackageName();
    }

    /**
     * 读取清单中的 meta-data，不存在时返回 null
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing bundle and a missing key both give a real null, rather than the text
            // "null" that String.valueOf would produce.
            if (info.metaData == null || info.metaData.get(key) == null) {
                return null;
            }
            // String.valueOf turns non-string meta-data, such as a value stored as an Integer,
            // into its text form.
            return String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("getMetaData error " + e.getMessage());
            return null;
        }
    }
}
