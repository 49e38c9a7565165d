/*
 * Declares a factory for RallyService stubs, with an address getter and stub getters that use the
 * stored address or a given URL.
 */
package com.torrotix.drivers.rally.soap.v1_05.service;

/**
 * Rally Web Service
 */
public interface RallyServiceService extends javax.xml.rpc.Service {
    public java.lang.String getRallyServiceAddress();

    public RallyService getRallyService() throws javax.xml.rpc.ServiceException;

    public RallyService getRallyService(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
