package com.torrotix.drivers.jira.soap.v3_11.beans;

import java.util.Calendar;

/**
 * JIRA 3.11's SOAP bean <code>RemoteIssue</code> (namespace
 * http://beans.soap.rpc.jira.atlassian.com), with the properties the agent reads
 * and sets.
 */
public class RemoteIssue implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private String project;
    private String type;
    private String priority;
    private String status;
    private String resolution;
    private String assignee;
    private String summary;
    private String description;
    private String environment;
    private Calendar duedate;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getProject() { return project; }
    public void setProject(String project) { this.project = project; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getPriority() { return priority; }
    public void setPriority(String priority) { this.priority = priority; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getResolution() { return resolution; }
    public void setResolution(String resolution) { this.resolution = resolution; }
    public String getAssignee() { return assignee; }
    public void setAssignee(String assignee) { this.assignee = assignee; }
    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getEnvironment() { return environment; }
    public void setEnvironment(String environment) { this.environment = environment; }
    public Calendar getDuedate() { return duedate; }
    public void setDuedate(Calendar duedate) { this.duedate = duedate; }
}
