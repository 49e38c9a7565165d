package com.torrotix.drivers.sctm.soap.sccentities;

/**
 * SilkCentral's entities service: hands out the client of the service at a given address.
 */
public class MainEntitiesServiceLocator extends org.apache.axis.client.Service {

    public MainEntities getsccentities(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        return new SccentitiesSoapBindingStub(portAddress, this);
    }
}
