/*
 * Immutable record pairing a Locale with a flag drawable resource id and a credits string; all
 * three public fields are set once in the constructor.
 */
package it.medieval.dualfm_xt;

import java.util.Locale;

// #############################################################################
// ### LOCALE ENTRY
// #############################################################################

final class LocaleEntry
{
	public final Locale locale;
	public final int flagResource;
	public final String credits;
	
	
	
	public LocaleEntry(Locale locale, int flagResource, String credits)
	{
		this.locale = locale;
		this.flagResource = flagResource;
		this.credits = credits;
	}
}
