package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.ads.Ad;

/**
 * Stand-in for the ad service's full screen ad. With no ad network here each load fails, later on
 * the main looper; only a test may set served, so that loads succeed.
 */
public class InterstitialAd implements Ad {

	public static boolean served = false;
	private AdListener listener = null;

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null) return;
				if (served) listener.onAdLoaded(InterstitialAd.this);
				else listener.onAdFailed();
			}
		});
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public void show() {
		Log.i("InterstitialAd", "show");
	}
}
