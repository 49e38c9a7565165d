package com.torrotix.drivers.jira.soap.v3_11.beans;

/**
 * JIRA 3.11's SOAP bean <code>RemoteIssueType</code>: an issue type.
 */
public class RemoteIssueType extends RemoteNamedObject {
}
