package com.atlassian.jira.rpc.soap.v3_6_5;

/**
 * Replacement of JIRA 3.6.5's SOAP bean <code>RemoteComment</code>: its body.
 */
public class RemoteComment {

    private String body;

    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
}
