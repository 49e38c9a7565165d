package com.torrotix.drivers.jira.soap.v3_11.exception;

/**
 * JIRA 3.11's SOAP fault <code>com.atlassian.jira.rpc.exception.RemoteException</code>,
 * named by the throws clauses of {@link com.torrotix.drivers.jira.soap.v3_11.JiraSoapService}.
 * The binding stub throws JIRA's faults as the <code>AxisFault</code> that carries
 * their fault string.
 */
public class RemoteException extends java.rmi.RemoteException {

    private static final long serialVersionUID = 1L;
}
