/*
 * Holds one FeedbackInfo for the whole process in a lazily created singleton; it is null until the
 * first set, and each getter call returns whatever was set last.
 */
package com.galratro.core.manager;

import com.galratro.core.common.bean.FeedbackInfo;

/**
 * 客服信息
 */
public class SdkServiceInfoManager {
    private static SdkServiceInfoManager sInstance;
    private FeedbackInfo mFeedbackInfo;

    public static synchronized SdkServiceInfoManager getInstance() {
        if (sInstance == null) {
            sInstance = new SdkServiceInfoManager();
        }
        return sInstance;
    }

    public FeedbackInfo getFeedbackInfo() {
        return mFeedbackInfo;
    }

    public void setFeedbackInfo(FeedbackInfo feedbackInfo) {
        mFeedbackInfo = feedbackInfo;
    }
}
