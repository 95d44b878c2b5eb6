package it.medieval.dualfm_xt.net;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * The response to be sent as response to a client's request.
 * Holds status code, mime type and the InputStream providing the data stream
 * to be sent to the client.
 */
public final class Response {

	/**
	 * HTTP status code after processing, e.g. "200 OK"
	 */
	public String status;

	/**
	 * MIME type of content, e.g. "text/plain"
	 */
	public String mimeType;

	/**
	 * Data of the response.
	 */
	public InputStream data;

	/**
	 * Headers for the HTTP response. Use addHeader()
	 * to add lines.
	 */
	public Properties headers;

	/**
	 * Server that created this response.
	 */
	final HttpServer server;

	/**
	 * Creates a response that sends the given stream.
	 */
	public Response(HttpServer server, String status, String mimeType, InputStream data) {
		this.server = server;
		this.headers = new Properties();
		this.status = status;
		this.mimeType = mimeType;
		this.data = data;
	}

	/**
	 * Convenience method that makes an InputStream out of
	 * given text.
	 */
	public Response(HttpServer server, String status, String mimeType, String txt) {
		this.server = server;
		this.headers = new Properties();
		this.status = status;
		this.mimeType = mimeType;
		// Encodes with the platform default charset, which the mime type does not state. A null
		// txt throws NullPointerException.
		this.data = new ByteArrayInputStream(txt.getBytes());
	}

	/**
	 * Adds given line to the header.
	 */
	public final void addHeader(String name, String value) {
		// Properties is a Hashtable, so the same name given twice keeps only the last value. A
		// null name or value throws NullPointerException.
		headers.put(name, value);
	}

}
