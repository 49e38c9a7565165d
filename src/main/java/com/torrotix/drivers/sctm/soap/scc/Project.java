package com.torrotix.drivers.sctm.soap.scc;

/**
 * A SilkCentral project.
 */
public class Project implements java.io.Serializable {
    private int id;
    private java.lang.String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public java.lang.String getName() {
        return name;
    }

    public void setName(java.lang.String name) {
        this.name = name;
    }
}
