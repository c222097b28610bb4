package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the StartApp ad service: each call writes one log line naming it and shows nothing.
 */
public class StartAppAd {

	public static void init(Activity activity, String developerId, String appId) {
		Log.i("StartAppAd", "init");
	}

	public StartAppAd(Context context) {
	}

	public void loadAd() {
		Log.i("StartAppAd", "loadAd");
	}

	public void showAd() {
		// Only logs; the SDK's showAd displays an ad.
		Log.i("StartAppAd", "showAd");
	}

	public void doHome() {
		Log.i("StartAppAd", "doHome");
	}
}
