/*
 * Compares the device's SDK level, which is read once when the class loads, against three fixed
 * platform version codes.
 */
package it.medieval.dualfm_xt;

import android.os.Build;

public final class AndroidVersion {
	private static final int sdkVersion = Build.VERSION.SDK_INT;

	public static final boolean isAtLeast5() {
		return sdkVersion >= Build.VERSION_CODES.ECLAIR;
	}

	public static final boolean isAtLeast11() {
		return sdkVersion >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static final boolean isBelow15() {
		return sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
	}
}
