/*
 * Adds a notice for when the user cancels the text input.
 */
package it.medieval.dualfm_xt;

//..............................................................................
public interface CancellableInputCallback extends InputCallback
{
	void onInputCancelled();
}
