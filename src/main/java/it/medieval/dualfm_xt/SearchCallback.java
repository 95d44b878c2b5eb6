package it.medieval.dualfm_xt;

/**
 * Receives the built filter on Find, or null on Cancel, back or Reset.
 */
public interface SearchCallback {

	/* Callback dati ricerca */
	void onSearchReady(SearchFilter filter);
}
