package com.torrotix.drivers.teamtrack.soap;

/**
 * TeamTrack web services: hands out the client of the service at a given address.
 */
public class TtwebservicesLocator extends org.apache.axis.client.Service {

    public TtwebservicesPortType getttwebservices(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        return new TtwebservicesStub(portAddress, this);
    }
}
