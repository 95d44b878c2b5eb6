/*
 * Kinds of location that FileTypes.getLocationType reports; NORMAL covers everything outside the
 * four known local folders.
 */
package it.medieval.dualfm_xt;

// #############################################################################
// ### LOCATION TYPE
// #############################################################################

public enum LocationType
{
	SDCARD,
	SYSTEM,
	CACHE,
	DATA,
	NORMAL
}
