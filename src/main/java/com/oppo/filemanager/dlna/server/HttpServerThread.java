/*
 * Runs an HTTP server on its own thread. The constructor binds the socket at once, so a busy port
 * fails there rather than in start(). The run loop accepts sockets, wraps each in an HttpCore
 * connection, and gives it to a daemon WorkerThread. That worker feeds requests through the shared
 * HttpService until the connection closes. mConnections is the only state shared by the accept
 * loop, the workers and stopThread(), so every access locks on the list itself. Call stopThread()
 * after start(): closing the socket is what ends the accept loop.
 */
package com.oppo.filemanager.dlna.server;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.impl.DefaultBHttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ImmutableHttpProcessor;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;

/**
 * The HTTP file server of the media server: serves the files that the content directory lists,
 * and receives the files that clients send, each request going to HttpFileHandler.
 */
public class HttpServerThread extends Thread {

    private static final String TAG = "HttpServerThread";

    private final ServerSocket mServerSocket;
    private final HttpService mHttpService;
    /**
     * Connections still being served; the accept loop adds to it, each worker removes its own, and
     * stopThread() drains it, all under the list's own monitor.
     */
    private final List<HttpServerConnection> mConnections = new ArrayList<HttpServerConnection>();

    public HttpServerThread(int port, Context context, InetAddress address) throws IOException {
        super(TAG);
        mServerSocket = new ServerSocket();
        // Must be set before bind to take effect; it lets a restarted server rebind a port whose
        // previous socket is still in TIME_WAIT.
        mServerSocket.setReuseAddress(true);
        mServerSocket.bind(new InetSocketAddress(address, port));

        UriHttpRequestHandlerMapper handlers = new UriHttpRequestHandlerMapper();
        // The pattern "*" matches every request URI, so this single handler receives every request
        // whatever its path.
        handlers.register("*", new HttpFileHandler(context, port));
        // The processor chain adds the Date, Content-Length or Transfer-Encoding, and Connection
        // headers to each response before it is sent.
        mHttpService = new HttpService(new ImmutableHttpProcessor(new ResponseDate(),
                new ResponseContent(), new ResponseConnControl()), handlers);
    }

    @Override
    public void run() {
        Log.d(TAG, "listening on " + mServerSocket.getLocalSocketAddress());
        // Once stopThread() closes the socket, a blocked accept() throws; that exception is logged
        // only when the socket is still open, and the loop then exits.
        while (!mServerSocket.isClosed()) {
            try {
                Socket socket = mServerSocket.accept();
                // 8 * 1024 gives an 8192-byte buffer for the connection's reads and writes.
                DefaultBHttpServerConnection connection = new DefaultBHttpServerConnection(8 * 1024);
                connection.bind(socket);
                // Registered before the worker starts, so the worker's removal in its finally
                // block can never run before this add.
                synchronized (mConnections) {
                    mConnections.add(connection);
                }
                Thread worker = new WorkerThread(connection);
                // As daemon threads, workers stuck on idle keep-alive sockets do not keep the
                // process's VM from exiting.
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                if (!mServerSocket.isClosed()) {
                    Log.e(TAG, "accept failed", e);
                }
            }
        }
    }

    /** Closes the server socket and every open connection. */
    public void stopThread() {
        try {
            mServerSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Shutting down a connection makes its worker fail out and try to remove itself; that
        // removal waits for this lock and then finds the list already cleared.
        synchronized (mConnections) {
            for (HttpServerConnection connection : mConnections) {
                try {
                    connection.shutdown();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mConnections.clear();
        }
    }

    private class WorkerThread extends Thread {

        private final HttpServerConnection mConnection;

        WorkerThread(HttpServerConnection connection) {
            super(TAG + "-worker");
            mConnection = connection;
        }

        @Override
        public void run() {
            try {
                // Each handleRequest call reads one request and writes one response, so a
                // keep-alive client gets later requests served on the same socket.
                while (!Thread.interrupted() && mConnection.isOpen()) {
                    // A fresh context per request keeps attributes set while handling one request
                    // from reaching the next.
                    mHttpService.handleRequest(mConnection, new BasicHttpContext());
                }
            } catch (ConnectionClosedException e) {
                Log.d(TAG, "client closed the connection");
            } catch (IOException e) {
                Log.d(TAG, "I/O error: " + e.getMessage());
            } catch (HttpException e) {
                Log.e(TAG, "HTTP protocol violation: " + e.getMessage());
            } finally {
                try {
                    // Runs on every exit path, normal close or error, so the socket is released
                    // and the list entry dropped even after a protocol error.
                    mConnection.shutdown();
                } catch (IOException ignore) {
                }
                synchronized (mConnections) {
                    mConnections.remove(mConnection);
                }
            }
        }
    }
}
