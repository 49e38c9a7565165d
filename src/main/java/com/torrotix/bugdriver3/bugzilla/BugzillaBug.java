package com.torrotix.bugdriver3.bugzilla;

import com.torrotix.bugdriver3.Bug;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A bug read from Bugzilla's XML view: the shared bug fields, Bugzilla's own
 * fields and the bug's comments.
 */
public class BugzillaBug extends Bug {

    private static final long serialVersionUID = 1L;

    private Date creationTime;
    private Date lastModified;
    private String product;
    private String component;
    private String version;
    private String reproduciblePlatform;
    private String operatingSystem;
    private String resolution;
    private String priority;
    private String severity;
    private String milestone;
    private String reporter;
    private String assignedTo;
    private List<Comment> comments = new ArrayList<Comment>();

    /**
     * One comment of a bug: who wrote it, when, and its text.
     */
    public static class Comment implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String who;
        private final Date when;
        private final String text;

        public Comment(String who, Date when, String text) {
            this.who = who;
            this.when = when;
            this.text = text;
        }

        public String getWho() {
            return who;
        }

        public Date getWhen() {
            return when;
        }

        public String getText() {
            return text;
        }
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getReproduciblePlatform() {
        return reproduciblePlatform;
    }

    public void setReproduciblePlatform(String reproduciblePlatform) {
        this.reproduciblePlatform = reproduciblePlatform;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public void setOperatingSystem(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getMilestone() {
        return milestone;
    }

    public void setMilestone(String milestone) {
        this.milestone = milestone;
    }

    public String getReporter() {
        return reporter;
    }

    public void setReporter(String reporter) {
        this.reporter = reporter;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }

    /**
     * @return the comments, oldest first
     */
    public List<Comment> getComments() {
        return comments;
    }

    public void addComment(String who, Date when, String text) {
        comments.add(new Comment(who, when, text));
    }

    @Override
    public String toString() {
        return "bug " + getId() + " [" + getStatus() + "] " + getName() + " (" + comments.size() + " comments)";
    }
}
