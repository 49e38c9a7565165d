package com.torrotix.devilfish.server.dvlf;

import com.torrotix.devilfish.common.NetworkUtils;
import com.torrotix.devilfish.common.StatusCode;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Serves the dvlf socket protocol: reads the service name of each connection
 * and hands the connection to that service's handler, one thread per connection.
 */
public class DvlfServer implements Runnable {

    private static final Logger log = Logger.getLogger(DvlfServer.class);

    private final ServerSocket serverSocket;

    private final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();

    /**
     * Binds the server; port 0 picks a free port.
     */
    public DvlfServer(String host, int port)
    throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName(host));
    }

    public void addHandler(String serviceName, Handler handler) {
        handlers.put(serviceName, handler);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Accepts connections until the server is closed.
     */
    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        serve(socket);
                    }
                }, "dvlf-" + socket.getRemoteSocketAddress());
                thread.setDaemon(true);
                thread.start();
            }
            catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    log.error("Error accepting a connection", e);
                }
            }
        }
    }

    public void close()
    throws IOException {
        serverSocket.close();
    }

    private void serve(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String serviceName = NetworkUtils.readServiceName(in);
            Handler handler = handlers.get(serviceName);
            if (handler == null) {
                NetworkUtils.writeStatus(StatusCode.SERVICE_NOT_FOUND, out);
            }
            else {
                NetworkUtils.writeStatus(StatusCode.OK, out);
                handler.handleConnection(in, out, socket.getRemoteSocketAddress());
            }
        }
        catch (Exception e) {
            log.warn("Error serving " + socket.getRemoteSocketAddress() + ": " + e);
        }
        finally {
            try {
                socket.close();
            }
            catch (IOException e) {
                // nothing more to do
            }
        }
    }
}
