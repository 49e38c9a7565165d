package com.torrotix.devilfish.client;

/**
 * An agent reached over the dvlf socket protocol.
 */
public class DvlfServiceEndpoint implements ServiceEndpoint {

    private static final long serialVersionUID = 1L;

    private final String host;

    private final int port;

    public DvlfServiceEndpoint(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
