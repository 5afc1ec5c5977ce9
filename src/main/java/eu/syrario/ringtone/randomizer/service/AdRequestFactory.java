/*
 * Starts an ad request builder with an extras bundle registered for each of the Facebook and Unity
 * mediation adapters. It returns the builder unbuilt, so callers can add more settings before
 * building.
 */
package eu.syrario.ringtone.randomizer.service;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.unity.UnityAdapter;
import com.google.android.gms.ads.AdRequest;

public class AdRequestFactory {

    public static AdRequest.Builder newAdRequestBuilder(Context context) {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Both extras bundles are registered empty.
        Bundle facebookExtras = new Bundle();
        adRequestBuilder.addNetworkExtrasBundle(FacebookAdapter.class, facebookExtras);

        Bundle unityExtras = new Bundle();
        adRequestBuilder.addNetworkExtrasBundle(UnityAdapter.class, unityExtras);

        return adRequestBuilder;
    }

}
