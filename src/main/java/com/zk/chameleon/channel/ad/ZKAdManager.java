/*
 * Initializes the TTAdSdk from manifest meta-data and plays rewarded video ads, passing SDK events
 * on to one ZKAdListener. initAd must run first: it stores the listener in a static field that
 * every later callback reads, then starts the SDK with the app id and name found by getMetaData.
 * adShow builds an ad slot from the code id meta-data and loads a rewarded video. Once the video
 * is cached, it attaches an interaction listener and shows the ad on the given activity. Caught
 * exceptions are only logged, while SDK start, load and playback errors reach the listener as
 * onAdShowError strings.
 */
package com.zk.chameleon.channel.ad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.galratro.core.utils.LogUtil;

public class ZKAdManager {
    /**
     * Static, so it is shared by all instances: the latest initAd call decides which listener
     * receives events, including those from ads started earlier.
     */
    private static ZKAdListener mAdListener;
    /**
     * Replaced with a fresh native loader on each adShow call and not used after loadRewardVideoAd
     * is issued.
     */
    private TTAdNative ttAdNative;

    /**
     * init
     */
    public void initAd(Context context, ZKAdListener adListener) {
        // Stored before the app id check, so the listener is kept even when initialization is
        // skipped below.
        mAdListener = adListener;
        LogUtil.i("ZKAdManager");
        try {
            String mediaId = getMetaData(context, "ZK_ad_appId");
            // A missing or empty app id returns silently: the SDK is not initialized and the
            // listener hears nothing.
            if (TextUtils.isEmpty(mediaId)) {
                return;
            }
            LogUtil.i("ZKAdManager mediaId" + mediaId + "_" + getMetaData(context, "ZK_ad_appName"));
            TTAdSdk.init(context, new TTAdConfig.Builder()
                    .appId(mediaId)
                    .appName(getMetaData(context, "ZK_ad_appName"))
                    .titleBarTheme(1)
                    .allowShowNotify(true)
                    .debug(true)
                    .directDownloadNetworkType(4)
                    .supportMultiProcess(false).build());
            // Start completes asynchronously, so readiness is reported only through this callback
            // and not by initAd's return.
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    LogUtil.i("ZKAdManager", "success: " + TTAdSdk.isSdkReady());
                    // onAdReady is sent only when start succeeds and the SDK reports ready. A
                    // failed start reaches the listener as an error.
                    if (TTAdSdk.isSdkReady()) {
                        mAdListener.onAdReady();
                    } else {
                        LogUtil.i("ZKAdManager", "isInit false");
                    }
                }

                @Override
                public void fail(int code, String msg) {
                    LogUtil.i("ZKAdManager", "fail:  code = " + code + " msg = " + msg);
                    if (mAdListener != null) {
                        // The error string joins the SDK code and message with an underscore; for
                        // example, code 40000 and message "bad id" become "40000_bad id".
                        mAdListener.onAdShowError(code + "_" + msg);
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while configuring or starting are only logged, so the listener
            // gets no error for them.
            LogUtil.e("ZKAdManager error" + e.getMessage());
        }
    }


    /**
     * show ad
     */
    public void adShow(Activity context) {
        try {
            LogUtil.i("ZKAdManager", "adShow" + getMetaData(context, "ZK_ad_codeId"));
            TTAdManager ttAdManager = TTAdSdk.getAdManager();
            //创建TTAdNative对象,用于调用广告请求接口
            ttAdNative = ttAdManager.createAdNative(context.getApplicationContext());
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(getMetaData(context, "ZK_ad_codeId")) //广告id
                    .setAdLoadType(TTAdLoadType.LOAD)
                    .build();
            // Showing is driven by onRewardVideoCached(TTRewardVideoAd); the other load callbacks
            // are left empty, so a loaded but not yet cached ad is not shown.
            ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

                @Override
                public void onError(int code, String msg) {
                    LogUtil.i("ZKAdManager", "onError" + code + "_" + msg);
                    try {
                        if (mAdListener != null) {
                            mAdListener.onAdShowError(code + "_" + msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {

                }

                @Override
                public void onRewardVideoCached() {

                }

                @Override
                public void onRewardVideoCached(TTRewardVideoAd ad) {
                    LogUtil.i("ZKAdManager", "onRewardVideoCached");
                    // The interaction listener is attached before showRewardVideoAd, so the show,
                    // click, close, error and reward events of this ad reach mAdListener.
                    ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            LogUtil.i("ZKAdManager", "onAdShow");
                            if (mAdListener != null) {
                                mAdListener.onAdShow();
                            }
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            LogUtil.i("ZKAdManager", "onAdVideoBarClick");
                            if (mAdListener != null) {
                                mAdListener.onAdClick();
                            }
                        }

                        @Override
                        public void onAdClose() {
                            LogUtil.i("ZKAdManager", "onAdClose");
                            if (mAdListener != null) {
                                mAdListener.onAdClose();
                            }
                        }

                        @Override
                        public void onVideoComplete() {
                            // The listener hears onAdClose once, when the ad is closed.
                            LogUtil.i("ZKAdManager", "onVideoComplete");
                        }

                        @Override
                        public void onVideoError() {
                            LogUtil.i("ZKAdManager", "onVideoError");
                            if (mAdListener != null) {
                                // Playback errors carry a fixed text message rather than the
                                // code_message form used for SDK errors.
                                mAdListener.onAdShowError("播放出错");
                            }
                        }

                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {

                        }

                        @Override
                        public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                            LogUtil.i("ZKAdManager", "onRewardArrived");
                            // Only a valid reward is granted.
                            if (mAdListener != null && isRewardValid) {
                                // The amount comes from the extras bundle; Bundle.getInt returns 0
                                // when the key is absent, so a valid reward without an amount is
                                // reported as 0.
                                mAdListener.onAdRewarded(extraInfo.getInt("reward_extra_key_reward_amount"));
                            }
                        }

                        @Override
                        public void onSkippedVideo() {
                            LogUtil.i("ZKAdManager", "onSkippedVideo");
                        }
                    });
                    // Uses the activity passed to adShow, which the anonymous listeners keep a
                    // reference to until the ad is cached.
                    ad.showRewardVideoAd(context);

                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while building the request are caught here; later failures
            // come back through onError.
            LogUtil.e("ZKAdManager error" + e.getMessage());
        }
    }

    // Reads a manifest meta-data value as a string, falling back to its int value; null when absent
    private String getMetaData(Context mContext, String key) {
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.containsKey(key)) {
                String mtdt = String.valueOf(info.metaData.get(key));
                if (mtdt.equals("null")) {
                    return String.valueOf(info.metaData.getInt(key));
                } else {
                    return mtdt;
                }
            }
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void releaseAd() {
        // Only logs; the static listener and ttAdNative keep their references, so events from an
        // ad still showing still reach the listener.
        LogUtil.i("ZKAdManager", "releaseAd");
    }

}
