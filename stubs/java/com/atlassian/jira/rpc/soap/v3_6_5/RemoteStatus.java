package com.atlassian.jira.rpc.soap.v3_6_5;

/**
 * Replacement of JIRA 3.6.5's SOAP bean <code>RemoteStatus</code>: an issue status.
 */
public class RemoteStatus extends RemoteNamedObject {
}
