/*
 * Shows or hides a ChooserDialog's zoom controls whenever its zoom toggle is checked or unchecked.
 */
package it.medieval.dualfm_xt;

import android.widget.CompoundButton;

final class ZoomToggleListener implements CompoundButton.OnCheckedChangeListener {
	final ChooserDialog dialog;

	ZoomToggleListener(final ChooserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		this.dialog.updateZoomControls();
	}
}
