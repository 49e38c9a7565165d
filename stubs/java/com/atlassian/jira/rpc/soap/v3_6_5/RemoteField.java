package com.atlassian.jira.rpc.soap.v3_6_5;

/**
 * Replacement of JIRA 3.6.5's SOAP bean <code>RemoteField</code>: a field of a workflow action's screen.
 */
public class RemoteField extends RemoteNamedObject {
}
