package it.medieval.dualfm_xt;

import android.content.Context;
import android.media.MediaScannerConnection;

public final class MediaScanner
{
	/**
	 * One connection is shared by all callers; scanFile does nothing before connect and after
	 * disconnect.
	 */
	private static MediaScannerConnection connection = null;
	
	public static final void disconnect()
	{
		if (connection != null)
		{
			connection.disconnect();
			connection = null;
		}
	}
	
	public static final void connect(Context activity)
	{
		// With a null client, no callback is received when a scan completes.
		connection = new MediaScannerConnection(activity, null);
		connection.connect();
	}
	
	public static final void scanFile(final String path)
	{
		if (connection != null)
		{
			// A null MIME type lets the scanner infer the type from the file extension.
			connection.scanFile(path, null);
		}
	}
}
