package com.torrotix.drivers.jira.soap.v3_11.exception;

/**
 * JIRA 3.11's SOAP fault <code>com.atlassian.jira.rpc.exception.RemoteAuthenticationException</code>.
 */
public class RemoteAuthenticationException extends RemoteException {

    private static final long serialVersionUID = 1L;
}
