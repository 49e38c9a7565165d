package com.torrotix.drivers.jira.soap.v3_11.beans;

/**
 * JIRA 3.11's SOAP bean <code>RemotePriority</code>: an issue priority.
 */
public class RemotePriority extends RemoteNamedObject {
}
