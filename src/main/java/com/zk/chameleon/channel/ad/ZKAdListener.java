package com.zk.chameleon.channel.ad;

/**
 * What the game hears of the rewarded ad that ZKAdManager loads and shows. The game implements it.
 */
public interface ZKAdListener {

    /** The ad service has started and ads can be shown. */
    void onAdReady();

    /** The ad could not be loaded or played; msg says why. */
    void onAdShowError(String msg);

    void onAdShow();

    void onAdClick();

    void onAdClose();

    /** The player earned the reward; amount is what the ad grants. */
    void onAdRewarded(int amount);
}
