package com.torrotix.drivers.sctm.soap.tmexecution;

/**
 * A node of a project's execution tree: a folder or a test, named by its PROP_NAME property.
 */
public class ExecutionNode implements java.io.Serializable {
    private int id;
    private int kind;
    private PropertyValue[] propertyValues;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public PropertyValue[] getPropertyValues() {
        return propertyValues;
    }

    public void setPropertyValues(PropertyValue[] propertyValues) {
        this.propertyValues = propertyValues;
    }
}
