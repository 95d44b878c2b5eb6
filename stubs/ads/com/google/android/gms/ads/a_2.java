// Stand-in for the ad SDK's ad listener, which can't be had here (the SDK is not served by
// any registry this build reaches). The real SDK ships inside the app; this stand-in does too.
package com.google.android.gms.ads;

/**
 * Listener of an AdView: a() when an ad is loaded, a(int) when loading fails.
 */
public abstract class a_2 {

	public a_2() {
	}

	public void a() {
	}

	public void a(int errorCode) {
	}
}
