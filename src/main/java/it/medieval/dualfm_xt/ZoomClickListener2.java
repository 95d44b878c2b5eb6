package it.medieval.dualfm_xt;

import android.view.View;

import it.medieval.dualfm_xt.files.ViewFile;

//  On click listener for the zoom buttons
final class ZoomClickListener2 implements View.OnClickListener {
    final AMain  main;
    private final int    zoomStep;

    //  CONSTRUCTOR
    public ZoomClickListener2(final AMain main, final int zoomStep) {
        this.main = main;
        this.zoomStep = zoomStep;
    }

    /*                              onClick                                  */
    @Override
    public final void onClick(final View v) {
        final int currentPage = main.getActivePage();
        final ViewFile view;
        // Page 1 uses the local pane and page 2 the remote pane if present. Any other page does
        // nothing.
        if (currentPage == 1)
            view = main.localPane.fileView;
        else if ((currentPage != 2) || (main.remotePane == null))
            return;
        else view = main.remotePane.fileView;
        if (view != null) {
            final int zoom = view.getZoom();
            // With a step of -1 and a zoom level of 3, the candidate is 2.
            final int newZoom = zoom + this.zoomStep;
            // The zoom buttons change only when the view accepts the candidate zoom level.
            if (view.setZoom(newZoom)) {
                main.zoomControls.setIsZoomInEnabled(newZoom > view.getMinZoom());
                main.zoomControls.setIsZoomOutEnabled(newZoom < view.getMaxZoom());
            }
        }
    }

}
