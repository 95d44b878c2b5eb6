package it.medieval.dualfm_xt.imagecache;

import android.util.DisplayMetrics;

public final class DisplayConfig {

	// bitmap cache size limit in bytes
	public static final long maxCacheSize;

	// display density information
	public static int dpiX;
	public static int dpiY;
	public static double densityX;
	public static double densityY;

	/**
	 * Initialize cache size limit and default density.
	 */
	static {
		// compute maxCacheSize
		final long maxMemory = Runtime.getRuntime().maxMemory();
		// A quarter of the maximum heap, e.g. 64 MB gives 16 MB. Falls back to 16 MB when
		// maxMemory is not positive.
		maxCacheSize = maxMemory > 0 ? maxMemory/4 : 16*1024*1024;

		// initial gross values, overwritten if possible
		setDensity(1.0);
	}

	private static final void setDensity(double density) {
		// Zero or negative density keeps the previous values.
		if (density > 0.0) {
			// DENSITY_DEFAULT is 160, so density 1.5 gives 240 dpi. densityX and densityY hold
			// that dpi, not the scale factor.
			dpiX = dpiY = (int) (((double) DisplayMetrics.DENSITY_DEFAULT) * density);
			densityX = densityY = (double) dpiY;
		}
	}

	/**
	 * Set display density information by extracting them from the supplied DisplayMetrics instance.
	 * 
	 * @param metrics DisplayMetrics instance
	 */
	public static final void setDensity(DisplayMetrics metrics) {
		if (metrics != null) {
			setDensity((double) metrics.density);
		}
	}

}
