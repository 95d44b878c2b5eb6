package it.medieval.dualfm_xt;

/**
 * Receives the chosen fraction, or NaN on reset. cancelled is true only when the dialog is
 * cancelled.
 */
public interface PercentageListener
{
	public void apply(final float percentage, final boolean cancelled);
}
