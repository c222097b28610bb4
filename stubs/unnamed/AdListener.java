package unnamed;

import com.google.ads.Ad;

/**
 * Stand-in for the ad service's listener, which the app subclasses.
 */
public abstract class AdListener {
	public abstract void onAdLoaded(Ad ad);
	public abstract void onAdFailed();
}
