package com.torrotix.drivers.rally.soap.v1_05.domain;

/**
 * A Rally user story.
 */
public class HierarchicalRequirement extends WSObject {
    private java.lang.String formattedID;
    private java.lang.String name;
    private java.lang.String description;
    private java.lang.String scheduleState;

    public java.lang.String getFormattedID() {
        return formattedID;
    }

    public void setFormattedID(java.lang.String formattedID) {
        this.formattedID = formattedID;
    }

    public java.lang.String getName() {
        return name;
    }

    public void setName(java.lang.String name) {
        this.name = name;
    }

    public java.lang.String getDescription() {
        return description;
    }

    public void setDescription(java.lang.String description) {
        this.description = description;
    }

    public java.lang.String getScheduleState() {
        return scheduleState;
    }

    public void setScheduleState(java.lang.String scheduleState) {
        this.scheduleState = scheduleState;
    }
}
