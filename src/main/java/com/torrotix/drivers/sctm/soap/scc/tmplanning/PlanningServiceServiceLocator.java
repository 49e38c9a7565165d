package com.torrotix.drivers.sctm.soap.scc.tmplanning;

/**
 * SilkCentral Test Manager's planning service: hands out the client of the service at a given address.
 */
public class PlanningServiceServiceLocator extends org.apache.axis.client.Service {

    public PlanningService gettmplanning(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        return new TmplanningSoapBindingStub(portAddress, this);
    }
}
