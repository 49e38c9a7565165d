package com.torrotix.drivers.jira.soap.v3_11.beans;

/**
 * JIRA 3.11's SOAP bean <code>RemoteStatus</code>: an issue status.
 */
public class RemoteStatus extends RemoteNamedObject {
}
