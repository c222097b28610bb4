package com.google.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import unnamed.AdRequest;
import unnamed.AdSizes;

/**
 * Stand-in for the ad service's banner view: it reaches no server and shows no ad.
 */
public class AdView extends View {

	public AdView(Activity activity, AdSizes size, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
		// Only logs, where the SDK's loadAd requests an ad.
		Log.i("AdView", "loadAd");
	}

	/** Destroys the banner, which also takes it out of its parent. */
	public void a() {
		if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
	}
}
