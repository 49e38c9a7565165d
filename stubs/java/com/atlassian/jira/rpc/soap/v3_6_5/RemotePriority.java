package com.atlassian.jira.rpc.soap.v3_6_5;

/**
 * Replacement of JIRA 3.6.5's SOAP bean <code>RemotePriority</code>: an issue priority.
 */
public class RemotePriority extends RemoteNamedObject {
}
