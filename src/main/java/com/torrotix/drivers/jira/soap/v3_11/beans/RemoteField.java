package com.torrotix.drivers.jira.soap.v3_11.beans;

/**
 * JIRA 3.11's SOAP bean <code>RemoteField</code>: a field of a workflow action's screen.
 */
public class RemoteField extends RemoteNamedObject {
}
