package it.medieval.dualfm_xt;

/**
 * Receives the chosen config on Sort, the defaults on Reset, and null on Cancel or back.
 */
public interface SortCallback {

	/* Callback scelta ordinamento */
	void onSortChosen(SortConfig config);
}
