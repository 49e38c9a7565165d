package com.torrotix.drivers.teamtrack.soap.beans;

/**
 * A TeamTrack project that items can be submitted into.
 */
public class ProjectData implements java.io.Serializable {
    private java.math.BigInteger projectID;
    private java.lang.String name;
    private java.lang.String fullyQualifiedName;

    public java.math.BigInteger getProjectID() {
        return projectID;
    }

    public void setProjectID(java.math.BigInteger projectID) {
        this.projectID = projectID;
    }

    public java.lang.String getName() {
        return name;
    }

    public void setName(java.lang.String name) {
        this.name = name;
    }

    public java.lang.String getFullyQualifiedName() {
        return fullyQualifiedName;
    }

    public void setFullyQualifiedName(java.lang.String fullyQualifiedName) {
        this.fullyQualifiedName = fullyQualifiedName;
    }
}
