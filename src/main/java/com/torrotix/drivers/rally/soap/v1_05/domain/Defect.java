package com.torrotix.drivers.rally.soap.v1_05.domain;

/**
 * A Rally defect.
 */
public class Defect extends WSObject {
    private java.lang.String formattedID;
    private java.lang.String name;
    private java.lang.String description;
    private java.lang.String state;
    private java.lang.String severity;
    private java.lang.String priority;
    private java.lang.String environment;
    private java.lang.String foundInBuild;
    private java.lang.String submittedBy;
    private HierarchicalRequirement requirement;
    private Project project;
    private Workspace workspace;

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

    public java.lang.String getState() {
        return state;
    }

    public void setState(java.lang.String state) {
        this.state = state;
    }

    public java.lang.String getSeverity() {
        return severity;
    }

    public void setSeverity(java.lang.String severity) {
        this.severity = severity;
    }

    public java.lang.String getPriority() {
        return priority;
    }

    public void setPriority(java.lang.String priority) {
        this.priority = priority;
    }

    public java.lang.String getEnvironment() {
        return environment;
    }

    public void setEnvironment(java.lang.String environment) {
        this.environment = environment;
    }

    public java.lang.String getFoundInBuild() {
        return foundInBuild;
    }

    public void setFoundInBuild(java.lang.String foundInBuild) {
        this.foundInBuild = foundInBuild;
    }

    public java.lang.String getSubmittedBy() {
        return submittedBy;
    }

    public void setSubmittedBy(java.lang.String submittedBy) {
        this.submittedBy = submittedBy;
    }

    public HierarchicalRequirement getRequirement() {
        return requirement;
    }

    public void setRequirement(HierarchicalRequirement requirement) {
        this.requirement = requirement;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public void setWorkspace(Workspace workspace) {
        this.workspace = workspace;
    }
}
