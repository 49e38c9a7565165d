package com.torrotix.bugdriver3.mqc;

import com.torrotix.bugdriver3.Bug;

/**
 * A defect read from Quality Center: the shared bug fields (its summary is
 * the bug's name) and Quality Center's own people, priority and project.
 */
public class QualityCenterBug extends Bug {

    private static final long serialVersionUID = 1L;

    private String assignedTo;
    private String detectedBy;
    private String priority;
    private String project;

    public String getSummary() {
        return getName();
    }

    public void setSummary(String summary) {
        setName(summary);
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }

    public String getDetectedBy() {
        return detectedBy;
    }

    public void setDetectedBy(String detectedBy) {
        this.detectedBy = detectedBy;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }
}
