package com.torrotix.drivers.teamtrack.soap.beans;

/**
 * The generic part of a TeamTrack item: its ID (TABLEID:RECORDID) and its display name.
 */
public class Item implements java.io.Serializable {
    private java.lang.String itemID;
    private java.lang.String itemName;

    public java.lang.String getItemID() {
        return itemID;
    }

    public void setItemID(java.lang.String itemID) {
        this.itemID = itemID;
    }

    public java.lang.String getItemName() {
        return itemName;
    }

    public void setItemName(java.lang.String itemName) {
        this.itemName = itemName;
    }
}
