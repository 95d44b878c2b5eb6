// Stand-in for the ad SDK's banner view, which can't be had here. It never delivers an ad:
// every loadAd() reports failure to its listener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	/**
	 * Error code reported for every request: no ad is available.
	 */
	public static final int ERROR_NO_AD = 3;

	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Requests an ad; the failure arrives later, as a real request's answer would.
	 */
	public void loadAd() {
		// The SDK's loadAd takes an AdRequest and requests an ad; this one takes no request and
		// contacts no server.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onAdFailedToLoad(ERROR_NO_AD);
				}
			}
		});
	}
}
