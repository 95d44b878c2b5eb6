/*
 * Runs the accept loop of the HTTP server: while the server's running flag is set, it blocks in
 * accept and hands each new socket to a new ClientHandler. An IOException from accept, such as
 * when the server socket is closed, ends the loop quietly.
 */
package it.medieval.dualfm_xt.net;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

//  Thread accepting new connections
final class ConnectionAcceptor implements Runnable {
    final HttpServer   server;

    private final ServerSocket serverSocket;

    //  CONSTRUCTOR
    ConnectionAcceptor(final HttpServer server,
                       final ServerSocket serverSocket) {
        this.server = server;
        this.serverSocket = serverSocket;
    }

    /*                              run                                      */
    @Override
    public final void run() {
        // The flag is checked only between accepts, so clearing it does not by itself unblock an
        // accept that is already waiting.
        try {
            // Keep on accepting connection
            while (server.running.get()) {
                // Accept connection and handle it
                final Socket socket = this.serverSocket.accept();
                new ClientHandler(this.server,socket);
            }
        } catch (final IOException e) {
        }
    }

}
