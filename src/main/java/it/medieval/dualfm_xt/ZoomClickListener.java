package it.medieval.dualfm_xt;

import android.view.View;

import it.medieval.dualfm_xt.files.ViewFile;

/**
 * Adds delta (-1 or +1) to the checked count. The enable states are recomputed, using the same
 * bounds as updateZoomControls, only when the resulting position is selected.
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
		final BaseFileBrowser state;

		if ((state = this.dialog.state) != null) {
			final ViewFile fileView;
			final int selPos;
			final int count;

			selPos = (count = (fileView = state.fileView).getZoom()) + this.delta;

			if (fileView.setZoom(selPos)) {
				this.dialog.zoomControls.setIsZoomInEnabled(selPos > fileView.getMinZoom());
				this.dialog.zoomControls.setIsZoomOutEnabled(selPos < fileView.getMaxZoom());
			}
		}
	}
}
