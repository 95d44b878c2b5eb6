/*
 * Receives the path chosen in ASettings' home-directory chooser, saves it under the given
 * preference key and updates the local and/or remote summary as the flags say. Any exception is
 * swallowed, so a failed save leaves the summaries unchanged.
 */
package it.medieval.dualfm_xt;

final class HomePathCallback implements InputCallback {
	final ASettings settings;
	private final String key;
	private final boolean isLocal;
	private final boolean isRemote;
	
	HomePathCallback(ASettings settings, String key, boolean isLocal, boolean isRemote) {
		this.settings = settings;
		this.key = key;
		this.isLocal = isLocal;
		this.isRemote = isRemote;
	}

	@Override
	public final void onTextEntered(String text) {
		try {
			AppPrefs.saveString(key, text);
			if (isLocal) {
				this.settings.setLocalSummary(text);
			}
			if (isRemote) {
				this.settings.setRemoteSummary(text);
			}
		} catch (Throwable e) { }
	}
}
