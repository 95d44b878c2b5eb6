package it.medieval.dualfm_xt.net;

import android.net.Uri;

import it.medieval.dualfm_xt.AMain;
import it.medieval.dualfm_xt.StreamHandle;
import it.medieval.dualfm_xt.imagecache.ThumbnailCache;
import it.medieval.library.vfs.FileEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Local HTTP server that streams the content of registered files to clients on localhost.
 */

public final class StreamServer extends HttpServer {
	
	public static final Uri uriFor(FileEntry file) {
		// The port is fixed at 65215. The path is the same key register() uses, so serve() finds
		// the handle once the leading slash is stripped.
		return Uri.parse("http://localhost:"+Integer.toString(PORT)+"/"+ThumbnailCache.keyFor(file));
	}
	
	private final AMain app;

	// registered handles by URL path
	private final Hashtable handlesByPath;

	// handles by the stream currently being served
	private final Hashtable handlesByStream;

	public StreamServer(AMain app) throws IOException {
		super();
		this.app = app;
		handlesByPath = new Hashtable();
		handlesByStream = new Hashtable();
	}

	/**
	 * Serves given URI by streaming back the content of the handle registered for its path.
	 */
	@Override
	public final Response serve(String uri, String method, Properties header, Properties parms) {
		// only accept GET commands
		if (!"GET".equals(method)) {
			// Every method other than GET, HEAD included, gets 501 with a text body.
			return new Response(this, "501 Not Implemented", "text/plain", "No GET command!");
		}

		// at this point we should have a valid looking URI (i.e. /xxxxx)
		if (uri == null || uri.length() < 2 || uri.charAt(0) != '/') {
			// Rejects null, a bare "/" and paths with no leading slash. A length of at least 2
			// keeps the lookup key below non-empty.
			return new Response(this, "404 Not Found", "text/plain", "Wrong URL!");
		}

		// retrieve the registered handle based on the URI path
		final String path = uri.substring(1);
		final StreamHandle handle = (StreamHandle) handlesByPath.get(path);

		// check for null intent
		if (handle == null) {
			return new Response(this, "404 Not Found", "text/plain", "Null intent!");
		}

		// check for errors in the handle's stream
		if (!handle.isOpen()) {
			return new Response(this, "403 Forbidden", "text/plain", "Stream error!");
		}

		// refuse while this id is already active
		if (app.isStreaming(handle.id)) {
			return new Response(this, "403 Forbidden", "text/plain", "Running!");
		}

		// The id is marked before the stream is fetched, so a second request for the same id gets
		// 403 above.
		app.setStreaming(handle.id, handle);

		final InputStream is = handle.getStream();
		if (is == null) {
			return new Response(this, "500 Internal Server Error", "text/plain", "Null stream!");
		} else {
			// Keyed by the stream object so that closeStream() can find the handle when sending
			// ends.
			handlesByStream.put(is, handle);
			return new Response(this, "200 OK", handle.name, is);
		}
	}

	/**
	 * Resets server to a clean state.
	 */
	@Override
	public final void reset() {
		super.reset();
		// Both maps are emptied, so earlier paths return 404 until they are registered again.
		handlesByPath.clear();
		handlesByStream.clear();
	}

	/**
	 * Registers a StreamHandle so that its source can be streamed.
	 */
	public final void register(StreamHandle handle) {
		if (handle != null) {
			// A second handle for the same source replaces the first. Null is ignored.
			handlesByPath.put(ThumbnailCache.keyFor(handle.source), handle);
		}
	}

	/**
	 * Unregisters the handle of a closed stream and closes the stream unless the handle did.
	 */
	@Override
	protected final void closeStream(InputStream is) {
		if (is != null) {
			final StreamHandle handle = (StreamHandle) handlesByStream.remove(is);
			// With no handle, or when the handle reports it did not close the stream, the server
			// closes it. Close failures are ignored.
			if (handle != null ? !handle.closeStream(is) : true) {
				try {
					is.close();
				} catch (Throwable e) {
				}
			}
		}
	}

}
