/*
 * Builds client stubs on the Axis client Service for two ports of one SOAP service, a SOAP 1.2
 * port and a SOAP port. Each port keeps its endpoint address and WSDD service name in instance
 * fields that can be changed. The no-argument getters parse the stored address into a URL and hand
 * it to the URL overloads, which build the stub and set the port name on it. The generic getPort
 * and setEndpointAddress methods pick one of these per-port members by the port's local name. A
 * stub gets its URL when it is built, so a changed address affects only stubs created after the
 * change.
 */
package com.torrotix.drivers.labmanager.soap.v2_5_1;

public class VMWareLabManager_interfaceLocator extends org.apache.axis.client.Service implements VMWareLabManager_interface {

    public VMWareLabManager_interfaceLocator() {
    }


    /**
     * Hands the given Axis engine configuration to the base Service, and each stub built here
     * receives this locator as its service.
     */
    public VMWareLabManager_interfaceLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    /**
     * Lets the base Service load the service description from the given WSDL location under the
     * given service QName, and reports a failure as ServiceException.
     */
    public VMWareLabManager_interfaceLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for VMWareLabManager_interfaceSoap12
    private java.lang.String VMWareLabManager_interfaceSoap12_address = "https://labmanager.example/LabManager/SOAP/LabManager.asmx";

    /**
     * The stored address starts out equal to the SOAP port's default, and changes only through
     * setVMWareLabManager_interfaceSoap12EndpointAddress or setEndpointAddress.
     */
    public java.lang.String getVMWareLabManager_interfaceSoap12Address() {
        return VMWareLabManager_interfaceSoap12_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String VMWareLabManager_interfaceSoap12WSDDServiceName = "VMWareLabManager_interfaceSoap12";

    public java.lang.String getVMWareLabManager_interfaceSoap12WSDDServiceName() {
        return VMWareLabManager_interfaceSoap12WSDDServiceName;
    }

    /**
     * The name set here becomes the port name of every SOAP 1.2 stub built afterwards, both by the
     * typed getters and by getPort(Class).
     */
    public void setVMWareLabManager_interfaceSoap12WSDDServiceName(java.lang.String name) {
        VMWareLabManager_interfaceSoap12WSDDServiceName = name;
    }

    public VMWareLabManager_interfaceSoap getVMWareLabManager_interfaceSoap12() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            // The address is parsed on each call, so a malformed address stored earlier is
            // reported only here, wrapped in ServiceException.
            endpoint = new java.net.URL(VMWareLabManager_interfaceSoap12_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getVMWareLabManager_interfaceSoap12(endpoint);
    }

    public VMWareLabManager_interfaceSoap getVMWareLabManager_interfaceSoap12(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            // The locator passes itself to the stub, so the stub shares this Service instance and
            // its engine configuration.
            VMWareLabManager_interfaceSoap12Stub _stub = new VMWareLabManager_interfaceSoap12Stub(portAddress, this);
            _stub.setPortName(getVMWareLabManager_interfaceSoap12WSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            // An AxisFault from the stub constructor gives null instead of an exception, so
            // callers of this overload and of the no-argument getter must check for null.
            return null;
        }
    }

    /**
     * Stores the address without checking it, and it takes effect on the next stub request.
     */
    public void setVMWareLabManager_interfaceSoap12EndpointAddress(java.lang.String address) {
        VMWareLabManager_interfaceSoap12_address = address;
    }

    // Use to get a proxy class for VMWareLabManager_interfaceSoap
    private java.lang.String VMWareLabManager_interfaceSoap_address = "https://labmanager.example/LabManager/SOAP/LabManager.asmx";

    public java.lang.String getVMWareLabManager_interfaceSoapAddress() {
        return VMWareLabManager_interfaceSoap_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String VMWareLabManager_interfaceSoapWSDDServiceName = "VMWareLabManager_interfaceSoap";

    public java.lang.String getVMWareLabManager_interfaceSoapWSDDServiceName() {
        return VMWareLabManager_interfaceSoapWSDDServiceName;
    }

    public void setVMWareLabManager_interfaceSoapWSDDServiceName(java.lang.String name) {
        VMWareLabManager_interfaceSoapWSDDServiceName = name;
    }

    /**
     * Follows the same steps as the SOAP 1.2 getter, but uses this port's own address and WSDD
     * name.
     */
    public VMWareLabManager_interfaceSoap getVMWareLabManager_interfaceSoap() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(VMWareLabManager_interfaceSoap_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getVMWareLabManager_interfaceSoap(endpoint);
    }

    public VMWareLabManager_interfaceSoap getVMWareLabManager_interfaceSoap(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            VMWareLabManager_interfaceSoapStub _stub = new VMWareLabManager_interfaceSoapStub(portAddress, this);
            _stub.setPortName(getVMWareLabManager_interfaceSoapWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            // As with the SOAP 1.2 port, an AxisFault here gives null.
            return null;
        }
    }

    public void setVMWareLabManager_interfaceSoapEndpointAddress(java.lang.String address) {
        VMWareLabManager_interfaceSoap_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // Any interface assignable to VMWareLabManager_interfaceSoap matches here and gets the
            // SOAP 1.2 stub. Unlike the typed getters, this method wraps an AxisFault or a
            // malformed address in ServiceException instead of returning null.
            if (VMWareLabManager_interfaceSoap.class.isAssignableFrom(serviceEndpointInterface)) {
                VMWareLabManager_interfaceSoap12Stub _stub = new VMWareLabManager_interfaceSoap12Stub(new java.net.URL(VMWareLabManager_interfaceSoap12_address), this);
                _stub.setPortName(getVMWareLabManager_interfaceSoap12WSDDServiceName());
                return _stub;
            }
            if (VMWareLabManager_interfaceSoap.class.isAssignableFrom(serviceEndpointInterface)) {
                VMWareLabManager_interfaceSoapStub _stub = new VMWareLabManager_interfaceSoapStub(new java.net.URL(VMWareLabManager_interfaceSoap_address), this);
                _stub.setPortName(getVMWareLabManager_interfaceSoapWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }
        // Reached only for a non-null interface that did not match, because a null argument makes
        // isAssignableFrom throw, and the catch above wraps that.
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // With no port name, the stub is chosen by the interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so the QName's namespace is ignored, and these two
        // names match the local parts that getPorts lists.
        if ("VMWareLabManager_interfaceSoap12".equals(inputPortName)) {
            return getVMWareLabManager_interfaceSoap12();
        }
        else  if ("VMWareLabManager_interfaceSoap".equals(inputPortName)) {
            return getVMWareLabManager_interfaceSoap();
        }
        else  {
            // For any other name, the stub is chosen by interface and then given the requested
            // QName as its port name.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://vmware.com/labmanager", "VMWareLabManager_interface");
    }

    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // The set is built on the first call and the same set is reused after that, so every call
        // iterates over the same two QNames.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://vmware.com/labmanager", "VMWareLabManager_interfaceSoap12"));
            ports.add(new javax.xml.namespace.QName("http://vmware.com/labmanager", "VMWareLabManager_interfaceSoap"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        
// Port names are matched exactly and with case. Any other value, including null, ends in
// ServiceException.
if ("VMWareLabManager_interfaceSoap12".equals(portName)) {
            setVMWareLabManager_interfaceSoap12EndpointAddress(address);
        }
        else 
if ("VMWareLabManager_interfaceSoap".equals(portName)) {
            setVMWareLabManager_interfaceSoapEndpointAddress(address);
        }
        else 
{ // Unknown Port Name
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // Passes on only the local part, so two QNames that differ only in namespace set the same
        // port.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
