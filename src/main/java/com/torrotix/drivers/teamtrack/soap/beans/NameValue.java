package com.torrotix.drivers.teamtrack.soap.beans;

/**
 * The value of an extended field of a TeamTrack item, by the field's name.
 */
public class NameValue implements java.io.Serializable {
    private java.lang.String name;
    private java.lang.String value;
    private java.lang.String setValue;

    public NameValue() {
    }

    public NameValue(java.lang.String name, java.lang.String value, java.lang.String setValue) {
        this.name = name;
        this.value = value;
        this.setValue = setValue;
    }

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

    public java.lang.String getSetValue() {
        return setValue;
    }

    public void setSetValue(java.lang.String setValue) {
        this.setValue = setValue;
    }
}
