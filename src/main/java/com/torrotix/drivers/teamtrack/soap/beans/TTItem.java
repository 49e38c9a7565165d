package com.torrotix.drivers.teamtrack.soap.beans;

/**
 * A TeamTrack item (a primary item such as a bug report), with its extended fields and notes.
 */
public class TTItem implements java.io.Serializable {
    private Item genericItem;
    private java.lang.String title;
    private java.lang.String description;
    private java.lang.String state;
    private java.lang.String owner;
    private java.lang.String classification;
    private java.lang.Boolean activeInactive;
    private java.lang.String createdBy;
    private java.util.Calendar createDate;
    private java.lang.String modifiedBy;
    private java.util.Calendar modifiedDate;
    private NameValue[] extendedFieldList;
    private Note[] noteList;

    public Item getGenericItem() {
        return genericItem;
    }

    public void setGenericItem(Item genericItem) {
        this.genericItem = genericItem;
    }

    public java.lang.String getTitle() {
        return title;
    }

    public void setTitle(java.lang.String title) {
        this.title = title;
    }

    public java.lang.String getDescription() {
        return description;
    }

    public void setDescription(java.lang.String description) {
        this.description = description;
    }

    public java.lang.String getState() {
        return state;
    }

    public void setState(java.lang.String state) {
        this.state = state;
    }

    public java.lang.String getOwner() {
        return owner;
    }

    public void setOwner(java.lang.String owner) {
        this.owner = owner;
    }

    public java.lang.String getClassification() {
        return classification;
    }

    public void setClassification(java.lang.String classification) {
        this.classification = classification;
    }

    public java.lang.Boolean getActiveInactive() {
        return activeInactive;
    }

    public void setActiveInactive(java.lang.Boolean activeInactive) {
        this.activeInactive = activeInactive;
    }

    public java.lang.String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(java.lang.String createdBy) {
        this.createdBy = createdBy;
    }

    public java.util.Calendar getCreateDate() {
        return createDate;
    }

    public void setCreateDate(java.util.Calendar createDate) {
        this.createDate = createDate;
    }

    public java.lang.String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(java.lang.String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public java.util.Calendar getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(java.util.Calendar modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public NameValue[] getExtendedFieldList() {
        return extendedFieldList;
    }

    public void setExtendedFieldList(NameValue[] extendedFieldList) {
        this.extendedFieldList = extendedFieldList;
    }

    public Note[] getNoteList() {
        return noteList;
    }

    public void setNoteList(Note[] noteList) {
        this.noteList = noteList;
    }
}
