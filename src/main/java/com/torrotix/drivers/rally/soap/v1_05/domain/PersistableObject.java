package com.torrotix.drivers.rally.soap.v1_05.domain;

/**
 * A Rally object that the service stores: it is known by its ref, the URL of the object.
 */
public class PersistableObject implements java.io.Serializable {
    private java.lang.String ref;

    public java.lang.String getRef() {
        return ref;
    }

    public void setRef(java.lang.String ref) {
        this.ref = ref;
    }
}
