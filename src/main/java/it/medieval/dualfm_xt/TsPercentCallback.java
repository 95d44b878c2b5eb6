package it.medieval.dualfm_xt;

final class TsPercentCallback implements PercentageListener {
	final ASettings settings;
	
	TsPercentCallback(ASettings settings) {
		this.settings = settings;
	}
	
	@Override
	public final void apply(float perc, boolean cancelled) {
		// A cancel is ignored. Only a chosen value is stored, and NaN is replaced by 0.8.
		if (!cancelled) {
			AppPrefs.setTsPerc(Float.isNaN(perc) ? 0.8f : perc);
			this.settings.updateTsPercentSummary();
		}
	}
}
