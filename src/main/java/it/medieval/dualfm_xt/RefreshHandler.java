/*
 * refresh posts the show message id defined by MainHandler.postShow to this handler. When that
 * message is handled, each ad view that exists is made visible again, and if the banner view
 * exists a new ad is requested. Other ids are ignored.
 */
package it.medieval.dualfm_xt;

import android.os.Message;
import android.view.View;

//  Handler showing the ad views again
final class RefreshHandler extends MainHandler {

    //  CONSTRUCTOR
    RefreshHandler(final AMain main) {
        super(main);
    }

    /*                              refresh                                  */
    public final void refresh() {
        //  Re-enable ads
        postShow();
    }

    /*                              handleMessage                            */
    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case 12259593: // Show ads again
                if (this.main.forcedAdView != null)
                    this.main.forcedAdView.setVisibility(View.VISIBLE);
                if (this.main.adView != null) {
                    this.main.adView.setVisibility(View.VISIBLE);
                    this.main.loadAd();
                }
                break;
        }
    }

}
