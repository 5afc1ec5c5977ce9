/*
 * Stand-in for the ad service's rewarded video ad (not rebuilt). No ad ever fills unless a test
 * calls setAvailableReward; every callback is posted to the main looper.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    /** The error code the ad service gives when it has no ad to fill a request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private static RewardItem availableReward;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private RewardItem loadedReward;

    /** For tests only: from now on each loadAd fills with an ad that grants this reward; null stops that. */
    public static void setAvailableReward(RewardItem reward) {
        availableReward = reward;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        RewardItem reward = availableReward;
        mainHandler.post(() -> {
            if (reward == null) {
                listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
            } else {
                loadedReward = reward;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    /** An ad is ready to show. */
    public boolean isLoaded() {
        return loadedReward != null;
    }

    /** Plays the loaded ad; the user watches it to its end and closes it. */
    public void show() {
        RewardItem reward = loadedReward;
        if (reward == null) {
            return;
        }
        loadedReward = null;
        mainHandler.post(() -> {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewarded(reward);
            listener.onRewardedVideoAdClosed();
        });
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    /** No callback comes after this. */
    public void destroy(Context context) {
        mainHandler.removeCallbacksAndMessages(null);
    }
}
