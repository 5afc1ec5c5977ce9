/*
 * Stand-in for the ad service's reward (not rebuilt): what a watched video grants.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
