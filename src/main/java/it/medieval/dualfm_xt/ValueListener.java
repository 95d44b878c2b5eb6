package it.medieval.dualfm_xt;

/**
 * The value is -1 for cancel, 0 for reset, and positive for a chosen amount.
 */
public interface ValueListener {

	/* Callback valore scelto */
	void onValuePicked(int dialogId, long value);
}
