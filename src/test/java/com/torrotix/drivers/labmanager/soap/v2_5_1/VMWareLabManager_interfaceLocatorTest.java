package com.torrotix.drivers.labmanager.soap.v2_5_1;

import static org.junit.Assert.assertEquals;

import java.net.URL;

import org.apache.axis.client.Stub;
import org.junit.Test;

public class VMWareLabManager_interfaceLocatorTest {

    @Test
    public void handsOutPortsBoundToTheAddressGiven() throws Exception {
        VMWareLabManager_interfaceLocator locator = new VMWareLabManager_interfaceLocator();
        URL address = new URL("http://127.0.0.1:18350/LabManager/SOAP/LabManager.asmx");

        Stub soap = (Stub) locator.getVMWareLabManager_interfaceSoap(address);
        Stub soap12 = (Stub) locator.getVMWareLabManager_interfaceSoap12(address);

        assertEquals(address.toString(), soap._getProperty(Stub.ENDPOINT_ADDRESS_PROPERTY));
        assertEquals(address.toString(), soap12._getProperty(Stub.ENDPOINT_ADDRESS_PROPERTY));
        assertEquals("VMWareLabManager_interfaceSoap12", soap12.getPortName().getLocalPart());
    }
}
