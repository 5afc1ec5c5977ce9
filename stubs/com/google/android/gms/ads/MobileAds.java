/*
 * Stand-in for the ad service's entry point (not rebuilt): hands out the stand-in rewarded video ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    /** getRewardedVideoAdInstance: one ad object for the given context. */
    public static RewardedVideoAd a(Context context) {
        return new RewardedVideoAd();
    }
}
