package it.medieval.dualfm_xt;

import android.view.View;

//  Ad listener for forced ad
final class ForcedAdListener extends com.google.android.gms.ads.AdListener {
    final AMain main;

    //  CONSTRUCTOR
    ForcedAdListener(final AMain main) {
        super();
        this.main = main;
    }

    /*                              onAdLoaded                               */
    //  Hides the forced ad view
    @Override
    public final void onAdLoaded() {
        // The forced ad view may be absent, in which case nothing happens.
        if (this.main.forcedAdView != null)
            this.main.forcedAdView.setVisibility(View.INVISIBLE);
    }

    /*                              onAdFailedToLoad                         */
    //  Shows the forced ad view
    @Override
    public final void onAdFailedToLoad(final int errorCode) {
        // Any error code makes the forced ad view visible.
        if (this.main.forcedAdView != null)
            this.main.forcedAdView.setVisibility(View.VISIBLE);
    }

}
