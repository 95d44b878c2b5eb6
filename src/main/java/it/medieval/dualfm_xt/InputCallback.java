/*
 * Receives the text a user confirms in an input dialog.
 */
package it.medieval.dualfm_xt;

//..............................................................................
public interface InputCallback
{
	void onTextEntered(String value);
}
