package com.torrotix.drivers.jira.soap.v3_11.beans;

/**
 * JIRA 3.11's SOAP bean <code>RemoteFieldValue</code>: a field id
 * and its values, sent to a workflow action.
 */
public class RemoteFieldValue {

    private final String id;
    private final String[] values;

    public RemoteFieldValue(String id, String[] values) {
        this.id = id;
        this.values = values;
    }

    public String getId() { return id; }
    public String[] getValues() { return values; }
}
