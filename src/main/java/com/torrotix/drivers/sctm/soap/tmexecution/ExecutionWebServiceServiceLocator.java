package com.torrotix.drivers.sctm.soap.tmexecution;

/**
 * SilkCentral Test Manager's execution service: hands out the client of the service at a given address.
 */
public class ExecutionWebServiceServiceLocator extends org.apache.axis.client.Service {

    public ExecutionWebService gettmexecution(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        return new TmexecutionSoapBindingStub(portAddress, this);
    }
}
