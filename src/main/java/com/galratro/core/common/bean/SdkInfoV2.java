/*
 * Keeps one lazily created, shared instance that holds the disableFunc string. getInstance is
 * synchronized, so concurrent first calls get the same object, and the value stays null until it
 * is set.
 */
package com.galratro.core.common.bean;

/**
 * 服务端下发的 SDK 配置
 */
public class SdkInfoV2 {
    private static SdkInfoV2 sInstance;
    private String disableFunc;

    public static synchronized SdkInfoV2 getInstance() {
        if (sInstance == null) {
            sInstance = new SdkInfoV2();
        }
        return sInstance;
    }

    public String getDisableFunc() {
        return disableFunc;
    }

    public void setDisableFunc(String disableFunc) {
        this.disableFunc = disableFunc;
    }
}
