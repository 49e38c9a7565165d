package com.torrotix.drivers.jira.soap.v3_11.exception;

/**
 * JIRA 3.11's SOAP fault <code>com.atlassian.jira.rpc.exception.RemoteValidationException</code>.
 */
public class RemoteValidationException extends RemoteException {

    private static final long serialVersionUID = 1L;
}
