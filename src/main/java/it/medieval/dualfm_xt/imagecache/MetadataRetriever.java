/*
 * Reaches the platform media metadata retriever through reflection, so one code path works whether
 * or not the class offers modes and under either of two names each for frame capture and embedded
 * art. Lookups are done once into static fields. Each instance creates its own retriever object,
 * reads the mode constants from it and invokes every method on it.
 */
package it.medieval.dualfm_xt.imagecache;

import android.graphics.Bitmap;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection wrapper around android.media.MediaMetadataRetriever, with fallbacks for
 * methods that have different names on different Android versions.
 */
final class MetadataRetriever {

	private static Class retrieverClass;

	private static Field modeGetMetadataOnly;

	private static Field modeCaptureFrameOnly;

	private static Method setModeMethod;

	private static Method releaseMethod;

	private static Method setDataSourceMethod;

	private static Method captureFrameMethod;

	private static Method extractAlbumArtMethod;

	private static boolean sInitialized;

	private final Object retriever;

	public final int metadataMode;

	public final int captureFrameMode;

	private static final synchronized boolean isInitialized() {
		return sInitialized;
	}

	/**
	 * A failure after the mode lookups leaves sInitialized false, so the next constructor retries.
	 * Missing mode fields only set the mode members to null and do not stop initialization.
	 */
	private static final synchronized void initReflection() {
		try {
			retrieverClass = Class.forName("android.media.MediaMetadataRetriever");

			try {
				modeCaptureFrameOnly = retrieverClass.getField("MODE_CAPTURE_FRAME_ONLY");
				modeGetMetadataOnly = retrieverClass.getField("MODE_GET_METADATA_ONLY");
				setModeMethod = retrieverClass.getMethod("setMode", new Class[] { int.class });
			} catch (Exception e) {
				// modes not available
				modeCaptureFrameOnly = null;
				modeGetMetadataOnly = null;
				setModeMethod = null;
			}

			// fall back to the alternative method name
			try {
				captureFrameMethod = retrieverClass.getMethod("captureFrame");
			} catch (NoSuchMethodException nsme) {
				// If neither name exists, the NoSuchMethodException escapes to the outer catch and
				// initialization stays incomplete.
				captureFrameMethod = retrieverClass.getMethod("getFrameAtTime");
			}

			// fall back to the alternative method name
			try {
				extractAlbumArtMethod = retrieverClass.getMethod("extractAlbumArt");
			} catch (NoSuchMethodException nsme) {
				extractAlbumArtMethod = retrieverClass.getMethod("getEmbeddedPicture");
			}

			releaseMethod = retrieverClass.getMethod("release");
			setDataSourceMethod = retrieverClass.getMethod("setDataSource", new Class[] { String.class });

			sInitialized = true;
		} catch (Throwable e) {
		}
	}

	public MetadataRetriever() throws IllegalAccessException, InstantiationException {
		// Two threads may both see false and each run initReflection in turn, which repeats the
		// lookups.
		if (!isInitialized()) {
			initReflection();
		}
		// actual object to call the methods on
		retriever = retrieverClass.newInstance();
		// extract values from Android to store them
		metadataMode = modeGetMetadataOnly != null ? modeGetMetadataOnly.getInt(retriever) : -1;
		// Either mode is -1 when its field was not found.
		captureFrameMode = modeCaptureFrameOnly != null ? modeCaptureFrameOnly.getInt(retriever) : -1;
	}

	public final void release() throws IllegalAccessException, InvocationTargetException {
		// Exceptions thrown by the underlying method arrive wrapped in InvocationTargetException.
		releaseMethod.invoke(retriever, new Object[] {});
	}

	public final void setMode(int mode) throws IllegalAccessException, InvocationTargetException {
		// When the platform has no setMode, this call does nothing.
		if (setModeMethod != null) {
			setModeMethod.invoke(retriever, new Object[] { Integer.valueOf(mode) });
		}
	}

	public final void setDataSource(String path) throws IllegalAccessException, InvocationTargetException {
		setDataSourceMethod.invoke(retriever, new Object[] { path });
	}

	public final Bitmap captureFrame() throws IllegalAccessException, InvocationTargetException {
		return (Bitmap) captureFrameMethod.invoke(retriever, new Object[] {});
	}

	public final byte[] extractAlbumArt() throws IllegalAccessException, InvocationTargetException {
		return (byte[]) extractAlbumArtMethod.invoke(retriever, new Object[] {});
	}

}
