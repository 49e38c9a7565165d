package com.torrotix.drivers.rally.soap.v1_05.domain;

/**
 * The status of one build of a Rally build definition.
 */
public class Build extends WSObject {
    private BuildDefinition buildDefinition;
    private java.lang.Double duration;
    private java.lang.Boolean status;
    private java.lang.String message;
    private java.lang.String label;

    public BuildDefinition getBuildDefinition() {
        return buildDefinition;
    }

    public void setBuildDefinition(BuildDefinition buildDefinition) {
        this.buildDefinition = buildDefinition;
    }

    public java.lang.Double getDuration() {
        return duration;
    }

    public void setDuration(java.lang.Double duration) {
        this.duration = duration;
    }

    public java.lang.Boolean getStatus() {
        return status;
    }

    public void setStatus(java.lang.Boolean status) {
        this.status = status;
    }

    public java.lang.String getMessage() {
        return message;
    }

    public void setMessage(java.lang.String message) {
        this.message = message;
    }

    public java.lang.String getLabel() {
        return label;
    }

    public void setLabel(java.lang.String label) {
        this.label = label;
    }
}
