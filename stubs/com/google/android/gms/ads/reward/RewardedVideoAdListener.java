/*
 * Stand-in for the ad service's rewarded video callbacks (not rebuilt).
 */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    /** onRewardedVideoAdLoaded: an ad is ready to show. */
    void a();

    void onRewarded(RewardItem rewardItem);

    void onRewardedVideoAdFailedToLoad(int errorCode);

    /** onRewardedVideoAdOpened: the ad covers the screen. */
    void b();

    /** onRewardedVideoStarted: the video starts playing. */
    void c();

    /** onRewardedVideoAdClosed: the ad was closed. */
    void d();

    /** onRewardedVideoAdLeftApplication: the user left the app from the ad. */
    void e();
}
