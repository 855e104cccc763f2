// Stand-in for the ad service SDK's rewarded video, which can't be had here.
// Showing it plays straight through: show, video complete, reward arrived, close. An ad that the
// player skips (a test's call) closes with an invalid reward.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class TTRewardVideoAd {

    private final String codeId;
    private final int rewardAmount = 1;
    private RewardAdInteractionListener listener;
    private static boolean sSkipNext;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    TTRewardVideoAd(String codeId) {
        this.codeId = codeId;
    }

    /** The player skips the next ad shown. */
    public static void skipNext() {
        sSkipNext = true;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        Log.i("TTRewardVideoAd", "show " + codeId + " in " + activity);
        if (listener == null) {
            return;
        }
        listener.onAdShow();
        boolean skipped = sSkipNext;
        sSkipNext = false;
        if (skipped) {
            listener.onSkippedVideo();
        } else {
            listener.onVideoComplete();
        }
        Bundle extra = new Bundle();
        extra.putInt("reward_extra_key_reward_amount", rewardAmount);
        listener.onRewardArrived(!skipped, 0, extra);
        listener.onAdClose();
    }
}
