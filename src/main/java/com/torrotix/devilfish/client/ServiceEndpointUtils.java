package com.torrotix.devilfish.client;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens and closes the connections to an endpoint.
 */
public class ServiceEndpointUtils {

    private static final ServiceEndpointUtils instance = new ServiceEndpointUtils();

    public static ServiceEndpointUtils getInstance() {
        return instance;
    }

    public Socket getSocketConnection(DvlfServiceEndpoint endpoint)
    throws IOException {
        return getSocketConnection(endpoint, 0);
    }

    /**
     * @param connectTimeout milliseconds to wait for the connection (0 for no
     *        limit); reads are not limited, since a command may run for hours
     */
    public Socket getSocketConnection(DvlfServiceEndpoint endpoint, int connectTimeout)
    throws IOException {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(endpoint.getHost(), endpoint.getPort()), connectTimeout);
        return socket;
    }

    public void closeInputStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            }
            catch (IOException e) {
                // nothing more to do
            }
        }
    }

    public void closeSocketConnection(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            }
            catch (IOException e) {
                // nothing more to do
            }
        }
    }
}
