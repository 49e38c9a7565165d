package com.torrotix.commons.util.http;

import com.torrotix.devilfish.services.var.VarService;

import org.apache.commons.httpclient.HttpClient;

/**
 * Utility for easily creating correctly proxied HttpClient instances within our 
 * various subsystems.
 */
public class HttpClientFactory {
    
    private VarService varService;

    
    /**
     * Returns the http proxy host name, or null if none specified.
     */
    public String getHttpProxyHost() {
        String httpProxyHost = getVarService().getVarValue("locked/agent.http.proxy.host");
        if (httpProxyHost != null) {
            httpProxyHost = httpProxyHost.trim();
        }
        return httpProxyHost;
    }
    
    
    /**
     * Returns the http proxy port, or -1 if none specified.
     */
    public int getHttpProxyPort() {
        // A missing value reaches parseInt as null, which throws NumberFormatException, so it also
        // returns -1.
        String httpProxyPortString = getVarService().getVarValue("locked/agent.http.proxy.port");
        if (httpProxyPortString != null) {
            httpProxyPortString = httpProxyPortString.trim();
        }
        try {
            return Integer.parseInt(httpProxyPortString);
        }
        catch (NumberFormatException e) {
            return -1;
        }
    }
    
    
    /**
     * Constructs a new http client with the http proxy configured if specified.
     */
    public HttpClient newHttpClient() {
        HttpClient httpClient = new HttpClient();
        // turn on proxy if configured
        String httpProxyHost = getHttpProxyHost();
        // The proxy is set only when there is a host and a port of 0 or more. A host with a bad or
        // missing port gives a client with no proxy.
        if (httpProxyHost != null) {
            int httpProxyPort = getHttpProxyPort();
            if (httpProxyPort >= 0) {
                httpClient.getHostConfiguration().setProxy(httpProxyHost, httpProxyPort);
            }
        }
        return httpClient;
    }

    
    /**
     * Returns the VarService associated with this instance; defaults to VarService.getInstance()
     */
    protected VarService getVarService() {
        // The fallback is looked up on every call rather than stored, so setVarService(null)
        // restores the default.
        return varService != null ? varService : VarService.getInstance();
    }
    
    
    /**
     * Sets the VarService for this instance.
     */
    protected void setVarService(VarService varService) {
        this.varService = varService;
    }
}
