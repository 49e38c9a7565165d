package com.torrotix.drivers.rally.soap.v1_05.domain;

/**
 * The result of a create: the new object.
 */
public class CreateResult extends OperationResult {
    private DomainObject object;

    public DomainObject getObject() {
        return object;
    }

    public void setObject(DomainObject object) {
        this.object = object;
    }
}
