package com.torrotix.drivers.labmanager.soap.v2_5_1;

/**
 * The port type of Lab Manager's SOAP interface; the project calls none of its operations.
 */
public interface VMWareLabManager_interfaceSoap extends java.rmi.Remote {
}
