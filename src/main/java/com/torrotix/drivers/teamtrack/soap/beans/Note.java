package com.torrotix.drivers.teamtrack.soap.beans;

/**
 * A note on a TeamTrack item.
 */
public class Note implements java.io.Serializable {
    private java.lang.String title;
    private java.lang.String note;
    private AttachmentAccessType accessType;

    public java.lang.String getTitle() {
        return title;
    }

    public void setTitle(java.lang.String title) {
        this.title = title;
    }

    public java.lang.String getNote() {
        return note;
    }

    public void setNote(java.lang.String note) {
        this.note = note;
    }

    public AttachmentAccessType getAccessType() {
        return accessType;
    }

    public void setAccessType(AttachmentAccessType accessType) {
        this.accessType = accessType;
    }
}
