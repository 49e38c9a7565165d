package com.torrotix.drivers.jira.soap.v3_6_5;

/**
 * Gives the binding stub of JIRA 3.6.5's SOAP service at an endpoint address.
 */
public class JiraSoapServiceServiceLocator extends org.apache.axis.client.Service {

    private static final long serialVersionUID = 1L;

    private java.lang.String JirasoapserviceV2_address = "http://localhost:8080/rpc/soap/jirasoapservice-v2";

    public void setJirasoapserviceV2EndpointAddress(java.lang.String address) {
        JirasoapserviceV2_address = address;
    }

    public JiraSoapService getJirasoapserviceV2() throws javax.xml.rpc.ServiceException {
        try {
            return new JirasoapserviceV2SoapBindingStub(new java.net.URL(JirasoapserviceV2_address), this);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
    }
}
