/*
 * Singleton that captures device and package details when init is called and hands them out
 * through getters or as a map. Fields stay null or 0 until init runs, and getExtraData then
 * carries those empty values.
 */
package com.galratro.core.common.bean;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.galratro.core.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备信息
 */
public class DeviceInfo {
    private static DeviceInfo sInstance;
    /**
     * Holds the Settings.Secure.ANDROID_ID value.
     */
    private String imei;
    private String systemVersion;
    private int versionCode;
    private String model;
    private String packageName;

    public static synchronized DeviceInfo getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceInfo();
        }
        return sInstance;
    }

    public void init(Context context) {
        imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        systemVersion = Build.VERSION.RELEASE;
        model = Build.MODEL;
        packageName = context.getPackageName();
        try {
            // If the package lookup fails, versionCode keeps its previous value (0 on a first
            // init) and only an error is logged.
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            LogUtil.e("DeviceInfo versionCode error " + e.getMessage());
        }
    }

    /**
     * Builds a new map on each call with snake_case keys, e.g. versionCode appears under
     * version_code as an int.
     */
    public Map<String, Object> getExtraData() {
        Map<String, Object> map = new HashMap<>();
        map.put("imei", imei);
        map.put("system_version", systemVersion);
        map.put("version_code", versionCode);
        map.put("model", model);
        map.put("package_name", packageName);
        return map;
    }

    public String getIMEI() {
        return imei;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
