/*
 * A JAX-RPC service interface with two getters that return JiraSoapService ports, one taking a
 * caller-given URL, plus a method returning an address string.
 */
package com.torrotix.drivers.jira.soap.v3_11;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface JiraSoapServiceService extends Service {
    
    public String getJirasoapserviceV2Address();
    
    public JiraSoapService getJirasoapserviceV2() throws ServiceException;
    
    public JiraSoapService getJirasoapserviceV2(URL portAddress) throws ServiceException;
 
}
