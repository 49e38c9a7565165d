package com.torrotix.drivers.labmanager.soap.v2_5_1;

/**
 * Lab Manager's SOAP interface through its VMWareLabManager_interfaceSoap12 port.
 */
public class VMWareLabManager_interfaceSoap12Stub extends org.apache.axis.client.Stub implements VMWareLabManager_interfaceSoap {

    public VMWareLabManager_interfaceSoap12Stub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super.service = service;
        super.cachedEndpoint = endpointURL;
    }
}
