package com.torrotix.drivers.rally.soap.v1_05.service;

/**
 * Rally Web Service: hands out the client of the service at a given address.
 */
public class RallyServiceServiceLocator extends org.apache.axis.client.Service {

    public RallyService getRallyService(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        return new RallyServiceSoapBindingStub(portAddress, this);
    }
}
