/*
 * Declares how to get client stubs for one SOAP service through two ports, a SOAP 1.2 port and a
 * SOAP port. Each port has an address getter and two stub getters: one uses the stored address and
 * one takes an explicit URL.
 */
package com.torrotix.drivers.labmanager.soap.v2_5_1;

/**
 * Application interface for LabManager
 */
public interface VMWareLabManager_interface extends javax.xml.rpc.Service {
    public java.lang.String getVMWareLabManager_interfaceSoap12Address();

    public VMWareLabManager_interfaceSoap getVMWareLabManager_interfaceSoap12() throws javax.xml.rpc.ServiceException;

    public VMWareLabManager_interfaceSoap getVMWareLabManager_interfaceSoap12(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;

    public java.lang.String getVMWareLabManager_interfaceSoapAddress();

    public VMWareLabManager_interfaceSoap getVMWareLabManager_interfaceSoap() throws javax.xml.rpc.ServiceException;

    public VMWareLabManager_interfaceSoap getVMWareLabManager_interfaceSoap(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
