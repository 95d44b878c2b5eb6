/*
 * OK handler for the cache-clear confirmation: disables the setting in ASettings, then starts
 * SearchLauncher on the thumbnail directory and silently ignores any failure.
 */
package it.medieval.dualfm_xt;

import android.content.DialogInterface;

import it.medieval.dualfm_xt.imagecache.ThumbnailCache;

final class CacheClearListener implements DialogInterface.OnClickListener {
	final ASettings settings;
	
	CacheClearListener(ASettings settings) {
		this.settings = settings;
	}
	
	@Override
	public final void onClick(DialogInterface dlg, int btn) {
		this.settings.cacheClearPref.setEnabled(false);
		try {
			SearchLauncher.start(ThumbnailCache.getThumbnailDirPath());
			
		} catch (Throwable e) { }
	}
}
