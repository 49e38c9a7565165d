package com.torrotix.drivers.sctm.soap.scc;

/**
 * A SilkCentral location, which holds execution servers.
 */
public class Location implements java.io.Serializable {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
