package com.torrotix.devilfish.server.dvlf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketAddress;

/**
 * Serves the connections made to one service, once its name has been read.
 */
public interface Handler {

    void handleConnection(InputStream in, OutputStream out, SocketAddress remoteAddress)
    throws IOException, ClassNotFoundException;
}
