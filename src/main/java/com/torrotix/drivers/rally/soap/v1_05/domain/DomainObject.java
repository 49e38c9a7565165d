package com.torrotix.drivers.rally.soap.v1_05.domain;

/**
 * A Rally domain object, with its object ID.
 */
public class DomainObject extends PersistableObject {
    private java.lang.Long objectID;

    public java.lang.Long getObjectID() {
        return objectID;
    }

    public void setObjectID(java.lang.Long objectID) {
        this.objectID = objectID;
    }
}
