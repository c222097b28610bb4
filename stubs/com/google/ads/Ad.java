package com.google.ads;

/**
 * Stand-in for the ad service's loaded ad, as the app uses it: what AdListener.onAdLoaded receives.
 */
public interface Ad {
}
