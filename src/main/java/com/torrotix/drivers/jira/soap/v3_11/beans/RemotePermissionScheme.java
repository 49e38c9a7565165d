package com.torrotix.drivers.jira.soap.v3_11.beans;

/**
 * JIRA 3.11's SOAP bean <code>RemotePermissionScheme</code>, named by {@link com.torrotix.drivers.jira.soap.v3_11.JiraSoapService}
 * only: the agent makes no call that sends or reads one.
 */
public class RemotePermissionScheme {
}
