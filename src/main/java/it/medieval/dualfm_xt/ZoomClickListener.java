package it.medieval.dualfm_xt;

import android.view.View;

import it.medieval.dualfm_xt.files.ViewFile;

/**
 * Adds delta (-1 or +1) to the zoom level. The enable states are recomputed, using the same
 * bounds as updateZoomControls, only when the view accepts the new level.
 */
final class ZoomClickListener implements View.OnClickListener {
	final ChooserDialog dialog;
	private final int delta;

	public ZoomClickListener(final ChooserDialog dialog, final int delta) {
		this.dialog = dialog;
		this.delta = delta;
	}

	@Override
	public final void onClick(final View v) {
		final BaseFileBrowser state = this.dialog.state;

		if (state != null) {
			final ViewFile fileView = state.fileView;
			final int zoom = fileView.getZoom() + this.delta;

			if (fileView.setZoom(zoom)) {
				this.dialog.zoomControls.setIsZoomInEnabled(zoom > fileView.getMinZoom());
				this.dialog.zoomControls.setIsZoomOutEnabled(zoom < fileView.getMaxZoom());
			}
		}
	}
}
