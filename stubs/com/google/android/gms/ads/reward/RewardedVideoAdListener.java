/*
 * Stand-in for the ad service's rewarded video callbacks (not rebuilt).
 */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    /** An ad is ready to show. */
    void onRewardedVideoAdLoaded();

    void onRewarded(RewardItem rewardItem);

    void onRewardedVideoAdFailedToLoad(int errorCode);

    /** The ad covers the screen. */
    void onRewardedVideoAdOpened();

    /** The video starts playing. */
    void onRewardedVideoStarted();

    /** The ad was closed. */
    void onRewardedVideoAdClosed();

    /** The user left the app from the ad. */
    void onRewardedVideoAdLeftApplication();
}
