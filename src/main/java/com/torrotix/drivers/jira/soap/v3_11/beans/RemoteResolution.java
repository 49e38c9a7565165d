package com.torrotix.drivers.jira.soap.v3_11.beans;

/**
 * JIRA 3.11's SOAP bean <code>RemoteResolution</code>: an issue resolution.
 */
public class RemoteResolution extends RemoteNamedObject {
}
