package com.torrotix.bugdriver3.mqc;

import com.torrotix.bugdriver3.CreateIssueCommand;
import com.torrotix.command.CommandException;
import com.torrotix.commons.util.SynchronizedDateFormat;

import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * A command to create a defect in Quality Center.
 */
public class QualityCenterCreateDefectCommand
        extends QualityCenterCommand
        implements CreateIssueCommand {

    /**
     * Logger
     */
    private static final Logger log =
        Logger.getLogger(QualityCenterCreateDefectCommand.class.getName());

    /**
     * Detection dates are sent in "yyyy-MM-dd HH:mm:ss" format
     */
    protected static final SynchronizedDateFormat DATE_FORMAT =
        SynchronizedDateFormat.getInstance(
                "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault());

    /**
     * One-line description.
     */
    private String summary;

    /**
     * The bug description field.
     */
    private String description;

    /**
     * The user this defect is assigned to.
     */
    private String assignedTo;

    /**
     * The user who detected the defect.
     */
    private String detectedBy;

    /**
     * The priority of the defect.
     */
    private String priority;

    /**
     * The Quality Center project this defect should be reported against.
     */
    private String project;

    /**
     * The Quality Center status for the defect.
     */
    private String status;

    /**
     * The severity of the defect.
     */
    private String severity;

    /**
     * The date the defect was detected.
     */
    private Date detectionDate;

    /**
     * A collection of key/value pairs of additional fields to be set on the defect.
     */
    private Map<String, String> additionalParameters;

    /**
     * Required constructor.
     * @param secureValues The set of secure property values.
     */
    public QualityCenterCreateDefectCommand(Set<String> secureValues) {
        // The secure values are handed to the superclass unchanged.
        super(secureValues);
    }

    /**
     * Create the defect in Quality Center.
     */
    @Override
    public Object execute0()
            throws CommandException {

        try {
            // The id is logged before any field is set on the bug.
            QCBug bug = createBug();
            log.debug("Creating defect " + bug.getId());

            // String.valueOf logs an unset field as "null" instead of failing.
            log.debug("summary:" + String.valueOf(this.summary));
            log.debug("description:" + String.valueOf(this.description));
            log.debug("assignedTo:" + String.valueOf(this.assignedTo));
            log.debug("detectedBy:" + String.valueOf(this.detectedBy));
            log.debug("priority:" + String.valueOf(this.priority));
            log.debug("project:" + String.valueOf(this.project));

            // Summary and description are required; null, empty or whitespace-only values throw
            // here, after createBug() has already run, and the catch below turns this into a
            // CommandException.
            if (summary == null || summary.trim().length() <= 0) {
                throw new IllegalStateException("Must specify a summary");
            }
            bug.setSummary(summary);

            if (description == null || description.trim().length() <= 0) {
                throw new IllegalStateException("Must specify a description");
            }
            bug.setDescription(description);

            // Optional fields are set only when they contain a non-blank character. The check
            // trims, but the value passed on keeps any leading or trailing spaces.
            if (assignedTo != null && assignedTo.trim().length() > 0) {
                bug.setAssignedTo(assignedTo);
            }
            if (detectedBy != null && detectedBy.trim().length() > 0) {
                bug.setDetectedBy(detectedBy);
            }
            if (priority != null && priority.trim().length() > 0) {
                bug.setPriority(priority);
            }
            if (project != null && project.trim().length() > 0) {
                bug.setProject(project);
            }
            if (status != null && status.trim().length() > 0) {
                bug.setStatus(status);
            }
            if (severity != null && severity.trim().length() > 0) {
                bug.setSeverity(severity);
            }
            // Formatted as local wall time in the JVM default time zone captured when the class
            // loaded, giving a 19-character string such as "yyyy-MM-dd HH:mm:ss" filled in.
            if (detectionDate != null) {
                bug.setDetectionDate(DATE_FORMAT.format(detectionDate));
            }

            // Extra fields are applied after all the named fields, in the map's own iteration
            // order. A null map is skipped, and an empty one sets nothing.
            if (additionalParameters != null) {
                for (Map.Entry<String, String> entry : additionalParameters.entrySet()) {
                    bug.setField(entry.getKey(), entry.getValue());
                }
            }

            // All changes are posted in a single call, only after every field has been set. A
            // failure in any earlier step means this is never reached.
            bug.postChanges();

            // On success the command always returns null.
            return null;
        }
        catch (Exception e) {
            // Every exception, including the validation errors above, is logged with its stack
            // trace and rethrown wrapped, so callers see only CommandException.
            log.error(e.getMessage(), e);
            throw new CommandException(e);
        }
    }

    /**
     * @return the assignedTo
     */
    public String getAssignedTo() {
        return assignedTo;
    }

    /**
     * @param assignedTo the assignedTo to set
     */
    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param value the description to set
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * @return the detectedBy
     */
    public String getDetectedBy() {
        return detectedBy;
    }

    /**
     * @param value the detectedBy to set
     */
    public void setDetectedBy(String value) {
        this.detectedBy = value;
    }

    /**
     * @return the priority
     */
    public String getPriority() {
        return priority;
    }

    /**
     * @param value the priority to set
     */
    public void setPriority(String value) {
        this.priority = value;
    }

    /**
     * @return the project
     */
    public String getIssueProject() {
        return project;
    }

    /**
     * @param value the project to set
     */
    public void setIssueProject(String value) {
        this.project = value;
    }

    /**
     * @return the summary
     */
    public String getSummary() {
        return summary;
    }

    /**
     * @param value the summary to set
     */
    public void setSummary(String value) {
        this.summary = value;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return the detectionDate
     */
    public Date getDetectionDate() {
        return detectionDate;
    }

    /**
     * @param detectionDate the detectionDate to set
     */
    public void setDetectionDate(Date detectionDate) {
        this.detectionDate = detectionDate;
    }

    /**
     * @return the severity
     */
    public String getSeverity() {
        return severity;
    }

    /**
     * @param severity the severity to set
     */
    public void setSeverity(String severity) {
        this.severity = severity;
    }

    /**
     * @return a collection of key/value pairs of additional fields to be set on the defect.
     */
    public Map<String, String> getAdditionalParameters() {
        return additionalParameters;
    }

    /**
     * @param additionalParameters the additionalParameters to set
     */
    public void setAdditionalParameters(Map<String, String> additionalParameters) {
        this.additionalParameters = additionalParameters;
    }
}
