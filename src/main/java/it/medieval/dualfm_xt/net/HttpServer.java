/*
 * Subclasses implement serve and may override closeStream. Constructing the server binds the fixed
 * port on loopback and starts the acceptor, so creating one while the port is still bound fails
 * with an IOException. running and clients are shared with the package's ConnectionAcceptor and
 * ClientHandler threads.
 */
package it.medieval.dualfm_xt.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Minimal HTTP/1.0 server listening on the loopback address only.
 * A ConnectionAcceptor thread accepts connections, and a ClientHandler thread
 * answers each one with the Response returned by serve().
 */
public abstract class HttpServer {

	/**
	 * Port the server listens on, the one StreamServer.uriFor names.
	 */
	public static final int PORT = 65215;

	/**
	 * True until stop() is called; ConnectionAcceptor accepts while it holds.
	 */
	final AtomicBoolean running;

	// handlers with a request in flight
	final Vector clients;

	private final ServerSocket serverSocket;

	/**
	 * Binds the server socket and starts accepting connections.
	 */
	public HttpServer() throws IOException {
		running = new AtomicBoolean(true);
		clients = new Vector();
		// Backlog of 50 pending connections.
		serverSocket = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
		final Thread acceptor = new Thread(new ConnectionAcceptor(this, serverSocket));
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/**
	 * Answers one request. The uri and parms are URL-decoded, header names are lower case.
	 * A null result is sent as 500.
	 */
	public abstract Response serve(String uri, String method, Properties header, Properties parms);

	/**
	 * Resets server to a clean state: the requests in flight are ended, listening goes on.
	 */
	public void reset() {
		// Works on an array snapshot, because handlers remove themselves from the vector as they
		// finish.
		final Object[] list = clients.toArray();
		for (int i = 0; i < list.length; i++) {
			((ClientHandler) list[i]).close();
		}
	}

	/**
	 * Called once the data of a response has been sent, or its sending failed.
	 */
	protected void closeStream(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Stops accepting connections and frees the port.
	 */
	public void stop() {
		// Cleared before the socket closes, so when the close ends a blocked accept, running
		// already reads false.
		running.set(false);
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
	}

}
