package com.atlassian.jira.rpc.soap.v3_6_5;

/**
 * Replacement of JIRA 3.6.5's SOAP bean <code>RemoteNamedObject</code> (a
 * workflow action): an id and a name. The other named beans extend it.
 */
public class RemoteNamedObject {

    private String id;
    private String name;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
