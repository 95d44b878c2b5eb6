/*
 * Reads one HTTP request from a socket, answers it with the Response from HttpServer.serve and
 * closes the connection. The constructor registers the handler in the server's clients and starts
 * a daemon thread running run. run parses the request line, headers and query string, decodes the
 * path, writes the status line, headers and body, and finally closes and unregisters. The response
 * is kept in a field, so close can return its stream to the server exactly once, whether run or
 * HttpServer.reset on another thread calls it.
 */
package it.medieval.dualfm_xt.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

//  Thread answering the request of one connection
final class ClientHandler implements Runnable {
    final HttpServer   server;

    private final Socket socket;

    // Response being sent, until close() hands its data back to the server
    private Response response;

    //  CONSTRUCTOR
    ClientHandler(final HttpServer server,
                  final Socket socket) {
        this.server = server;
        this.socket = socket;
        // Registered before the thread starts, so reset can reach the handler from the moment it
        // exists.
        server.clients.add(this);
        final Thread thread = new Thread(this);
        // Daemon, so a connection still open never keeps the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    /*                              run                                      */
    @Override
    public final void run() {
        try {
            // ISO-8859-1 maps each byte to one char, so request bytes pass through unchanged
            // before URL decoding.
            final BufferedReader in = new BufferedReader(
                    new InputStreamReader(this.socket.getInputStream(), "ISO-8859-1"));
            // Request line: method, uri and version
            final String line = in.readLine();
            // A connection closed before sending a line gives an empty tokenizer, a null uri and
            // thus a 400.
            final StringTokenizer st = new StringTokenizer(line != null ? line : "");
            final String method = st.hasMoreTokens() ? st.nextToken() : null;
            String uri = st.hasMoreTokens() ? st.nextToken() : null;
            // Header lines up to the blank one
            final Properties header = new Properties();
            String headerLine;
            // Stops at the blank line or end of stream; any request body is never read.
            while ((headerLine = in.readLine()) != null && headerLine.length() > 0) {
                final int colon = headerLine.indexOf(':');
                // Lines without a name before the colon are skipped; names are trimmed and
                // lower-cased, and a repeated name keeps its last value.
                if (colon > 0)
                    header.put(headerLine.substring(0, colon).trim().toLowerCase(), headerLine.substring(colon + 1).trim());
            }
            Response r;
            if (uri == null) {
                r = new Response(this.server, "400 Bad Request", "text/plain", "No request!");
            } else {
                final Properties parms = new Properties();
                try {
                    // Query parameters
                    final int query = uri.indexOf('?');
                    if (query >= 0) {
                        final StringTokenizer pairs = new StringTokenizer(uri.substring(query + 1), "&");
                        while (pairs.hasMoreTokens()) {
                            final String pair = pairs.nextToken();
                            final int equals = pair.indexOf('=');
                            // For example, "a=1&b" puts a as "1" and b as an empty string.
                            if (equals >= 0)
                                parms.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
                            else
                                parms.put(decode(pair), "");
                        }
                        // The query is cut off before the path is decoded, so an escaped %3F in
                        // the path is not taken as a query start.
                        uri = uri.substring(0, query);
                    }
                    uri = decode(uri);
                    r = this.server.serve(uri, method, header, parms);
                    if (r == null)
                        r = new Response(this.server, "500 Internal Server Error", "text/plain", "No response!");
                } catch (final IllegalArgumentException e) {
                    // Malformed %-escape
                    r = new Response(this.server, "400 Bad Request", "text/plain", "Bad URL!");
                }
            }
            synchronized (this) {
                // Stored under the lock before sending, so a concurrent close can return the data
                // even while send is streaming it.
                this.response = r;
            }
            send(r);
        } catch (final IOException e) {
            // Connection closed or reset
        } finally {
            // Runs on every outcome, so the socket is closed and the handler unregistered even
            // after an I/O error.
            close();
            this.server.clients.remove(this);
        }
    }

    /*                              send                                     */
    private void send(final Response r) throws IOException {
        // HTTP/1.0 with Connection: close lets the body end where the socket closes, so no
        // Content-Length header is needed.
        final StringBuilder sb = new StringBuilder("HTTP/1.0 ").append(r.status).append("\r\n");
        if (r.mimeType != null)
            sb.append("Content-Type: ").append(r.mimeType).append("\r\n");
        if (r.headers != null) {
            final Enumeration e = r.headers.keys();
            while (e.hasMoreElements()) {
                final String key = (String) e.nextElement();
                sb.append(key).append(": ").append(r.headers.getProperty(key)).append("\r\n");
            }
        }
        // The blank line after this header ends the header block.
        sb.append("Connection: close\r\n\r\n");
        final OutputStream out = this.socket.getOutputStream();
        out.write(sb.toString().getBytes("ISO-8859-1"));
        if (r.data != null) {
            // Copies the body in 16 KiB chunks until read returns -1.
            final byte[] buffer = new byte[16384];
            int n;
            while ((n = r.data.read(buffer)) != -1)
                out.write(buffer, 0, n);
        }
        out.flush();
    }

    /*                              close                                    */
    //  Hands the response data back to the server once and closes the socket
    final void close() {
        final Response r;
        synchronized (this) {
            r = this.response;
            // Cleared under the lock, so a second close, from run or reset, finds nothing to
            // return.
            this.response = null;
        }
        if (r != null)
            r.server.closeStream(r.data);
        try {
            // Closing the socket also makes a read or write blocked on it in the run thread throw,
            // which ends that request.
            this.socket.close();
        } catch (final IOException e) {
        }
    }

    /*                              decode                                   */
    private static String decode(final String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (final java.io.UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this fallback only satisfies the checked
            // exception.
            return s;
        }
    }

}
