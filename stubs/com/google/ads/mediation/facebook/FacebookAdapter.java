/*
 * Stand-in for a mediation adapter of the ad service (not rebuilt): only its class names the extras.
 */
package com.google.ads.mediation.facebook;

public class FacebookAdapter {
}
