package com.torrotix.devilfish.server;

/**
 * A service the agent registers and serves by name.
 */
public abstract class Service {

    public abstract String getServiceName();
}
