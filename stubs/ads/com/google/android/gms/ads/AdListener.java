// Stand-in for the ad SDK's ad listener, which can't be had here (the SDK is not served by
// any registry this build reaches). The real SDK ships inside the app; this stand-in does too.
package com.google.android.gms.ads;

/**
 * Listener of an AdView: onAdLoaded() when an ad is loaded, onAdFailedToLoad(int) when loading fails.
 */
public abstract class AdListener {

	public AdListener() {
	}

	public void onAdLoaded() {
	}

	/**
	 * Only onAdLoaded and onAdFailedToLoad exist in this stub; the SDK's AdListener also has
	 * callbacks such as onAdOpened and onAdClosed.
	 */
	public void onAdFailedToLoad(int errorCode) {
	}
}
