package com.torrotix.drivers.jira.soap.v3_11.beans;

/**
 * JIRA 3.11's SOAP bean <code>RemoteComment</code>: its body.
 */
public class RemoteComment {

    private String body;

    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
}
