package com.torrotix.drivers.sctm.soap.tmexecution;

/**
 * A property of an execution node, by its name.
 */
public class PropertyValue implements java.io.Serializable {
    private java.lang.String name;
    private java.lang.String value;

    public java.lang.String getName() {
        return name;
    }

    public void setName(java.lang.String name) {
        this.name = name;
    }

    public java.lang.String getValue() {
        return value;
    }

    public void setValue(java.lang.String value) {
        this.value = value;
    }
}
